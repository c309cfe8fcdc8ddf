/*
 * Dispatches dialog clicks by a kind code. Kind 0 sends an AP monitor POST for a chosen IP, and
 * kind 1 copies collected voucher codes to the clipboard. Any other kind marks the chosen entry in
 * a ChoiceAdapter and then passes the click on. target and payload are untyped and cast according
 * to kind, so the constructor arguments must match the kind they are used with.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import adapters.ChoiceAdapter;
import app.voucher.VoucherHelper;
import id.cytenor.ApMonitorActivity;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.R;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Click routes for dialog entries. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * Builds the choice-list kind (2) from an adapter and the listener that receives the click
     * afterwards.
     */
    public DialogClickListener(ChoiceAdapter adapter, DialogInterface.OnClickListener listener) {
        this.kind = 2;
        this.payload = adapter;
        this.target = listener;
    }

    public DialogClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        Object target = this.target;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                ApMonitorActivity monitorActivity = (ApMonitorActivity) target;
                String monitorIp = (String) payload;
                if (monitorActivity.progressBar != null) {
                    monitorActivity.progressBar.setVisibility(View.VISIBLE);
                }
                JSONObject body = new JSONObject();
                try {
                    // A null or empty IP sends an empty JSON body.
                    if (monitorIp != null && !monitorIp.isEmpty()) {
                        body.put("ip", monitorIp);
                    }
                } catch (JSONException ignored) {
                }
                // The reply and the error both go to ApMonitorCallback, built with 4 for the reply
                // and 0 for the error.
                StringRequest req = new JsonPostRequest(
                        new ApMonitorCallback(monitorActivity, 4),
                        new ApMonitorCallback(monitorActivity, 0), body);
                // The request is tagged "ap_monitor" and queued through VoucherHelper with
                // longTimeoutPolicy.
                req.setTag("ap_monitor");
                VoucherHelper.addToRequestQueue(monitorActivity, req, VoucherHelper.longTimeoutPolicy);
                return;
            case 1:
                ResultCallback callback = (ResultCallback) target;
                // The callback's activity must be a PrintVoucherRecyclerViewActivity, its second
                // value a list whose size appears in the toast, and payload the StringBuilder of
                // codes.
                PrintVoucherRecyclerViewActivity activity = (PrintVoucherRecyclerViewActivity) callback.activity;
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("voucher_codes", ((StringBuilder) payload).toString()));
                    Toast.makeText(activity,
                            activity.getString(R.string.pv_copied_all_toast, ((ArrayList) callback.second).size()),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                ChoiceAdapter adapter = (ChoiceAdapter) payload;
                // The checked position is updated and the dialog closed before the wrapped
                // listener runs, so the adapter already shows the new choice.
                adapter.checkedPosition = which;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                ((DialogInterface.OnClickListener) target).onClick(dialog, which);
        }
    }
}
