// Stand-in for the AdMob SDK's banner view: an empty frame that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No banner ever loads, and the app listens to none. */
    public void loadAd(AdRequest request) {
    }
}
