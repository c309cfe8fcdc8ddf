/*
 * Handles the reply to one history page request. It first clears the activity's in-flight flag and
 * progress bar. On a success reply it merges the rows into the adapter's list and advances the
 * activity's offset and end flag, then sums the totals and passes them to updateSummary. A
 * success:false reply shows its error and returns early. After a success reply or a parse failure,
 * the adapter is refreshed and the empty view matches the list.
 */
package callbacks;

import android.view.View;

import adapters.HistoryAdapter;

import app.voucher.VoucherHelper;

import com.android.volley.Response;

import id.cytenor.R;
import id.cytenor.TransactionHistoryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the transaction history: rows go to the adapter (replacing them on reset), offset
 * moves past the page, and reachedEnd tells ScrollListener that a further page can be loaded.
 */
public final class TransactionsResponseListener implements Response.Listener<String> {
    public final TransactionHistoryActivity activity;
    public final boolean reset;

    public TransactionsResponseListener(TransactionHistoryActivity activity, boolean reset) {
        this.activity = activity;
        this.reset = reset;
    }

    @Override
    public final void onResponse(String response) {
        TransactionHistoryActivity activity = this.activity;
        activity.requesting = false;
        activity.setProgressVisible(false);
        // A finishing activity gets no list, dialog or summary update.
        if (activity.isFinishing()) return;
        HistoryAdapter adapter = activity.adapter;
        try {
            JSONObject json = new JSONObject(response);
            if (!json.optBoolean("success", false)) {
                VoucherHelper.showErrorDialog(activity, json.optString("message", activity.getString(R.string.message_load_error)));
                return;
            }
            // With reset, a success reply empties the list even when it carries no data array.
            if (this.reset) adapter.items.clear();
            JSONArray rows = json.optJSONArray("data");
            int count = rows != null ? rows.length() : 0;
            for (int i = 0; i < count; i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row != null) adapter.items.add(row);
            }
            activity.offset += count;
            // Pages hold up to 100 rows (the request's limit). With meta.total the exact end is known.
            JSONObject meta = json.optJSONObject("meta");
            int total = meta != null ? meta.optInt("total", -1) : -1;
            // With meta.total 250, two pages of 100 give offset 200, so the flag is true; a third
            // page of 50 gives 250, so it turns false. Without meta, a page of 100 rows gives true
            // and a page of 40 gives false. An empty page always gives false.
            activity.reachedEnd = count > 0 && (total >= 0 ? activity.offset < total : count >= 100);
            double amount = 0.0d;
            // Sums every loaded row, not only this page, so after an append the amount covers the
            // whole list; a row without total counts as 0.
            for (JSONObject row : adapter.items) {
                amount += row.optDouble("total", 0.0d);
            }
            TransactionHistoryActivity.updateSummary(activity, json.optJSONObject("summary"), meta, amount, true);
        } catch (JSONException e) {
            VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_load_error));
        }
        // Also runs after a parse failure, so rows added before the exception are still shown.
        adapter.notifyDataSetChanged();
        activity.emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
