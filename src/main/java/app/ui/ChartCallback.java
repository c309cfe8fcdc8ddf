/*
 * Handles the reply to a chart data request. On success it keeps only the paid entries that have a
 * readable creation date and passes their times and totals to ChartActivity.populateCharts. On a
 * transport failure it hands the error to VoucherHelper.handleRequestError. Both paths first hide
 * the activity's progress view when it exists.
 */
package app.ui;

import android.view.View;

import id.cytenor.ChartActivity;
import id.cytenor.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.ActionCallback;
import app.voucher.VoucherHelper;
import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response;

public final class ChartCallback implements Response.Listener<String>, ErrorListener {
    public final ChartActivity activity;

    public ChartCallback(ChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        ChartActivity activity = this.activity;
        View progressView = activity.progressBar;
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONArray data = json.optJSONArray("data");
            ArrayList timestamps = new ArrayList();
            ArrayList totals = new ArrayList();
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject entry = data.optJSONObject(i);
                    // An entry counts only when its status equals "paid" in any letter case. A
                    // missing status defaults to an empty string, so the entry is skipped.
                    if (entry != null && "paid".equalsIgnoreCase(entry.optString("status", ""))) {
                        Date parsed = VoucherHelper.parseIsoDate(entry.optString("created_at", ""));
                        // An entry whose created_at cannot be parsed adds nothing to either list,
                        // so the two lists keep the same length and index i of one matches index i
                        // of the other. A missing total is stored as 0.0.
                        if (parsed != null) {
                            timestamps.add(parsed.getTime());
                            totals.add(entry.optDouble("total", 0.0d));
                        }
                    }
                }
            }
            // This still runs when the data array is absent, and both lists are then empty.
            ChartActivity.populateCharts(activity, timestamps, totals);
        } catch (JSONException e) {
            e.printStackTrace();
            VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_load_error));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ChartActivity activity = this.activity;
        View progressView = activity.progressBar;
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
        VoucherHelper.handleRequestError(activity, error, new ActionCallback(10, this));
    }
}
