package callbacks;

import android.util.Log;

import app.ui.CallbackAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Merged error listener. Kind 16 (a TransactionActivity period summary) goes to CallbackAdapter's
 * handler with its retry. The other kinds are background loads whose screens keep their current or
 * stored values, so the error is only logged.
 */
public final class RequestErrorListener implements Response.ErrorListener {
    public final int kind;
    public final Object target;

    public RequestErrorListener(int kind) {
        this(kind, null);
    }

    public RequestErrorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        String request;
        switch (this.kind) {
            case 16:
                new CallbackAdapter(16, this.target).onErrorResponse(error);
                return;
            case 11:
                request = "version";
                break;
            case 12:
                request = "today summary";
                break;
            case 13:
                request = "voucher template";
                break;
            case 24:
                request = "device detail";
                break;
            case 25:
                request = "transactions";
                break;
            default:
                request = "quick stats";
        }
        Log.w("RequestErrorListener", request + " request failed: " + error);
    }
}
