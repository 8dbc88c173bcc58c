// Stand-in for iText's document: a thin adapter over OpenPDF's document.
package com.itextpdf.text;

public class Document {
    private final com.lowagie.text.Document delegate;

    public Document(Rectangle pageSize) {
        delegate = new com.lowagie.text.Document(pageSize.delegate);
    }

    /** The OpenPDF document this one hands on to. */
    public com.lowagie.text.Document toOpenPdf() {
        return delegate;
    }

    public void open() {
        delegate.open();
    }

    public boolean add(Element element) throws DocumentException {
        try {
            return delegate.add(element.toOpenPdf());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public boolean newPage() {
        return delegate.newPage();
    }

    public void close() {
        delegate.close();
    }
}
