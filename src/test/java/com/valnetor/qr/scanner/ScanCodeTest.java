/*
 * These tests follow a scan from the camera to the saved file. The camera's frame is an image made
 * with ZXing whose path is put in the system property camera.frame. The test clicks the scan
 * button and follows each screen the app starts with Screens.next. It then checks the result text,
 * the saved PNG (decoded back with ZXing) and the full-screen view. The property is set per test
 * and cleared after each one, so a test that sets none sees no code. Permissions are granted with
 * Screens.grant just before the step that needs them.
 */
package com.valnetor.qr.scanner;

import static com.valnetor.qr.scanner.Screens.code;
import static com.valnetor.qr.scanner.Screens.decode;
import static com.valnetor.qr.scanner.Screens.folder;
import static com.valnetor.qr.scanner.Screens.grant;
import static com.valnetor.qr.scanner.Screens.idle;
import static com.valnetor.qr.scanner.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.valnetor.qr.scanner.Activities.BarcodeActivity;
import com.valnetor.qr.scanner.Activities.CreateQRCodeActivity;
import com.valnetor.qr.scanner.Activities.FullScreenBarcodeTabActivity;
import com.valnetor.qr.scanner.Activities.FullScreenQRcodeTabActivity;
import com.valnetor.qr.scanner.Activities.MainActivity;
import com.valnetor.qr.scanner.Activities.OnlyScanResultActivity;
import com.valnetor.qr.scanner.Activities.QRCodeTabActivity;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Scanning a code with the camera, saving the result, and BarcodeActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {
    /**
     * Gives each test its own frame file, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder camera = new TemporaryFolder();

    @After
    public void cameraOff() {
        // System properties are shared by the whole JVM, so a frame left here would be seen by
        // later tests in the same run.
        System.clearProperty("camera.frame");
    }

    private void cameraSees(String text, BarcodeFormat format) throws Exception {
        // Encodes text into a new temporary PNG and points camera.frame at it. Call this before
        // the click that starts the scan.
        System.setProperty("camera.frame", code(text, format, camera.newFile()).getPath());
    }

    @Test
    public void scannedQrCodeIsShownSavedAndOpenedFullScreen() throws Exception {
        cameraSees("hello scan 42", BarcodeFormat.QR_CODE);
        QRCodeTabActivity tab = Robolectric.buildActivity(QRCodeTabActivity.class).setup().get();
        idle();
        tab.findViewById(R.id.ll_scan_qr).performClick();
        OnlyScanResultActivity result = next(tab, OnlyScanResultActivity.class);
        assertEquals("hello scan 42", ((TextView) result.findViewById(R.id.tv_scan_result)).getText().toString());

        // The storage permission is granted only after the result screen is open and before Save
        // is clicked.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        result.findViewById(R.id.rl_save).performClick();
        // Two idle passes let the save and the work it posts finish before the started screen is
        // followed.
        idle();
        idle();
        FullScreenQRcodeTabActivity full = next(result, FullScreenQRcodeTabActivity.class);
        // Saving moves on to the full-screen view and finishes the result screen.
        assertTrue(result.isFinishing());
        assertEquals("hello scan 42", ((TextView) full.findViewById(R.id.tv_scan_result)).getText().toString());
        full.findViewById(R.id.iv_back).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void scannedWebAddressIsSavedInsideItsFolderAndOpened() throws Exception {
        cameraSees("http://a.io/../escape", BarcodeFormat.QR_CODE);
        QRCodeTabActivity tab = Robolectric.buildActivity(QRCodeTabActivity.class).setup().get();
        idle();
        tab.findViewById(R.id.ll_scan_qr).performClick();
        OnlyScanResultActivity result = next(tab, OnlyScanResultActivity.class);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        result.findViewById(R.id.rl_save).performClick();
        idle();
        idle();
        assertFalse(new File(folder("QRCodeScan"), "../escape.png").exists());
        // The saved image still encodes the full original text, while the full screen below shows
        // the file-name form.
        assertEquals("http://a.io/../escape", decode(new File(folder("QRCodeScan"), "http:__a.io_.._escape.png")));
        FullScreenQRcodeTabActivity full = next(result, FullScreenQRcodeTabActivity.class);
        assertEquals("http:__a.io_.._escape", ((TextView) full.findViewById(R.id.tv_scan_result)).getText().toString());
    }

    @Test
    public void textTheCodeCannotHoldIsShownWithNoSave() {
        // There are two cases the code cannot hold: 3000 "a" characters for a QR code, and "café"
        // with its non-ASCII é for a barcode. In both, the text must be shown with Save hidden.
        String[][] cases = {{EUGeneralHelper.QRCODE, "a".repeat(3000)}, {EUGeneralHelper.BARCODE, "café"}};
        for (String[] scan : cases) {
            Intent intent = new Intent().putExtra("result", scan[1]).putExtra(EUGeneralHelper.WHERE_FROM, scan[0]);
            // The result screen is built directly with the extras a scan would pass, so no camera
            // frame is involved.
            OnlyScanResultActivity result = Robolectric.buildActivity(OnlyScanResultActivity.class, intent).setup().get();
            assertEquals(scan[1], ((TextView) result.findViewById(R.id.tv_scan_result)).getText().toString());
            assertEquals(View.GONE, result.findViewById(R.id.rl_save).getVisibility());
        }
    }

    @Test
    public void cameraThatSeesNoCodeOpensNothing() {
        // No camera.frame is set, so the scan reports nothing and the tab must not start any
        // screen.
        QRCodeTabActivity tab = Robolectric.buildActivity(QRCodeTabActivity.class).setup().get();
        idle();
        tab.findViewById(R.id.ll_scan_qr).performClick();
        assertNull(shadowOf(tab).getNextStartedActivity());
    }

    @Test
    public void barcodeActivityScansCreatesAndGoesBackToTheMainScreen() throws Exception {
        cameraSees("CODE128-42", BarcodeFormat.CODE_128);
        // All three permissions are granted up front. Unlike the tab test, no grant is needed
        // later before saving.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        BarcodeActivity barcode = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        barcode.findViewById(R.id.ll_scan_barcode).performClick();
        idle();
        OnlyScanResultActivity result = next(barcode, OnlyScanResultActivity.class);
        result.findViewById(R.id.rl_save).performClick();
        idle();
        idle();
        // The barcode is saved under its raw text as the file name and must decode back to that
        // same text.
        assertEquals("CODE128-42", decode(new File(folder("BarcodeScan"), "CODE128-42.png")));
        FullScreenBarcodeTabActivity full = next(result, FullScreenBarcodeTabActivity.class);
        assertEquals("CODE128-42", ((TextView) full.findViewById(R.id.tv_scan_result)).getText().toString());

        barcode.findViewById(R.id.ll_create_own_barcode).performClick();
        // peekNextStartedActivity reads the WHERE_FROM extra without taking the intent, so next()
        // can still take and check the same intent.
        assertEquals(EUGeneralHelper.BARCODE, shadowOf(barcode).peekNextStartedActivity().getStringExtra(EUGeneralHelper.WHERE_FROM));
        next(barcode, CreateQRCodeActivity.class);
        // Back must start MainActivity and finish BarcodeActivity.
        barcode.findViewById(R.id.iv_back).performClick();
        next(barcode, MainActivity.class);
        assertTrue(barcode.isFinishing());
    }
}
