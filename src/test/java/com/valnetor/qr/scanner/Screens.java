/*
 * These static helpers are shared by the tests. idle and next drive Robolectric's main looper and
 * follow the screens the app starts. grant, folder and freshFileProvider set up the app's
 * environment. code, decode and page write and read images with ZXing and Android's graphics
 * classes. next takes the started intent off the queue, so each started screen can be followed
 * only once.
 */
package com.valnetor.qr.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

/** Test helpers: following the app from screen to screen, and making and reading images. */
public class Screens {

    public static void idle() {
        // Runs the tasks waiting on the paused main looper; the tests call this after setup and
        // after clicks that post work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that {@code from} asked for, checking that it is {@code screen}. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the next started intent off from's queue, and fails with from's class name if
        // there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The activity is built with the started intent, so it receives the same extras the app
        // passed.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** FileProvider keeps its roots in a static cache, while each test has its own files dir. */
    public static void freshFileProvider() throws Exception {
        // The cache is a private static field, so it is reached by reflection. Clearing it makes
        // the next content URI read its roots from the current test's dirs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void grant(String... permissions) {
        // Grants are made on the application, so every activity in the test sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static File folder(String name) {
        // This is the app's save folder; tests pass names such as QRCodeScan, BarcodeScan,
        // Barcode, QRCode and Pdf.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("All In One Scanner"), name);
    }

    public static File code(String text, BarcodeFormat format, File file) throws Exception {
        // Encodes text in the given format at 400 by 300 pixels and writes a PNG to file, whatever
        // the file's extension.
        MatrixToImageWriter.writeToPath(new MultiFormatWriter().encode(text, format, 400, 300), "PNG", file.toPath());
        return file;
    }

    public static String decode(File png) throws Exception {
        BufferedImageLuminanceSource source = new BufferedImageLuminanceSource(ImageIO.read(png));
        // Throws NotFoundException when no code is found, which fails the calling test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** A white page with the given lines printed on it in large black letters. */
    public static File page(File file, String... lines) throws Exception {
        // Height is 160 pixels plus 120 per line, and text baselines start at 160. Two lines give
        // a 1200 by 400 page with baselines at 160 and 280.
        Bitmap bitmap = Bitmap.createBitmap(1200, 160 + 120 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(80);
        for (int i = 0; i < lines.length; i++)
            canvas.drawText(lines[i], 60, 160 + 120 * i, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
