package com.valnetor.qr.scanner.Interface;

/**
 * Tells the barcode list that its last file is gone.
 */
public interface BarCodeInter {
    void BARCODE();
}
