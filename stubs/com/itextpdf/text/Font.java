// Stand-in for iText's font: a thin adapter over OpenPDF's font.
package com.itextpdf.text;

public class Font {
    public static final int NORMAL = com.lowagie.text.Font.NORMAL;
    public static final int BOLD = com.lowagie.text.Font.BOLD;

    public enum FontFamily {
        /**
         * Only Times Roman here, unlike iText's several families.
         */
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN);

        final int openPdfFamily;

        FontFamily(int openPdfFamily) {
            this.openPdfFamily = openPdfFamily;
        }
    }

    final com.lowagie.text.Font delegate;

    public Font(FontFamily family, float size, int style) {
        delegate = new com.lowagie.text.Font(family.openPdfFamily, size, style);
    }
}
