/*
 * Robolectric tests of the document flow from MainActivity through DocumentActivity to
 * DocumentScanResultActivity. Images come from Screens.page, given a file in a temporary folder
 * and the lines the test expects back. fromGallery answers DocumentActivity's pick request with
 * such a file. The camera test writes the image through the FileProvider URI in the capture intent
 * and then reports success. Each result screen is checked for its recognised text, copy, share,
 * image view, empty result and PDF save.
 */
package com.valnetor.qr.scanner;

import static com.valnetor.qr.scanner.Screens.folder;
import static com.valnetor.qr.scanner.Screens.grant;
import static com.valnetor.qr.scanner.Screens.idle;
import static com.valnetor.qr.scanner.Screens.next;
import static com.valnetor.qr.scanner.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.valnetor.qr.scanner.Activities.DocumentActivity;
import com.valnetor.qr.scanner.Activities.DocumentScanResultActivity;
import com.valnetor.qr.scanner.Activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** Scanning a document from the gallery or the camera, and its result screen. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    /**
     * Holds each test's image files and is deleted after the test.
     */
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    private DocumentActivity documentScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_document_scanner).performClick();
        return next(main, DocumentActivity.class);
    }

    /** The gallery app answers with the picked image. */
    private DocumentScanResultActivity fromGallery(File image) {
        DocumentActivity document = documentScreen();
        document.findViewById(R.id.ll_gallery).performClick();
        // Nothing answers the pick intent under Robolectric, so the test reads it back and
        // delivers the result itself with the image's file URI.
        Intent pick = shadowOf(document).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(document).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return next(document, DocumentScanResultActivity.class);
    }

    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.detected_text)).getText().toString();
    }

    @Test
    public void galleryImageIsRecognisedCopiedAndShared() throws Exception {
        DocumentScanResultActivity result = fromGallery(page(gallery.newFile("page.png"), "HELLO WORLD", "SCAN THIS PAGE"));
        // The two lines come back in page order, each ending in a newline.
        assertEquals("HELLO WORLD\nSCAN THIS PAGE\n", text(result));

        result.findViewById(R.id.rl_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(result), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        result.findViewById(R.id.rl_share).performClick();
        // Share starts a chooser, so the actual send intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text(result), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imageWithoutTextShowsTheNoResultView() throws Exception {
        // page with no lines gives an image without text; the result screen then hides the PDF
        // button and the text and shows the no-result image.
        DocumentScanResultActivity result = fromGallery(page(gallery.newFile("blank.png")));
        assertEquals(View.VISIBLE, result.findViewById(R.id.iv_no_scan_result).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.rl_pdf).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.detected_text).getVisibility());
    }

    @Test
    public void cameraPhotoIsRecognisedAndShownAsImage() throws Exception {
        // After Screens.freshFileProvider, the provider is created from its manifest entry with
        // the meta-data listing its paths, so getUriForFile in DocumentActivity can resolve the
        // photo path.
        Screens.freshFileProvider();
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo provider = app.getPackageManager().getProviderInfo(new ComponentName(app, FileProvider.class), PackageManager.GET_META_DATA);
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        // The CAMERA grant lets the Dexter check succeed, and idle lets its answer reach
        // TakePhoto.
        grant(Manifest.permission.CAMERA);
        DocumentActivity document = documentScreen();
        document.findViewById(R.id.ll_camera).performClick();
        idle();
        Intent capture = shadowOf(document).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the image bytes through the output URI, as a camera app would, so
        // DocumentActivity finds them in photo_file.
        try (OutputStream out = document.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(page(gallery.newFile("photo.png"), "CAMERA PHOTO TEXT").toPath()));
        }
        // Null data works here because the camera branch reads only the file.
        shadowOf(document).receiveResult(capture, Activity.RESULT_OK, null);
        DocumentScanResultActivity result = next(document, DocumentScanResultActivity.class);
        assertEquals("CAMERA PHOTO TEXT\n", text(result));

        result.findViewById(R.id.rl_switch_to_image).performClick();
        assertEquals(View.VISIBLE, result.findViewById(R.id.iv_scaned_image).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.detected_text).getVisibility());
        result.findViewById(R.id.rl_share).performClick();
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the capture's output URI.
        assertEquals(output, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void textIsSavedAsPdfUnderTheTypedNameAndAnEmptyNameIsRefused() throws Exception {
        DocumentScanResultActivity result = fromGallery(page(gallery.newFile("page.png"), "PDF CONTENT LINE"));
        result.findViewById(R.id.rl_pdf).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with the name field empty shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertEquals("Please Enter File Name..!!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("notes");
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        // The PDF lands in the Pdf folder under the typed name plus .pdf, and it is read back with
        // PdfReader to find the text on page 1.
        File pdf = new File(folder("Pdf"), "notes.pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("PDF CONTENT LINE"));
        reader.close();
        // After the save, the result screen closes and DocumentActivity is started again.
        assertTrue(result.isFinishing());
        next(result, DocumentActivity.class);
    }
}
