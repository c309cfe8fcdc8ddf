/*
 * Parses one transaction summary response and writes the total count and the formatted total
 * amount into two views of TransactionActivity. It can also set a label view's text. Nothing
 * changes when the body is not JSON or lacks "success": true.
 */
package app.ui;

import android.widget.TextView;

import id.cytenor.TransactionActivity;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public final class TransactionSummaryCallback implements Response.Listener<String> {
    public final TransactionActivity activity;
    public final int viewId;
    public final String text;
    public final int totalCountViewId;
    public final int totalAmountViewId;

    public TransactionSummaryCallback(TransactionActivity activity, int viewId, String text, int totalCountViewId, int totalAmountViewId) {
        this.activity = activity;
        this.viewId = viewId;
        this.text = text;
        this.totalCountViewId = totalCountViewId;
        this.totalAmountViewId = totalAmountViewId;
    }

    @Override
    public final void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success", false)) {
                JSONObject summary = json.optJSONObject("summary");
                JSONObject meta = json.optJSONObject("meta");
                // Same fallback as the count callback: summary.total_transactions, then
                // meta.total, then 0. The amount defaults to 0.
                int totalCount = summary != null ? summary.optInt("total_transactions", 0) : meta != null ? meta.optInt("total", 0) : 0;
                double totalAmount = summary != null ? summary.optDouble("total_amount", 0.0d) : 0.0d;
                // The label is skipped when viewId is -1 or text is null.
                if (!(this.viewId == -1 || this.text == null)) {
                    TextView labelView = this.activity.findViewById(this.viewId);
                    if (labelView != null) {
                        labelView.setText(this.text);
                    }
                }
                // A view id not found in the current layout returns null and is skipped.
                TextView countView = this.activity.findViewById(this.totalCountViewId);
                if (countView != null) {
                    countView.setText(String.valueOf(totalCount));
                }
                TextView amountView = this.activity.findViewById(this.totalAmountViewId);
                if (amountView != null) {
                    // The amount is formatted with the activity's moneyFormat.
                    amountView.setText(this.activity.moneyFormat.format(totalAmount));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
