/*
 * Drives the start-up sequence of SplashScreenActivity, branching on a step number fixed at
 * construction. A step-0 reply starts a version check with a step-2 callback. An update result
 * shows a dialog; a null result goes on to checkSession. A session reply, meaning any step other
 * than 0, stores the server's selected device in the "pref" preferences and opens MainActivity or
 * DeviceSelectorActivity. Errors at step 1 offer to retry the version check or move on to it;
 * errors at other steps offer a session retry or clear the token and open login.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.voucher.AppUpdateChecker;
import app.voucher.UpdateResultListener;
import app.voucher.VoucherHelper;
import common.ActionCallback;
import id.cytenor.DeviceSelectorActivity;
import id.cytenor.MainActivity;
import id.cytenor.SplashScreenActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.voucher.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Step branches for SplashScreenActivity request callbacks. */
public final class SplashScreenCallback implements Response.Listener<String>, Response.ErrorListener, UpdateResultListener {
    /**
     * 0 means the first request succeeded and the version check comes next; any other value reads
     * the reply as a session check. Step 1 is distinguished only in onErrorResponse.
     */
    public final int step;
    public final SplashScreenActivity activity;

    public SplashScreenCallback(SplashScreenActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public void onResult(UpdateInfo result) {
        // A non-null result offers an update through a dialog given an ActionCallback built with
        // 18 and this callback; null skips straight to the session check.
        if (result != null) {
            AppUpdateChecker.showUpdateDialog(activity, result, new ActionCallback(18, this));
        } else {
            activity.checkSession();
        }
    }

    @Override
    public void onResponse(String response) {
        int step = this.step;
        switch (step) {
            case 0:
                AppUpdateChecker.requestVersionCheck(activity, new SplashScreenCallback(activity, 2));
                return;
            default:
                // Hidden with GONE here, unlike the step-1 error path, which uses INVISIBLE.
                activity.progressBar.setVisibility(View.GONE);
                boolean authValid = false;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success", false)) {
                        authValid = true;
                        JSONObject data = json.optJSONObject("data");
                        // Device preferences change only when the reply carries the key; without
                        // it, the stored device stays as it was.
                        if (data != null && data.has("selected_device_id")) {
                            SharedPreferences.Editor editor = activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                            // JSON null, an empty string and the text "null" in any letter case
                            // all clear the stored id and name; for example, "  NULL " trims to
                            // "NULL" and clears both.
                            String selectedDeviceId = data.isNull("selected_device_id") ? "" : data.optString("selected_device_id", "").trim();
                            if (selectedDeviceId.isEmpty() || "null".equalsIgnoreCase(selectedDeviceId)) {
                                editor.remove("device_id");
                                editor.remove("device_name");
                            } else {
                                editor.putString("device_id", selectedDeviceId);
                                JSONObject selectedDevice = data.optJSONObject("selected_device");
                                // The name is stored only when the selected device has a non-empty
                                // identity; otherwise an earlier device_name stays next to the new
                                // id.
                                if (selectedDevice != null && !selectedDevice.isNull("identity")) {
                                    String identity = selectedDevice.optString("identity", "").trim();
                                    if (!identity.isEmpty()) editor.putString("device_name", identity);
                                }
                            }
                            // apply() updates the in-memory preferences at once, so the read just
                            // below already sees the new id.
                            editor.apply();
                        }
                        // A saved id leads to MainActivity, otherwise to DeviceSelectorActivity,
                        // and the splash screen finishes either way.
                        String savedDeviceId = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
                                .getString("device_id", "");
                        if (!savedDeviceId.isEmpty()) {
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                        } else {
                            activity.startActivity(new Intent(activity, DeviceSelectorActivity.class));
                            activity.finish();
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                // Only a successful reply returns here; a failed or unparsable reply clears the
                // token and opens login.
                if (authValid) {
                    return;
                }
                VoucherHelper.clearToken(activity);
                activity.openLogin();
                return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (step) {
            case 1:
                activity.progressBar.setVisibility(View.INVISIBLE);
                // Server or network failures offer a retry of checkVersion or an exit; other
                // failures still go on to the version check.
                if (VoucherHelper.isServerOrNetworkError(error)) {
                    VoucherHelper.showServerDownDialog(activity, error,
                            new SplashRetryRunnable(this, 0),
                            new SplashRetryRunnable(this, 1));
                } else {
                    AppUpdateChecker.requestVersionCheck(activity, new SplashScreenCallback(activity, 2));
                }
                return;
            default:
                activity.progressBar.setVisibility(View.GONE);
                // For session failures, server or network errors offer a retry of checkSession or
                // an exit, and any other error is handled like a failed reply.
                if (VoucherHelper.isServerOrNetworkError(error)) {
                    VoucherHelper.showServerDownDialog(activity, error,
                            new SplashScreenTask(this, 0),
                            new SplashScreenTask(this, 1));
                } else {
                    VoucherHelper.clearToken(activity);
                    activity.openLogin();
                }
                return;
        }
    }
}
