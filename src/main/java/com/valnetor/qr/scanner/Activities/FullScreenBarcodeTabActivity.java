/*
 * Shows a saved code image whose path arrives under the intent extra "file", titles it with the
 * file name minus its extension, and lets the user share it through a chooser or leave with the
 * back icon. Every resume runs the ad flow: the purchase flag, connectivity and consent state
 * decide whether to hide the ad container or load a small native ad plus an interstitial. Leaving
 * always goes through onBackPressed, which either finishes at once or takes the interstitial path
 * first. The loaded ads sit in fields shared by the load callbacks, the show path and the pause
 * and destroy handlers.
 */
package com.valnetor.qr.scanner.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralClass;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import java.io.File;

public class FullScreenBarcodeTabActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tv_scan_result;
    ImageView iv_generate_image;
    ImageView iv_back;
    RelativeLayout rel_native_ad;
    RelativeLayout rl_share, rl_home;
    /**
     * Set once in onCreate from the intent and reused by the share action, so sharing always sends
     * the same image that is displayed.
     */
    File file;

    /**
     * Holds the native ad last populated so onPause and onDestroy can release it; it stays null
     * until a native ad has loaded.
     */
    NativeAd ad_mob_native_ad;
    AdRequest native_ad_request, interstitial_adRequest;

    //ad mob interstitial ad
    InterstitialAd ad_mob_interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        //set bottom navigation bar color same as toolbar and status bar
        EUGeneralClass.BottomNavigationColor(this);
        // Shared static flag, set true whenever this screen is created and set false again only
        // after an interstitial is shown from here.
        EUGeneralHelper.is_show_open_ad = true;

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_scan_result = findViewById(R.id.tv_scan_result);

        rl_share = findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);

        rl_home = findViewById(R.id.rl_home);
        rl_home.setOnClickListener(this);
        // With home hidden, the back icon and system back are the only ways out, and both reach
        // onBackPressed.
        rl_home.setVisibility(View.GONE); //Don't show the home button

        iv_generate_image = findViewById(R.id.iv_generate_image);

        // String.valueOf turns a missing extra into the text "null", so the File then points at a
        // path literally named "null"; the caller must put the full path under "file".
        file = new File(String.valueOf(getIntent().getSerializableExtra("file"))); //Get the file from intent
        Uri imageUri = Uri.fromFile(file); //Convert file to uri
        iv_generate_image.setImageURI(imageUri); //Set image to image view

        // Example: "code.png" gives indexOf 4, so the title becomes "code"; "a.b.png" cuts at the
        // last dot and gives "a.b"; a name with no dot (-1) or a leading dot (0) leaves the
        // layout's own text.
        if (file.getName().indexOf(".") > 0) {
            tv_scan_result.setText(file.getName().substring(0, file.getName().lastIndexOf("."))); //Remove extension
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_share) {
            // The authority must match a FileProvider declared by the app, and getUriForFile
            // throws IllegalArgumentException for a file outside that provider's configured paths;
            // the content URI lets the receiving app read the image, which the file URI used for
            // the preview does not.
            Uri fileUri = FileProvider.getUriForFile(this, "com.valnetor.qr.scanner", file);
            startShareDialog(fileUri); //Show share chooser to pick an app to share the image with
        } else if (id == R.id.rl_home) {
            // Routed through onBackPressed rather than finish so the interstitial check still
            // runs.
            onBackPressed(); //Close current activity
        } else if (id == R.id.iv_back) {
            onBackPressed(); //Close current activity
        }
    }

    /**
     * Builds an ACTION_SEND intent carrying the image as EXTRA_STREAM and wraps it in a chooser,
     * so the user picks the target app on each share.
     */
    private void startShareDialog(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the share chooser or the consent flow repeats
        // the checks and loads fresh ads.
        AdMobConsent();
    }

    /**
     * Checks run in a fixed order: purchase first, then connectivity, then EEA consent. Example:
     * online with EEA_USER true and ADS_CONSENT_SET false goes to the consent helper and loads
     * nothing on this pass; a non-EEA user online goes straight to AdsProcess.
     */
    private void AdMobConsent() {
        //user purchase inApp
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            HideViews();
            return;
        }
        //check internet connection
        if (!EUGeneralClass.isOnline(FullScreenBarcodeTabActivity.this)) {
            HideViews();
        } else {
            if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                    AdsProcess();
                } else {
                    // No ads are requested on this branch; a later resume with ADS_CONSENT_SET
                    // stored as true is what reaches AdsProcess.
                    EUGeneralClass.DoConsentProcess(this, FullScreenBarcodeTabActivity.this);
                }
            } else {
                AdsProcess();
            }
        }
    }

    private void AdsProcess() {
        // Ads load only while this stored flag is true; otherwise the ad container is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {

            LoadAdMobNativeAd(); //load admob small native ad

            LoadAdMobInterstitialAd(); //load admob interstitial ad

            return;
        }

        HideViews();
    }

    private void HideViews() {
        // The container is looked up here because onCreate never assigns this field.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    void LoadAdMobNativeAd() {
        // The loader is bound to the native ad unit id held in the shared helper; results arrive
        // later on the listeners attached below.
        AdLoader.Builder builder = new AdLoader.Builder(FullScreenBarcodeTabActivity.this, EUGeneralHelper.ad_mob_native_ad_id);

        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Show the ad.
                        rel_native_ad = findViewById(R.id.ad_layout);
                        rel_native_ad.setVisibility(View.VISIBLE);

                        FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                        frameLayout.setBackground(getResources().getDrawable(R.drawable.big_native_background));

                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.admob_native_ad_small_template, null);
                        PopulateAdMobNativeAdView(nativeAd, adView);

                        // Clearing the frame first keeps repeated loads, one per resume, from
                        // stacking several ad views.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                });

        // Video assets in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failure is only logged; the container keeps whatever visibility it
                        // already had.
                        Log.e("Unified Native:", "Failed to load native ad!");
                    }
                })
                .build();

        //ad request
        // Extras requesting non-personalized ads
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        //load non personalised ads only
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            // When the stored flag asks for non-personalized ads, the "npa" extras are attached
            // through the AdMob adapter; otherwise a plain request is sent.
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder()
                    .build();
        }

        // Loading is asynchronous, so this method returns before either listener above runs.
        adLoader.loadAd(native_ad_request);
    }

    //Populate AdMob Native Small Ad View
    private void PopulateAdMobNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Kept so the lifecycle handlers can destroy it later.
        ad_mob_native_ad = nativeAd;
        // Set the ad assets.
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        // The icon, headline, body and tertiary views are disabled, while the call-to-action
        // button registered below is left enabled.
        adView.findViewById(R.id.ad_app_icon).setEnabled(false);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.findViewById(R.id.ad_headline).setEnabled(false);

        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.findViewById(R.id.ad_body).setEnabled(false);

        adView.setAdvertiserView(adView.findViewById(R.id.tertiary));
        adView.findViewById(R.id.tertiary).setEnabled(false);

        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        // A missing icon collapses its view instead of leaving an empty image.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The tertiary line shows the store when there is no advertiser, otherwise the advertiser
        String advertiser;

        // The tertiary line shows the store when only a store is given, the advertiser when one is
        // given, and an empty string when neither is. The store case still writes its text through
        // getAdvertiserView, which returns the same tertiary view registered earlier.
        if (adHasOnlyStore(nativeAd)) {
            adView.setStoreView(adView.findViewById(R.id.tertiary));
            advertiser = nativeAd.getStore();
        } else if (!TextUtils.isEmpty(nativeAd.getAdvertiser())) {
            adView.setAdvertiserView(adView.findViewById(R.id.tertiary));
            advertiser = nativeAd.getAdvertiser();
        } else {
            advertiser = "";
        }

        ((TextView) adView.getAdvertiserView()).setText(advertiser);

        // The body view is forced visible whatever the template's default visibility is.
        adView.getBodyView().setVisibility(View.VISIBLE);
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Returns true only for a non-empty store with a null or empty advertiser; TextUtils.isEmpty
     * treats null as empty.
     */
    private boolean adHasOnlyStore(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return (!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad_mob_native_ad != null) {
            ad_mob_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ad_mob_native_ad != null) {
            // The native ad is released on every pause, and the next resume requests a new one
            // through the ad flow.
            ad_mob_native_ad.destroy();
        }
    }

    // To load an InterstitialAd
    private void LoadAdMobInterstitialAd() {
        // Any exception from building the request or starting the load is printed, and
        // ad_mob_interstitial keeps its previous value.
        try {
            //ad request
            // Extras requesting non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            //load non personalised ads only
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            InterstitialAd.load(FullScreenBarcodeTabActivity.this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // Stored for the back-press path; it stays null until this callback runs.
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Cleared on failure so the back-press path finishes without trying to show an
                    // ad.
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The framework back handling runs first; then the same store flag and purchase flag used
        // for loading decide whether the interstitial path is taken.
        super.onBackPressed();
        // Show Admob Ads
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            //user purchase AdMob ads remove inApp
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                //show admob interstitial ad
                ShowAdMobInterstitialAd();
                return;
            }
        }
        BackScreen();
    }

    private void ShowAdMobInterstitialAd() {
        //show if ad is loaded
        if (ad_mob_interstitial != null) {
            //show ad if activity is visible to user
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                //show AdMob Interstitial Ad
                DisplayInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void DisplayInterstitialAd() {
        //check interstitial ad loaded or not and display ad
        if (ad_mob_interstitial != null) {
            // Only the shown callback changes state, clearing the field so the same ad is not
            // shown twice; the other two callbacks only log.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.e("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.e("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }

        // finish is requested before show is called, so closing this screen does not wait for the
        // ad to be dismissed.
        BackScreen();
        ad_mob_interstitial.show(FullScreenBarcodeTabActivity.this);
        // Cleared right after the interstitial is shown; onCreate of these screens sets it true
        // again.
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void BackScreen() {
        finish(); //close current activity
    }
}
