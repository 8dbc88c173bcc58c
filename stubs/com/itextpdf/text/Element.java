// Stand-in for iText's element: something a document can hold, backed by an OpenPDF element.
package com.itextpdf.text;

public interface Element {
    /** The OpenPDF element this one hands on to. */
    com.lowagie.text.Element toOpenPdf();
}
