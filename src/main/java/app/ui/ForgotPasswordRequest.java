/*
 * Builds the Volley POST requests for the first two steps of the forgot-password flow. Mode 1
 * starts a reset for the activity's pending identifier. Mode 0 sends that identifier with the OTP
 * typed into the activity. Bodies are built from ForgotPasswordActivity fields when Volley asks
 * for them, not when the request is created. Both modes send the same JSON content type and
 * headers.
 */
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

    /**
     * Verify step (mode 0).
     */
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
                    JSONObject body = new JSONObject();
                    body.put("identifier", forgotPasswordActivity.pendingIdentifier);
                    // The OTP is read from the field, trimmed, at the moment the body is built, so
                    // later edits before sending are included.
                    body.put("otp", forgotPasswordActivity.otpField.getText().toString().trim());
                    return body.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    // A JSON failure yields a null body instead of an exception.
                    return null;
                }
            default:
                try {
                    JSONObject body = new JSONObject();
                    body.put("identifier", this.target.pendingIdentifier);
                    return body.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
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
                // Content-Type is set in the headers as well as through getBodyContentType, and
                // Accept asks for a JSON reply.
                HashMap verifyHeaders = new HashMap();
                verifyHeaders.put("Content-Type", "application/json");
                verifyHeaders.put("Accept", "application/json");
                return verifyHeaders;
            default:
                HashMap requestHeaders = new HashMap();
                requestHeaders.put("Content-Type", "application/json");
                requestHeaders.put("Accept", "application/json");
                return requestHeaders;
        }
    }

    /**
     * The byte argument only tells this constructor apart from the verify one; its value is never
     * read.
     */
    public ForgotPasswordRequest(ForgotPasswordActivity forgotPasswordActivity, ForgotPasswordCallback listener, ForgotPasswordCallback errorListener, byte overloadMarker) {
        super(Request.Method.POST, "https://api.service.example/api/v1/auth/forgot", listener, errorListener);
        this.mode = 1;
        this.target = forgotPasswordActivity;
    }
}
