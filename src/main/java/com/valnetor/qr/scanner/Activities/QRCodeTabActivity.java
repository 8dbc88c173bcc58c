/*
 * Builds a two-tab screen whose recorded instance, title and tab fragments come from four
 * package-private hooks, which BarCodeTabActivity overrides. onCreate calls SetInstance and Title,
 * then opens the Scan tab. Each later tap on a tab goes through onClick to ShowTab, which marks
 * the tapped tab selected and swaps a newly built fragment into fl_tab_container.
 */
package com.valnetor.qr.scanner.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralClass;
import com.valnetor.qr.scanner.fragment.QRGenerateFragment;
import com.valnetor.qr.scanner.fragment.QRScanFragment;

/**
 * QR code screen: a Scan tab and a Generate tab, each listing its saved files. The live instance
 * is kept so that a save elsewhere can close this screen.
 */
public class QRCodeTabActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set by SetInstance during onCreate to the last QR screen created; nothing here clears it
     * when that screen closes.
     */
    public static Activity qrtabActivity;
    ImageView iv_back;
    TextView tv_title, tv_tab_scan, tv_tab_generate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_tab);
        EUGeneralClass.BottomNavigationColor(this);
        SetInstance();
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(Title());
        tv_tab_scan = findViewById(R.id.tv_tab_scan);
        tv_tab_scan.setOnClickListener(this);
        tv_tab_generate = findViewById(R.id.tv_tab_generate);
        tv_tab_generate.setOnClickListener(this);
        ShowTab(tv_tab_scan);
    }

    void SetInstance() {
        qrtabActivity = this;
    }

    int Title() {
        return R.string.qr_code;
    }

    Fragment ScanFragment() {
        return new QRScanFragment();
    }

    Fragment GenerateFragment() {
        return new QRGenerateFragment();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the two tabs use this listener, so any other view is a tab.
        if (v.getId() == R.id.iv_back)
            onBackPressed();
        else
            ShowTab(v);
    }

    /**
     * Any tab other than tv_tab_scan gets the Generate fragment. replace drops the previous
     * fragment, so every switch builds a new one.
     */
    private void ShowTab(View tab) {
        tv_tab_scan.setSelected(tab == tv_tab_scan);
        tv_tab_generate.setSelected(tab == tv_tab_generate);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_tab_container, tab == tv_tab_scan ? ScanFragment() : GenerateFragment())
                .commit();
    }
}
