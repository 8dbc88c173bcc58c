/*
 * Home screen that sends taps on three scanner tiles and a saved-work tile to other activities,
 * with an optional interstitial ad on the way. On each resume, stored FastSave flags (remove-ads,
 * EEA, consent, store-only, non-personalized) decide whether to load a native ad and an
 * interstitial or to hide the ad area. The field action_name records the pending destination, so
 * NextScreen can finish the navigation whether the ad path shows the ad or skips it. On creation,
 * the activity also asks Play's in-app update service whether an immediate update is available and
 * starts that flow if so.
 */
package com.valnetor.qr.scanner.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralClass;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_document_scanner, ll_qrcode_scanner, ll_barcode_scanner;
    LinearLayout ll_my_app_setting, ll_my_scan_work, ll_draw_signature;

    /**
     * Static reference to the most recently created instance, assigned in onCreate; it keeps
     * pointing at that instance until another onCreate replaces it.
     */
    public static Activity mainactivity;
    /**
     * action_name starts as BACK, and each click or back press overwrites it before the ad path
     * runs; NextScreen compares it case-insensitively against the four constants that follow.
     */
    String action_name = "back", BACK = "back", BARCODE_SCANNER = "barcode_scanner", QRCODE_SCANNER = "qrcode_scanner", DOC_SCANNER = "doc_scanner";

    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        EUGeneralClass.BottomNavigationColor(this);

        // Shared flag in EUGeneralHelper: it is raised here on every creation and lowered in
        // DisplayInterstitialAd once an interstitial has been shown.
        EUGeneralHelper.is_show_open_ad = true;

        mainactivity = this;

        ll_barcode_scanner = findViewById(R.id.ll_barcode_scanner);
        ll_barcode_scanner.setOnClickListener(this);

        ll_qrcode_scanner = findViewById(R.id.ll_qrcode_scanner);
        ll_qrcode_scanner.setOnClickListener(this);

        ll_document_scanner = findViewById(R.id.ll_document_scanner);
        ll_document_scanner.setOnClickListener(this);

        ll_my_scan_work = findViewById(R.id.ll_my_scan_work);
        ll_my_scan_work.setOnClickListener(this);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // The update check runs once per creation of this activity, not on every resume.
        CheckUpdate();

    }

    /**
     * Request code 107 links the update flow started in CheckUpdate to the matching branch in
     * onActivityResult.
     */
    private int REQUEST_CODE = 107;

    /**
     * The update query is asynchronous and only a success listener is attached, so a failed query
     * does nothing. A flow starts only when an update is available and the IMMEDIATE type is
     * allowed; a SendIntentException is printed and otherwise ignored.
     */
    public void CheckUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo result) {
                if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(result,
                                    AppUpdateType.IMMEDIATE,
                                    MainActivity.this,
                                    REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The toast appears for any result of the update flow, including a cancel; only non-OK
        // results are then logged with their code.
        if (requestCode == REQUEST_CODE) {
            Toast.makeText(this, "Start Download", Toast.LENGTH_SHORT).show();
            if (resultCode != RESULT_OK) {
                Log.d("mmm", "Update flow failed" + resultCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;

            case R.id.ll_qrcode_scanner:
                // action_name must be set before the ad path, because ShowAdMobInterstitialAd
                // falls through to NextScreen, which reads it to decide what to open. For example,
                // store-only true and remove-ads false goes through the ad path; every other
                // combination opens QRCodeTabActivity directly.
                action_name = QRCODE_SCANNER;
                boolean google_play_store_user_only = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
                boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
                if (google_play_store_user_only) {
                    if (!remove_ads) {
                        ShowAdMobInterstitialAd();
                    } else {
                        QrCodeActivity();
                    }
                } else {
                    QrCodeActivity();
                }
                break;

            case R.id.ll_barcode_scanner:
                // Same gating as the QR tile: the ad path runs only when the store-only flag is
                // true and remove-ads is false.
                action_name = BARCODE_SCANNER;
                boolean google_play_store_user_only1 = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
                boolean remove_ads1 = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
                if (google_play_store_user_only1) {
                    if (!remove_ads1) {
                        ShowAdMobInterstitialAd();
                    } else {
                        BarCodeActivity();
                    }
                } else {
                    BarCodeActivity();
                }
                break;

            case R.id.ll_document_scanner:
                // Same gating again, with DocumentActivity as the destination.
                action_name = DOC_SCANNER;
                boolean google_play_store_user_only2 = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
                boolean remove_ads2 = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
                if (google_play_store_user_only2) {
                    if (!remove_ads2) {
                        ShowAdMobInterstitialAd();
                    } else {
                        DocumentActivity();
                    }
                } else {
                    DocumentActivity();
                }
                break;

            case R.id.ll_my_scan_work:
                // The saved-work tile skips the ad path and leaves action_name unchanged.
                startActivity(new Intent(getApplicationContext(), MyWorkActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Each of the three launch helpers starts its activity from the application context with a
     * plain intent and no extras.
     */
    public void QrCodeActivity() {
        Intent intent = new Intent(getApplicationContext(), QRCodeTabActivity.class);
        startActivity(intent);
    }

    public void BarCodeActivity() {
        Intent intent = new Intent(getApplicationContext(), BarCodeTabActivity.class);
        startActivity(intent);
    }

    public void DocumentActivity() {
        Intent intent = new Intent(getApplicationContext(), DocumentActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consent and ad loading run on every resume, so a fresh native ad and interstitial are
        // requested each time the screen returns to the foreground.
        AdMobConsent();
    }

    /**
     * Decision order: remove-ads set or device offline hides the ad area. An EEA user with no
     * stored consent goes to EUGeneralClass's consent process instead of loading ads. A non-EEA
     * user, or an EEA user whose consent is stored, continues to AdsProcess.
     */
    private void AdMobConsent() {
        boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!remove_ads) {
            if (EUGeneralClass.isOnline(this)) {
                boolean eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (eea_user) {
                    boolean consent_ads_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (consent_ads_set) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(this, this);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * Both ads load only when the store-only flag is true; otherwise the native ad container is
     * hidden and no interstitial is requested, so ShowAdMobInterstitialAd will skip straight to
     * NextScreen.
     */
    private void AdsProcess() {
        boolean google_play_store_user_only = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
        if (google_play_store_user_only) {
            LoadAdMobNativeAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // Also caches the ad container in rel_native_ad, the same field the native-ad listener
        // fills.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    AdRequest native_ad_request;
    NativeAd ad_mob_native_ad;
    RelativeLayout rel_native_ad;

    /**
     * Builds a loader for the native ad unit id held in EUGeneralHelper. On load, the listener
     * makes the container visible, inflates the big template, fills it and puts it into the frame;
     * on failure, only a log line is written and the container keeps its current visibility.
     */
    private void LoadAdMobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.ad_mob_native_ad_id);

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                rel_native_ad = findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.VISIBLE);
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                frameLayout.setBackground(getResources().getDrawable(R.drawable.big_native_background));

                NativeAdView ad_mob_native_ad_view = (NativeAdView) getLayoutInflater().inflate(R.layout.admob_native_ad_big_template, null);
                PopulateAdMobNativeAdView(nativeAd, ad_mob_native_ad_view);
                // Clearing the frame first means a reload on a later resume replaces the earlier
                // ad view instead of stacking a second one.
                frameLayout.removeAllViews();
                frameLayout.addView(ad_mob_native_ad_view);
            }
        });

        // Video assets in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        // The "npa" = "1" extras bundle goes to AdMob's adapter only when SHOW_NON_PERSONALIZE_ADS
        // is true, which requests non-personalized ads; otherwise a plain request is sent.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        boolean show_non_personalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (show_non_personalize_ads) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    /**
     * Maps each template view to its ad asset, fills the text and icon, then registers the view
     * with the ad last, after all asset views are set. The ad is kept in ad_mob_native_ad so the
     * lifecycle methods can release it.
     */
    private void PopulateAdMobNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        ad_mob_native_ad = nativeAd;

        // Set the ad asset views.
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.findViewById(R.id.ad_app_icon).setEnabled(false);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.findViewById(R.id.ad_headline).setEnabled(false);
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.findViewById(R.id.ad_body).setEnabled(false);
        adView.setAdvertiserView(adView.findViewById(R.id.tertiary));
        adView.findViewById(R.id.tertiary).setEnabled(false);
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        mediaView.setEnabled(false);
        adView.setMediaView(mediaView);

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        ((TextView) adView.findViewById(R.id.tertiary)).setText(nativeAd.getAdvertiser());

        // A missing icon hides the icon view; otherwise the drawable is set and the view is shown
        // again, since the template is reused across loads.
        if (nativeAd.getIcon() == null) {
            adView.findViewById(R.id.ad_app_icon).setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.findViewById(R.id.ad_app_icon).setVisibility(View.VISIBLE);
        }
        // The tertiary line shows the store when only a store is present, otherwise the advertiser
        // when one exists, otherwise it is empty. Example: store "X" with advertiser "" gives "X";
        // store "X" with advertiser "Y" gives "Y"; both empty gives "".
        String store = "";
        if (adHasOnlyStore(nativeAd)) {
            adView.setStoreView(adView.findViewById(R.id.tertiary));
            store = nativeAd.getStore();
        } else if (!TextUtils.isEmpty(nativeAd.getAdvertiser())) {
            adView.setAdvertiserView(adView.findViewById(R.id.tertiary));
            store = nativeAd.getAdvertiser();
        }
        ((TextView) adView.findViewById(R.id.tertiary)).setText(store);
        adView.findViewById(R.id.ad_body).setVisibility(View.VISIBLE);

        // Registers the populated view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * True only when the store name is non-empty and the advertiser is empty; TextUtils.isEmpty
     * treats null as empty, so a null advertiser also counts.
     */
    private boolean adHasOnlyStore(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad is released only if one was loaded and populated; if none arrived, the field
        // stays null.
        if (ad_mob_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            ad_mob_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ad_mob_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            ad_mob_native_ad.destroy();
        }
    }

    /**
     * ad_mob_interstitial is null until a load succeeds, is reset to null on load failure, and is
     * cleared again once the ad has been shown; ShowAdMobInterstitialAd uses null to mean that no
     * ad is ready.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            boolean show_non_personalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            if (show_non_personalize_ads) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            // The load is asynchronous: a click that comes before onAdLoaded finds the field still
            // null and goes straight to the next screen.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Setting BACK makes NextScreen call finish when it runs, whether the ad is shown or
        // skipped.
        action_name = BACK;
        boolean google_play_store_user_only = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
        if (google_play_store_user_only) {
            boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
            if (!remove_ads) {
                ShowAdMobInterstitialAd();
            } else {
                NextScreen();
            }
        } else {
            NextScreen();
        }
    }

    /**
     * The ad is shown only when one is loaded and the whole app process is at least STARTED, that
     * is, visible. In every other case the navigation in NextScreen happens at once without an ad.
     */
    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                NextScreen();
            }
        } else {
            NextScreen();
        }
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The dismiss and failure callbacks only log; the show callback clears the field so
            // the same interstitial is not shown twice.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }
        NextScreen();
        ad_mob_interstitial.show(this);
        // Lowers the shared EUGeneralHelper flag after an interstitial is shown.
        EUGeneralHelper.is_show_open_ad = false;
    }

    /**
     * Unknown values of action_name fall through every branch and do nothing; BACK finishes this
     * activity, and each scanner value opens its activity.
     */
    private void NextScreen() {
        if (action_name.equalsIgnoreCase(BACK)) {
            finish();
        } else if (action_name.equalsIgnoreCase(BARCODE_SCANNER)) {
            BarCodeActivity();
        } else if (action_name.equalsIgnoreCase(QRCODE_SCANNER)) {
            QrCodeActivity();
        } else if (action_name.equalsIgnoreCase(DOC_SCANNER)) {
            DocumentActivity();
        }
    }
}
