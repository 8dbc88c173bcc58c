/*
 * Lists the files in the app's BarcodeScan folder, or shows a placeholder when there are none. A
 * tap on the scan row starts a camera scanner. Each non-null result opens OnlyScanResultActivity
 * with the decoded text and the barcode origin. The list belongs to the instance, but the
 * placeholder view is static and is shared with other code.
 */
package com.valnetor.qr.scanner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.vision.barcode.Barcode;
import com.valnetor.qr.scanner.Activities.OnlyScanResultActivity;
import com.valnetor.qr.scanner.Adapter.MyWorkAdapter;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class BarScanFragment extends Fragment {

    LinearLayout ll_scan_bar;
    MyWorkAdapter myWorkAdapter;
    public static ArrayList<File> BarCodeList;
    /**
     * Starts empty for each instance. BARCodeList clears and fills it again on each load.
     */
    ArrayList<File> mBarcodeList = new ArrayList<>();
    /**
     * Static, so it points at the placeholder from the last view inflated by any instance.
     */
    public static LinearLayout nodatafound;
    RecyclerView rlBarcodeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bar_scan, container, false);
        ll_scan_bar = view.findViewById(R.id.ll_scan_bar);
        nodatafound = view.findViewById(R.id.nodatafound);
        rlBarcodeList = view.findViewById(R.id.rlBarcodeList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rlBarcodeList.setLayoutManager(layoutManager);
        rlBarcodeList.setHasFixedSize(true);
        // Runs after the views are found, because it sets their visibility and attaches the
        // adapter.
        BARCodeList();

        ll_scan_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the barcode value so that the result screen receives it as its where_from
                // extra.
                startScan(EUGeneralHelper.BARCODE);
            }
        });
        return view;
    }


    /**
     * Keeps the last non-null barcode that the scanner delivered.
     */
    private Barcode barcodeResult;

    /**
     * where_from is final so the anonymous result listener can capture it and forward it later.
     */
    private void startScan(final String where_from) {
        // Configures the scanner with autofocus on, sound off, the back camera, a centre tracker
        // and "Scanning..." as its overlay text.
        final MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                .withActivity(getActivity())
                .withEnableAutoFocus(true)
                .withBleepEnabled(false)
                .withBackfacingCamera()
                .withCenterTracker()
                .withText("Scanning...")
                .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                    @Override
                    public void onResult(Barcode barcode) {
                        // A null result is ignored, so no screen opens.
                        if (barcode != null) {
                            barcodeResult = barcode;
                            Intent intent = new Intent(getActivity(), OnlyScanResultActivity.class);
                            // The result screen reads the decoded text under the "result" key.
                            intent.putExtra("result", barcode.rawValue);
                            intent.putExtra(EUGeneralHelper.WHERE_FROM, where_from);
                            startActivity(intent);
                        }
                    }
                })
                .build();
        // Returns once scanning has started. The result arrives later through the listener.
        materialBarcodeScanner.startScan();
    }

    private void BARCodeList() {
        // For example, the path ends in All In One Scanner/BarcodeScan inside the app's external
        // files directory.
        String Path = getActivity().getExternalFilesDir("All In One Scanner").getAbsolutePath() + File.separator + "BarcodeScan";
        File mDir = new File(Path);
        // Clears and refills the same list object instead of replacing it. A new adapter is still
        // built for each load.
        mBarcodeList.clear();
        if (mDir.exists()) {
            File fileList[] = mDir.listFiles();
            mBarcodeList.addAll(Arrays.asList(fileList));
        }

        // If the folder had entries, the list is shown with a new adapter. If it was missing or
        // empty, the placeholder is shown.
        if (mBarcodeList != null && mBarcodeList.size() > 0) {
            nodatafound.setVisibility(View.GONE);
            rlBarcodeList.setVisibility(View.VISIBLE);
            myWorkAdapter = new MyWorkAdapter(getActivity(), getActivity(), mBarcodeList, "BARCODESCAN");
            rlBarcodeList.setAdapter(myWorkAdapter);
        } else {
            nodatafound.setVisibility(View.VISIBLE);
            rlBarcodeList.setVisibility(View.GONE);
        }

    }

}
