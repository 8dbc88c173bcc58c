/*
 * Robolectric tests that drive CreateQRCodeActivity through its views: typing text, tapping
 * generate to show the preview, and tapping save. Each saved PNG is checked with the Screens
 * decode and folder helpers. creator opens the creator straight from an intent naming the code
 * kind, while the first test reaches it from MainActivity through the QR tab screen. Each save is
 * preceded by granting READ_EXTERNAL_STORAGE and followed by idle before the file and the next
 * screen are checked.
 */
package com.valnetor.qr.scanner;

import static com.valnetor.qr.scanner.Screens.decode;
import static com.valnetor.qr.scanner.Screens.folder;
import static com.valnetor.qr.scanner.Screens.grant;
import static com.valnetor.qr.scanner.Screens.idle;
import static com.valnetor.qr.scanner.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetor.qr.scanner.Activities.CreateQRCodeActivity;
import com.valnetor.qr.scanner.Activities.FullScreenCreateQRcodeTabActivity;
import com.valnetor.qr.scanner.Activities.MainActivity;
import com.valnetor.qr.scanner.Activities.QRCodeTabActivity;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Creating a QR code or barcode, previewing it and saving it. */
@RunWith(RobolectricTestRunner.class)
public class CreateCodeTest {

    private CreateQRCodeActivity creator(String kind) {
        // WHERE_FROM carries the kind, EUGeneralHelper.QRCODE or BARCODE, which sets the creator's
        // title and the code it draws.
        Intent intent = new Intent().putExtra(EUGeneralHelper.WHERE_FROM, kind);
        return Robolectric.buildActivity(CreateQRCodeActivity.class, intent).setup().get();
    }

    /**
     * Asserts that the preview panel became visible, then returns its bitmap so callers can check
     * the size.
     */
    private Bitmap preview(CreateQRCodeActivity create, String text) {
        ((EditText) create.findViewById(R.id.et_type_word)).setText(text);
        create.findViewById(R.id.rl_generate).performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.rl_generate_code).getVisibility());
        return ((BitmapDrawable) ((ImageView) create.findViewById(R.id.iv_generate_image)).getDrawable()).getBitmap();
    }

    @Test
    public void savedQrCodeDecodesToItsTextAndOpensTheFullScreenPastTheTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_qrcode_scanner).performClick();
        QRCodeTabActivity tab = next(main, QRCodeTabActivity.class);
        // Switching tabs commits a fragment transaction, so idle runs before ll_generate_qr is
        // looked up and clicked.
        tab.findViewById(R.id.tv_tab_generate).performClick();
        idle();
        tab.findViewById(R.id.ll_generate_qr).performClick();
        CreateQRCodeActivity create = next(tab, CreateQRCodeActivity.class);
        assertEquals(create.getString(R.string.generate_qrcode), ((TextView) create.findViewById(R.id.tv_title)).getText().toString());
        Bitmap qr = preview(create, "hello qr");
        // A QR preview is 350 by 300 pixels, while the barcode test expects a height of 150.
        assertEquals(350, qr.getWidth());
        assertEquals(300, qr.getHeight());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        create.findViewById(R.id.rl_save).performClick();
        idle();
        // The file is named after the encoded text plus .png, inside the QRCode folder.
        File saved = new File(folder("QRCode"), "hello qr.png");
        assertEquals("hello qr", decode(saved));
        // Saving closes both the creator and the tab screen it came from, and the full-screen
        // result is started from the creator.
        assertTrue(create.isFinishing());
        assertTrue(tab.isFinishing());
        FullScreenCreateQRcodeTabActivity full = next(create, FullScreenCreateQRcodeTabActivity.class);
        assertEquals("hello qr", ((TextView) full.findViewById(R.id.tv_scan_result)).getText().toString());
        full.findViewById(R.id.rl_home).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void barcodeIsCode128AndSavedUnderBarcode() throws Exception {
        CreateQRCodeActivity create = creator(EUGeneralHelper.BARCODE);
        assertEquals(create.getString(R.string.generate_barcode), ((TextView) create.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(150, preview(create, "ABC-123").getHeight());
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        create.findViewById(R.id.rl_save).performClick();
        idle();
        assertEquals("ABC-123", decode(new File(folder("Barcode"), "ABC-123.png")));
    }

    @Test
    public void webAddressIsSavedInItsFolderAndOpened() throws Exception {
        CreateQRCodeActivity create = creator(EUGeneralHelper.QRCODE);
        preview(create, "https://example.com/a");
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        create.findViewById(R.id.rl_save).performClick();
        idle();
        assertEquals("https://example.com/a", decode(new File(folder("QRCode"), "https:__example.com_a.png")));
        FullScreenCreateQRcodeTabActivity full = next(create, FullScreenCreateQRcodeTabActivity.class);
        // The full screen shows the file-name form of the text, not the original address.
        assertEquals("https:__example.com_a", ((TextView) full.findViewById(R.id.tv_scan_result)).getText().toString());
    }

    @Test
    public void textTheBarcodeCannotHoldHidesTheEarlierPreview() {
        CreateQRCodeActivity create = creator(EUGeneralHelper.BARCODE);
        // A first successful preview makes the panel visible, so the later check shows that a
        // failure hides it again rather than leaving it as it was.
        preview(create, "cafe");
        ((EditText) create.findViewById(R.id.et_type_word)).setText("café");
        create.findViewById(R.id.rl_generate).performClick();
        assertEquals(View.GONE, create.findViewById(R.id.rl_generate_code).getVisibility());
        assertEquals("Unable to generate a code from this text.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextIsRefusedTheCrossClearsAndCancelHidesThePreview() {
        CreateQRCodeActivity create = creator(EUGeneralHelper.QRCODE);
        // Generating with the field still empty is refused with a toast, and no preview is shown.
        create.findViewById(R.id.rl_generate).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, create.findViewById(R.id.rl_generate_code).getVisibility());

        preview(create, "temp");
        // The clear cross appears once there is text. Cancel only hides the preview; the cross
        // empties the field and hides itself.
        assertEquals(View.VISIBLE, create.findViewById(R.id.ib_close).getVisibility());
        create.findViewById(R.id.rl_cancel).performClick();
        assertEquals(View.GONE, create.findViewById(R.id.rl_generate_code).getVisibility());
        create.findViewById(R.id.ib_close).performClick();
        assertEquals("", ((EditText) create.findViewById(R.id.et_type_word)).getText().toString());
        assertEquals(View.GONE, create.findViewById(R.id.ib_close).getVisibility());
    }
}
