/*
 * These Robolectric tests check the app's saved-code lists in the scan tabs, the generate tab and
 * My work. Each test writes files into the app's external folders and then builds the activity, so
 * the lists are filled from those files during setup. A fixed-size layout gives the RecyclerView
 * bound rows that can be read and clicked. The tests then check row names, the screens that rows
 * open, that deleted files are gone from disk, and when the no-data placeholders are shown.
 */
package com.valnetor.qr.scanner;

import static com.valnetor.qr.scanner.Screens.code;
import static com.valnetor.qr.scanner.Screens.folder;
import static com.valnetor.qr.scanner.Screens.idle;
import static com.valnetor.qr.scanner.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.valnetor.qr.scanner.Activities.BarCodeTabActivity;
import com.valnetor.qr.scanner.Activities.FullScreenQRcodeTabActivity;
import com.valnetor.qr.scanner.Activities.MyWorkActivity;
import com.valnetor.qr.scanner.Activities.QRCodeTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The saved lists in the tabs and in My work. */
@RunWith(RobolectricTestRunner.class)
public class SavedListTest {

    /**
     * Writes a real QR image that encodes name into the folder, even for names ending in .pdf, so
     * every saved file is a PNG whatever its extension. For example, saved("Pdf", "older.pdf")
     * gives .../Pdf/older.pdf holding a QR code of the text "older.pdf".
     */
    private static File saved(String folder, String name) throws Exception {
        File dir = folder(folder);
        // mkdirs returns false when the folder already exists, as on the second
        // saved("QRCodeScan", ...) call, and that result is not needed; only the write below can
        // fail.
        dir.mkdirs();
        return code(name, BarcodeFormat.QR_CODE, new File(dir, name));
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // An exact 720 by 1280 measure and layout makes the RecyclerView create and bind holders
        // for the rows that fit, which row() depends on. After a delete changes the rows, this
        // must be called again, as the first test does.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException when no holder is bound at that position, for example when
        // the list was not laid out again after its data changed.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        // My work shows the full file name here (for example "newer.pdf"), so callers compare
        // against the name with its extension.
        return ((TextView) row(list, position).findViewById(R.id.tv_item_name)).getText().toString();
    }

    @Test
    public void scanTabListsItsFilesOpensOneAndShowsThePlaceholderWhenAllAreDeleted() throws Exception {
        File first = saved("QRCodeScan", "first.png");
        File second = saved("QRCodeScan", "second.png");
        QRCodeTabActivity tab = Robolectric.buildActivity(QRCodeTabActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup before the list is measured and
        // counted.
        idle();
        View root = tab.getWindow().getDecorView();
        RecyclerView list = list(root, R.id.rv_qr_code);
        // Two files in QRCodeScan must give two laid-out rows, and the placeholder must stay
        // hidden while there are rows.
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, root.findViewById(R.id.nodatafound).getVisibility());

        // The test does not check the row order, so it reads whichever name comes first. The full
        // screen shows that name without ".png", for example "first.png" appears as "first".
        String opened = name(list, 0);
        row(list, 0).performClick();
        FullScreenQRcodeTabActivity full = next(tab, FullScreenQRcodeTabActivity.class);
        assertEquals(opened.replace(".png", ""), ((TextView) full.findViewById(R.id.tv_scan_result)).getText().toString());

        row(list, 0).findViewById(R.id.tv_item_delete).performClick();
        // The first delete changes the rows, so the list is laid out again to bind a holder for
        // the remaining file at position 0.
        list = list(root, R.id.rv_qr_code);
        assertEquals(View.GONE, root.findViewById(R.id.nodatafound).getVisibility());
        row(list, 0).findViewById(R.id.tv_item_delete).performClick();
        // Both files must be gone from disk, not only from the list, before the placeholder is
        // expected.
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertEquals(View.VISIBLE, root.findViewById(R.id.nodatafound).getVisibility());
    }

