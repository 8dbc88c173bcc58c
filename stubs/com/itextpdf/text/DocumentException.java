// Stand-in for iText's document exception: a checked exception wrapping OpenPDF's.
package com.itextpdf.text;

public class DocumentException extends Exception {
    private static final long serialVersionUID = 1L;

    public DocumentException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
