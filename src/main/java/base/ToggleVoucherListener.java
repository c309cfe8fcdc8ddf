package base;

import android.view.View;
import android.widget.Toast;

import app.ui.HotspotUser;
import app.voucher.VoucherHelper;

import com.android.volley.Response;

import id.cytenor.CheckVoucherActivity;
import id.cytenor.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the hotspot-user enable/disable request; disabled is the state that was asked for.
 */
public final class ToggleVoucherListener implements Response.Listener<String> {
    public final HotspotUser voucher;
    public final CheckVoucherActivity activity;
    public final boolean disabled;

    public ToggleVoucherListener(HotspotUser voucher, CheckVoucherActivity activity, boolean disabled) {
        this.voucher = voucher;
        this.activity = activity;
        this.disabled = disabled;
    }

    @Override
    public final void onResponse(String response) {
        CheckVoucherActivity activity = this.activity;
        if (!succeeded(activity, response)) return;
        this.voucher.disabled = this.disabled;
        // The result card of the same user is looked up again, so its badge and actions follow the new state.
        HotspotUser selected = activity.selectedUser;
        if (selected != null && selected.name.equals(this.voucher.name)) activity.checkVoucher(selected.name);
        Toast.makeText(activity, activity.getString(this.disabled ? R.string.hu_disabled_toast : R.string.hu_enabled_toast, this.voucher.name), Toast.LENGTH_SHORT).show();
        activity.loadHotspotUsers(false);
    }

    /**
     * Clears the busy state (first, as in the error callback, so later actions are not blocked);
     * true when the reply of a hotspot-user change says success, else its error is shown. The
     * delete reply (support.DeleteVoucherListener) goes through here too.
     */
    public static boolean succeeded(CheckVoucherActivity activity, String response) {
        activity.isBusy = false;
        if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
        if (activity.isFinishing() || activity.isDestroyed()) return false;
        String message = activity.getString(R.string.message_update_error);
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success", false)) return true;
            message = json.optString("message", message);
        } catch (JSONException ignored) {
        }
        VoucherHelper.showErrorDialog(activity, message);
        return false;
    }
}
