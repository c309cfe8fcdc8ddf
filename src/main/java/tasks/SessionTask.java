package tasks;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.voucher.VoucherHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.cytenor.MainActivity;
import id.cytenor.R;
import id.cytenor.TransactionActivity;
import id.cytenor.ui.home.HomeFragment;

/**
 * Merged callback; each interface serves one kind: 8 pull-to-refresh of MainActivity, 11 error of
 * a summary-print period request, 20 reply of HomeFragment's server check.
 */
public final class SessionTask implements SwipeRefreshLayout.OnRefreshListener, Response.ErrorListener, Response.Listener<String> {
    public final Object owner;
    public final Object payload;

    public SessionTask(Object owner, Object payload, int kind, boolean unused) {
        this.owner = owner;
        this.payload = payload;
    }

    /** Kind 8; payload is the SwipeRefreshLayout. The progress bar shows the reload. */
    @Override
    public final void onRefresh() {
        ((MainActivity) this.owner).fetchDeviceDetail();
        ((SwipeRefreshLayout) this.payload).setRefreshing(false);
    }

    /** Kind 11; payload is the failed flag shared by the six requests, so one error aborts the print once. */
    @Override
    public final void onErrorResponse(VolleyError error) {
        boolean[] failed = (boolean[]) this.payload;
        if (failed[0]) return;
        failed[0] = true;
        TransactionActivity activity = (TransactionActivity) this.owner;
        if (activity.progressBar != null) activity.progressBar.setVisibility(View.INVISIBLE);
        if (!activity.isFinishing()) VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
    }

    /** Kind 20: the version endpoint answered, so the server pill turns green. */
    @Override
    public final void onResponse(String response) {
        ((HomeFragment) this.owner).setServerStatus(R.string.server_status_up, R.drawable.bg_pill_success, R.color.success);
    }
}
