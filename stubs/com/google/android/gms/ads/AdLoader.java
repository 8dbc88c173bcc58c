// Stand-in for the AdMob SDK's native ad loader: never fills, so every load reports failure to the ad listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports the failure synchronously; the loaded-ad listeners are never called. */
    public void loadAd(AdRequest request) {
        if (adListener == null) {
            return;
        }
        LoadAdError error = LoadAdError.noFill();
        adListener.onAdFailedToLoad(error);
        adListener.onAdFailedToLoad(error.getCode());
    }

    public static class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        // No ad ever loads, so the loaded-ad listeners and options are not kept.
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(com.google.android.gms.ads.nativead.NativeAdOptions options) {
            return this;
        }

        public Builder withNativeAdOptions(com.google.android.gms.ads.formats.NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
