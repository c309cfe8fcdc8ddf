/*
 * Handles the replies of the access-point monitor screen's requests and its pull-to-refresh
 * gesture, with the mode fixed at construction deciding the role. In onResponse, mode 2 treats the
 * reply as a status load: it binds the "data" object or shows the server's message, then re-arms
 * the activity's refreshTask 30 seconds ahead. Any other mode treats it as a reset reply: it shows
 * a toast and reloads the status. In onErrorResponse, mode 0 reports a failed reset in a dialog,
 * while other modes mark the status as failed and keep the periodic refresh running unless the
 * server answered 401 or 403. Every path hides the indicators first and stops once the activity is
 * finishing or destroyed.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import app.voucher.VoucherHelper;

import id.cytenor.ApMonitorActivity;
import id.cytenor.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApMonitorCallback implements ErrorListener, OnRefreshListener, Response.Listener<String> {
    public final int mode;
    public final ApMonitorActivity activity;

    public ApMonitorCallback(ApMonitorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // The swipe gesture passes false, while the refresh button in ApMonitorClickListener
        // passes true, so fetchStatus can tell the two apart.
        this.activity.fetchStatus(false);
    }

    @Override
    public void onResponse(String response) {
        ApMonitorActivity apMonitorActivity = this.activity;
        JSONObject data;
        switch (mode) {
            case 2:
                // The loading flag and both indicators are cleared before the lifecycle check, so
                // they are reset even when the method returns early.
                apMonitorActivity.loading = false;
                if (apMonitorActivity.progressBar != null) {
                    apMonitorActivity.progressBar.setVisibility(View.INVISIBLE);
                }
                if (apMonitorActivity.refreshLayout != null) {
                    apMonitorActivity.refreshLayout.setRefreshing(false);
                }
                if (apMonitorActivity.isFinishing() || apMonitorActivity.isDestroyed()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // optBoolean defaults to false, so a reply without "success" is handled like a
                    // refusal and shows the server's message.
                    if (json.optBoolean("success", false)) {
                        data = json.optJSONObject("data");
                        // A successful reply with no "data" object leaves the screen as it was,
                        // but the refresh below is still scheduled.
                        if (data != null) {
                            ApMonitorActivity.bindStatus(apMonitorActivity, data);
                        }
                    } else {
                        // When the refusal has no "message" key, the generic monitor-failed string
                        // is shown instead.
                        apMonitorActivity.showEmptyMessage(json.optString("message", apMonitorActivity.getString(R.string.ap_monitor_failed)));
                    }
                } catch (JSONException e) {
                    // An unparsable reply shows the parse error and then falls through to the
                    // rescheduling below, so polling continues.
                    apMonitorActivity.showEmptyMessage(apMonitorActivity.getString(R.string.volley_error_parse));
                }
                // Removing any pending refreshTask before posting keeps at most one queued, so
                // repeated replies cannot stack several timers. While the activity is not resumed
                // nothing is posted, and polling stays stopped until something else calls
                // fetchStatus.
                apMonitorActivity.handler.removeCallbacks(apMonitorActivity.refreshTask);
                if (apMonitorActivity.resumed) {
                    apMonitorActivity.handler.postDelayed(apMonitorActivity.refreshTask, 30000);
                    return;
                }
                return;
            default:
                // A reset reply leaves the loading flag and the swipe indicator alone and only
                // hides the progress bar.
                if (apMonitorActivity.progressBar != null) {
                    apMonitorActivity.progressBar.setVisibility(View.INVISIBLE);
                }
                if (apMonitorActivity.isFinishing() || apMonitorActivity.isDestroyed()) {
                    return;
                }
                // The success text is the default. A non-empty server "message" replaces it, and
                // an unparsable reply keeps it, so any reply that reaches this listener is
                // reported as a success.
                String message = apMonitorActivity.getString(R.string.ap_monitor_reset_success);
                try {
                    String serverMessage = new JSONObject(response).optString("message", "");
                    if (!serverMessage.isEmpty()) {
                        message = serverMessage;
                    }
                } catch (JSONException ignored) {
                }
                Toast.makeText(apMonitorActivity, message, Toast.LENGTH_SHORT).show();
                // After a reset the status is reloaded at once, so the list shows the access
                // points' new state.
                apMonitorActivity.fetchStatus(false);
                return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError apiError) {
        ApMonitorActivity apMonitorActivity = this.activity;
        String errorMessage;
        switch (mode) {
            case 0:
                if (apMonitorActivity.progressBar != null) {
                    apMonitorActivity.progressBar.setVisibility(View.INVISIBLE);
                }
                if (apMonitorActivity.isFinishing() || apMonitorActivity.isDestroyed()) {
                    return;
                }
                // A missing error or response counts as status 0. Only a 403 sets resetEnabled to
                // false and hides the reset-all button. Every error still shows the
                // dialog.
                NetworkResponse response = apiError != null ? apiError.networkResponse : null;
                if ((response != null ? response.statusCode : 0) == 403) {
                    apMonitorActivity.resetEnabled = false;
                    if (apMonitorActivity.resetAllButton != null) {
                        apMonitorActivity.resetAllButton.setVisibility(View.GONE);
                    }
                }
                // The dialog text comes from VoucherHelper.getErrorMessage, which receives the
                // error even when it is null.
                errorMessage = VoucherHelper.getErrorMessage(apMonitorActivity, apiError);
                VoucherHelper.showErrorDialog(apMonitorActivity, errorMessage);
                return;
            default:
                // A failed status load clears the same flag and indicators as a successful one,
                // before the lifecycle check.
                apMonitorActivity.loading = false;
                if (apMonitorActivity.progressBar != null) {
                    apMonitorActivity.progressBar.setVisibility(View.INVISIBLE);
                }
                if (apMonitorActivity.refreshLayout != null) {
                    apMonitorActivity.refreshLayout.setRefreshing(false);
                }
                if (apMonitorActivity.isFinishing() || apMonitorActivity.isDestroyed()) {
                    return;
                }
                errorMessage = VoucherHelper.getErrorMessage(apMonitorActivity, apiError);
                // The summary pill switches to the failed text with the danger background and
                // colour, and keeps that look until a later bind changes it.
                if (apMonitorActivity.summaryStatusText != null) {
                    apMonitorActivity.summaryStatusText.setText(R.string.traffic_failed_short);
                    apMonitorActivity.summaryStatusText.setBackground(ContextCompat.getDrawable(apMonitorActivity, R.drawable.bg_pill_danger));
                    apMonitorActivity.summaryStatusText.setTextColor(ContextCompat.getColor(apMonitorActivity, R.color.danger));
                }
                // The empty message replaces the list only when no rows are shown, so rows from an
                // earlier load stay visible under the failed pill.
                if (apMonitorActivity.apListLayout != null && apMonitorActivity.apListLayout.getChildCount() == 0) {
                    apMonitorActivity.showEmptyMessage(errorMessage);
                }
                // A missing error or response gives status 0, which is neither 401 nor 403, so a
                // timeout or lost connection still reschedules the refresh.
                int statusCode = (apiError == null || apiError.networkResponse == null) ? 0 : apiError.networkResponse.statusCode;
                // Authorization failures stop the periodic refresh
                if (statusCode == 401 || statusCode == 403) {
                    return;
                }
                // This is the same single-timer rescheduling as on success, posted again only
                // while the activity is resumed.
                apMonitorActivity.handler.removeCallbacks(apMonitorActivity.refreshTask);
                if (apMonitorActivity.resumed) {
                    apMonitorActivity.handler.postDelayed(apMonitorActivity.refreshTask, 30000);
                    return;
                }
                return;
        }
    }
}
