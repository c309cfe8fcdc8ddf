/*
 * A dialog button handler that enables or disables a hotspot voucher. It marks the check-voucher
 * screen busy, shows its progress bar, and posts a JSON body with the voucher name, an optional
 * id, the disabled flag and kick_active set to true. The response goes to a ToggleVoucherListener,
 * and errors go to CheckVoucherCallback with code 3. The request is queued with the long timeout
 * policy under the check_voucher tag.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import base.ToggleVoucherListener;

import id.cytenor.CheckVoucherActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.voucher.VoucherHelper;

import com.android.volley.toolbox.StringRequest;

public final class CheckVoucherClickListener implements DialogInterface.OnClickListener {
    public final HotspotUser voucher;
    public final CheckVoucherActivity activity;
    public final boolean disabled;

    public CheckVoucherClickListener(HotspotUser voucher, CheckVoucherActivity activity, boolean disabled) {
        this.activity = activity;
        this.voucher = voucher;
        this.disabled = disabled;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HotspotUser voucher = this.voucher;
        boolean disabled = this.disabled;
        CheckVoucherActivity activity = this.activity;
        // A tap while isBusy is set is ignored, so only one such request is sent at a time.
        if (activity.isBusy) {
            return;
        }

        activity.isBusy = true;
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }

        JSONObject body = new JSONObject();
        try {
            // id is sent only when it is non-empty, while name is always sent.
            if (voucher.id != null && !voucher.id.isEmpty()) {
                body.put("id", voucher.id);
            }
            body.put("name", voucher.name);
            body.put("disabled", disabled);
            body.put("kick_active", true);
        } catch (JSONException ignored) {
        }
        StringRequest voucherRequest = new JsonPostRequest(new ToggleVoucherListener(voucher, activity, disabled),
            new CheckVoucherCallback(activity, 3), body);
        // The tag groups this request with the other check_voucher requests in the queue.
        voucherRequest.setTag("check_voucher");
        VoucherHelper.addToRequestQueue(activity, voucherRequest,
            VoucherHelper.longTimeoutPolicy);
    }
}
