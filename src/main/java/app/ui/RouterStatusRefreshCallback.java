/*
 * Serves the router status screen both as its pull-to-refresh listener and as the reply and error
 * listener of the status request. A swipe reloads with a false flag. A successful reply with a
 * "data" object is passed to populateStatus, and a network error shows a dialog.
 */
package app.ui;

import android.view.View;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.voucher.VoucherHelper;

import id.cytenor.RouterStatusActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class RouterStatusRefreshCallback implements Response.ErrorListener, SwipeRefreshLayout.OnRefreshListener, Response.Listener<String> {
    public final RouterStatusActivity activity;

    @Override
    public void onRefresh() {
        activity.loadRouterStatus(false);
    }

    @Override
    public void onResponse(String response) {
        RouterStatusActivity routerStatusActivity = activity;
        // Indicators are cleared before the lifecycle check, so they stop even when the activity
        // is closing. INVISIBLE hides the bar but keeps its layout space.
        if (routerStatusActivity.progressBar != null) {
            routerStatusActivity.progressBar.setVisibility(View.INVISIBLE);
        }
        if (routerStatusActivity.swipeRefresh != null) {
            routerStatusActivity.swipeRefresh.setRefreshing(false);
        }
        if (routerStatusActivity.isFinishing() || routerStatusActivity.isDestroyed()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A refusal, or a success without "data", returns silently and leaves the earlier
            // status on screen. Only network errors produce a dialog.
            if (json.optBoolean("success", false)) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    RouterStatusActivity.populateStatus(routerStatusActivity, data);
                    return;
                }
            }
        } catch (JSONException e) {
            // A parse error is only logged, so the user sees the indicators stop with no message.
            e.printStackTrace();
        }
    }

    public RouterStatusRefreshCallback(RouterStatusActivity routerStatusActivity) {
        this.activity = routerStatusActivity;
    }

    @Override
    public void onErrorResponse(VolleyError apiError) {
        RouterStatusActivity routerStatusActivity = activity;
        // The same indicator reset comes before the lifecycle check as in onResponse, so a failed
        // load also stops the spinners.
        if (routerStatusActivity.progressBar != null) {
            routerStatusActivity.progressBar.setVisibility(View.INVISIBLE);
        }
        if (routerStatusActivity.swipeRefresh != null) {
            routerStatusActivity.swipeRefresh.setRefreshing(false);
        }
        if (routerStatusActivity.isFinishing() || routerStatusActivity.isDestroyed()) {
            return;
        }
        // The dialog text comes from VoucherHelper.getErrorMessage and is shown only while the
        // activity is still alive.
        VoucherHelper.showErrorDialog(routerStatusActivity, VoucherHelper.getErrorMessage(routerStatusActivity, apiError));
    }
}