    @Test
    public void scanTabsListEachFileOnceWhenTheirViewIsMadeAgain() throws Exception {
        saved("QRCodeScan", "qr.png");
        saved("BarcodeScan", "bar.png");
        // Both tabs are built before the loop runs. Each is then checked with its own fragment and
        // list.
        for (AppCompatActivity tab : new AppCompatActivity[]{
                Robolectric.buildActivity(QRCodeTabActivity.class).setup().get(),
                Robolectric.buildActivity(BarCodeTabActivity.class).setup().get()}) {
            idle();
            FragmentManager fragments = tab.getSupportFragmentManager();
            Fragment scan = fragments.findFragmentById(R.id.fl_tab_container);
            // Detaching and re-attaching with commitNow destroys and recreates the same fragment's
            // view synchronously, so its view setup runs a second time on the same fragment
            // instance.
            fragments.beginTransaction().detach(scan).commitNow();
            fragments.beginTransaction().attach(scan).commitNow();
            // Each tab keeps its list under a different id. The QR tab reads only QRCodeScan and
            // the barcode tab reads only BarcodeScan.
            RecyclerView list = scan.getView().findViewById(tab instanceof BarCodeTabActivity ? R.id.rlBarcodeList : R.id.rv_qr_code);
            // A count of 1 means the second view setup did not add the files again, since 2 would
            // show a duplicate. With both folders filled, it also shows that each tab lists only
            // its own folder.
            assertEquals(1, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void deletingTheLastGeneratedBarcodeHidesTheList() throws Exception {
        File only = saved("Barcode", "only.png");
        BarCodeTabActivity tab = Robolectric.buildActivity(BarCodeTabActivity.class).setup().get();
        idle();
        // Generated barcodes are listed from the Barcode folder under the generate tab. The test
        // opens that tab and idles so the list exists before it is looked up.
        tab.findViewById(R.id.tv_tab_generate).performClick();
        idle();
        View root = tab.getWindow().getDecorView();
        row(list(root, R.id.rlBarcodeList), 0).findViewById(R.id.tv_item_delete).performClick();
        assertFalse(only.exists());
        assertEquals(View.VISIBLE, root.findViewById(R.id.nodatafound).getVisibility());
        // Unlike the scan tab test, this one also checks that the list itself is hidden once its
        // last row is deleted.
        assertEquals(View.GONE, root.findViewById(R.id.rlBarcodeList).getVisibility());
    }

    @Test
    public void myWorkListsPdfsNewestFirstAndOpensOneThroughAChooser() throws Exception {
        File older = saved("Pdf", "older.pdf");
        File newer = saved("Pdf", "newer.pdf");
        // Each test has its own files dir, so FileProvider's cached roots are cleared before My
        // work builds content URIs for this test's PDFs.
        Screens.freshFileProvider();
        // Fixed times of 1,000,000 ms and 2,000,000 ms make the newest-first order depend on these
        // values rather than on how quickly the two files were written.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        MyWorkActivity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        assertEquals(View.GONE, work.findViewById(R.id.rl_no_work).getVisibility());
        // My work reuses the rv_qr_code id for its list.
        RecyclerView list = list(work.getWindow().getDecorView(), R.id.rv_qr_code);
        assertEquals("newer.pdf", name(list, 0));
        assertEquals("older.pdf", name(list, 1));

        // Clicking the first row, which is the newest file, must start a chooser. The chooser
        // wraps an ACTION_VIEW intent whose content URI points at Pdf/newer.pdf.
        row(list, 0).performClick();
        Intent chooser = shadowOf(work).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("/Pdf/newer.pdf"));
    }

    @Test
    public void myWorkShowsItsPlaceholderWithNoPdfsAndAfterTheLastIsDeleted() throws Exception {
        // A PNG in the QRCode folder does not count as work, so My work still shows its
        // placeholder.
        saved("QRCode", "code.png");
        MyWorkActivity empty = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rl_no_work).getVisibility());

        File pdf = saved("Pdf", "only.pdf");
        // A new activity is built once the PDF exists, and the placeholder state is checked on
        // that new activity.
        MyWorkActivity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        assertEquals(View.GONE, work.findViewById(R.id.rl_no_work).getVisibility());
        row(list(work.getWindow().getDecorView(), R.id.rv_qr_code), 0).findViewById(R.id.tv_item_delete).performClick();
        assertFalse(pdf.exists());
        assertEquals(View.VISIBLE, work.findViewById(R.id.rl_no_work).getVisibility());
    }
}
