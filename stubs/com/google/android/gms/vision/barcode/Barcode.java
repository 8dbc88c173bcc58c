// Stand-in for Google Vision's barcode result: the decoded text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String rawValue;
}
