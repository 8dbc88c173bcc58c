// Stand-in for the Material Barcode Scanner: the camera's frame is the image file named by the
// system property "camera.frame", decoded with ZXing; no file or no code means no result.
package com.edwardvanraak.materialbarcodescanner;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

public class MaterialBarcodeScanner {
    public static final String CAMERA_FRAME_PROPERTY = "camera.frame";

    private final MaterialBarcodeScannerBuilder builder;

    MaterialBarcodeScanner(MaterialBarcodeScannerBuilder builder) {
        this.builder = builder;
    }

    /** Looks at the camera's frame once and reports a code synchronously if one is seen. */
    public void startScan() {
        String text = decodeCameraFrame();
        if (text != null && builder.resultListener != null) {
            Barcode barcode = new Barcode();
            barcode.rawValue = text;
            builder.resultListener.onResult(barcode);
        }
    }

    private static String decodeCameraFrame() {
        String path = System.getProperty(CAMERA_FRAME_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
            Result result = new MultiFormatReader().decode(bitmap, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            return result.getText();
        } catch (IOException | NotFoundException e) {
            return null;
        }
    }

    public interface OnResultListener {
        void onResult(Barcode barcode);
    }
}
