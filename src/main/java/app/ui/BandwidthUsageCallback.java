/*
 * Handles the swipe-to-refresh gesture and the string reply or failure of a usage request for
 * BandwidthUsageActivity. A refresh calls loadUsage(false). Both reply paths clear the activity's
 * loading flag and hide both progress indicators; the success path then parses JSON and either
 * passes the "data" object to renderUsage or shows an error dialog. All shared state lives in
 * fields of the activity, which these callbacks read and write directly.
 */
package app.ui;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.voucher.VoucherHelper;
import common.ActionRunnable;
import id.cytenor.BandwidthUsageActivity;
import id.cytenor.R;
import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Callbacks used by BandwidthUsageActivity swipe-refresh and usage endpoint. */
public final class BandwidthUsageCallback
        implements OnRefreshListener, Response.Listener<String>, ErrorListener {
    public final BandwidthUsageActivity activity;

    public BandwidthUsageCallback(BandwidthUsageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadUsage(false);
    }

    @Override
    public void onResponse(String response) {
        // The loading flag is cleared before the finishing check, so even a reply that arrives
        // after the screen starts closing leaves it reset.
        activity.loading = false;
        if (activity.isFinishing()) return;
        View progressBar = activity.progressBar;
        // Either indicator may be null, so each is checked before it is hidden.
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
        SwipeRefreshLayout swipeRefresh = activity.swipeRefresh;
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success", false)) {
                JSONObject data = json.optJSONObject("data");
                // A successful reply without a "data" object renders nothing and shows no error.
                if (data != null) activity.renderUsage(data);
            } else {
                // The server's "message" is shown when present; otherwise the bw_load_failed text
                // is used.
                VoucherHelper.showErrorDialog(activity, json.optString("message", activity.getString(R.string.bw_load_failed)));
            }
        } catch (JSONException ex) {
            VoucherHelper.showErrorDialog(activity, activity.getString(R.string.bw_load_failed));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.loading = false;
        if (activity.isFinishing()) return;
        View progressBar = activity.progressBar;
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
        SwipeRefreshLayout swipeRefresh = activity.swipeRefresh;
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        // Network and HTTP failures go to the shared VoucherHelper handler, which is given an
        // ActionRunnable built with 10 and the activity.
        VoucherHelper.handleRequestError(activity, error, new ActionRunnable(10, activity));
    }
}
