/*
 * Shows the text of one scan, redraws it as a QR or CODE_128 image with ZXing, and on save writes
 * that image as a PNG under the app's external files folder. It then opens the matching
 * full-screen screen with the saved file. The WHERE_FROM extra is read in onCreate, saveBitmap and
 * BackScreen, where it picks the format, the save folder and the next screen. Every exit goes
 * through BackScreen, and the back field chooses its branch: onBackPressed sets it true and dialog
 * sets it false. Ads are prepared in onResume after consent checks, and an exit shows a loaded
 * interstitial only for Play Store users who have not removed ads; FastSave holds all these flags.
 */
package com.valnetor.qr.scanner.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralClass;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Shows a scanned result as text plus a regenerated QR or CODE_128 image. Save writes it as PNG
 * and moves to the full-screen view of its kind; back or cancel just closes. Either exit may
 * first show an interstitial.
 */
public class OnlyScanResultActivity extends Activity implements View.OnClickListener
{
    ImageView iv_back, iv_generate_image;
    TextView tv_scan_result;
    String Where_from;
    RelativeLayout rl_save, rl_cancel;
    /**
     * Path that saveBitmap last built; the full-screen screens receive it as the "file" extra.
     */
    File file_final;
    NativeAd ad_mob_native_ad;
    AdRequest native_ad_request;
    /**
     * Set by the load callback when an interstitial arrives, cleared when loading fails and once
     * the ad has shown; while it is null, exits skip the ad.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    RelativeLayout rel_native_ad;
    boolean back =false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        EUGeneralClass.BottomNavigationColor(this);
        // Shared static flag in EUGeneralHelper: set true here and set false in
        // DisplayInterstitialAd after an interstitial is shown.
        EUGeneralHelper.is_show_open_ad = true;
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_scan_result = findViewById(R.id.tv_scan_result);
        iv_generate_image = findViewById(R.id.iv_generate_image);
        // Compared ignoring case against QRCODE and BARCODE to choose the format here, the folder
        // in saveBitmap and the next screen in BackScreen.
        Where_from = getIntent().getStringExtra(EUGeneralHelper.WHERE_FROM);
        rl_save = findViewById(R.id.rl_save);
        rl_save.setOnClickListener(this);
        rl_cancel = findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(this);
        String result = getIntent().getStringExtra("result");
        tv_scan_result.setText(result);
        // The text is read back from the view, so the encoded content is exactly what is displayed
        // and names the saved file.
        String content = tv_scan_result.getText().toString();
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try
        {
            BitMatrix bitMatrix = null;
            // A QR matrix is drawn at 350 by 300 pixels, while CODE_128 is one-dimensional and
            // gets a 350 by 150 strip.
            if (Where_from.equalsIgnoreCase(EUGeneralHelper.QRCODE))
            {
                bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, 350, 300);
            } else if (Where_from.equalsIgnoreCase(EUGeneralHelper.BARCODE))
            {
                bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.CODE_128, 350, 150);
            }
            // BarcodeEncoder paints each set bit of the matrix as a black pixel and each unset bit
            // as a white one.
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            iv_generate_image.setImageBitmap(bitmap);
        } catch (WriterException | IllegalArgumentException e)
        {
            // Text that the format can't hold leaves no image, so there is nothing to save.
            e.printStackTrace();
            rl_save.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The back arrow and cancel both go through onBackPressed, so they share its ad gating and
        // its setting of the back flag; only save starts the permission flow.
        switch (v.getId())
        {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_cancel:
                onBackPressed();
                break;
            case R.id.rl_save:
                PermissionDialog();
                break;
        }
    }

    /**
     * First of two permission checks: a grant of READ_EXTERNAL_STORAGE calls dialog, which checks
     * again before saving, and a refusal only shows a toast, so nothing is written.
     */
    private void PermissionDialog()
    {
        Dexter.withActivity(OnlyScanResultActivity.this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report)
                    {
                        if (report.areAllPermissionsGranted())
                        {
                            dialog();
                        } else
                        {
                            Toast.makeText(OnlyScanResultActivity.this, "All In One Scanner need Storage permission. Please allow permissions to work application properly.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                    {
                        // Continuing lets Dexter go straight to the system prompt without any
                        // rationale screen of its own.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Saves the shown image and then leaves for the full-screen view, perhaps through an
     * interstitial; a failed save stops with a toast and the user stays here.
     */
    public void dialog() {
        back=false;
        Dexter.withActivity(OnlyScanResultActivity.this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted())
                        {
                            // The drawable is the bitmap set in onCreate; save is hidden when
                            // encoding threw, so this path follows a successful encode.
                            Bitmap image = ((BitmapDrawable)iv_generate_image.getDrawable()).getBitmap();
                            // The scanned text doubles as the file name; a null Uri means the path
                            // check rejected it or the write threw.
                            if (saveBitmap(image,tv_scan_result.getText().toString()) == null)
                            {
                                Toast.makeText(OnlyScanResultActivity.this, "Unable to save the image.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The interstitial is tried only for Play Store users without
                            // REMOVE_ADS; in every other case BackScreen runs at once.
                            if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
                            {
                                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
                                {
                                    ShowAdMobInterstitialAd();
                                }
                                else
                                {
                                    BackScreen();
                                }
                            }
                            else
                            {
                                BackScreen();
                            }
                        } else {
                            Toast.makeText(OnlyScanResultActivity.this, "All In One Scanner need Storage permission. Please allow permissions to work application properly.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Hands the saved File over as a serializable extra, with a flag telling the target where it
     * came from, then finishes so back from the target does not return here.
     */
    public void Barcode_Activity()
    {
        Intent intent = new Intent(getApplicationContext(), FullScreenBarcodeTabActivity.class);
        intent.putExtra("is_from_scan_result_activity", true);
        intent.putExtra("file", file_final);
        startActivity(intent);
        finish();
    }

    public void Qrcode_Activity()
    {
        Intent intent = new Intent(getApplicationContext(), FullScreenQRcodeTabActivity.class);
        intent.putExtra("is_from_scan_result_activity", true);
        intent.putExtra("file", file_final);
        startActivity(intent);
        finish();
    }

    /**
     * Builds All In One Scanner/BarcodeScan or QRCodeScan inside the app's external files folder,
     * names the file after the text plus .png, and returns a file Uri, or null when the name is
     * rejected or any exception is thrown.
     */
    public Uri saveBitmap(Bitmap bitmap, String name_with_out_png)
    {
        String savedPath;
        File outputFile;
        File filepath = getExternalFilesDir("All In One Scanner");
        if (Where_from.equalsIgnoreCase(EUGeneralHelper.BARCODE))
        {
            savedPath = filepath.getAbsolutePath() + File.separator + "BarcodeScan";
        } else if (Where_from.equalsIgnoreCase(EUGeneralHelper.QRCODE))
        {
            savedPath = filepath.getAbsolutePath() + File.separator + "QRCodeScan";
        } else {
            savedPath = null;
        }
        File dir = new File(savedPath);
        // mkdirs creates the base folder and the kind folder in one call; its result is not
        // checked, so a failure shows up as the stream below throwing, which is caught and yields
        // null.
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        // Separators become "_", so a scanned web address still makes one file in dir.
        String file_name = name_with_out_png.replace(File.separatorChar, '_');
        file_name = file_name.concat(".png");
        outputFile = new File(dir, file_name);
        // Recorded here so that Barcode_Activity and Qrcode_Activity can pass this path on.
        file_final = outputFile;
        try {
            // The file name comes from the scanned text, so a name that still resolves outside dir
            // is not written and null is returned.
            if (!outputFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
            {
                return null;
            }
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            // PNG is lossless, so Android ignores the quality value 85.
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
            outputStream.flush();
            outputStream.close();
            // Callers only test this Uri against null; the path itself travels through file_final.
            return Uri.fromFile(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBackPressed()
    {
       // This flag decides where BackScreen goes. True (back or cancel) only finishes. False (set
       // in dialog() after a save) opens the full-screen view with the saved file.
       back =true;
        // Back or cancel shows an interstitial only for Play Store users who have not bought
        // REMOVE_ADS; any other user leaves at once through BackScreen.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
        {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
            {
                ShowAdMobInterstitialAd();
            }
            else
            {
                BackScreen();
            }
        }
        else
        {
            BackScreen();
        }

    }
    private void BackScreen()
    {
        // With back false and a kind that is neither BARCODE nor QRCODE, neither branch runs and
        // the activity stays open.
        if (!back)
        {
        if (Where_from.equalsIgnoreCase(EUGeneralHelper.BARCODE))
        {
            Barcode_Activity();
        } else if (Where_from.equalsIgnoreCase(EUGeneralHelper.QRCODE))
            Qrcode_Activity();
        }
        else {
           finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so coming back to this screen checks consent again and loads fresh
        // ads.
        AdMobConsent();
    }

    /**
     * Checks in order: REMOVE_ADS or no network hides the ad area; an EEA user without stored
     * consent goes to the consent flow instead of loading ads; every other user reaches
     * AdsProcess.
     */
    private void AdMobConsent()
    {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if (EUGeneralClass.isOnline(this))
            {
                if (FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        AdsProcess();
                    }
                    else
                    {
                        EUGeneralClass.DoConsentProcess(OnlyScanResultActivity.this, this);
                    }
                }
                else
                {
                    AdsProcess();
                }
            }
            else
            {
                HideViews();
            }
        }
        else
        {
            HideViews();
        }
    }
    private void AdsProcess()
    {
        // Only Play Store users load ads; the native and interstitial loads start here and each
        // finishes asynchronously in its own callback.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
        {
            LoadAdMobNativeAd();
            LoadAdMobInterstitialAd();
        }
        else
        {
            HideViews();
        }
    }
    private void HideViews()
    {
        // GONE takes the ad area out of the layout, so it leaves no empty space.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }
    //AD MOB NATIVE AD
    private void LoadAdMobNativeAd()
    {
        AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.ad_mob_native_ad_id);
        // Runs when an ad arrives: shows the ad area, inflates the small template and replaces
        // whatever the frame held, so repeated loads on resume do not stack views.
        builder.forNativeAd(nativeAd -> {
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);
            FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
            frameLayout.setBackground(getResources().getDrawable(R.drawable.big_native_background));
            NativeAdView adView = (NativeAdView) getLayoutInflater()
                    .inflate(R.layout.admob_native_ad_small_template, null);
            PopulateAdMobNativeAdView(nativeAd, adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();
        Bundle extras = new Bundle();
        // This extras bundle is attached only when SHOW_NON_PERSONALIZE_ADS is set; otherwise a
        // plain request is sent.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
        {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        else
        {
            native_ad_request = new AdRequest.Builder()
                    .build();
        }
        // A failed load only logs, and the ad area keeps whatever visibility it already had.
        adLoader.loadAd(native_ad_request);
    }
    /**
     * Disables the icon, headline, body and advertiser views so only the call-to-action button
     * stays enabled, registers them with the NativeAdView and fills them from the ad.
     */
    private void PopulateAdMobNativeAdView(NativeAd nativeAd, NativeAdView adView)
    {
        // Kept so that onPause and onDestroy can release it.
        ad_mob_native_ad = nativeAd;
        View iconView = adView.findViewById(R.id.ad_app_icon);
        iconView.setEnabled(false);
        View ad_headline = adView.findViewById(R.id.ad_headline);
        ad_headline.setEnabled(false);
        View ad_body = adView.findViewById(R.id.ad_body);
        ad_body.setEnabled(false);
        View advertiserView = adView.findViewById(R.id.tertiary);
        advertiserView.setEnabled(false);
        View ad_call_to_action = adView.findViewById(R.id.ad_call_to_action);
        adView.setIconView(iconView);
        adView.setHeadlineView(ad_headline);
        adView.setBodyView(ad_body);
        adView.setCallToActionView(ad_call_to_action);
        adView.setAdvertiserView(advertiserView);
        ((TextView) ad_headline).setText(nativeAd.getHeadline());
        ((TextView) ad_body).setText(nativeAd.getBody());
        ((Button) ad_call_to_action).setText(nativeAd.getCallToAction());
        ((TextView) advertiserView).setText(nativeAd.getAdvertiser());
        // Starts empty, so an ad with neither store nor advertiser leaves the advertiser line
        // blank.
        String store = "";
        if (nativeAd.getIcon() == null)
        {
            iconView.setVisibility(View.GONE);
        }
        else
        {
            ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }
        // The one text view shows the store only when a store is present and the advertiser is
        // empty; otherwise it shows the advertiser, and either way this replaces the text set
        // above.
        if (adHasOnlyStore(nativeAd))
        {
            adView.setStoreView(advertiserView);
            store = nativeAd.getStore();
        } else if (!TextUtils.isEmpty(nativeAd.getAdvertiser()))
        {
            adView.setAdvertiserView(advertiserView);
            store = nativeAd.getAdvertiser();
        }
        ((TextView) advertiserView).setText(store);
        ad_body.setVisibility(View.VISIBLE);
        // Called after all asset views are registered, so the SDK can tie clicks and impressions
        // to them.
        adView.setNativeAd(nativeAd);
    }
    /**
     * True only for a non-empty store with an empty or null advertiser; TextUtils.isEmpty treats
     * null as empty.
     */
    private boolean adHasOnlyStore(NativeAd nativeAd)
    {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (ad_mob_native_ad != null)
        {
            ad_mob_native_ad.destroy();
        }
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // The native ad is released on every pause as well as on destroy, and the next onResume
        // loads a new one.
        if (ad_mob_native_ad != null)
        {
            ad_mob_native_ad.destroy();
        }
    }
    //AD MOB INTERSTITIAL AD
    private void LoadAdMobInterstitialAd()
    {
        try
        {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            else
            {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }
            // The callback only stores the ad and nothing is shown here; a failed load clears the
            // field so exits skip the ad.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback()
                    {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                        {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                        {
                            ad_mob_interstitial = null;
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void ShowAdMobInterstitialAd()
    {
        if (ad_mob_interstitial != null)
        {
            // Shows the ad only while the app process is at least STARTED, meaning in the
            // foreground; otherwise the user leaves without an ad.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            {
                DisplayInterstitialAd();
            }
            else
            {
                BackScreen();
            }
        }
        else
        {
            BackScreen();
        }
    }

    private void DisplayInterstitialAd()
    {
        if (ad_mob_interstitial != null)
        {
            // The callback clears the field once the ad has shown, so the same ad object is not
            // shown twice.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback()
            {
                @Override
                public void onAdDismissedFullScreenContent()
                {
                    Log.e("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError)
                {
                    Log.e("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent()
                {
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }
        // BackScreen runs before show, so this activity has already started the next screen or
        // finished; navigation does not wait for the ad, and the dismiss callback only logs.
        BackScreen();
        ad_mob_interstitial.show(OnlyScanResultActivity.this);
        // The reverse of the true set in onCreate, done right after the ad is asked to show.
        EUGeneralHelper.is_show_open_ad = false;
    }
}
