/*
 * Reuses the two-tab screen of QRCodeTabActivity for barcodes by overriding its four hooks: the
 * recorded instance, the title, and the Scan and Generate fragments. The base onCreate calls
 * SetInstance and Title, and its tab switching calls the two fragment hooks.
 */
package com.valnetor.qr.scanner.Activities;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.fragment.BarGenerateFragment;
import com.valnetor.qr.scanner.fragment.BarScanFragment;

/**
 * Barcode screen: the QR code screen's two tabs, holding the barcode fragments.
 */
public class BarCodeTabActivity extends QRCodeTabActivity {
    public static Activity bartabActivity;

    @Override
    void SetInstance() {
        // Records this screen in its own static field, not in qrtabActivity, because this override
        // replaces the base SetInstance.
        bartabActivity = this;
    }

    @Override
    int Title() {
        return R.string.barcode;
    }

    @Override
    Fragment ScanFragment() {
        return new BarScanFragment();
    }

    @Override
    Fragment GenerateFragment() {
        return new BarGenerateFragment();
    }
}
