/*
 * Sends the user to DocumentScanResultActivity by one of two routes. On the gallery route, onClick
 * starts a pick and onActivityResult forwards the picked URI. On the camera route, CAMERA is first
 * requested through Dexter, and TakePhoto then asks a camera app to write to a fixed file.
 * onActivityResult decodes that file, stores the bitmap in EUGeneralHelper.cropimg and passes the
 * recognised text on. photo_file is the state shared between TakePhoto and onActivityResult, so a
 * camera result is only handled after TakePhoto has run in the same instance.
 */
package com.valnetor.qr.scanner.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralClass;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Document scanner: a gallery image or a camera photo goes to DocumentScanResultActivity. The
 * gallery image is recognised there; the photo's text is recognised here and handed on.
 */
public class DocumentActivity extends AppCompatActivity implements View.OnClickListener {
    public static Activity document_activity;
    ImageView iv_back;
    LinearLayout ll_gallery, ll_camera;
    File photo_file;
    /**
     * Request codes that let onActivityResult tell which started activity answered; it ignores any
     * other code.
     */
    private final int GALLERY_REQUEST = 201, CAMERA_REQUEST = 202;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        EUGeneralClass.BottomNavigationColor(this);
        document_activity = this;
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ll_gallery = findViewById(R.id.ll_gallery);
        ll_gallery.setOnClickListener(this);
        ll_camera = findViewById(R.id.ll_camera);
        ll_camera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_gallery:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_REQUEST);
                break;
            case R.id.ll_camera:
                PermissionDialog();
                break;
        }
    }

    private void PermissionDialog() {
        // Dexter reports the CAMERA result to onPermissionsChecked. Only a full grant goes on to
        // TakePhoto; a refusal just shows a long toast.
        Dexter.withActivity(DocumentActivity.this).withPermissions(Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            TakePhoto();
                        } else {
                            Toast.makeText(DocumentActivity.this, "All In One Scanner need Camera permission. Please allow permissions to work application properly.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the request lets the system permission prompt appear again,
                        // instead of stopping at the rationale step.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void TakePhoto() {
        // Every capture reuses the same name in the app's external files folder, so a new photo
        // overwrites the previous one.
        photo_file = new File(getExternalFilesDir("All In One Scanner"), "photo.jpg");
        // The camera app gets a content URI from the FileProvider. The authority string has to
        // match the app's declared provider for getUriForFile to resolve the file.
        Uri photo_uri = FileProvider.getUriForFile(this, "com.valnetor.qr.scanner", photo_file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
        // The camera app needs write access because it writes the photo to this URI rather than
        // returning it in the result intent.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and captures start nothing. On the camera path data may be null, but
        // that branch never reads it.
        if (resultCode != RESULT_OK)
            return;
        Intent intent = new Intent(getApplicationContext(), DocumentScanResultActivity.class);
        if (requestCode == GALLERY_REQUEST) {
            intent.putExtra("is_from", "gallery");
            // Only the picked image's URI is passed; the image is not read here.
            intent.putExtra("uri", data.getData());
        } else if (requestCode == CAMERA_REQUEST) {
            // Reads back the file the camera app wrote. decodeFile returns null if the file is
            // missing or is not an image, and DetectText then returns an empty string.
            Bitmap bitmap = BitmapFactory.decodeFile(photo_file.getPath());
            EUGeneralHelper.cropimg = bitmap;
            intent.putExtra("is_from", "camera");
            // This is a file URI of the photo, not the content URI the camera app wrote through.
            intent.putExtra("photofile", Uri.fromFile(photo_file));
            intent.putExtra("text", DetectText(bitmap));
        } else
            return;
        startActivity(intent);
    }

    /**
     * The photo's text blocks, top to bottom and then left to right, one line each.
     */
    private String DetectText(Bitmap bitmap) {
        // A new recognizer is built for each call and released in the finally block, so it is
        // freed even on the early return.
        TextRecognizer textRecognizer = new TextRecognizer.Builder(this).build();
        StringBuilder detectedText = new StringBuilder();
        try {
            // When there is no bitmap, or the recognizer reports it cannot work, the result is an
            // empty string.
            if (bitmap == null || !textRecognizer.isOperational())
                return "";
            SparseArray<TextBlock> blocks = textRecognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
            List<TextBlock> textBlocks = new ArrayList<>();
            // SparseArray keys come from the detector, so the blocks are copied by index into a
            // list that can be sorted.
            for (int i = 0; i < blocks.size(); i++)
                textBlocks.add(blocks.valueAt(i));
            // Sorts by top edge and breaks ties by left edge. For example, boxes (top 40, left
            // 200), (top 10, left 300) and (top 40, left 5) come out as the second, then the
            // third, then the first.
            textBlocks.sort(Comparator.comparingInt((TextBlock block) -> block.getBoundingBox().top)
                    .thenComparingInt(block -> block.getBoundingBox().left));
            // Every block ends with a newline, the last one too. Blocks HELLO and WORLD give
            // HELLO\nWORLD\n, and no blocks give an empty string.
            for (TextBlock textBlock : textBlocks)
                detectedText.append(textBlock.getValue()).append("\n");
        } finally {
            textRecognizer.release();
        }
        return detectedText.toString();
    }
}
