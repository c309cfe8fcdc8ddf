/*
 * Handles the reply to the device-select POST built by PostJsonRequest mode 0. On success it saves
 * the chosen id and the returned identity to the "pref" preferences, then requests that device's
 * detail. The detail reply goes to DeviceSelectorCallback mode 0 and its error to mode 1, and both
 * of those end on the main screen, so the loading indicator stays up across the whole chain. A
 * refusal, an unparsable reply or a network error hides the loading indicator here and reports the
 * problem.
 */
package app.ui;

import android.content.Context;
import id.cytenor.DeviceSelectorActivity;
import id.cytenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import common.ActionCallback;
import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import app.voucher.VoucherHelper;
import com.android.volley.Request;

public final class DeviceSelectCallback implements Response.Listener<String>, ErrorListener {
    public final DeviceSelectorActivity activity;
    public final String deviceId;

    @Override
    public void onResponse(String response) {
        DeviceSelectorActivity deviceSelectorActivity = this.activity;
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success", false)) {
                JSONObject data = json.optJSONObject("data");
                // A success with no "data" object still selects the device, but stores an empty
                // name.
                String deviceName = data != null ? data.optString("identity", "") : "";
                // The device id is written before the detail request is made, so the selection is
                // kept even if that request fails and DeviceSelectorCallback mode 1 goes to the
                // main screen without a template.
                deviceSelectorActivity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("device_id", deviceId).putString("device_name", deviceName).apply();
                String url = "https://service.example/api/v1/devices/detail?device_id=" + deviceId;
                // The detail request uses VoucherHelper's long-timeout retry policy, and both of
                // its listeners are built on the same activity.
                VoucherHelper.addToRequestQueue(deviceSelectorActivity, new StringRequest(Request.Method.GET, url, new DeviceSelectorCallback(deviceSelectorActivity, 0), new DeviceSelectorCallback(deviceSelectorActivity, 1)), VoucherHelper.longTimeoutPolicy);
                return;
            }
            // A refusal shows the server's "message", or the login-error string when the key is
            // missing.
            DeviceSelectorActivity.hideLoading(deviceSelectorActivity);
            VoucherHelper.showErrorDialog(deviceSelectorActivity, json.optString("message", deviceSelectorActivity.getString(R.string.message_login_error)));
        } catch (JSONException e) {
            e.printStackTrace();
            DeviceSelectorActivity.hideLoading(deviceSelectorActivity);
            VoucherHelper.showErrorDialog(deviceSelectorActivity, deviceSelectorActivity.getString(R.string.message_login_error));
        }
    }

    public DeviceSelectCallback(DeviceSelectorActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public void onErrorResponse(VolleyError apiError) {
        DeviceSelectorActivity deviceSelectorActivity = this.activity;
        DeviceSelectorActivity.hideLoading(deviceSelectorActivity);
        // Network failures are handed to VoucherHelper.handleRequestError together with this
        // callback, wrapped in an ActionCallback built with code 11.
        VoucherHelper.handleRequestError(deviceSelectorActivity, apiError, new ActionCallback(11, this));
    }
}
