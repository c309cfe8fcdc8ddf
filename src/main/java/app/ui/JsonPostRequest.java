/*
 * Volley string request that POSTs a JSON object to one of six backend endpoints and passes the
 * raw response text to the given listener. Each constructor fixes the endpoint and a mode number,
 * and pairs it with its own callback types. Volley builds the body from the stored payload in
 * getBody when it sends the request.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import base.ToggleVoucherListener;
import com.android.volley.Request;
import support.DeleteVoucherListener;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class JsonPostRequest extends StringRequest {

    /**
     * Records which constructor built the request: 0 session kill, 1 access point reset, 2 toggle,
     * 3 delete, 4 voucher code, 5 voucher sales.
     */
    public final int mode;
    /**
     * Sent as the request body; it must not be null, since getBody calls toString on it.
     */
    public final JSONObject payload;

    // POST: router_settings/voucher_code. Body = JSON payload, Content-Type: application/json.
    public JsonPostRequest(Response.Listener<String> listener, Response.ErrorListener errorListener, JSONObject payload) {
        super(Request.Method.POST, "https://backend.example/api/v1/router_settings/voucher_code", listener, errorListener);
        this.mode = 4;
        this.payload = payload;
    }

    // POST: router_settings/voucher_sales. Body = JSON payload, Content-Type: application/json.
    public JsonPostRequest(VoucherSalesCallback listener, VoucherSalesCallback errorListener, JSONObject payload) {
        super(Request.Method.POST, "https://backend.example/api/v1/router_settings/voucher_sales", listener, errorListener);
        this.mode = 5;
        this.payload = payload;
    }

    /**
     * POST to the hotspot user toggle endpoint with the JSON payload as body; errors go to a
     * CheckVoucherCallback.
     */
    public JsonPostRequest(ToggleVoucherListener listener, CheckVoucherCallback errorListener, JSONObject payload) {
        super(Request.Method.POST, "https://backend.example/api/v1/hotspot_users/toggle", listener, errorListener);
        this.mode = 2;
        this.payload = payload;
    }

    /**
     * POST to the hotspot user delete endpoint; shares the CheckVoucherCallback error type with
     * the toggle constructor.
     */
    public JsonPostRequest(DeleteVoucherListener listener, CheckVoucherCallback errorListener, JSONObject payload) {
        super(Request.Method.POST, "https://backend.example/api/v1/hotspot_users/delete", listener, errorListener);
        this.mode = 3;
        this.payload = payload;
    }

    // POST: users_active_list/kill. Body = JSON payload, Content-Type: application/json.
    public JsonPostRequest(ActiveSessionCallbacks listener, ActiveSessionCallbacks errorListener, JSONObject payload) {
        super(Request.Method.POST, "https://backend.example/api/v1/users_active_list/kill", listener, errorListener);
        this.mode = 0;
        this.payload = payload;
    }

    // POST: ap_monitor/reset. Body = JSON payload, Content-Type: application/json.
    public JsonPostRequest(ApMonitorCallback listener, ApMonitorCallback errorListener, JSONObject payload) {
        super(Request.Method.POST, "https://backend.example/api/v1/ap_monitor/reset", listener, errorListener);
        this.mode = 1;
        this.payload = payload;
    }


    /**
     * Replaces Volley's form-encoded default content type, so the server reads the body as JSON.
     */
    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encodes in UTF-8 to match the charset declared in getBodyContentType.
        return payload.toString().getBytes(StandardCharsets.UTF_8);
    }
}
