/*
 * Turns typed text into a QR code or CODE_128 barcode image, lets the user save it as a PNG, and
 * loads ads around these steps. onCreate reads the WHERE_FROM extra into Where_From, which picks
 * the title, the encoding format and size, and the save subfolder. Generate encodes the text into
 * the preview image and records it in code_text. Save sets save, asks for storage permission, and
 * writes the previewed bitmap under a name built from code_text. After a save or a back press,
 * control goes through the interstitial path to BackScreen, which opens the full-screen viewer
 * only while save is true; onResume checks stored ad settings and consent before loading a native
 * and an interstitial ad.
 */
package com.valnetor.qr.scanner.Activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
 * The activity is its own click listener, and onClick routes by view id, so any view registered
 * with this needs a matching case there or its taps do nothing.
 */
public class CreateQRCodeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * rl_generate_code is the preview panel that Generate shows and Cancel hides; rel_native_ad is
     * looked up only when ad code runs, so it stays null until then.
     */
    RelativeLayout rel_native_ad, rl_generate_code, rl_save, rl_generate, rl_cancel;
    String FileName;
    /**
     * file_final is the last PNG written and is what the viewer screen receives; it is null until
     * a save has run.
     */
    File MainFile, file_final;
    /**
     * Kept so onPause and onDestroy can destroy the loaded native ad.
     */
    NativeAd ad_mob_native_ad;
    /**
     * Null until a load succeeds, and set back to null when loading fails or once the ad has
     * shown, so its null check tells whether there is an ad to show.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest native_ad_request, interstitial_adRequest;
    ImageButton ib_close;
    TextView tv_title;
    ImageView iv_back, iv_generate_image;
    EditText et_type_word;
    /**
     * Value of the WHERE_FROM extra, compared case-insensitively with BARCODE and QRCODE; onCreate
     * calls a method on it, so the extra must be present.
     */
    String Where_From;
    // The text of the code now in the preview; a save names the file after it.
    String code_text;
    /**
     * True once Save is tapped and cleared again by a back press; BackScreen reads it to choose
     * between opening the viewer and simply finishing.
     */
    boolean save = false;

    /**
     * Wires views and click listeners; Where_From is read once here and later also picks the
     * encoding format and the save folder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_qrcode);
        EUGeneralClass.BottomNavigationColor(CreateQRCodeActivity.this);
        // Set true on entry; DisplayInterstitialAd sets it false after showing an interstitial.
        EUGeneralHelper.is_show_open_ad = true;
        tv_title = findViewById(R.id.tv_title);
        ib_close = findViewById(R.id.ib_close);
        ib_close.setOnClickListener(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_generate_code = findViewById(R.id.rl_generate_code);
        Where_From = getIntent().getStringExtra(EUGeneralHelper.WHERE_FROM);
        // Any value other than BARCODE, QRCODE included, gets the QR code title.
        if (Where_From.equalsIgnoreCase(EUGeneralHelper.BARCODE))
            tv_title.setText(getResources().getString(R.string.generate_barcode));
        else
            tv_title.setText(getResources().getString(R.string.generate_qrcode));
        rl_generate = findViewById(R.id.rl_generate);
        rl_generate.setOnClickListener(this);
        iv_generate_image = findViewById(R.id.iv_generate_image);
        et_type_word = findViewById(R.id.et_type_word);
        et_type_word.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is visible only while the field holds text, e.g. it hides as
                // soon as the last character is deleted.
                if (charSequence.toString().isEmpty())
                    ib_close.setVisibility(View.GONE);
                else
                    ib_close.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        rl_save = findViewById(R.id.rl_save);
        rl_save.setOnClickListener(this);
        rl_cancel = findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(this);
    }

    /**
     * Opens the viewer for the saved file when the flow began with Save, otherwise just closes
     * this screen.
     */
    private void BackScreen() {
        if (save)
            Full_Screen_Activity();
        else finish();
    }

    /**
     * Passes the saved File to the viewer as the "file" extra, finishes this activity, then
     * finishes the barcode and QR tab activities through their static references when those are
     * set, so they leave the back stack too.
     */
    public void Full_Screen_Activity() {
        Intent sendIntent = new Intent(getApplicationContext(), FullScreenCreateQRcodeTabActivity.class);
        sendIntent.putExtra("file", file_final);
        startActivity(sendIntent);
        finish();
        if (BarCodeTabActivity.bartabActivity != null)
            BarCodeTabActivity.bartabActivity.finish();
        if (QRCodeTabActivity.qrtabActivity != null)
            QRCodeTabActivity.qrtabActivity.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ib_close:
                // Clearing the text also fires onTextChanged with empty text, which hides the
                // button as well.
                et_type_word.setText("");
                ib_close.setVisibility(View.GONE);
                break;
            case R.id.rl_generate:
                // Empty text is rejected with a toast and nothing is encoded; text made only of
                // spaces still passes this check.
                if (et_type_word.getText().toString().isEmpty())
                    Toast.makeText(CreateQRCodeActivity.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                else {
                    EUGeneralClass.hideKeyboard(CreateQRCodeActivity.this);
                    String data = et_type_word.getText().toString();
                    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                    try {
                        BitMatrix bitMatrix = null;
                        // QR codes are requested at 350 by 300 pixels and barcodes at 350 by 150;
                        // text the chosen format cannot encode makes encode throw, and the catch
                        // below handles it.
                        if (Where_From.equalsIgnoreCase(EUGeneralHelper.QRCODE))
                            bitMatrix = multiFormatWriter.encode(data, BarcodeFormat.QR_CODE, 350, 300);
                        else if (Where_From.equalsIgnoreCase(EUGeneralHelper.BARCODE))
                            bitMatrix = multiFormatWriter.encode(data, BarcodeFormat.CODE_128, 350, 150);

                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        // BarcodeEncoder draws set bits as black pixels and clear bits as white.
                        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                        // The preview panel is shown only after encoding succeeds. Text the format
                        // can't hold hides it, so no earlier code can be saved under this text.
                        rl_generate_code.setVisibility(View.VISIBLE);

                        iv_generate_image.setImageBitmap(bitmap);
                        // Recorded only on success, keeping code_text paired with the bitmap the
                        // preview shows.
                        code_text = data;

                    } catch (WriterException | IllegalArgumentException e) {
                        e.printStackTrace();
                        // On failure the preview is hidden and code_text keeps its earlier value.
                        rl_generate_code.setVisibility(View.GONE);
                        Toast.makeText(CreateQRCodeActivity.this, "Unable to generate a code from this text.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rl_save:
                // Marked before the permission check; onBackPressed clears it again.
                save = true;
                PermissionDialog();
                break;
            case R.id.rl_cancel:
                // Cancel only hides the panel; the image and code_text stay as they were.
                rl_generate_code.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks through Dexter for storage read access; the save runs only in the granted branch of the
     * callback, so nothing is written while permission is refused.
     */
    private void PermissionDialog() {
        Dexter.withActivity(CreateQRCodeActivity.this).withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // The bitmap to save is read back from the preview view, so it is
                            // whatever Generate last placed there.
                            BitmapDrawable drawable = (BitmapDrawable) iv_generate_image.getDrawable();
                            Bitmap bitmap = drawable.getBitmap();
                            // A null Uri means the write failed; the toast shows and the screen
                            // stays open for another try.
                            if (saveBitmap(bitmap) == null) {
                                Toast.makeText(CreateQRCodeActivity.this, "Unable to save the image.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Play Store users who have not removed ads go through the
                            // interstitial path, which itself ends in BackScreen; every other case
                            // goes straight to BackScreen, which opens the viewer because save is
                            // true.
                            if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
                                    ShowAdMobInterstitialAd();
                                else {
                                    BackScreen();
                                }
                            } else BackScreen();
                        } else {
                            String msg = "All In One Scanner need Storage permission. Please allow permissions to work application properly.";
                            Toast.makeText(CreateQRCodeActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                        // Continues the request without showing a rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Builds the target path from the app's external files directory, a subfolder chosen by
     * Where_From and a name from code_text, writes the bitmap there as PNG, and returns its file
     * Uri, or null when writing throws.
     */
    public Uri saveBitmap(Bitmap bitmap) {

        File finalDir = getExternalFilesDir("All In One Scanner");
        String StorePath = null;
        if (Where_From.equalsIgnoreCase(EUGeneralHelper.BARCODE))
            StorePath = finalDir.getAbsolutePath() + File.separator + "Barcode";
        else if (Where_From.equalsIgnoreCase(EUGeneralHelper.QRCODE))
            StorePath = finalDir.getAbsolutePath() + File.separator + "QRCode";
        File myDir = new File(StorePath);
        // mkdirs also creates missing parent folders; if the folder still cannot be made, opening
        // the stream below throws and the catch returns null.
        if (!myDir.exists())
            myDir.mkdirs();

        // The file name is the encoded text plus ".png", with separators as "_", so saving the
        // same text again replaces the earlier file.
        String fname = code_text.replace(File.separatorChar, '_').concat(".png");

        // For example, the text a/b saved as a QR code becomes QRCode/a_b.png inside the app's
        // external files folder.
        File image_file = new File(myDir, fname);
        // All three fields point at the same file; Full_Screen_Activity passes file_final on.
        file_final = image_file;
        FileName = image_file.getPath();
        MainFile = image_file;
        Uri bmpUri;
        try {
            FileOutputStream out = new FileOutputStream(image_file);

            // PNG is lossless, so the quality value 85 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();

            bmpUri = Uri.fromFile(image_file);

        } catch (Exception e) {
            // A failed write returns null, and the caller then stays on this screen.
            bmpUri = null;
            e.printStackTrace();
        }
        return bmpUri;
    }

    //----------------Native AD----------//

    @Override
    protected void onResume() {
        // Runs the ad checks on every resume, so ads are requested again each time the screen
        // comes back to the foreground.
        super.onResume();
        AdMobConsent();
    }

    /**
     * Ads are skipped and the ad area hidden when ads were removed or the device is offline; EEA
     * users need stored consent first, otherwise the consent process runs instead and nothing
     * loads here.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(CreateQRCodeActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(CreateQRCodeActivity.this, CreateQRCodeActivity.this);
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
     * Only Play Store users get the native and interstitial loads; others have the ad area hidden.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobNativeAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /**
     * Builds a loader for one native ad; when it arrives, the ad area is shown and a small
     * template is inflated, filled and put into the frame in place of any earlier view.
     */
    private void LoadAdMobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(CreateQRCodeActivity.this, EUGeneralHelper.ad_mob_native_ad_id);

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                rel_native_ad = findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.VISIBLE);

                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                frameLayout.setBackground(getResources().getDrawable(R.drawable.big_native_background));
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.admob_native_ad_small_template, null);
                PopulateAdMobNativeAdView(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }


        });

        // Video in the native ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                super.onAdFailedToLoad(loadAdError);
                // A failed load only logs; the ad area keeps its current visibility.
                Log.e("Unified Native:", "Failed to load native ad!");

            }
        }).build();


        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        // With the non-personalized setting on, the npa extra set to 1 goes through the AdMob
        // adapter to ask for non-personalized ads; otherwise a plain request is sent.
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        else
            native_ad_request = new AdRequest.Builder().build();


        adLoader.loadAd(native_ad_request);
    }

    /**
     * Binds the template views to the ad's assets; icon, headline, body and advertiser views are
     * disabled, leaving the call-to-action as the only enabled asset view.
     */
    private void PopulateAdMobNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        ad_mob_native_ad = nativeAd;
        View iconView = adView.findViewById(R.id.ad_app_icon);
        iconView.setEnabled(false);

        View headlineView = adView.findViewById(R.id.ad_headline);
        headlineView.setEnabled(false);
        View bodyView = adView.findViewById(R.id.ad_body);
        bodyView.setEnabled(false);
        // The tertiary text view serves as either the store or the advertiser view, chosen further
        // down.
        View advertiser = adView.findViewById(R.id.tertiary);
        advertiser.setEnabled(false);

        View callToActionView = adView.findViewById(R.id.ad_call_to_action);


        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(callToActionView);
        adView.setAdvertiserView(advertiser);

        ((TextView) headlineView).setText(nativeAd.getHeadline());
        ((TextView) bodyView).setText(nativeAd.getBody());
        ((Button) callToActionView).setText(nativeAd.getCallToAction());
        String store = "";
        ((TextView) advertiser).setText(nativeAd.getAdvertiser());

        if (nativeAd.getIcon() == null) iconView.setVisibility(View.GONE);
        else {
            ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }
        // store ends as the store name when only a store is given, the advertiser name when one
        // exists, or empty otherwise, and it overwrites the advertiser text set above.
        if (adHasOnlyStore(nativeAd)) {
            adView.setStoreView(advertiser);
            store = nativeAd.getStore();
        } else if (!TextUtils.isEmpty(nativeAd.getAdvertiser())) {
            adView.setAdvertiserView(advertiser);
            store = nativeAd.getAdvertiser();

        }
        ((TextView) advertiser).setText(store);
        bodyView.setVisibility(View.VISIBLE);
        // setNativeAd comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);

    }

    /**
     * True only when a store is present and the advertiser is empty; a store with an advertiser
     * gives false.
     */
    private boolean adHasOnlyStore(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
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
        // The native ad is destroyed on every pause too; the next onResume may load a fresh one
        // through AdMobConsent.
        if (ad_mob_native_ad != null) {
            ad_mob_native_ad.destroy();
        }
    }

    // ----------------Interstitial AD----------//

    private void LoadAdMobInterstitialAd() {
        // Requests one interstitial in the background; the callback stores it or clears the field,
        // and exceptions while starting the load are only printed.
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            else
                interstitial_adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(CreateQRCodeActivity.this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(InterstitialAd adMobInterstitialAd) {
                    ad_mob_interstitial = adMobInterstitialAd;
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

    /**
     * Base back handling runs first, then save is cleared, so the ad path that follows ends in a
     * plain finish from BackScreen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        save = false;
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
                ShowAdMobInterstitialAd();
            else {
                BackScreen();
            }
        } else BackScreen();
    }

    /**
     * Shows the interstitial only when one is loaded and the app process is at least started; with
     * no ad or the app in the background it goes straight to BackScreen.
     */
    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * Registers logging callbacks, moves on through BackScreen, then shows the ad over this
     * activity and sets is_show_open_ad false; the shown callback clears ad_mob_interstitial, so
     * each loaded ad is shown once.
     */
    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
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
        BackScreen();
        ad_mob_interstitial.show(CreateQRCodeActivity.this);
        EUGeneralHelper.is_show_open_ad = false;

    }
}
