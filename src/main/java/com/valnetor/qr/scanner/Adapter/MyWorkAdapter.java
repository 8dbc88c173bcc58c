/*
 * Binds a list of saved files to rows showing each file's name and, except for PDFs, the image
 * loaded from the file. The kind string given at construction decides three things: whether a
 * thumbnail is shown, where a tap goes, and which placeholder appears when a delete empties the
 * list. A tap on a PDF goes to the hosting activity as OnItemClick; other kinds open a full-screen
 * QR or barcode screen. The caller's list is held and shrunk in place on delete.
 */
package com.valnetor.qr.scanner.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valnetor.qr.scanner.Activities.FullScreenBarcodeTabActivity;
import com.valnetor.qr.scanner.Activities.FullScreenQRcodeTabActivity;
import com.valnetor.qr.scanner.Activities.MyWorkActivity;
import com.valnetor.qr.scanner.Interface.BarCodeInter;
import com.valnetor.qr.scanner.Interface.OnItemClick;
import com.valnetor.qr.scanner.R;
import com.valnetor.qr.scanner.fragment.BarScanFragment;
import com.valnetor.qr.scanner.fragment.QRGenerateFragment;
import com.valnetor.qr.scanner.fragment.QRScanFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists saved files of one kind: PDF, QRCODESCAN, QRCODE_GENERATE, BARCODESCAN or
 * BARCODE_GENERATE. A tap opens the file; delete removes it, and the last one going shows the
 * screen's empty placeholder.
 */
public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.ViewHolder> {
    /**
     * Used to inflate rows and start screens. For PDFs it must implement OnItemClick, and for
     * barcode generation it must be a FragmentActivity, since it is cast to these. The Context
     * argument is not kept.
     */
    Activity activity;
    ArrayList<File> files;
    String kind;

    public MyWorkAdapter(Context context, Activity activity, ArrayList<File> files, String kind) {
        this.activity = activity;
        this.files = files;
        this.kind = kind;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_my_work, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        File file = files.get(position);
        holder.tv_item_name.setText(file.getName());
        if (kind.equals("PDF"))
            holder.iv_item_image.setVisibility(View.GONE);
        else
            holder.iv_item_image.setImageURI(Uri.fromFile(file));
        // Listeners read the holder's position at tap time, so rows shifted by earlier deletes
        // still act on the right file.
        holder.itemView.setOnClickListener(view -> OpenFile(files.get(holder.getAdapterPosition())));
        holder.tv_item_delete.setOnClickListener(view -> DeleteFile(holder.getAdapterPosition()));
    }

    private void OpenFile(File file) {
        if (kind.equals("PDF")) {
            ((OnItemClick) activity).OnClickItem(file);
            return;
        }
        // QRCODESCAN and QRCODE_GENERATE both start with QRCODE and open the QR screen; the two
        // barcode kinds open the barcode screen.
        Class<?> screen = kind.startsWith("QRCODE") ? FullScreenQRcodeTabActivity.class : FullScreenBarcodeTabActivity.class;
        Intent intent = new Intent(activity, screen);
        intent.putExtra("file", file);
        activity.startActivity(intent);
    }

    private void DeleteFile(int position) {
        // Deletes the file on disk, then drops it from the list and animates its row out in that
        // same position.
        files.get(position).delete();
        files.remove(position);
        notifyItemRemoved(position);
        if (!files.isEmpty())
            return;
        // Only reached when this delete emptied the list. Three kinds show a static placeholder
        // view from their screen. The barcode-generate list instead calls BARCODE on each current
        // fragment of the activity that implements BarCodeInter.
        switch (kind) {
            case "PDF":
                MyWorkActivity.rl_no_work.setVisibility(View.VISIBLE);
                break;
            case "QRCODESCAN":
                QRScanFragment.nodatafound.setVisibility(View.VISIBLE);
                break;
            case "QRCODE_GENERATE":
                QRGenerateFragment.nodatafound.setVisibility(View.VISIBLE);
                break;
            case "BARCODESCAN":
                BarScanFragment.nodatafound.setVisibility(View.VISIBLE);
                break;
            case "BARCODE_GENERATE":
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
                    if (fragment instanceof BarCodeInter)
                        ((BarCodeInter) fragment).BARCODE();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Holds the three row views found once at creation, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_item_image;
        TextView tv_item_name, tv_item_delete;

        ViewHolder(View view) {
            super(view);
            iv_item_image = view.findViewById(R.id.iv_item_image);
            tv_item_name = view.findViewById(R.id.tv_item_name);
            tv_item_delete = view.findViewById(R.id.tv_item_delete);
        }
    }
}
