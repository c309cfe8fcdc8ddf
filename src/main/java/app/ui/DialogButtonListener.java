package app.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import adapters.ChoiceAdapter;
import android.content.Context;

import app.voucher.VoucherHelper;

import id.cytenor.CheckVoucherActivity;
import id.cytenor.R;
import id.cytenor.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;

import app.voucher.UpdateInfo;

import support.DeleteVoucherListener;

/*
 * Listener tombol generic untuk AlertDialog.
 *
 * mode 0 — kirim permintaan check_voucher untuk voucher (kick_active,
 *          cancel_transaction sesuai checkbox).
 * mode 1 — buka halaman download di WebViewActivity, lalu jalankan runnable
 *          bila sesi belum selesai.
 * mode lain — pilihan printer Bluetooth: simpan printer yang dipilih ke prefs lalu
 *          jalankan callback kembali.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final int mode;

    public DialogButtonListener(CheckVoucherActivity activity, CheckBox cancelCheck, HotspotUser voucher) {
        this.mode = 0;
        this.primary = activity;
        this.secondary = cancelCheck;
        this.tertiary = voucher;
    }

    /**
     * The arguments are stored shifted: primary gets the runnable, secondary the first argument,
     * tertiary the second. Mode 1 expects an Activity and an UpdateInfo. Other modes expect a
     * ChoiceAdapter, an Activity and a non-null runnable.
     */
    public DialogButtonListener(Object primary, Object secondary, Runnable runnable, int mode) {
        this.mode = mode;
        this.secondary = primary;
        this.tertiary = secondary;
        this.primary = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // A missing checkbox counts as unchecked.
                boolean cancelTransaction = secondary != null && ((CheckBox) secondary).isChecked();
                CheckVoucherActivity activity = (CheckVoucherActivity) primary;
                HotspotUser voucher = (HotspotUser) tertiary;
                // Same busy guard as CheckVoucherClickListener, to drop repeat taps.
                if (activity.isBusy) {
                    return;
                }
                activity.isBusy = true;
                if (activity.progressBar != null) {
                    activity.progressBar.setVisibility(View.VISIBLE);
                }

                JSONObject body = new JSONObject();
                try {
                    if (voucher.id != null && !voucher.id.isEmpty()) {
                        body.put("id", voucher.id);
                    }
                    body.put("name", voucher.name);
                    body.put("kick_active", true);
                    body.put("cancel_transaction", cancelTransaction);
                } catch (JSONException ignored) {
                }
                StringRequest voucherRequest = new JsonPostRequest(new DeleteVoucherListener(activity, voucher, 7, false),
                        new CheckVoucherCallback(activity, 4), body);
                voucherRequest.setTag("check_voucher");
                VoucherHelper.addToRequestQueue(activity, voucherRequest,
                        VoucherHelper.longTimeoutPolicy);

                break;
            case 1:
                Activity hostActivity = (Activity) secondary;
                WebViewActivity.launch(hostActivity, hostActivity.getString(R.string.title_web_download));
                UpdateInfo update = (UpdateInfo) tertiary;
                // The runnable runs only when the update is not mandatory, and a null runnable is
                // skipped.
                if (!update.mandatory) {
                    Runnable runnable = (Runnable) primary;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                break;
            default:
                ChoiceAdapter adapter = (ChoiceAdapter) secondary;
                // The check mark moves to the clicked row even when it has no device. Preferences
                // are written only for a valid index.
                adapter.checkedPosition = which;
                adapter.notifyDataSetChanged();
                BluetoothDevice chosen = null;
                ArrayList devices = (ArrayList) adapter.items;
                if (which >= 0 && which < devices.size()) {
                    chosen = (BluetoothDevice) devices.get(which);
                }
                if (chosen != null) {
                    SharedPreferences prefs = ((Activity) tertiary).getSharedPreferences("settings", Context.MODE_PRIVATE);
                    // apply writes asynchronously, and address and name are saved together in one
                    // edit.
                    prefs.edit()
                            .putString("printer_mac", chosen.getAddress())
                            .putString("printer_name", chosen.getName())
                            .apply();
                }
                // Dismisses and runs the callback even when no device was chosen.
                dialog.dismiss();
                ((Runnable) primary).run();
        }
    }
}
