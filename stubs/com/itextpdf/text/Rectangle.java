// Stand-in for iText's rectangle: a thin adapter over OpenPDF's rectangle.
package com.itextpdf.text;

public class Rectangle {
    final com.lowagie.text.Rectangle delegate;

    Rectangle(com.lowagie.text.Rectangle delegate) {
        this.delegate = delegate;
    }
}
