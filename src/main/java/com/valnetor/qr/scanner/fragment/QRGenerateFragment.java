/*
 * Lists the QR codes in the app's QRCode folder, or shows a placeholder when there are none. A tap
 * on the generate row opens CreateQRCodeActivity marked with the qrcode value. The file list and
 * the placeholder are static fields, so other classes can read them. Each load replaces the list
 * object.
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

import com.valnetor.qr.scanner.Activities.CreateQRCodeActivity;
import com.valnetor.qr.scanner.Adapter.MyWorkAdapter;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class QRGenerateFragment extends Fragment {

    /**
     * Tap target that opens the QR code generator.
     */
    LinearLayout ll_generate_qr;
    MyWorkAdapter myWorkAdapter;
    public static ArrayList<File> QRCodeList;
    /**
     * Static, so it outlives the instance. It is replaced on each load, so a missing folder shows
     * the placeholder.
     */
    public static ArrayList<File> mQRList = new ArrayList<>();
    /**
     * Static, so it points at the placeholder from the most recently inflated view.
     */
    public static
    LinearLayout nodatafound;
    RecyclerView rv_qr_code;

    public QRGenerateFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_q_r_generate, container, false);
        ll_generate_qr = view.findViewById(R.id.ll_generate_qr);
        rv_qr_code = view.findViewById(R.id.rv_qr_code);
        nodatafound = view.findViewById(R.id.nodatafound);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_qr_code.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the items will not alter the list's own size.
        rv_qr_code.setHasFixedSize(true);
        // Must come after the view lookups, because it changes their visibility.
        QRCodeList();

        ll_generate_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateQRCodeActivity.class);
                // Marks the launch with qrcode. BarGenerateFragment uses the same key with the
                // barcode value.
                intent.putExtra(EUGeneralHelper.WHERE_FROM, EUGeneralHelper.QRCODE);
                startActivity(intent);
            }
        });
        return view;
    }

    private void QRCodeList() {
        // For example, the path ends in All In One Scanner/QRCode inside the app's external files
        // directory. Only the parent folder is created by getExternalFilesDir.
        String Path = getActivity().getExternalFilesDir("All In One Scanner").getAbsolutePath() + File.separator + "QRCode";
        File mDir = new File(Path);
        // A new list on each load keeps entries from being doubled or outliving the folder.
        mQRList = new ArrayList<>();
        if (mDir.exists()) {
            File fileList[] = mDir.listFiles();
            // Adds every folder entry unsorted, in listFiles order.
            mQRList.addAll(Arrays.asList(fileList));
        }

        // If the folder holds entries, the list is shown. If it is missing or empty, the
        // placeholder is shown instead.
        if (mQRList != null && mQRList.size() > 0) {
            nodatafound.setVisibility(View.GONE);
            rv_qr_code.setVisibility(View.VISIBLE);
            // A new adapter is built over the freshly replaced list each time the view is created.
            myWorkAdapter = new MyWorkAdapter(getActivity(), getActivity(), mQRList, "QRCODE_GENERATE");
            rv_qr_code.setAdapter(myWorkAdapter);
        } else {
            nodatafound.setVisibility(View.VISIBLE);
            rv_qr_code.setVisibility(View.GONE);
        }

    }
}
