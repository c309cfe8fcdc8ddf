/*
 * Handles device replies for the device selector, with the role set by the mode. Mode 0 handles
 * the selected device's detail: it copies the voucher template into the "settings" preferences,
 * keeps or drops the stored logo and refreshes the logo cache. Its finally block then always hides
 * the loading indicator and opens the main screen. Any other mode handles the device list: it
 * parses the reply into DeviceItems, replaces the activity's devices list that the adapter reads,
 * and updates the subtitle, the empty view and the adapter. On error, mode 1 still goes to the
 * main screen, while other modes show the load-failed dialog.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response;
import app.voucher.LogoCache;
import app.voucher.VoucherHelper;

import id.cytenor.DeviceSelectorActivity;
import id.cytenor.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceSelectorCallback implements Response.Listener<String>, ErrorListener {
    public final int mode;
    public final DeviceSelectorActivity activity;

    public DeviceSelectorCallback(DeviceSelectorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        DeviceSelectorActivity deviceSelectorActivity = this.activity;
        // logoUrl stays empty unless a valid logo is stored below, and it later decides whether
        // the cache is refreshed or wiped.
        String logoUrl = "";
        switch (mode) {
            case 0:
                // Stores the device's voucher template, then continues to the main screen
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            JSONObject template = data.optJSONObject("voucher_template");
                            SharedPreferences.Editor editor = deviceSelectorActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                            if (template != null) {
                                String logo = DeviceSelectorActivity.getJsonString(template, "logo");
                                // A relative logo path gets the service base prepended after its
                                // leading slashes are stripped, so "/img/a.png" and "img/a.png"
                                // give the same URL. A value starting with "http", which includes
                                // "https", is kept as it is.
                                if (!logo.isEmpty() && !logo.startsWith("http")) {
                                    logo = "https://service.example/" + logo.replaceFirst("^/+", "");
                                }
                                // The old logo is read before the editor is applied, so it still
                                // holds the previous value for the comparison below.
                                String previousLogo = deviceSelectorActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("voucher_logo", "");
                                // A logo that is empty or fails VoucherHelper.isValidUrl removes
                                // the stored key instead of keeping a stale one.
                                if (!logo.isEmpty() && VoucherHelper.isValidUrl(logo)) {
                                    editor.putString("voucher_logo", logo);
                                    logoUrl = logo;
                                } else {
                                    editor.remove("voucher_logo");
                                }
                                // All six template text fields are overwritten on every successful
                                // detail reply, so values from a previously selected device do not
                                // remain.
                                editor.putString("voucher_wifi_name", DeviceSelectorActivity.getJsonString(template, "wifi_name"));
                                editor.putString("voucher_ssid", DeviceSelectorActivity.getJsonString(template, "ssid"));
                                editor.putString("voucher_slogan", DeviceSelectorActivity.getJsonString(template, "slogan"));
                                editor.putString("voucher_contact", DeviceSelectorActivity.getJsonString(template, "contact"));
                                editor.putString("voucher_cara_konek", DeviceSelectorActivity.getJsonString(template, "cara_konek"));
                                editor.putString("voucher_plan_name", DeviceSelectorActivity.getJsonString(template, "plan_name"));
                                // The cached logo file and LogoCache are cleared only when the URL
                                // differs from the stored one. The download thread starts in both
                                // cases and receives the application context rather than the
                                // activity.
                                if (!logoUrl.isEmpty()) {
                                    if (!logoUrl.equals(previousLogo)) {
                                        VoucherHelper.deleteCachedLogo(deviceSelectorActivity);
                                        LogoCache.clear();
                                    }
                                    new Thread(new TaskRunnable(deviceSelectorActivity.getApplicationContext(), logoUrl, null, 4)).start();
                                } else {
                                    // With no usable logo, both the cached file and the in-memory
                                    // cache are removed, so old artwork is not shown.
                                    VoucherHelper.deleteCachedLogo(deviceSelectorActivity);
                                    LogoCache.clear();
                                }
                            } else {
                                editor.remove("voucher_logo");
                                VoucherHelper.deleteCachedLogo(deviceSelectorActivity);
                                LogoCache.clear();
                            }
                            // A single apply writes all these edits together. When "success" is
                            // false or "data" is missing, no editor is created and the settings
                            // are left untouched.
                            editor.apply();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Because this runs in finally, a refusal, a missing template or a parse error
                    // still leads to the main screen. Only the saved template differs between
                    // these outcomes.
                    DeviceSelectorActivity.hideLoading(deviceSelectorActivity);
                    DeviceSelectorActivity.goToMain(deviceSelectorActivity);
                }
                return;
            default:
                {
                    View progressBar = deviceSelectorActivity.progressBar;
                    ArrayList devices = deviceSelectorActivity.devices;
                    // The bar is hidden before parsing so it disappears on every outcome.
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optBoolean("success", false)) {
                            // The list is replaced only once the whole reply has parsed, so a
                            // failed reload keeps the previous devices. A missing or non-array
                            // "data", or an item that is not an object, throws and ends in the
                            // load-failed dialog.
                            ArrayList<DeviceItem> parsed = new ArrayList<>();
                            JSONArray jsonArray = json.getJSONArray("data");
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject item = jsonArray.getJSONObject(index);
                                // Missing fields default to empty strings and false, so an item
                                // without "device_id" is still listed.
                                String deviceId = item.optString("device_id", "");
                                String deviceName = item.optString("identity", "");
                                // The connectivity value is compared without regard to case, so
                                // "ONLINE" counts as online and any other value counts as offline.
                                boolean online = "online".equalsIgnoreCase(item.optString("connectivity", ""));
                                boolean selected = item.optBoolean("is_selected", false);
                                DeviceItem deviceItem = new DeviceItem();
                                deviceItem.deviceId = deviceId;
                                deviceItem.deviceName = deviceName;
                                deviceItem.online = online;
                                deviceItem.selected = selected;
                                parsed.add(deviceItem);
                            }
                            devices.clear();
                            devices.addAll(parsed);
                            TextView subtitle = deviceSelectorActivity.textViewSubtitle;
                            if (subtitle != null) {
                                // The count selects the plural form and is also passed as the
                                // format argument. For example, 3 devices picks the plural for 3
                                // and inserts 3.
                                subtitle.setText(deviceSelectorActivity.getResources()
                                        .getQuantityString(R.plurals.device_selector_subtitle_found, devices.size(),
                                        devices.size()));
                            }
                            View emptyView = deviceSelectorActivity.textViewEmpty;
                            if (emptyView != null) {
                                // The empty view is shown only for an empty list, and hidden otherwise.
                                emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                            // The adapter reads the same devices list, so it is notified only
                            // after the clear and addAll have both run.
                            deviceSelectorActivity.deviceAdapter.notifyDataSetChanged();
                            if (devices.isEmpty()) {
                                // An empty list shows the empty view and, in addition, an error
                                // dialog.
                                DeviceSelectorActivity.showErrorDialog(deviceSelectorActivity, deviceSelectorActivity.getString(R.string.message_device_list_empty));
                            }
                        } else {
                            // A refusal puts the server's "message", or the generic load-error
                            // string, into the load-failed template, and the current list stays as
                            // it was.
                            DeviceSelectorActivity.showErrorDialog(deviceSelectorActivity,
                                    deviceSelectorActivity.getString(R.string.message_device_load_failed,
                                    json.optString("message", deviceSelectorActivity.getString(R.string.message_load_error))));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DeviceSelectorActivity.showErrorDialog(deviceSelectorActivity,
                                deviceSelectorActivity.getString(R.string.message_device_load_failed,
                                deviceSelectorActivity.getString(R.string.message_load_error)));
                    }
                    return;
                }
        }
    }

    @Override
    public void onErrorResponse(VolleyError apiError) {
        switch (this.mode) {
            case 1:
                // A failed detail request still finishes the flow. The device id saved by
                // DeviceSelectCallback stays, and the template settings keep their earlier values.
                DeviceSelectorActivity.hideLoading(this.activity);
                DeviceSelectorActivity.goToMain(this.activity);
                return;
            default:
                // The list and adapter are left unchanged on error, and only the bar is hidden.
                this.activity.progressBar.setVisibility(View.INVISIBLE);
                // The text from VoucherHelper.getErrorMessage is placed into the same load-failed
                // template that the refusal path uses.
                DeviceSelectorActivity.showErrorDialog(this.activity,
                        this.activity.getString(R.string.message_device_load_failed, VoucherHelper.getErrorMessage(this.activity, apiError)));
                return;
        }
    }
}
