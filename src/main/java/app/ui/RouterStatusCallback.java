/*
 * Fills MainActivity's router status card from a status response. The connectivity value sets a
 * connected or disconnected pill, and the IP address, uptime, identity, board and device id go
 * into text views. On a request error it hides the progress bar and passes the error to
 * VoucherHelper.handleRequestError, along with an ActionCallback built from this callback.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.voucher.VoucherHelper;

import id.cytenor.MainActivity;
import id.cytenor.R;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public final class RouterStatusCallback implements com.android.volley.Response.Listener<String>, com.android.volley.Response.ErrorListener {
    public final MainActivity activity;

    public RouterStatusCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        MainActivity mainActivity = this.activity;
        try {
            JSONObject json = new JSONObject(response);
            // When success is false or data is missing, the views keep their previous contents.
            if (json.optBoolean("success", false)) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    String statusVal = data.optString("connectivity", "");
                    String uptime = data.optString("uptime", "");
                    String identity = data.optString("identity", "");
                    String ipAddress = data.optString("ip_address", "");
                    String board = data.optString("board", "");
                    String deviceId = data.optString("device_id", "");
                    // Views are looked up on each response and each one is null-checked, so a
                    // layout without one of them skips that field only.
                    TextView textRouterStatus = mainActivity.findViewById(R.id.textViewRouterStatus);
                    TextView textLatency = mainActivity.findViewById(R.id.textViewLatency);
                    TextView textUptime = mainActivity.findViewById(R.id.textViewUptime);
                    TextView textRouterName = mainActivity.findViewById(R.id.textViewRouterName);
                    TextView textLocation = mainActivity.findViewById(R.id.textViewLocation);
                    if (textRouterStatus != null) {
                        // Any value other than "online" in any letter case, including an empty
                        // one, shows disconnected.
                        if ("online".equalsIgnoreCase(statusVal)) {
                            textRouterStatus.setText(R.string.connected);
                            textRouterStatus.setBackground(mainActivity.getDrawable(R.drawable.bg_pill_success));
                            textRouterStatus.setTextColor(ContextCompat.getColor(mainActivity, R.color.success));
                        } else {
                            textRouterStatus.setText(R.string.disconnected);
                            textRouterStatus.setBackground(mainActivity.getDrawable(R.drawable.bg_pill_danger));
                            textRouterStatus.setTextColor(ContextCompat.getColor(mainActivity, R.color.danger));
                        }
                    }
                    // The latency view is given the IP address.
                    if (textLatency != null) textLatency.setText(ipAddress);
                    if (textUptime != null) textUptime.setText(uptime);
                    if (textRouterName != null) textRouterName.setText(identity);
                    // For example, board "X" and device id "7" give "X (7)", and both empty give "
                    // ()".
                    if (textLocation != null) textLocation.setText(board + " (" + deviceId + ")");
                }
            }
        } catch (JSONException e) {
            // A body that is not JSON is only logged, and the screen is not updated.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError apiError) {
        View view = this.activity.progressBar;
        if (view != null) {
            // INVISIBLE hides the bar but keeps its space in the layout.
            view.setVisibility(View.INVISIBLE);
        }
        VoucherHelper.handleRequestError(this.activity, apiError, new common.ActionCallback(15, this));
    }
}
