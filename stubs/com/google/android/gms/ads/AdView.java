// Stand-in for the AdMob SDK's banner view: an empty frame that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports the failure synchronously to the listener, if one was set. */
    public void loadAd(AdRequest request) {
        if (adListener == null) {
            return;
        }
        LoadAdError error = LoadAdError.noFill();
        adListener.onAdFailedToLoad(error);
        adListener.onAdFailedToLoad(error.getCode());
    }
}
