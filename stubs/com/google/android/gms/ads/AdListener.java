// Stand-in for the AdMob SDK's ad listener: overridable no-op callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Older form of the failure callback; the stand-in reports through both. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
