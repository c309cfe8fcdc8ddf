package app.ui;

import com.android.volley.Request;
import id.cytenor.ForgotPasswordActivity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class LoginRequest extends StringRequest {
    public final int mode;
    public final String text;
    public final Object target;

    public LoginRequest(ResultCallback listener, Response.ErrorListener errorListener, String str, String str2) {
        super(Request.Method.POST, "https://api.service.example/api/v1/auth/login", listener, errorListener);
        this.mode = 1;
        this.text = str;
        this.target = str2;
    }

    @Override
    public final byte[] getBody() {
        switch (this.mode) {
            case 0:
                try {
                    ForgotPasswordActivity forgotPasswordActivity = (ForgotPasswordActivity) this.target;
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("identifier", forgotPasswordActivity.pendingIdentifier);
                    jSONObject.put("reset_token", forgotPasswordActivity.pendingOtp);
                    jSONObject.put("new_password", this.text);
                    return jSONObject.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException unused) {
                    return null;
                }
            default:
                try {
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("identifier", this.text);
                    jSONObject2.put("password", (String) this.target);
                    return jSONObject2.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException unused2) {
                    return null;
                }
        }
    }

    @Override
    public final String getBodyContentType() {
        switch (this.mode) {
            case 0:
                return "application/json; charset=utf-8";
            default:
                return "application/json; charset=utf-8";
        }
    }

    @Override
    public final Map getHeaders() {
        switch (this.mode) {
            case 0:
                HashMap hashMap = new HashMap();
                hashMap.put("Content-Type", "application/json");
                hashMap.put("Accept", "application/json");
                return hashMap;
            default:
                HashMap hashMap2 = new HashMap();
                hashMap2.put("Content-Type", "application/json");
                hashMap2.put("Accept", "application/json");
                return hashMap2;
        }
    }

    public LoginRequest(ForgotPasswordActivity forgotPasswordActivity, Response.Listener<String> listener, Response.ErrorListener errorListener, String str) {
        super(Request.Method.POST, "https://api.service.example/api/v1/auth/reset_password", listener, errorListener);
        this.mode = 0;
        this.target = forgotPasswordActivity;
        this.text = str;
    }
}
