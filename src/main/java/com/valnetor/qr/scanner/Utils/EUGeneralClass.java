package com.valnetor.qr.scanner.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.valnetor.qr.scanner.R;

/**
 * Helpers shared by every screen: bar colour, network state, keyboard, toasts and the ads consent
 * dialog.
 */
public class EUGeneralClass {

    //set bottom navigation bar color same as toolbar and status bar
    public static void BottomNavigationColor(Activity activity) {
        activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.colorPrimary));
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks an EEA user for personalised or non-personalised ads and stores the choice, so the
     * screen's next AdMobConsent goes on to its ads.
     */
    public static void DoConsentProcess(Context context, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Ads Consent")
                .setMessage("Can we use your data to show you ads that suit you better?")
                .setCancelable(false)
                .setPositiveButton("Yes, personalised", (dialog, which) -> SaveConsent(false))
                .setNegativeButton("No, non-personalised", (dialog, which) -> SaveConsent(true))
                .show();
    }

    private static void SaveConsent(boolean show_non_personalize_ads) {
        FastSave.getInstance().saveBoolean(EUGeneralHelper.SHOW_NON_PERSONALIZE_ADS_KEY, show_non_personalize_ads);
        FastSave.getInstance().saveBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, true);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void ShowErrorToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
