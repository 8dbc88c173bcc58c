/*
 * Shows the text recognised from a scanned document and lets the user switch between that text and
 * the scanned image, copy or share either, or save the text as an A4 PDF. With a "gallery" source
 * and a uri, onCreate decodes the picture and runs on-device text recognition itself; with no uri
 * it takes the cropped bitmap from EUGeneralHelper.cropimg and the text passed in the "text"
 * extra. An empty result hides every action and shows the no-result views instead. onResume
 * decides, from stored FastSave flags and consent, whether to load a native and an interstitial
 * AdMob ad. Leaving by back or after a PDF is written shows the interstitial when one is ready,
 * and every such path ends in BackScreen rebuilding DocumentActivity.
 */
package com.valnetor.qr.scanner.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralClass;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DocumentScanResultActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag for the warnings logged while reading a gallery image.
     */
    private static final String TAG = DocumentScanResultActivity.class.getSimpleName();
    ImageView iv_scaned_image,iv_back,iv_no_scan_result;
    RelativeLayout rl_switch_to_image,rl_share,rl_copy,rl_pdf,rl_switch_to_text;
    private TextView detectedTextView;
    /**
     * Image shown in image mode: a PNG round-trip copy of the decoded gallery bitmap, or the
     * shared cropped bitmap when no uri arrives.
     */
    Bitmap bmp;
    /**
     * PNG bytes of the last bitmap given to inspectFromBitmap; bmp is decoded from them.
     */
    byte[] byteArray;
    Activity document_scan_result_activity = null;
    /**
     * Source of the scan; the value "gallery" selects recognition from uri and controls when the
     * share button shows. It is read with equals, so every launch must supply this extra.
     */
    String is_from;
    /**
     * uri is a picked image to run recognition on; photofile is the file shared as an image when
     * the source is not the gallery.
     */
    Uri photofile,uri;
    AdRequest native_ad_request,interstitial_adRequest;
    TextView tv_no_scan_result;
    RelativeLayout rel_native_ad;
    /**
     * Loaded interstitial, set by the load callback and cleared on load failure or once shown;
     * null means leaving goes straight to BackScreen.
     */
    InterstitialAd ad_mob_interstitial;
    /**
     * Last bound native ad, kept so onPause and onDestroy can destroy it.
     */
    NativeAd ad_mob_native_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_scan_result);
        EUGeneralClass.BottomNavigationColor(DocumentScanResultActivity.this);
        EUGeneralHelper.is_show_open_ad = false;
        document_scan_result_activity = DocumentScanResultActivity.this;
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        is_from = getIntent().getStringExtra("is_from");
        uri = getIntent().getParcelableExtra("uri");
        photofile = getIntent().getParcelableExtra("photofile");

        detectedTextView = findViewById(R.id.detected_text);
        detectedTextView.setMovementMethod(new ScrollingMovementMethod());

        iv_scaned_image = findViewById(R.id.iv_scaned_image);
        iv_no_scan_result = findViewById(R.id.iv_no_scan_result);
        tv_no_scan_result = findViewById(R.id.tv_no_scan_result);

        rl_switch_to_image = findViewById(R.id.rl_switch_to_image);
        rl_switch_to_image.setOnClickListener(this);

        rl_share= findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);

        rl_copy= findViewById(R.id.rl_copy);
        rl_copy.setOnClickListener(this);

        rl_pdf = findViewById(R.id.rl_pdf);
        rl_pdf.setOnClickListener(this);

        rl_switch_to_text= findViewById(R.id.rl_switch_to_text);
        rl_switch_to_text.setOnClickListener(this);

        // Text mode is the starting state; inspect may hide the text view again if nothing was
        // recognised, and the gallery check below reads that result.
        detectedTextView.setVisibility(View.VISIBLE);
        if(uri!=null && is_from.equals("gallery"))
        {
            inspect(uri);
        }

        // For gallery scans, share follows the text view: visible when text was found, gone after
        // an empty result hid the text view.
        if(is_from.equals("gallery"))
        {
            if (detectedTextView.getVisibility() == View.GONE){
                rl_share.setVisibility(View.GONE);

            }else{
                rl_share.setVisibility(View.VISIBLE);
            }
        }

        // No uri means recognition happened before this screen: the image is the shared cropped
        // bitmap and the text arrives ready-made in the "text" extra.
        if(uri==null)
        {
            bmp = EUGeneralHelper.cropimg;
            String value=getIntent().getStringExtra("text");
            detectedTextView.setText(value);
            // An empty or absent text extra leaves the view empty, so the same no-result layout as
            // in inspectFromBitmap is shown.
            if(detectedTextView.getText().toString().isEmpty()){
                iv_no_scan_result.setVisibility(View.VISIBLE);
                tv_no_scan_result.setVisibility(View.VISIBLE);
                iv_scaned_image.setVisibility(View.GONE);
                detectedTextView.setVisibility(View.GONE);
                rl_switch_to_text.setVisibility(View.GONE);
                rl_switch_to_image.setVisibility(View.GONE);
                rl_share.setVisibility(View.GONE);
                rl_copy.setVisibility(View.GONE);
                rl_pdf.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Opens the picked image through the content resolver, decodes it and hands it to
     * inspectFromBitmap; a missing file is only logged, leaving the views as they were. The stream
     * is closed and the decoded bitmap recycled in finally, which works because inspectFromBitmap
     * keeps its own decoded copy in bmp for display.
     */
    private void inspect(Uri uri) {
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            in = getContentResolver().openInputStream(uri);

            // Decode the image file into a Bitmap for text recognition
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Sampling by 2 halves each side before recognition, e.g. a 4000x3000 photo decodes at
            // 2000x1500, a quarter of the pixels and memory.
            options.inSampleSize = 2;
            options.inScreenDensity = DisplayMetrics.DENSITY_LOW;
            bitmap = BitmapFactory.decodeStream(in, null, options);


            // decodeStream returns null for data it cannot decode; then no recognition runs and
            // the text view stays empty but visible.
            if (bitmap != null)
            {

                // Process image
                inspectFromBitmap(bitmap);
            }
        }
        catch (FileNotFoundException e) {
            Log.w(TAG, "Failed to find the file: " + uri, e);
        }
        finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "Failed to close InputStream", e);
                }
            }
        }
    }

    /**
     * Runs text recognition on the bitmap and fills the text view, one block per line, ordered top
     * to bottom then left to right. It first stores a PNG copy in byteArray and bmp so the image
     * can still be shown after the caller recycles the original.
     */
    private void inspectFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byteArray = stream.toByteArray();
        bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        TextRecognizer textRecognizer = new TextRecognizer.Builder(this).build();
        try {
            // The recognizer may not be ready on the device; then a dialog is shown, the text view
            // is left untouched, and finally still releases the recognizer.
            if (!textRecognizer.isOperational()) {
                new AlertDialog.Builder(this)
                        .setMessage("Text recognizer could not be set up on your device").show();
                return;
            }

            Frame frame = new Frame.Builder().setBitmap(bitmap).build();


            // SparseArray keys are block ids, not positions, so the values are copied into a list
            // for sorting.
            SparseArray<TextBlock> origTextBlocks = textRecognizer.detect(frame);
            List<TextBlock> textBlocks = new ArrayList<>();

            for (int i = 0; i < origTextBlocks.size(); i++) {
                textBlocks.add(origTextBlocks.valueAt(i));
            }

            // Order by top edge, and by left edge only on equal tops: blocks at (top 10, left 50)
            // and (top 10, left 5) sort with the second first, while a block at top 9 precedes
            // both.
            Collections.sort(textBlocks, new Comparator<TextBlock>() {
                @Override
                public int compare(TextBlock o1, TextBlock o2) {
                    int diffOfTops = o1.getBoundingBox().top - o2.getBoundingBox().top;
                    int diffOfRows = o1.getBoundingBox().left - o2.getBoundingBox().left;
                    if (diffOfTops != 0) {
                        return diffOfTops;
                    }
                    return diffOfRows;
                }
            });


            StringBuilder detectedText = new StringBuilder();
            // Each kept block adds a newline, so the text is empty only when there are no blocks
            // or every block or its value is null, which is what the empty-result branch below
            // detects.
            for (TextBlock textBlock : textBlocks) {
                if (textBlock != null && textBlock.getValue() != null) {
                    detectedText.append(textBlock.getValue());
                    detectedText.append("\n");
                }
            }
            detectedTextView.setText(detectedText.toString());
            // Nothing recognised: hide the image, the text and all actions, and show the no-result
            // icon and message.
            if (detectedTextView.getText().toString().isEmpty()){
                iv_no_scan_result.setVisibility(View.VISIBLE);
                tv_no_scan_result.setVisibility(View.VISIBLE);
                iv_scaned_image.setVisibility(View.GONE);
                detectedTextView.setVisibility(View.GONE);
                rl_switch_to_text.setVisibility(View.GONE);
                rl_switch_to_image.setVisibility(View.GONE);
                rl_share.setVisibility(View.GONE);
                rl_copy.setVisibility(View.GONE);
                rl_pdf.setVisibility(View.GONE);
            }
        }
        finally
        {
            // Releasing in finally frees the recognizer on every path, including the early return.
            textRecognizer.release();
        }
    }


    /**
     * Puts the whole recognised text on the clipboard as plain text with an empty label, whichever
     * mode is on screen.
     */
    public void copy() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", detectedTextView.getText().toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this,"Message Copied :)", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.iv_back:
                onBackPressed();
                break;

            // Text mode: show the text, hide the image and offer the switch back to the image.
            case R.id.rl_switch_to_text:
                detectedTextView.setVisibility(View.VISIBLE);
                if(is_from.equals("gallery"))
                {
                    // The text view was just made visible, so a gallery scan always gets the share
                    // button here.
                    if (detectedTextView.getVisibility() == View.GONE){
                        rl_share.setVisibility(View.GONE);

                    }else{
                        rl_share.setVisibility(View.VISIBLE);
                    }

                }
                rl_switch_to_image.setVisibility(View.VISIBLE);
                rl_switch_to_text.setVisibility(View.GONE);
                iv_scaned_image.setVisibility(View.GONE);
                break;

            // Image mode: hide the text and show bmp; for a gallery scan this also hides share,
            // since only text is shared from a gallery image.
            case R.id.rl_switch_to_image:
                detectedTextView.setVisibility(View.GONE);
                if(is_from.equals("gallery"))
                {
                    if (detectedTextView.getVisibility() == View.GONE){
                        rl_share.setVisibility(View.GONE);

                    }else{
                        rl_share.setVisibility(View.VISIBLE);
                    }

                }
                iv_scaned_image.setVisibility(View.VISIBLE);
                iv_scaned_image.setImageBitmap(bmp);
                rl_switch_to_image.setVisibility(View.GONE);
                rl_switch_to_text.setVisibility(View.VISIBLE);
                break;

            case R.id.rl_copy:
                copy();
                break;

            case R.id.rl_pdf:
                dialog();
                break;

            case R.id.rl_share:
                // Share what is on screen: the text as plain text, or, outside gallery scans, the
                // photo file.
                if (detectedTextView.getVisibility() == View.VISIBLE) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, detectedTextView.getText().toString());
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
                else {
                    if (!is_from.equals("gallery")) {
                        File file = new File(photofile.getPath());
                        // FileProvider turns the private file into a content URI that other apps
                        // can read; the authority string must match the provider the app declares.
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.valnetor.qr.scanner", file);
                        startShareDialog(uri);
                    }
                }
                    break;
        }
    }

    /**
     * Writes the current text into <external files>/All In One Scanner/Pdf/<file_name>.pdf, e.g.
     * the name "notes" gives .../Pdf/notes.pdf, then leaves through the interstitial or
     * BackScreen. A file of the same name is overwritten, because FileOutputStream truncates it.
     */
    public void CreatePdf(String file_name)
    {

        File root_dir = getExternalFilesDir("All In One Scanner");
        String path = root_dir.getAbsolutePath() + File.separator + "Pdf";
        File myDir = new File(path);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String pdf_name = file_name + ".pdf";
        File pdf_file = new File(myDir, pdf_name);
        Document document = new Document(PageSize.A4);
        String qr_barcode_path = root_dir.getAbsolutePath() + File.separator + "Barcode";
        new File(qr_barcode_path).mkdirs();
        try {
            PdfWriter.getInstance(document, new FileOutputStream(pdf_file));
            document.open();
            addTitlePage(document,detectedTextView.getText().toString());
        } catch (FileNotFoundException e) {
            // The file can't be made, e.g. for a "/" in the typed name: say so and stay here.
            e.printStackTrace();
            EUGeneralClass.ShowErrorToast(DocumentScanResultActivity.this, "Unable to save the PDF.");
            return;
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // Closing finishes and flushes the PDF; the file is complete only after this.
        document.close();

        // The interstitial is tried only for Play Store users who have not removed ads; every
        // other path goes straight back to DocumentActivity.
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY",false))
        {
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

    /**
     * Adds the text as one paragraph after a blank line, then starts a new page. iText styles
     * added text with the font set at the time of adding, so the body is 12pt Times Roman in
     * normal weight; the bold font set before and after does not reach it.
     */
    public void addTitlePage(Document document,String text)  throws DocumentException {
        Font font = new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.BOLD);
        Font font2 = new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.NORMAL);
        Paragraph preface = new Paragraph();
        preface.setFont(font);
        preface.setFont(font2);
        preface.add("\n" + text);
        preface.setFont(font);
        document.add(preface);
        document.newPage();
    }


    /**
     * Asks for a file name in a dialog that back cannot dismiss; Yes with an empty name shows an
     * error and keeps the dialog open, while a non-empty name creates the PDF and then dismisses
     * it.
     */
    public void dialog() {
        final Dialog conform_dialog = new Dialog(DocumentScanResultActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.item_edittext_dialog);
        conform_dialog.setCancelable(false);
        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final EditText name = conform_dialog.findViewById(R.id.editTextDialogUserInput);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (name.getText().toString().isEmpty()) {
                        EUGeneralClass.ShowErrorToast(DocumentScanResultActivity.this, "Please Enter File Name..!!");
                    }
                    else{
                        EUGeneralClass.hideKeyboard(DocumentScanResultActivity.this);
                        CreatePdf(name.getText().toString());
                        conform_dialog.dismiss();
                    }

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();

    }

    /**
     * Inserts the bitmap into the shared MediaStore images under the title "Title" and returns the
     * URI string that insertImage gives back, parsed.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);

        return Uri.parse(path);
    }
    private void startShareDialog(Uri imageUri) {

        // Share Intent
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * Ads load only when ads are not removed and the device is online; EEA users also need stored
     * consent, otherwise the consent flow runs instead. Being offline or having removed ads hides
     * the ad area.
     */
    private void AdMobConsent()
    {
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false))
        {
            if(EUGeneralClass.isOnline(this))
            {
                if(FastSave.getInstance().getBoolean("EEA_USER",false))
                {
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false))
                    {
                        AdsProcess();
                    }
                    else
                    {
                        EUGeneralClass.DoConsentProcess(this,DocumentScanResultActivity.this);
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

    /**
     * Loads both ad kinds for Play Store users only; for anyone else the ad area is hidden.
     */
    private void AdsProcess()
    {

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
     * Requests one native ad whose video starts muted. On success it is bound into the small
     * template inside native_ad_layout and the ad area is shown; on failure only a log line is
     * written and the ad area keeps its current visibility.
     */
    private void LoadAdMobNativeAd()
    {
        AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.ad_mob_native_ad_id);
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativead) {

                        rel_native_ad = findViewById(R.id.ad_layout);
                        rel_native_ad.setVisibility(View.VISIBLE);
                        FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                        frameLayout.setBackground(getResources().getDrawable(R.drawable.big_native_background));
                        //inflate view
                        NativeAdView nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.admob_native_ad_small_template, null);
                        //populate view
                        PopulateAdMobNativeAdView(nativead, nativeAdView);
                        //clear frame before
                        frameLayout.removeAllViews();
                        //adding to frame
                        frameLayout.addView(nativeAdView);
                    }
                });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        // The "npa" extra for the AdMob adapter asks for non-personalized ads; it is attached only
        // when SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder()
                    .build();
        }

        adLoader.loadAd(native_ad_request);
    }
    /**
     * Binds the ad's assets to the template views and registers those views with the NativeAdView
     * so it can track the ad's clicks and impressions; only the call-to-action view is left
     * enabled.
     */
    private void PopulateAdMobNativeAdView(NativeAd native_ad, NativeAdView admob_native_ad_view) {
        ad_mob_native_ad = native_ad;

        View icon_view = admob_native_ad_view.findViewById(R.id.ad_app_icon);
        icon_view.setEnabled(false);
        View headline_view = admob_native_ad_view.findViewById(R.id.ad_headline);
        headline_view.setEnabled(false);
        View body_view = admob_native_ad_view.findViewById(R.id.ad_body);
        body_view.setEnabled(false);
        View tertiary_view = admob_native_ad_view.findViewById(R.id.tertiary);
        tertiary_view.setEnabled(false);
        View call_to_action_view = admob_native_ad_view.findViewById(R.id.ad_call_to_action);

        admob_native_ad_view.setIconView(icon_view);
        admob_native_ad_view.setHeadlineView(headline_view);
        admob_native_ad_view.setBodyView(body_view);
        admob_native_ad_view.setCallToActionView(call_to_action_view);
        admob_native_ad_view.setAdvertiserView(tertiary_view);

        ((TextView) headline_view).setText(native_ad.getHeadline());
        ((TextView) body_view).setText(native_ad.getBody());
        ((Button) call_to_action_view).setText(native_ad.getCallToAction());
        ((TextView) tertiary_view).setText(native_ad.getAdvertiser());

        // App Icon.
        if ((native_ad.getIcon() == null)) {
            icon_view.setVisibility(View.GONE);
        } else {
            ((ImageView) icon_view).setImageDrawable(native_ad.getIcon().getDrawable());
            icon_view.setVisibility(View.VISIBLE);
        }

        // The tertiary line shows the store when the ad names only a store, else the advertiser,
        // else nothing; the view is registered as the store or advertiser view to match.
        String stores = "";

        // Secondary text.
        if (adHasOnlyStore(native_ad)) {
            admob_native_ad_view.setStoreView(tertiary_view);
            stores = native_ad.getStore();
        } else if (!TextUtils.isEmpty(native_ad.getAdvertiser())) {
            admob_native_ad_view.setAdvertiserView(tertiary_view);
            stores = native_ad.getAdvertiser();
        }

        ((TextView) tertiary_view).setText(stores);
        body_view.setVisibility(View.VISIBLE);

        // Assign native ad object to the native view.
        admob_native_ad_view.setNativeAd(native_ad);
    }

    // True when the ad names a store but no advertiser.
    private boolean adHasOnlyStore(NativeAd native_ad) {
        String store = native_ad.getStore();
        String advertiser = native_ad.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    // Override onDestroy(). Before destroying the Activity, ensure that any loaded ad
    // is destroyed:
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
            ad_mob_native_ad.destroy();
        }
    }

    /**
     * Loads an interstitial in the background; the result lands in ad_mob_interstitial, so a leave
     * that comes before loading finishes finds null and goes straight to BackScreen.
     */
    private void LoadAdMobInterstitialAd()
    {
        try
        {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }
            InterstitialAd.load(this,EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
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
        // super finishes this screen first; the branch below then decides whether an interstitial
        // comes before returning to DocumentActivity.
        super.onBackPressed();
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
        {
            if(!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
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
    /**
     * Shows the interstitial only if one is loaded and the app process is at least started, that
     * is, in the foreground; otherwise it leaves without an ad.
     */
    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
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
    /**
     * The callbacks only log, except that showing clears ad_mob_interstitial so the same ad is not
     * shown twice. BackScreen runs before show, so DocumentActivity is already rebuilt when the ad
     * appears.
     */
    private void DisplayInterstitialAd()
    {
        if (ad_mob_interstitial != null) {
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
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }
        BackScreen();
        ad_mob_interstitial.show(this);
        EUGeneralHelper.is_show_open_ad = false;
    }
    /**
     * Returns to a fresh DocumentActivity: the instance held in its static field, if any, is
     * finished, a new one starts with no transition animation, and this screen finishes.
     */
    private void BackScreen()
    {
        if(DocumentActivity.document_activity!=null)
        {
            DocumentActivity.document_activity.finish();
        }
        startActivity(new Intent(getApplicationContext(), DocumentActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }
}
