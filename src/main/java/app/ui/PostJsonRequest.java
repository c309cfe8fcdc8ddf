/*
 * POST request whose JSON body has a single field, with the mode set by the constructor used. Mode
 * 0 selects a device with "device_id", and mode 1 updates the profile with "fullname". The body is
 * built anew on each getBody call and encoded as UTF-8. The content type and headers are the same
 * in both modes.
 */
package app.ui;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.profile.ProfileUpdateListener;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

public final class PostJsonRequest extends StringRequest {
    public final int mode;
    public final String value;

    @Override
    public final byte[] getBody() {
        switch (this.mode) {
            case 0:
                try {
                    JSONObject body = new JSONObject();
                    // A null value makes JSONObject.put remove the key, so the body becomes "{}"
                    // instead of carrying a null field.
                    body.put("device_id", value);
                    return body.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    // If building the JSON fails, null is returned, and the request goes out
                    // without a body.
                    return null;
                }
            default:
                try {
                    JSONObject body = new JSONObject();
                    body.put("fullname", value);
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
        // Each call returns a new map holding only the JSON Content-Type and Accept headers, so
        // nothing else is added at this level.
        HashMap headers;
        switch (this.mode) {
            case 0:
                headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            default:
                headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
        }
    }

    /**
     * Both the reply and the error go to the same DeviceSelectCallback, which implements both
     * listener interfaces.
     */
    public PostJsonRequest(DeviceSelectCallback listener, DeviceSelectCallback errorListener, String deviceId) {
        super(Request.Method.POST, "https://service.example/api/v1/devices/select", listener, errorListener);
        this.mode = 0;
        value = deviceId;
    }

    /**
     * The profile update uses separate objects for the reply and the error, typed
     * ProfileUpdateListener and ProfileCallback.
     */
    public PostJsonRequest(ProfileUpdateListener listener, ProfileCallback errorListener, String fullname) {
        super(Request.Method.POST, "https://service.example/api/v1/profile/update", listener, errorListener);
        this.mode = 1;
        value = fullname;
    }
}
