// Stand-in for the AdMob SDK's load error: the stand-in never fills, so this is what every load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int NO_FILL = 3;

    public LoadAdError(int code) {
        super(code);
    }

    /** The error every load of this stand-in reports. */
    public static LoadAdError noFill() {
        return new LoadAdError(NO_FILL);
    }
}
