/*
 * Lists the files in the app's external "Pdf" folder, newest first, and shows a placeholder when
 * there is nothing to list. Tapping a ".pdf" entry opens it in an outside viewer through a
 * FileProvider content URI. onCreate fills the list with PdfList and then sets the placeholder in
 * Check_work, and onResume reruns the ad flow, which reads stored FastSave flags to load a native
 * and an interstitial ad or to hide the ad area. Back navigation finishes the activity, showing a
 * loaded interstitial first when the flags allow it.
 */
package com.valnetor.qr.scanner.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.valnetor.qr.scanner.Adapter.MyWorkAdapter;
import com.valnetor.qr.scanner.Interface.OnItemClick;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralClass;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyWorkActivity extends AppCompatActivity implements View.OnClickListener, OnItemClick {
    ImageView iv_back;
    public static File root_dir ;
  /**
   * Static, so it outlives this instance. Each onCreate replaces it with a fresh list, PdfList
   * fills it, and the same list object is handed to the adapter.
   */
  public static   ArrayList<File> PdfFileList;
    RecyclerView rv_qr_code;
    RelativeLayout rl_qr_code;
    public static  RelativeLayout rl_no_work;

    MyWorkAdapter myWorkAdapter;

    /**
     * Holds the file from the most recent tap in OnClickItem.
     */
    File file_final;

    /**
     * The native ad last bound to the view, kept so onPause and onDestroy can destroy it.
     */
    NativeAd ad_mob_native_ad;
    AdRequest native_ad_request;
    RelativeLayout rel_native_ad;
    /**
     * Null until an interstitial load succeeds. It goes back to null when a load fails or once the
     * ad has been shown.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_my_work);

        EUGeneralClass.BottomNavigationColor(this);
        // A new list on each creation means a recreated activity does not append to entries left
        // by an earlier instance.
        PdfFileList = new ArrayList<>();
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

    rl_no_work = findViewById(R.id.rl_no_work);      rl_qr_code = findViewById(R.id.rl_qr_code);
        rv_qr_code = findViewById(R.id.rv_qr_code);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rv_qr_code.setLayoutManager(llm);
        rv_qr_code.setHasFixedSize(true);

        // PdfList must run before Check_work, because Check_work decides visibility from the size
        // of PdfFileList, which PdfList fills.
        PdfList();
        Check_work();
    }

    @Override
    public void onClick(View view) {

        int item_id = view.getId();
        if (item_id == R.id.iv_back) {
            onBackPressed();
        }
    }

    public void Check_work(){
  MyWorkActivity.root_dir = getExternalFilesDir("All In One Scanner");
        String QrCode_final_path = root_dir.getAbsolutePath() + File.separator + "QRCode";
        String Barcode_final_path = root_dir.getAbsolutePath() + File.separator + "Barcode";
        String Pdf_final_path = root_dir.getAbsolutePath() + File.separator + "Pdf";
        String Signature_final_path = root_dir.getAbsolutePath() + File.separator + "Signature";

        File QRCode_status = new File(QrCode_final_path);
        File Barcode_status = new File(Barcode_final_path);
        File Pdf_status = new File(Pdf_final_path);
        File Signature_status = new File(Signature_final_path);

        // The placeholder hides only when one of the four folders exists and the list is
        // non-empty. The list is filled only from the Pdf folder, so if only QRCode exists and Pdf
        // is absent, the placeholder stays visible.
        if (QRCode_status.exists() || Barcode_status.exists() || Pdf_status.exists() || Signature_status.exists()){
        if(PdfFileList != null && PdfFileList.size() > 0) {
            rl_no_work.setVisibility(View.GONE);
        }
        else {
            rl_no_work.setVisibility(View.VISIBLE);
        }
    }
    else {
            rl_no_work.setVisibility(View.VISIBLE);

        }

    }
    private void PdfList() {

      // This local root_dir shadows the static field, so the static field is set only by Check_work.
      File  root_dir = getExternalFilesDir("All In One Scanner");
        String Pdf_FolderName = root_dir.getAbsolutePath() + File.separator+ "Pdf";
        File pdf_dir = new File(Pdf_FolderName);
        // When the Pdf folder is absent nothing is added, and the adapter below is still attached,
        // with an empty list.
        if (pdf_dir.exists()) {
            File[] files = pdf_dir.listFiles();

            // Newest files first
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File file1, File file2) {
                    // Returns -1 when file1 is newer, so the order is descending. For example,
                    // file1 at 2000 and file2 at 1000 gives -1, so file1 sorts first, and equal
                    // times give 0.
                    return file2.lastModified() < file1.lastModified() ? -1 : (file2.lastModified() == file1.lastModified() ? 0 : 1);
                }
            });

            // listFiles returns subdirectories as well as files, so any folder inside Pdf also
            // becomes a list entry.
            for (File file_path : files) {
                PdfFileList.add(file_path);
            }
        }
        // The activity is passed as the OnItemClick target, so taps in the adapter come back to
        // OnClickItem.
        myWorkAdapter = new MyWorkAdapter(getApplicationContext(), this, PdfFileList,"PDF");
        rv_qr_code.setAdapter(myWorkAdapter);
    }



    @Override
    public void OnClickItem(File file_path) {
        try {
            file_final = file_path;


         // The check is case-sensitive and matches only names ending in ".pdf". Any other tapped
         // name is silently ignored.
         if(file_final.getName().endsWith(".pdf")) {
             String Pdf_final_path = getExternalFilesDir("All In One Scanner").getAbsolutePath() + File.separator + "Pdf";
             // The file is rebuilt from the Pdf folder and the tapped name, so it always resolves
             // inside that folder, wherever the tapped File pointed.
             File file = new File(Pdf_final_path, file_path.getName());

             // The authority must match a provider declared in the manifest. getUriForFile throws
             // IllegalArgumentException for a file outside that provider's configured paths, and
             // the catch below swallows it.
             Uri contentUri = FileProvider.getUriForFile(this, "com.valnetor.qr.scanner", file);


             // The extension comes from the file: URI of the path. For example,
             // ".../Pdf/report.pdf" gives "pdf", which the singleton maps to "application/pdf".
             String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());



             String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);


             Intent intent = new Intent(Intent.ACTION_VIEW);
             // setFlags replaces all flags, so the read-grant flag must be added after this line.
             // Calling addFlags first would be wiped out.
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
             intent.setDataAndType(contentUri, mimeType);
             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
             // Wrapping the intent in a chooser lets the user pick the viewer each time instead of
             // relying on a default app.
             startActivity(Intent.createChooser(intent, "choseFile"));
         }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The ad flow runs on every resume, including after returning from the PDF viewer, so ads
        // are requested again each time.
        AdMobConsent();
    }

    private void AdMobConsent()
    {
        // With REMOVE_ADS set, or when offline, the ad area is hidden. An EEA user with no stored
        // consent goes to the consent process, and every other user goes on to AdsProcess.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (EUGeneralClass.isOnline(this))
            {
                if(FastSave.getInstance().getBoolean("EEA_USER",false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)) {
                        AdsProcess();
                    }
                    else
                    {
                        EUGeneralClass.DoConsentProcess(this,this);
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

            // Both loads are asynchronous and independent. Neither waits for the other, and each
            // reports back through its own callback.
            if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                LoadAdMobNativeAd();
                LoadAdMobInterstitialAd();
            }
            else {
                HideViews();
            }

    }
    private void HideViews() {

        // The view is looked up again on each call because rel_native_ad may not have been
        // assigned yet.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }
    private void LoadAdMobNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.ad_mob_native_ad_id);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // The ad area becomes visible only when a native ad arrives. A failed load only
                // logs, leaving the visibility as the layout or HideViews set it.
                rel_native_ad = findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.VISIBLE);
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                frameLayout.setBackground(getResources().getDrawable(R.drawable.big_native_background));
                // The view is inflated with no parent and attached to the frame below. This lets
                // removeAllViews replace an ad bound on an earlier resume.
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.admob_native_ad_small_template, null);

                PopulateAdMobNativeAdView(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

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
        // "npa" set to "1" is the AdMob extra for non-personalized ads. The bundle is attached to
        // the request only when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
        {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        else
        {
            native_ad_request = new AdRequest.Builder().build();

        }
        adLoader.loadAd(native_ad_request);

    }
    private void PopulateAdMobNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Keeping this reference is what lets onPause and onDestroy release the ad.
        ad_mob_native_ad = nativeAd;
        View adIconView = adView.findViewById(R.id.ad_app_icon);
        // The asset views are disabled, so taps on them do not act as clicks.
        adIconView.setEnabled(false);

        View adHeadlineView = adView.findViewById(R.id.ad_headline);
        adHeadlineView.setEnabled(false);

        View adBodyView = adView.findViewById(R.id.ad_body);
        adBodyView.setEnabled(false);

        View adAdvertiserView = adView.findViewById(R.id.tertiary);
        adAdvertiserView.setEnabled(false);

        View callToAction = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(adIconView);
        adView.setHeadlineView(adHeadlineView);
        adView.setBodyView(adBodyView);
        adView.setCallToActionView(callToAction);
        adView.setAdvertiserView(adAdvertiserView);

        ((TextView) adHeadlineView).setText(nativeAd.getHeadline());
        ((TextView) adBodyView).setText(nativeAd.getBody());
        ((Button) callToAction).setText(nativeAd.getCallToAction());
        ((TextView) adAdvertiserView).setText(nativeAd.getAdvertiser());

        // An ad without an icon hides the icon view instead of leaving an empty image.
        if (nativeAd.getIcon() == null) {
            adIconView.setVisibility(View.GONE);
        } else {
            ((ImageView) adIconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            adIconView.setVisibility(View.VISIBLE);
        }

        String advertiser = "";

        // The advertiser slot shows the store when only a store is present, otherwise the
        // advertiser. With neither, it shows the empty string.
        if (adHasOnlyStore(nativeAd)) {
            adView.setStoreView(adAdvertiserView);
            advertiser = nativeAd.getStore();
        } else if (!TextUtils.isEmpty(nativeAd.getAdvertiser())) {
            adView.setAdvertiserView(adAdvertiserView);
            advertiser = nativeAd.getAdvertiser();
        }

        ((TextView) adAdvertiserView).setText(advertiser);
        adBodyView.setVisibility(View.VISIBLE);
        // setNativeAd comes last, after every asset view is registered and filled, so the SDK
        // binds to the finished layout.
        adView.setNativeAd(nativeAd);

    }

    private boolean adHasOnlyStore(NativeAd ad) {
        String store = ad.getStore();
        String advertiser = ad.getAdvertiser();
        // True only when the store text is non-empty and the advertiser is null or empty. For
        // example, store "Play" with advertiser null gives true.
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
        // The native ad is released whenever the screen pauses, not only on destroy.
        if (ad_mob_native_ad != null) {
            ad_mob_native_ad.destroy();
        }
    }

    private void LoadAdMobInterstitialAd()
    {
        try
        {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            else
            {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            // The result arrives later through the callback. A back press before it arrives finds
            // ad_mob_interstitial still null and simply finishes.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs before the flags are checked. The ad or BackScreen path
        // then follows.
        super.onBackPressed();
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
        {
            // An interstitial is tried only for store users without REMOVE_ADS. Every other
            // combination goes straight to BackScreen.
            if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false))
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

    private void ShowAdMobInterstitialAd()
    {
        if (ad_mob_interstitial != null)
        {
            // Checks that the whole app process, not just this activity, is at least STARTED
            // before a full-screen ad is shown.
            if(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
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
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback()
                {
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
                        // Clear the reference so the ad is not shown a second time.
                        ad_mob_interstitial = null;
                        Log.e("TAG", "The ad was shown.");
                    }
                });
        }

        // finish is requested before show, so the ad appears while the activity is closing. The
        // dismiss callback only logs and does no navigation.
        BackScreen();
        ad_mob_interstitial.show(this);
        // The shared is_show_open_ad flag is cleared only on this path, where an interstitial was
        // shown, and not on the BackScreen-only paths.
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void BackScreen()
    {
        // Every exit path from this screen ends here.
        finish();
    }
}
