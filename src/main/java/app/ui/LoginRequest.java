/*
 * Builds Volley POST requests with JSON bodies for two auth calls. Mode 1 logs in with an
 * identifier and password held in this object. Mode 0 sets a new password, using the identifier
 * and reset token stored on ForgotPasswordActivity. The two fields are shared between the modes:
 * text holds the login identifier or the new password, and target holds the password string or the
 * activity.
 */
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

    /**
     * Login constructor (mode 1). The password is stored in the Object-typed target field.
     */
    public LoginRequest(ResultCallback listener, Response.ErrorListener errorListener, String identifier, String password) {
        super(Request.Method.POST, "https://api.service.example/api/v1/auth/login", listener, errorListener);
        this.mode = 1;
        this.text = identifier;
        this.target = password;
    }

    @Override
    public final byte[] getBody() {
        switch (this.mode) {
            case 0:
                try {
                    // Reset step (mode 0). The activity's pending identifier and OTP are read when
                    // the body is built, so they must already be set on the activity by then.
                    ForgotPasswordActivity forgotPasswordActivity = (ForgotPasswordActivity) this.target;
                    JSONObject body = new JSONObject();
                    body.put("identifier", forgotPasswordActivity.pendingIdentifier);
                    // The value the activity keeps as pendingOtp is sent under the key
                    // "reset_token".
                    body.put("reset_token", forgotPasswordActivity.pendingOtp);
                    body.put("new_password", this.text);
                    return body.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    return null;
                }
            default:
                try {
                    JSONObject body = new JSONObject();
                    body.put("identifier", this.text);
                    // target is a String in this mode, so put writes it as a JSON string.
                    body.put("password", this.target);
                    return body.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    // A JSON failure yields a null body instead of an exception.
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
                // Both modes send the same JSON Content-Type and Accept headers.
                HashMap resetHeaders = new HashMap();
                resetHeaders.put("Content-Type", "application/json");
                resetHeaders.put("Accept", "application/json");
                return resetHeaders;
            default:
                HashMap loginHeaders = new HashMap();
                loginHeaders.put("Content-Type", "application/json");
                loginHeaders.put("Accept", "application/json");
                return loginHeaders;
        }
    }

    /**
     * Reset constructor (mode 0). The new password goes into text and the activity into target.
     */
    public LoginRequest(ForgotPasswordActivity forgotPasswordActivity, Response.Listener<String> listener, Response.ErrorListener errorListener, String newPassword) {
        super(Request.Method.POST, "https://api.service.example/api/v1/auth/reset_password", listener, errorListener);
        this.mode = 0;
        this.target = forgotPasswordActivity;
        this.text = newPassword;
    }
}
