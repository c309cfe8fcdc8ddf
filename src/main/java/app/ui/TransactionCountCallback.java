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

    public TransactionCountCallback(TransactionActivity transactionActivity, boolean[] zArr, int[] iArr, int i8, double[] dArr, int[] iArr2) {
        this.activity = transactionActivity;
        this.successFlags = zArr;
        this.countsOut = iArr;
        this.index = i8;
        this.amountsOut = dArr;
        this.pendingCounter = iArr2;
    }

    @Override
    public final void onResponse(String str) {
        TransactionActivity transactionActivity = this.activity;
        double[] dArr = this.amountsOut;
        int i8 = this.index;
        int[] iArr = this.countsOut;
        if (!this.successFlags[0]) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                JSONObject optJSONObject = jSONObject.optJSONObject("summary");
                JSONObject optJSONObject2 = jSONObject.optJSONObject("meta");
                iArr[i8] = optJSONObject != null ? optJSONObject.optInt("total_transactions", 0) : optJSONObject2 != null ? optJSONObject2.optInt("total", 0) : 0;
                dArr[i8] = optJSONObject != null ? optJSONObject.optDouble("total_amount", 0.0d) : 0.0d;
            } catch (JSONException e8) {
                e8.printStackTrace();
                // A body that is not JSON goes to the requests' own error listener, as a failed request.
                new SessionTask(transactionActivity, this.successFlags, 11, false).onErrorResponse(new ParseError(e8));
                return;
            }
            int[] iArr2 = this.pendingCounter;
            int i9 = iArr2[0] - 1;
            iArr2[0] = i9;
            if (i9 == 0) {
                View view = transactionActivity.progressBar;
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
                new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(transactionActivity, iArr, dArr, 0), 500);
            }
        }
    }
}
