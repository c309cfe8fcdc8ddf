/*
 * Volley callback and pull-to-refresh listener for RouterSettingsActivity's voucher settings
 * requests. For responses, mode 0 handles loading the settings and also stops the refresh spinner,
 * while any other mode handles a save and shows a saved toast on success; both apply the returned
 * data through applyServerConfig. For errors, mode 1 stops the refresh spinner and any other mode
 * does not; both show the error message in a dialog. A pull to refresh calls
 * fetchRouterSettings(false), whatever the mode.
 */
package app.ui;

import android.widget.Toast;

import app.voucher.VoucherHelper;

import id.cytenor.R;
import id.cytenor.RouterSettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class RouterSettingsCallback implements com.android.volley.Response.Listener<String>, com.android.volley.Response.ErrorListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    public final int mode;

    public final RouterSettingsActivity activity;

    public RouterSettingsCallback(RouterSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        switch(this.mode){
        case 0:
            // Loading is cleared before the liveness check, so it resets even if the activity is
            // closing.
            this.activity.setLoading(false, false);
            if (this.activity.refreshLayout != null) {
                this.activity.refreshLayout.setRefreshing(false);
            }
            // Skips UI work on a finishing or destroyed activity, where showing a dialog can
            // throw.
            if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing success flag counts as failure; the server's message is shown,
                    // falling back to the load-failed string.
                    if (!json.optBoolean("success", false)) {
                        VoucherHelper.showErrorDialog(this.activity, json.optString("message", this.activity.getString(R.string.rs_vc_load_failed)));
                        return;
                    }
                    // optJSONObject gives null when data is absent or not an object, and that null
                    // is passed on as is.
                    RouterSettingsActivity.applyServerConfig(this.activity, json.optJSONObject("data"));
                    return;
                } catch (JSONException e) {
                    // A body that is not JSON only gets a short toast, not a dialog.
                    Toast.makeText(this.activity, R.string.rs_vc_load_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            return;
        default:
            this.activity.setLoading(false, false);
            if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success", false)) {
                        RouterSettingsActivity.applyServerConfig(this.activity, json.optJSONObject("data"));
                        Toast.makeText(this.activity, R.string.rs_vc_saved_toast, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    VoucherHelper.showErrorDialog(this.activity, json.optString("message", this.activity.getString(R.string.rs_vc_save_failed)));
                    return;
                } catch (JSONException e) {
                    Toast.makeText(this.activity, R.string.rs_vc_save_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
            } 
          return;
        }
    }

    @Override
    public void onRefresh() {
        this.activity.fetchRouterSettings(false);
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        switch (this.mode) {
        // Only this mode clears the refresh spinner on error.
        case 1:
            this.activity.setLoading(false, false);
            if (this.activity.refreshLayout != null) {
                this.activity.refreshLayout.setRefreshing(false);
            }
            if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                VoucherHelper.showErrorDialog(this.activity, VoucherHelper.getErrorMessage(this.activity, error));
            }
            return;
		default:
            this.activity.setLoading(false, false);
		    if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                VoucherHelper.showErrorDialog(this.activity, VoucherHelper.getErrorMessage(this.activity, error));
		    }
	    	return;
        }
    }
}
