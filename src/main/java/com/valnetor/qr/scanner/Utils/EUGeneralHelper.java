package com.valnetor.qr.scanner.Utils;

import android.app.Application;
import android.graphics.Bitmap;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Application subclass used as a holder of app-wide static settings. Static values here are shared
 * by every screen and last only as long as the process.
 */
public class EUGeneralHelper extends Application {

    // Set developer publisher id here
    public static String more_url = "https://play.google.com/store/apps/developer?id=Example+Developer";

    // Remove ad product in-app setup ID here
    public static String REMOVE_ADS_PRODUCT_ID = "ad.free";

    // Set application package name here
    public static String rate_url = "https://play.google.com/store/apps/details?id=";

    // Set privacy policy url here
    public static final String privacy_policy_url = "https://sites.google.com/view/exampledeveloper";


    /**
     * These ad ids have no initial value, so they stay null until something assigns them.
     */
    public static String ad_mob_app_id;
    public static String ad_mob_pub_id;

    // Set app opens ads here
    public static String ad_mob_open_ads_ad_id;

    // Set app banner ads here
    public static String ad_mob_banner_ad_id;

    // Set app banner rectangle ads here
    public static String ad_mob_banner_rectangle_ad_id;

    // Set app interstitial ads here
    public static String ad_mob_interstitial_ad_id;

    // Set app native ads here
    public static String ad_mob_native_ad_id;

    //Custom Keys
    public static final String ADS_CONSENT_SET_KEY = "ADS_CONSENT_SET";
    /**
     * Changing any of these key strings changes which stored entry the key names.
     */
    public static final String EEA_USER_KEY = "EEA_USER";
    public static final String GOOGLE_PLAY_STORE_USER_KEY = "GOOGLE_PLAY_STORE_USER_ONLY";
    public static final String REMOVE_ADS_KEY = "REMOVE_ADS";
    public static final String SHOW_NON_PERSONALIZE_ADS_KEY = "SHOW_NON_PERSONALIZE_ADS";

    public static boolean is_show_open_ad = true;


    //Set Your Morning time firebase notification here
    public static String fire_base_morning_message = "Scan or Generate your all QR and Barcodes Quickly. Click Here.";

    //Set Your Evening time firebase notification here
    public static String fire_base_evening_message = "Scan Documents & your Signature easily and accurate. Click Here.";

    /**
     * Static, so the bitmap stays referenced until this field is replaced or cleared.
     */
    public static Bitmap cropimg;
    public static boolean is_ad_closed;

    //Use for Barcode and QR Code
    public static String QRCODE = "qrcode";
    public static String BARCODE = "barcode";
    /**
     * WHERE_FROM is the intent extra key. QRCODE or BARCODE is its value, telling the next screen
     * which code type it is handling.
     */
    public static String WHERE_FROM = "where_from";

    @Override
    public void onCreate() {
        super.onCreate();
        // Every screen reads its stored flags through FastSave.
        FastSave.init(this);
    }

}
