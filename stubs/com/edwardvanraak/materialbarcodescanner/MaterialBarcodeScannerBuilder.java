// Stand-in for the Material Barcode Scanner builder: collects the scanner's settings.
package com.edwardvanraak.materialbarcodescanner;

import android.app.Activity;

/**
 * In this stub, the scanner it builds reads only resultListener. Activity, autofocus, bleep,
 * camera side, tracker and text are stored but change nothing, unlike the library, where these
 * settings configure the live camera scan.
 */
public class MaterialBarcodeScannerBuilder {
    Activity activity;
    boolean autoFocus;
    boolean bleepEnabled;
    boolean backFacingCamera;
    boolean centerTracker;
    String text;
    MaterialBarcodeScanner.OnResultListener resultListener;

    public MaterialBarcodeScannerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialBarcodeScannerBuilder withEnableAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        return this;
    }

    public MaterialBarcodeScannerBuilder withBleepEnabled(boolean bleepEnabled) {
        this.bleepEnabled = bleepEnabled;
        return this;
    }

    public MaterialBarcodeScannerBuilder withBackfacingCamera() {
        this.backFacingCamera = true;
        return this;
    }

    public MaterialBarcodeScannerBuilder withCenterTracker() {
        this.centerTracker = true;
        return this;
    }

    public MaterialBarcodeScannerBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public MaterialBarcodeScannerBuilder withResultListener(MaterialBarcodeScanner.OnResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    public MaterialBarcodeScanner build() {
        return new MaterialBarcodeScanner(this);
    }
}
