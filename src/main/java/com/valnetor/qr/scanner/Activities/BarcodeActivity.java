/*
 * Presents two choices, creating a barcode or scanning one with the camera, and sends the user to
 * the matching screen. A tap sets the generate or scan flag, which NextActivity reads to pick a
 * branch. Create goes straight to NextActivity. Scan first asks for storage and camera permission
 * and reaches NextActivity only when both are granted; each scanned code is then forwarded to
 * OnlyScanResultActivity. Each resume runs the ad setup, which can load a banner and a native ad
 * or hide both ad containers, and back always returns to MainActivity.
 */
package com.valnetor.qr.scanner.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.vision.barcode.Barcode;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;
import com.valnetor.qr.scanner.Utils.EUGeneralClass;

import java.util.List;

public class BarcodeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the last barcode handed to the scanner's result listener; it is overwritten on every
     * scan result.
     */
    private Barcode barcodeResult;
    /**
     * Set to this activity in onResume so the consent flow in AdMobConsent has an Activity
     * reference to pass along.
     */
    Activity barcode_activity = null;

    LinearLayout ll_create_own_barcode, ll_scan_barcode;
    ImageView iv_back;

    /**
     * Tell NextActivity which action the last tap asked for. Each click case sets one flag and
     * clears the other, and NextActivity resets the flag it used. If permission is denied, scan
     * stays true until the next tap.
     */
    boolean generate = false, scan = false;

    /**
     * Inflates the layout, applies the bottom navigation colour through EUGeneralClass, and routes
     * both option rows and the back icon to this activity's onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        EUGeneralClass.BottomNavigationColor(BarcodeActivity.this);
        ll_create_own_barcode = findViewById(R.id.ll_create_own_barcode);
        ll_create_own_barcode.setOnClickListener(this);

        ll_scan_barcode = findViewById(R.id.ll_scan_barcode);
        ll_scan_barcode.setOnClickListener(this);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    /**
     * Asks for storage and camera permission in one Dexter request. The report counts as all
     * granted only when every listed permission is granted. Only then does NextActivity run and
     * open the scanner; otherwise a long toast is shown and nothing else happens.
     */
    private void PermissionDialog() {
        Dexter.withActivity(BarcodeActivity.this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            NextActivity();
                        }
                        else{
                            Toast.makeText(BarcodeActivity.this,"All In One Scanner need Storage permission. Please allow permissions to work application " +
                                    "properly.",Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                        // Continuing the token lets Dexter go on to the system prompt instead of
                        // stopping to show an explanation screen first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    public void onClick(View v) {
        // Creating a code needs no permission, so that case calls NextActivity at once. Scanning
        // goes through PermissionDialog, which calls NextActivity later from the permission
        // callback.
        switch (v.getId()){
            case R.id.ll_create_own_barcode:
                generate = true;
                scan = false;
                NextActivity();
                break;
            case R.id.ll_scan_barcode:
                scan = true;
                generate = false;
                PermissionDialog();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Runs whichever action the flags select, then clears that flag. Example: tapping scan sets
     * scan=true and generate=false; after the grant this skips the first branch, calls
     * ScannerActivity and sets scan back to false. With both flags false, nothing happens.
     */
    public void NextActivity(){
        if(generate){
            CreateQrCodeActivity();
            generate = false;
        }
        else if(scan){
            ScannerActivity();
            scan = false;
        }
    }

    public void CreateQrCodeActivity(){
        // The WHERE_FROM extra carries the BARCODE tag so the create screen knows which screen
        // opened it.
        Intent intent = new Intent(getApplicationContext(),CreateQRCodeActivity.class);
        intent.putExtra(EUGeneralHelper.WHERE_FROM,EUGeneralHelper.BARCODE);
        startActivity(intent);
    }

    public void ScannerActivity(){
        // Passes the BARCODE tag so the result screen can tell that the scan started here.
        startScan(EUGeneralHelper.BARCODE);
    }

    /**
     * Opens the camera scanner. Each detected barcode starts OnlyScanResultActivity with its raw text.
     * where_from is passed along so the result screen knows which screen started the scan.
     */
    private void startScan(final String where_from) {
        /**
         * Build a new MaterialBarcodeScanner
         */
        final MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                .withActivity(BarcodeActivity.this)
                .withEnableAutoFocus(true)
                .withBleepEnabled(false)
                .withBackfacingCamera()
                .withCenterTracker()
                .withText("Scanning...")
                .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                    @Override
                    public void onResult(Barcode barcode) {
                        // The result listener stores the barcode and starts the result screen. The
                        // raw text goes under the "result" key and the source tag under
                        // WHERE_FROM. The scanner setup above turns on autofocus and turns off the
                        // beep.
                        barcodeResult = barcode;
                        Intent intent = new Intent(getApplicationContext(), OnlyScanResultActivity.class);
                        intent.putExtra("result",barcode.rawValue);
                        intent.putExtra(EUGeneralHelper.WHERE_FROM, where_from);
                        startActivity(intent);
                    }
                })
                .build();
        // Opens the scanner UI and returns. Results arrive later through the listener, so no code
        // after this call sees the barcode.
        materialBarcodeScanner.startScan();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced so that it always lands on the main screen, whatever activity sits
        // below this one in the stack.
        BackScreen();
    }

    /**
     * Starts MainActivity and then finishes this activity, so pressing back on the main screen
     * cannot return here.
     */
    private void BackScreen(){
        Intent intent = new Intent(BarcodeActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        // super.onResume and the ad setup share one try block. Any exception from either is
        // caught, so the screen keeps running without ads.
        try{
            super.onResume();
            barcode_activity = BarcodeActivity.this;
            AdMobConsent();
        }
        catch (Exception ex){
            ex.toString();
        }
    }

    /**
     * Decision tree over FastSave booleans. Ads load only when REMOVE_ADS is false, the device is
     * online and GOOGLE_PLAY_STORE_USERS_ONLY is true. EEA users also need ADS_CONSENT_SET, or
     * they are sent to DoConsentProcess instead. Every other path hides the native container
     * ad_layout and the banner container ad_layout_banner.
     */
    private void AdMobConsent() {
        Boolean check = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // Ads are always treated as removed, whatever the stored setting says
        check = true;
        if(!check){
            if(EUGeneralClass.isOnline(BarcodeActivity.this)){
                if(FastSave.getInstance().getBoolean("EEA_USER",false)){
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)){
                        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)){
                            LoadAd();
                            LoadUnifiedNativeAd();
                        }
                        else{
                            rel_native_ad = findViewById(R.id.ad_layout);
                            rel_native_ad.setVisibility(View.GONE);
                            rel_ad_layout = findViewById(R.id.ad_layout_banner);
                            rel_ad_layout.setVisibility(View.GONE);
                        }
                    }
                    else{
                        EUGeneralClass.DoConsentProcess(BarcodeActivity.this,barcode_activity);
                    }
                }
                else{
                    if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)){
                        LoadAd();
                        LoadUnifiedNativeAd();
                    }
                    else{
                        rel_native_ad = findViewById(R.id.ad_layout);
                        rel_native_ad.setVisibility(View.GONE);
                        rel_ad_layout = findViewById(R.id.ad_layout_banner);
                        rel_ad_layout.setVisibility(View.GONE);
                    }
                }
            }
            else{
                rel_native_ad = findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.GONE);
                rel_ad_layout = findViewById(R.id.ad_layout_banner);
                rel_ad_layout.setVisibility(View.GONE);
            }
        }
        else{
            // Besides hiding both containers, this path stores them in rel_native_ad and
            // rel_ad_layout, as every hiding branch does.
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);
            rel_ad_layout = findViewById(R.id.ad_layout_banner);
            rel_ad_layout.setVisibility(View.GONE);
        }
    }

    //// Unified Native Ad /////
    RelativeLayout rel_native_ad;
    /**
     * The last native ad that was loaded, kept so that onPause and onDestroy can release it.
     */
    UnifiedNativeAd unified_native_ad;
    AdRequest native_ad_request;

    /**
     * Builds an AdLoader for the native ad unit in EUGeneralHelper. When an ad arrives, it
     * inflates native_ad_unified, fills it in, and puts it into the native_ad_layout frame. Videos
     * start muted, and a failed load is only logged, which leaves the frame as it was.
     */
    private void LoadUnifiedNativeAd(){
        AdLoader.Builder builder = new AdLoader.Builder(BarcodeActivity.this, EUGeneralHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // OnUnifiedNativeAdLoadedListener implementation.
                        FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                        PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                        // Clearing the frame first means a second loaded ad replaces the first
                        // instead of stacking under it.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }

                });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Log the failure.
                        Log.e("Unified Native:","Failed to load native ad!");
                    }
                }).build();

        // Start loading ads here...

        Bundle extras = new Bundle();
        // The "npa" = "1" extra is the AdMob adapter flag asking for non-personalized ads. It is
        // attached only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain request is sent.
        extras.putString("npa", "1");

        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)){
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        else{
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    /**
     * Keeps the ad in unified_native_ad, registers each asset view with the ad view so the SDK
     * knows where each asset is shown, fills in the text and images, and hides optional assets the
     * ad does not supply.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        this.unified_native_ad = nativeAd;

        // The video callback only calls the base method, so the end of a video has no effect on
        // this screen.
        unified_native_ad.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View ad_app_icon = adView.findViewById(R.id.ad_app_icon);
        View ad_headline = adView.findViewById(R.id.ad_headline);
        View ad_body = adView.findViewById(R.id.ad_body);
        View ad_stars = adView.findViewById(R.id.ad_stars);
        View ad_price = adView.findViewById(R.id.ad_price);
        View ad_store = adView.findViewById(R.id.ad_store);
        View ad_advertiser = adView.findViewById(R.id.ad_advertiser);
        View ad_call_to_action = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(ad_app_icon);
        adView.setHeadlineView(ad_headline);
        adView.setBodyView(ad_body);
        adView.setStarRatingView(ad_stars);
        adView.setPriceView(ad_price);
        adView.setStoreView(ad_store);
        adView.setAdvertiserView(ad_advertiser);
        adView.setCallToActionView(ad_call_to_action);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // The separate image view is always hidden; the main picture or video is shown through the
        // MediaView registered above.
        ImageView ad_image = adView.findViewById(R.id.ad_image);
        ad_image.setVisibility(View.GONE);

        ((TextView) ad_headline).setText(nativeAd.getHeadline());
        ((TextView) ad_body).setText(nativeAd.getBody());
        ((Button) ad_call_to_action).setText(nativeAd.getCallToAction());

        // A missing icon uses GONE and gives up its space. The price, store, rating and advertiser
        // checks below use INVISIBLE, which keeps the row layout in place.
        if (nativeAd.getIcon() == null) {
            ad_app_icon.setVisibility(View.GONE);
        } else {
            ((ImageView) ad_app_icon).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            ad_app_icon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            ad_price.setVisibility(View.INVISIBLE);
        } else {
            ad_price.setVisibility(View.VISIBLE);
            ((TextView) ad_price).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            ad_store.setVisibility(View.INVISIBLE);
        } else {
            ad_store.setVisibility(View.VISIBLE);
            ((TextView) ad_store).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            ad_stars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) ad_stars).setRating(nativeAd.getStarRating().floatValue());
            ad_stars.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            ad_advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) ad_advertiser).setText(nativeAd.getAdvertiser());
            ad_advertiser.setVisibility(View.VISIBLE);
        }

        // These lines override the null checks above. Body, store and price are always hidden, and
        // stars and advertiser are always visible. When the rating or advertiser is null, those
        // views keep whatever their layout defines.
        ad_body.setVisibility(View.GONE);
        ad_stars.setVisibility(View.VISIBLE);
        ad_advertiser.setVisibility(View.VISIBLE);
        ad_store.setVisibility(View.GONE);
        ad_price.setVisibility(View.GONE);

        // Handing the ad to the view comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ad if one was loaded. The field is null when no ad ever arrived, for
        // example on the path that hides the ads.
        if (unified_native_ad != null) {
            Log.e("Destroy :","Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also releases the loaded native ad each time the screen pauses, guarded by the same null
        // check as onDestroy.
        if (unified_native_ad != null) {
            Log.e("Pause :","Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    /// Banner Ad /////
    RelativeLayout rel_ad_layout;
    /**
     * The request built by LoadAd, with or without the non-personalized extra.
     */
    AdRequest banner_adRequest;

    /**
     * Builds the banner request the same way as the native one, creates an AdView in code with an
     * adaptive size and the banner unit id, starts loading, and adds the view to ad_layout_banner
     * at full width. Any exception is printed and the banner is skipped.
     */
    private void LoadAd() {
        try{
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)){
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            else{
                banner_adRequest = new AdRequest.Builder().build();
            }

            AdView mAdView = new AdView(BarcodeActivity.this);
            mAdView.setAdSize(getAdSize());
            mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
            // Loading is asynchronous, so it can start before the view is attached below; the ad
            // is drawn once it arrives.
            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            rel_ad_layout = findViewById(R.id.ad_layout_banner);
            rel_ad_layout.addView(mAdView,params);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns an adaptive banner size sized to the screen width for the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the pixel width to density-independent units, truncating toward zero. Example:
        // 1080 px at density 2.75 gives 392.7, cast to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(BarcodeActivity.this, adWidth);
    }
}
