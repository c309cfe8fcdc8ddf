/*
 * Volley POST request that asks the server to generate vouchers. It sends the store id, the
 * quantity and the activity's sale mode as a UTF-8 JSON body.
 */
package app.ui;

import com.android.volley.Request;
import id.cytenor.PrintVoucherRecyclerViewActivity;


import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import handlers.RequestErrorHandler;
import com.android.volley.toolbox.StringRequest;

public final class VoucherRequest extends StringRequest {
    public final ItemModel storeInfo;
    public final int quantity;
    public final PrintVoucherRecyclerViewActivity activity;

    public VoucherRequest(PrintVoucherRecyclerViewActivity activity, ResultCallback listener, RequestErrorHandler errorListener, ItemModel storeInfo, int quantity) {
        super(Request.Method.POST, "https://api.example/api/v1/vouchers/generate", listener, errorListener);
        this.activity = activity;
        this.storeInfo = storeInfo;
        this.quantity = quantity;
    }

    @Override
    public final byte[] getBody() {
        try {
            JSONObject json = new JSONObject();
            // The store id is parsed to an int here. A non-numeric id throws, and the catch then
            // returns null instead of a body.
            json.put("store_id", Integer.parseInt(storeInfo.id));
            // The quantity is raised to at least 1, so for example 0 or -3 is sent as 1.
            json.put("quantity", Math.max(1, quantity));
            json.put("sale_mode", activity.saleMode);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public final String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
