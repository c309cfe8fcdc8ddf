/*
 * Handles the reply to the voucher sales switch request started from RouterSettingsActivity. On
 * success it applies the server's config and shows a toast for the resulting enabled or disabled
 * state. If the request is refused, unreadable or fails, it puts voucherSalesEnabled back to its
 * value from before the switch was flipped and refreshes the status UI.
 */
package app.ui;

import android.widget.Toast;

import app.voucher.VoucherHelper;

import id.cytenor.R;
import id.cytenor.RouterSettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoucherSalesCallback implements com.android.volley.Response.Listener<String>, com.android.volley.Response.ErrorListener {
    public final RouterSettingsActivity activity;
    /**
     * Sales state from before the optimistic switch update; restored on any failure.
     */
    public final boolean previous;

    public VoucherSalesCallback(RouterSettingsActivity activity, boolean previous) {
        this.activity = activity;
        this.previous = previous;
    }

    @Override
    public void onResponse(String response) {
        // Loading is cleared before the liveness check, so it resets even for a closing activity.
        this.activity.setLoading(false, false);
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success", false)) {
                    RouterSettingsActivity.applyServerConfig(this.activity, json.optJSONObject("data"));
                    // Reads voucherSalesEnabled after applyServerConfig has run, not the value
                    // captured at click time.
                    int messageId = this.activity.voucherSalesEnabled ? R.string.rs_vs_enabled_toast : R.string.rs_vs_disabled_toast;
                    Toast.makeText(this.activity, messageId, Toast.LENGTH_SHORT).show();
                    return;
                }
                this.activity.voucherSalesEnabled = this.previous;
                this.activity.updateSalesStatus();
                VoucherHelper.showErrorDialog(this.activity, json.optString("message", this.activity.getString(R.string.rs_vc_save_failed)));
            } catch (JSONException e) {
                this.activity.voucherSalesEnabled = this.previous;
                this.activity.updateSalesStatus();
                Toast.makeText(this.activity, R.string.rs_vc_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        this.activity.setLoading(false, false);
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            // The rollback is skipped when the activity is finishing or destroyed.
            this.activity.voucherSalesEnabled = this.previous;
            this.activity.updateSalesStatus();
            VoucherHelper.showErrorDialog(this.activity, VoucherHelper.getErrorMessage(this.activity, error));
        }
    }
}
