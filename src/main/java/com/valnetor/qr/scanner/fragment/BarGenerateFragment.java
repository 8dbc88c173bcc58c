/*
 * Lists the barcode files in the app's Barcode folder, or shows a placeholder when there are none.
 * onCreateView finds the views, loads the folder through BARCodeList and sets the generate row to
 * open CreateQRCodeActivity in barcode mode. The file list and the placeholder are static fields,
 * so other classes can reach them. BARCODE lets a BarCodeInter caller force the empty state.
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
import com.valnetor.qr.scanner.Interface.BarCodeInter;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.Utils.EUGeneralHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class BarGenerateFragment extends Fragment implements BarCodeInter {

    /**
     * Tap target that opens the barcode generator.
     */
    LinearLayout ll_generate_bar;
    MyWorkAdapter myWorkAdapter;
    public static ArrayList<File> BarCodeList;
    /**
     * Static, so the list outlives this fragment instance. It is replaced on each load, so a
     * missing folder shows the placeholder.
     */
    public static ArrayList<File> mBarcodeList_Generate =
            new ArrayList<>();
    /**
     * Static, so it points at the placeholder from the most recently created view.
     */
    public static
    LinearLayout nodatafound;
    RecyclerView rlBarcodeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bar_generate, container, false);
        ll_generate_bar = view.findViewById(R.id.ll_generate_bar);
        nodatafound = view.findViewById(R.id.nodatafound);
        rlBarcodeList = view.findViewById(R.id.rlBarcodeList);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());
        rlBarcodeList.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the items will not change the list's own size.
        rlBarcodeList.setHasFixedSize(true);

        // Must run after the three views are found, because it sets their visibility.
        BARCodeList();

        ll_generate_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateQRCodeActivity.class);
                // Marks this launch with the barcode value. QRGenerateFragment sends qrcode under
                // the same key.
                intent.putExtra(EUGeneralHelper.WHERE_FROM, EUGeneralHelper.BARCODE);
                startActivity(intent);
            }
        });
        return view;
    }


    private void BARCodeList() {
        // getExternalFilesDir creates the All In One Scanner directory if needed, but the Barcode
        // subfolder inside it may not exist yet.
        String Path = getActivity().getExternalFilesDir("All In One Scanner").getAbsolutePath() + File.separator + "Barcode";
        File mDir = new File(Path);
        // A fresh list on each load keeps files from being listed twice when the view is
        // recreated, or listed after the folder is gone.
        mBarcodeList_Generate = new ArrayList<>();
        if (mDir.exists()) {
            // Adds every entry in the folder in the order listFiles returns it, with no sorting or
            // filtering.
            File fileList[] = mDir.listFiles();
            mBarcodeList_Generate.addAll(Arrays.asList(fileList));
        }

        if (mBarcodeList_Generate != null && mBarcodeList_Generate.size() > 0) {
            nodatafound.setVisibility(View.GONE);
            rlBarcodeList.setVisibility(View.VISIBLE);
            // Each load builds a new adapter over the fresh list. The tag string goes unchanged to
            // MyWorkAdapter.
            myWorkAdapter = new MyWorkAdapter(getActivity(), getActivity(), mBarcodeList_Generate, "BARCODE_GENERATE");
            rlBarcodeList.setAdapter(myWorkAdapter);
        } else {
            nodatafound.setVisibility(View.VISIBLE);
            rlBarcodeList.setVisibility(View.GONE);
        }

    }

    /**
     * Switches to the placeholder without rereading the folder or touching the adapter.
     */
    @Override
    public void BARCODE() {
        nodatafound.setVisibility(View.VISIBLE);
        rlBarcodeList.setVisibility(View.GONE);
    }
}
