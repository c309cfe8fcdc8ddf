/*
 * Handles the reply to a voucher reprint request, both as a Volley string listener and as an error
 * listener. Each path first switches off the adapter's loading state and stops there if the
 * activity is finishing or destroyed. Otherwise a reply is parsed as JSON and its data object goes
 * to VoucherHelper.printVoucher, and every failure ends in an error dialog.
 */
package app.voucher;

import android.app.Activity;

import app.ui.CallbackAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.cytenor.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReprintCallback implements Response.Listener<String>, Response.ErrorListener {

    public final CallbackAdapter adapter;
    public final Activity activity;

    public ReprintCallback(CallbackAdapter adapter, Activity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override public void onResponse(String body) {
        // Cleared before the activity check, so the loading indicator goes off even when no dialog
        // can be shown.
        adapter.setLoading(false);
        if (this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        try {
            JSONObject root = new JSONObject(body);
            // A missing success key counts as failure. The server's message is preferred, with the
            // reprint-unavailable text as the fallback.
            if (!root.optBoolean("success", false)) {
                VoucherHelper.showErrorDialog(this.activity, root.optString("message", this.activity.getString(R.string.reprint_not_available)));
                return;
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                VoucherHelper.showErrorDialog(this.activity, this.activity.getString(R.string.reprint_not_available));
            } else {
                VoucherHelper.printVoucher(this.activity, data);
            }
        } catch (JSONException e) {
            VoucherHelper.showErrorDialog(this.activity, this.activity.getString(R.string.volley_error_parse));
        }
    }

    @Override public void onErrorResponse(VolleyError error) {
        this.adapter.setLoading(false);
        if (this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        VoucherHelper.showErrorDialog(this.activity, VoucherHelper.getErrorMessage(this.activity, error));
    }
}
