package app.ui;

import com.android.volley.Request;
import id.cytenor.ForgotPasswordActivity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;

public final class ForgotPasswordRequest extends StringRequest {
    public final int mode;
    public final ForgotPasswordActivity target;

    public ForgotPasswordRequest(ForgotPasswordActivity forgotPasswordActivity, ForgotPasswordCallback listener, ForgotPasswordCallback errorListener) {
        super(Request.Method.POST, "https://api.service.example/api/v1/auth/forgot/verify", listener, errorListener);
        this.mode = 0;
        this.target = forgotPasswordActivity;
    }

    @Override
    public final byte[] getBody() {
        switch (this.mode) {
            case 0:
                try {
                    ForgotPasswordActivity forgotPasswordActivity = this.target;
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("identifier", forgotPasswordActivity.pendingIdentifier);
                    jSONObject.put("otp", forgotPasswordActivity.otpField.getText().toString().trim());
                    return jSONObject.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException unused) {
                    return null;
                }
            default:
                try {
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("identifier", this.target.pendingIdentifier);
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

    public ForgotPasswordRequest(ForgotPasswordActivity forgotPasswordActivity, ForgotPasswordCallback listener, ForgotPasswordCallback errorListener, byte b) {
        super(Request.Method.POST, "https://api.service.example/api/v1/auth/forgot", listener, errorListener);
        this.mode = 1;
        this.target = forgotPasswordActivity;
    }
}
