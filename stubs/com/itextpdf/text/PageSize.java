// Stand-in for iText's page sizes: the sizes OpenPDF defines.
package com.itextpdf.text;

public final class PageSize {
    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);

    private PageSize() {
    }
}
