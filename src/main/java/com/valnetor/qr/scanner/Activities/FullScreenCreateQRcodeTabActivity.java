/*
 * Shows a generated code image whose path arrives under the intent extra "file", titled with the
 * file name minus its extension, with sharing through a chooser. It loads no ads. Leaving through
 * back, the back icon or the visible home button also finishes the two tab activities held in
 * static fields, so they close together with this screen.
 */
package com.valnetor.qr.scanner.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralClass;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import java.io.File;

public class FullScreenCreateQRcodeTabActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tv_scan_result;
    ImageView iv_generate_image;
    ImageView iv_back;
    RelativeLayout rl_share, rl_home;
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        //set bottom navigation bar color same as toolbar and status bar
        EUGeneralClass.BottomNavigationColor(this);
        EUGeneralHelper.is_show_open_ad = true;

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_scan_result = findViewById(R.id.tv_scan_result);

        rl_share = findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);

        rl_home = findViewById(R.id.rl_home);
        // Home stays visible here and behaves exactly like back.
        rl_home.setOnClickListener(this);

        iv_generate_image = findViewById(R.id.iv_generate_image);

        // A missing extra makes String.valueOf produce the text "null", which then becomes the
        // file path.
        file = new File(String.valueOf(getIntent().getSerializableExtra("file"))); //Get the file from intent
        Uri imageUri = Uri.fromFile(file); //Convert file to uri
        iv_generate_image.setImageURI(imageUri); //Set image to image view

        if (file.getName().indexOf(".") > 0) {
            tv_scan_result.setText(file.getName().substring(0, file.getName().lastIndexOf("."))); //Remove extension
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_share) {
            // The authority must match the app's declared FileProvider, or getUriForFile throws
            // IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(this, "com.valnetor.qr.scanner", file);
            startShareDialog(fileUri); //Show share chooser to pick an app to share the image with
        } else if (id == R.id.rl_home) {
            onBackPressed(); //Close current activity
        } else if (id == R.id.iv_back) {
            onBackPressed(); //Close current activity
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Each static reference is null-checked, so closing works whichever tab screen is still
        // referenced.
        if (BarCodeTabActivity.bartabActivity != null) {
            BarCodeTabActivity.bartabActivity.finish();
        }
        if (QRCodeTabActivity.qrtabActivity != null) {
            QRCodeTabActivity.qrtabActivity.finish();
        }
        finish(); //close current activity
    }

    private void startShareDialog(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }
}
