/*
 * Shows a saved code image whose path arrives under the intent extra "file", titles it with the
 * file name minus its extension, and offers sharing through a chooser. Every resume runs the same
 * purchase, connectivity and consent checks as the barcode screen, but only an interstitial is
 * loaded. HideViews has an empty body, so the branches that call it change nothing on screen. Back
 * presses finish the activity either directly or through the interstitial path, which is shown
 * only when an ad has loaded and the process is at least started.
 */
package com.valnetor.qr.scanner.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralClass;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import java.io.File;

public class FullScreenQRcodeTabActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tv_scan_result;
    ImageView iv_generate_image;
    ImageView iv_back;
    RelativeLayout rl_share, rl_home;
    File file;

    //ad mob interstitial ad
    InterstitialAd ad_mob_interstitial;

    AdRequest interstitial_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        //set bottom navigation bar color same as toolbar and status bar
        EUGeneralClass.BottomNavigationColor(this);
        // Shared static flag, set true on create and set false only after an interstitial is shown
        // from this screen.
        EUGeneralHelper.is_show_open_ad = true;

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_scan_result = findViewById(R.id.tv_scan_result);

        rl_share = findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);

        rl_home = findViewById(R.id.rl_home);
        rl_home.setOnClickListener(this);
        // With home hidden, the back icon and system back are the only exits, and both go through
        // onBackPressed.
        rl_home.setVisibility(View.GONE); //Dont show home button

        iv_generate_image = findViewById(R.id.iv_generate_image);

        // String.valueOf turns a missing extra into the text "null", so the path must be supplied
        // under "file".
        file = new File(String.valueOf(getIntent().getSerializableExtra("file"))); //Get file from intent
        Uri imageUri = Uri.fromFile(file); //Convert file to uri
        iv_generate_image.setImageURI(imageUri); //Set image to image view

        // Example: "scan.jpg" has its first dot at index 4, so the title becomes "scan"; a dotless
        // name or one starting with a dot leaves the layout text unchanged.
        if (file.getName().indexOf(".") > 0) {
            tv_scan_result.setText(file.getName().substring(0, file.getName().lastIndexOf("."))); //Remove the extension to show only image name
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_share) {
            // The authority must match the app's declared FileProvider, or getUriForFile throws
            // IllegalArgumentException for files outside its paths.
            Uri fileUri = FileProvider.getUriForFile(this, "com.valnetor.qr.scanner", file);
            startShareDialog(fileUri); //Show share dialog, which contains apps or option to share anywhere
        } else if (id == R.id.rl_home) {
            onBackPressed(); //Close current activity
        } else if (id == R.id.iv_back) {
            onBackPressed(); //Close current activity
        }
    }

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
        // Repeated on every resume, so returning from the chooser or the consent flow reruns the
        // checks and reloads the interstitial.
        AdMobConsent();
    }

    /**
     * Order: purchase flag, then connectivity, then EEA consent; an EEA user with no stored
     * consent goes to the consent helper and nothing loads on this pass.
     */
    private void AdMobConsent() {
        //user purchase inApp
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            HideViews();
            return;
        }
        //check internet connection
        if (!EUGeneralClass.isOnline(FullScreenQRcodeTabActivity.this)) {
            HideViews();
        } else {
            if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                    AdsProcess();
                } else {
                    EUGeneralClass.DoConsentProcess(this, FullScreenQRcodeTabActivity.this);
                }
            } else {
                AdsProcess();
            }
        }
    }

    private void AdsProcess() {
        // The interstitial loads only while this stored flag is true.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {

            LoadAdMobInterstitialAd(); //load admob interstitial ad

            return;
        }

        HideViews();
    }

    /**
     * Empty body, so a purchased or offline state leaves the layout exactly as inflated.
     */
    private void HideViews() {

    }

    /**
     * True only when the store text is non-empty and the advertiser is null or empty.
     */
    private boolean adHasOnlyStore(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return (!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser));
    }

    private void LoadAdMobInterstitialAd() {
        // Errors while building the request or starting the load are printed and leave
        // ad_mob_interstitial unchanged.
        try {
            //ad request
            // Extras requesting non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            //load non personalised ads only
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                // The "npa" extras are attached only when the stored non-personalized flag is set;
                // otherwise a plain request is sent.
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            InterstitialAd.load(FullScreenQRcodeTabActivity.this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // Stays null until this arrives, which keeps the back-press path from trying
                    // to show.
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
        // After the framework back handling, the store flag and the purchase flag decide whether
        // the interstitial path runs instead of a plain finish.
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
            // Only the shown callback clears the field, so one ad is not shown twice; the others
            // only log.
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

        // finish is requested before show, so closing does not wait for the ad to be dismissed.
        BackScreen();
        ad_mob_interstitial.show(FullScreenQRcodeTabActivity.this);
        // Cleared after the interstitial is shown; it is set true again when one of these screens
        // is created.
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void BackScreen() {
        finish(); //close current activity
    }
}
