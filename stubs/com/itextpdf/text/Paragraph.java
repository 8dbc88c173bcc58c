// Stand-in for iText's paragraph: a thin adapter over OpenPDF's paragraph.
package com.itextpdf.text;

public class Paragraph implements Element {
    private final com.lowagie.text.Paragraph delegate = new com.lowagie.text.Paragraph();

    /** Sets the font used for text added after this call. */
    public void setFont(Font font) {
        delegate.setFont(font.delegate);
    }

    public boolean add(String text) {
        return delegate.add(text);
    }

    @Override
    public com.lowagie.text.Element toOpenPdf() {
        return delegate;
    }
}
