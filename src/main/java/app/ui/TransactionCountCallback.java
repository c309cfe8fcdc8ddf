/*
 * Handles one of several transaction-count responses that share the same arrays. It writes its
 * count and amount at its own index, then lowers the shared pending counter. The response that
 * brings the counter to zero hides the progress bar and schedules TaskRunnable with both arrays.
 * While successFlags[0] is true, responses are ignored completely.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import id.cytenor.TransactionActivity;

import tasks.SessionTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.ParseError;
import com.android.volley.Response;

public final class TransactionCountCallback implements Response.Listener<String> {
    public final TransactionActivity activity;
    public final boolean[] successFlags;
    public final int[] countsOut;
    public final int index;
    public final double[] amountsOut;
    public final int[] pendingCounter;

    public TransactionCountCallback(TransactionActivity activity, boolean[] successFlags, int[] countsOut, int index, double[] amountsOut, int[] pendingCounter) {
        this.activity = activity;
        this.successFlags = successFlags;
        this.countsOut = countsOut;
        this.index = index;
        this.amountsOut = amountsOut;
        this.pendingCounter = pendingCounter;
    }

    @Override
    public final void onResponse(String response) {
        if (!this.successFlags[0]) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject summary = json.optJSONObject("summary");
                JSONObject meta = json.optJSONObject("meta");
                // The count comes from summary.total_transactions, then meta.total, then 0. The
                // amount comes only from summary. For example, {"meta":{"total":4}} gives a count
                // of 4 and an amount of 0.
                countsOut[index] = summary != null ? summary.optInt("total_transactions", 0) : meta != null ? meta.optInt("total", 0) : 0;
                amountsOut[index] = summary != null ? summary.optDouble("total_amount", 0.0d) : 0.0d;
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not JSON goes to the requests' own error listener, as a failed request.
                new SessionTask(activity, this.successFlags, 11, false).onErrorResponse(new ParseError(e));
                return;
            }
            // The counter is lowered only after a successful parse, so a parse failure leaves it
            // above zero and the final step never runs. Starting from 3, the third good response
            // reaches 0.
            int remaining = pendingCounter[0] - 1;
            pendingCounter[0] = remaining;
            if (remaining == 0) {
                View progressBar = activity.progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // Schedules TaskRunnable (kind 0) on the main thread after 500 ms, with the filled
                // arrays.
                new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(activity, countsOut, amountsOut, 0), 500);
            }
        }
    }
}
