/*
 * Robolectric tests of MainActivity's entries, the two tab screens, and the ads and consent state
 * kept in FastSave. main builds the main screen and idles, so work posted during setup runs before
 * the checks. tabScreen walks the QR and Barcode screens the same way: Scan tab selected with its
 * empty placeholder, a switch to Generate, the creator opened with the matching kind, then back to
 * leave.
 */
package com.valnetor.qr.scanner;

import static com.valnetor.qr.scanner.Screens.idle;
import static com.valnetor.qr.scanner.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.appizona.yehiahd.fastsave.FastSave;
import com.valnetor.qr.scanner.Activities.BarCodeTabActivity;
import com.valnetor.qr.scanner.Activities.CreateQRCodeActivity;
import com.valnetor.qr.scanner.Activities.DocumentActivity;
import com.valnetor.qr.scanner.Activities.MainActivity;
import com.valnetor.qr.scanner.Activities.MyWorkActivity;
import com.valnetor.qr.scanner.Activities.QRCodeTabActivity;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen, the QR code and Barcode tab screens, ads and consent. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    @Test
    public void mainScreenOpensDocumentScannerAndMyWorkAndBackLeaves() {
        MainActivity main = main();
        assertEquals(View.GONE, main.findViewById(R.id.ad_layout).getVisibility());
        main.findViewById(R.id.ll_document_scanner).performClick();
        next(main, DocumentActivity.class);
        main.findViewById(R.id.ll_my_scan_work).performClick();
        next(main, MyWorkActivity.class);
        main.findViewById(R.id.iv_back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabScreensShowScanThenGenerateOpensTheCreator() {
        MainActivity main = main();
        tabScreen(main, R.id.ll_qrcode_scanner, QRCodeTabActivity.class, R.id.ll_generate_qr, EUGeneralHelper.QRCODE);
        tabScreen(main, R.id.ll_barcode_scanner, BarCodeTabActivity.class, R.id.ll_generate_bar, EUGeneralHelper.BARCODE);
    }

    /**
     * screen may be QRCodeTabActivity or its barcode subclass, since both use the same layout and
     * ids.
     */
    private void tabScreen(MainActivity main, int entry, Class<? extends QRCodeTabActivity> screen, int generate, String kind) {
        main.findViewById(entry).performClick();
        QRCodeTabActivity tab = next(main, screen);
        assertTrue(tab.findViewById(R.id.tv_tab_scan).isSelected());
        // With nothing saved, the Scan tab's list is empty, so its nodatafound placeholder shows.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.nodatafound).getVisibility());
        tab.findViewById(R.id.tv_tab_generate).performClick();
        idle();
        assertTrue(tab.findViewById(R.id.tv_tab_generate).isSelected());
        tab.findViewById(generate).performClick();
        // peek leaves the intent queued, so next can still take it and confirm that the creator
        // opened.
        assertEquals(kind, shadowOf(tab).peekNextStartedActivity().getStringExtra(EUGeneralHelper.WHERE_FROM));
        next(tab, CreateQRCodeActivity.class);
        tab.findViewById(R.id.iv_back).performClick();
        assertTrue(tab.isFinishing());
    }

    @Test
    public void adsThatNeverFillLetTheEntriesGoOn() {
        // With this flag stored before start-up, a tap on the QR entry must still open the tab
        // screen, and back must still leave.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        MainActivity main = main();
        main.findViewById(R.id.ll_qrcode_scanner).performClick();
        next(main, QRCodeTabActivity.class);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eeaUserWithoutConsentIsAskedAndTheChoiceIsStored() {
        // Marking the user as in the EEA, with no consent stored, makes start-up show the consent
        // dialog.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        main();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button picks non-personalised ads, so both stored flags become true.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
        // A second start finds consent stored and shows no new dialog, so the latest dialog is
        // still the first one.
        main();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
