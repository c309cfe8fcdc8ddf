/*
 * Handles replies to the interface traffic screen's requests. A good reply rebuilds the activity's
 * interfaceList from the named interfaces, builds the chips and selects one. A failed flag, bad
 * JSON, an offline router or an empty list only update the status or show a message. A transport
 * error shows the message for 401, 403 and 404. Any other status marks the screen disconnected,
 * and after 4000 ms it either posts an ActionRunnable (mode 1) or calls scheduleRefresh (other
 * modes).
 */
package app.ui;

import android.view.View;

import id.cytenor.InterfaceTrafficActivity;
import id.cytenor.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.voucher.VoucherHelper;
import common.ActionRunnable;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class TrafficCallback implements Response.Listener<String>, Response.ErrorListener {
    public final int mode;
    public final InterfaceTrafficActivity activity;

    public TrafficCallback(InterfaceTrafficActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        InterfaceTrafficActivity activity = this.activity;
        ArrayList interfaceList = activity.interfaceList;
        if (activity.isFinishing()) {
            return;
        }
        // This runs on every reply that reaches here, before parsing, so the progress bar is
        // hidden whatever the outcome.
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
        try {
            JSONObject json = new JSONObject(response);
            if (!json.optBoolean("success", false)) {
                activity.showError(json.optString("message", activity.getString(R.string.traffic_failed)));
                return;
            }
            JSONObject data = json.optJSONObject("data");
            // A missing data object is treated as empty, so router_online defaults to true and
            // interfaces to none, and the reply ends in the no-data status.
            if (data == null) {
                data = new JSONObject();
            }
            if (!data.optBoolean("router_online", true)) {
                activity.setStatus(R.string.traffic_offline, R.drawable.bg_pill_danger, R.color.danger);
                activity.showChipsMessage(activity.getString(R.string.traffic_router_offline));
                activity.handler.postDelayed(new ActionRunnable(11, activity), 4000);
                return;
            }
            JSONArray interfaces = data.optJSONArray("interfaces");
            // The list is cleared only after the router is known to be online, so an offline reply
            // keeps the previous interfaces.
            interfaceList.clear();
            if (interfaces != null) {
                for (int i = 0; i < interfaces.length(); i++) {
                    JSONObject item = interfaces.optJSONObject(i);
                    // Entries without a non-empty name are skipped. For example, three entries
                    // where one has name "" leave two in the list.
                    if (item != null && !item.optString("name", "").isEmpty()) {
                        interfaceList.add(item);
                    }
                }
            }
            if (interfaceList.isEmpty()) {
                activity.setStatus(R.string.traffic_no_data, R.drawable.bg_pill_neutral, R.color.text_secondary);
                activity.showChipsMessage(activity.getString(R.string.traffic_no_interface));
                return;
            }
            activity.buildInterfaceChips();
            activity.selectInterface(activity.resolveSelectedName());
        } catch (JSONException e) {
            activity.showError(activity.getString(R.string.traffic_failed));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int status;
        switch (this.mode) {
            case 1:
                if (!activity.isFinishing()) {
                    if (activity.progressBar != null) {
                        activity.progressBar.setVisibility(View.GONE);
                    }
                    // A null error, or one without a network response, gives status 0, which takes
                    // the disconnected-and-retry branch rather than the error message.
                    status = (error == null || error.networkResponse == null) ? 0 : error.networkResponse.statusCode;
                    if (status != 401 && status != 403 && status != 404) {
                        activity.setStatus(R.string.traffic_disconnected, R.drawable.bg_pill_danger, R.color.danger);
                        activity.handler.postDelayed(new ActionRunnable(11, activity), 4000);
                    } else {
                        activity.showError(VoucherHelper.getErrorMessage(activity, error));
                    }
                }
                break;
            default:
                // This is cleared before the finishing check, so it is reset even while the screen
                // closes.
                activity.initialized = false;
                if (!activity.isFinishing()) {
                    status = (error == null || error.networkResponse == null) ? 0 : error.networkResponse.statusCode;
                    if (status != 401 && status != 403 && status != 404) {
                        activity.setStatus(R.string.traffic_disconnected, R.drawable.bg_pill_danger, R.color.danger);
                        activity.scheduleRefresh(4000);
                    } else {
                        activity.showError(VoucherHelper.getErrorMessage(activity, error));
                    }
                }
                break;
        }
    }
}
