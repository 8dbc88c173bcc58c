/*
 * Lists the files in the app's QRCodeScan folder, or shows a placeholder when there are none. A
 * tap on the scan row starts a camera scanner. Each non-null result opens OnlyScanResultActivity
 * with the decoded text and the qrcode origin. Unlike BarScanFragment, this class catches any
 * failure to start the scanner and reports it to the user. The list belongs to the instance, while
 * the placeholder view is a static field.
 */
package com.valnetor.qr.scanner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class QRScanFragment extends Fragment {

    LinearLayout ll_scan_qr;
    MyWorkAdapter myWorkAdapter;
    public static ArrayList<File> QRCodeList;

    /**
     * Per-instance list that QRCodeList clears and fills again on each load.
     */
    ArrayList<File> mQRList = new ArrayList<>();
    /**
     * Static, so it points at the placeholder from the last view inflated by any instance.
     */
    public static
    LinearLayout nodatafound;
    RecyclerView rv_qr_code;

    public QRScanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_q_r_scan, container, false);
        ll_scan_qr = view.findViewById(R.id.ll_scan_qr);
        nodatafound = view.findViewById(R.id.nodatafound);
        rv_qr_code = view.findViewById(R.id.rv_qr_code);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_qr_code.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes will not resize the list itself.
        rv_qr_code.setHasFixedSize(true);
        // Runs after the three lookups, because it changes their visibility.
        QRCodeList();

        ll_scan_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the qrcode value, which reaches the result screen as its where_from
                // extra.
                startScan(EUGeneralHelper.QRCODE);
            }
        });

        return view;
    }

    /**
     * Keeps the last non-null code returned by the scanner.
     */
    private Barcode barcodeResult;

    /**
     * where_from is final so the anonymous result listener can capture it for the later callback.
     */
    private void startScan(final String where_from) {
        // Any exception while building or starting the scanner is printed and reported in a toast.
        try {
            // Configures the scanner with autofocus on, sound off, the back camera, a centre
            // tracker and a "Scanning..." overlay.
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
                            // A null result is dropped, so no screen opens.
                            if (barcode != null) {
                                barcodeResult = barcode;
                                Intent intent = new Intent(getActivity(), OnlyScanResultActivity.class);
                                // The result screen receives the origin next to the raw decoded
                                // text under "result".
                                intent.putExtra("result", barcode.rawValue);
                                intent.putExtra(EUGeneralHelper.WHERE_FROM, where_from);
                                startActivity(intent);
                            }
                        }
                    })
                    .build();
            // Returns after scanning starts. A failure thrown here or while building ends up in
            // the catch block.
            materialBarcodeScanner.startScan();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unable to start the scanner.", Toast.LENGTH_LONG).show();
        }
    }

    private void QRCodeList() {
        // For example, the path ends in All In One Scanner/QRCodeScan inside the app's external
        // files directory.
        String Path = getActivity().getExternalFilesDir("All In One Scanner").getAbsolutePath() + File.separator + "QRCodeScan";
        File mDir = new File(Path);
        // Clears the existing list in place rather than replacing it, then refills it from the
        // folder.
        mQRList.clear();
        if (mDir.exists()) {
            File fileList[] = mDir.listFiles();
            // Adds every entry in the folder, unsorted and unfiltered.
            mQRList.addAll(Arrays.asList(fileList));
        }

        // If the folder has entries, the list is shown with a new adapter. Otherwise the
        // placeholder is shown.
        if (mQRList != null && mQRList.size() > 0) {
            nodatafound.setVisibility(View.GONE);
            rv_qr_code.setVisibility(View.VISIBLE);
            // The tag string goes unchanged to MyWorkAdapter along with the list.
            myWorkAdapter = new MyWorkAdapter(getActivity(), getActivity(), mQRList, "QRCODESCAN");
            rv_qr_code.setAdapter(myWorkAdapter);
        } else {
            nodatafound.setVisibility(View.VISIBLE);
            rv_qr_code.setVisibility(View.GONE);
        }

    }
}
