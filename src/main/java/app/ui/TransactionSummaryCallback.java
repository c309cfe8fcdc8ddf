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

    public TransactionSummaryCallback(TransactionActivity transactionActivity, int i8, String str, int i9, int i10) {
        this.activity = transactionActivity;
        this.viewId = i8;
        this.text = str;
        this.totalCountViewId = i9;
        this.totalAmountViewId = i10;
    }

    @Override
    public final void onResponse(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            int i8 = 0;
            if (jSONObject.optBoolean("success", false)) {
                JSONObject optJSONObject = jSONObject.optJSONObject("summary");
                JSONObject optJSONObject2 = jSONObject.optJSONObject("meta");
                int optInt = optJSONObject != null ? optJSONObject.optInt("total_transactions", 0) : optJSONObject2 != null ? optJSONObject2.optInt("total", 0) : 0;
                double optDouble = optJSONObject != null ? optJSONObject.optDouble("total_amount", 0.0d) : 0.0d;
                TransactionActivity transactionActivity = this.activity;
                int i9 = this.viewId;
                if (!(i9 == -1 || this.text == null)) {
                    TextView textView = (TextView) transactionActivity.findViewById(i9);
                    if (textView != null) {
                        textView.setText(this.text);
                    }
                }
                TextView textView2 = (TextView) transactionActivity.findViewById(this.totalCountViewId);
                if (textView2 != null) {
                    textView2.setText(String.valueOf(optInt));
                }
                TextView textView3 = (TextView) transactionActivity.findViewById(this.totalAmountViewId);
                if (textView3 != null) {
                    textView3.setText(transactionActivity.moneyFormat.format(optDouble));
                }
            }
        } catch (JSONException e8) {
            e8.printStackTrace();
        }
    }
}
