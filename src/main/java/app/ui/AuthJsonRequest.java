/*
 * Builds one Volley POST string request for either a password change or a login, chosen by which
 * constructor runs. The constructor fixes mode, and getBody, getBodyContentType and getHeaders
 * each switch on it. The credential, password and context fields are reused across modes. In mode
 * 0 they hold the current, new and confirmation passwords. In mode 1 they hold the identifier, the
 * password and the login activity. Replies go to the listener objects handed to the superclass.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import id.cytenor.LoginActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON POST request for the profile update (mode 0) or the login (mode 1).
 */
public final class AuthJsonRequest extends StringRequest {
    /**
     * Set only by the constructors: 0 for the password change, and any other value takes the login
     * branches.
     */
    public final int mode;
    public final String credential;
    public final String password;
    /**
     * Holds the confirmation password String in mode 0 and the LoginActivity in mode 1, and
     * getBody casts it to match, so its runtime type must follow the mode.
     */
    public final Object context;

    public AuthJsonRequest(
            ChangePasswordListener listener,
            ChangePasswordListener errorListener,
            String currentPassword,
            String newPassword,
            String confirmPassword) {
        super(Request.Method.POST, "https://app.example/api/v1/profile/update", listener, errorListener);
        this.mode = 0;
        this.credential = currentPassword;
        this.password = newPassword;
        this.context = confirmPassword;
    }

    public AuthJsonRequest(
            LoginActivity activity,
            LoginResponseHandler listener,
            LoginResponseHandler errorListener,
            String identifier,
            String password) {
        super(Request.Method.POST, "https://app.example/api/v1/auth/login", listener, errorListener);
        this.mode = 1;
        this.context = activity;
        this.credential = identifier;
        this.password = password;
    }

    @Override
    public byte[] getBody() {
        byte[] out = null;
        switch (mode) {
            case 0:
                try {
                    JSONObject params = new JSONObject();
                    params.put("current_password", credential);
                    params.put("password", password);
                    params.put("password_confirm", (String) context);
                    // If any put throws JSONException, the empty catch swallows it and getBody
                    // returns null.
                    out = params.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException ignored) {
                }
                break;
            default:
                try {
                    JSONObject params = new JSONObject();
                    params.put("identifier", credential);
                    params.put("password", password);
                    // The device id is read from the login activity's "pref" preferences; a
                    // missing or empty value leaves the device_id key out of the body instead of
                    // sending an empty string.
                    SharedPreferences prefs = ((LoginActivity) context).getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String deviceId = prefs.getString("device_id", "");
                    if (deviceId != null && !deviceId.isEmpty()) {
                        params.put("device_id", deviceId);
                    }
                    out = params.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException ignored) {
                }
                break;
        }
        return out;
    }

    @Override
    public String getBodyContentType() {
        String contentType = null;
        switch (mode) {
            case 0:
                contentType = "application/json; charset=utf-8";
                break;
            default:
                contentType = "application/json; charset=utf-8";
                break;
        }
        return contentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Only mode 0 gets a fresh map here, filled with JSON Content-Type and Accept headers; the
        // login branch replaces the null with the superclass headers.
        Map<String, String> headers = mode == 0 ? new HashMap<String, String>() : null;
        switch (mode) {
            case 0:
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                break;
            default:
                headers = super.getHeaders();
                break;
        }
        return headers;
    }
}
