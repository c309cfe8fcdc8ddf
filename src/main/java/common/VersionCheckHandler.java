package common;

import android.app.Activity;

import com.android.volley.Response;

import app.voucher.UpdateResultListener;

import app.voucher.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the /version/check reply: an UpdateInfo when the server offers an update, otherwise null.
 * The listener hears every reply, so a check in progress always ends.
 */
public final class VersionCheckHandler implements Response.Listener<String> {

    public final UpdateResultListener listener;

    /** Kind 23 is the only one built; the activity is the one that asked. */
    public VersionCheckHandler(Activity activity, int kind, UpdateResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        UpdateInfo update = null;
        try {
            JSONObject root = new JSONObject(response);
            JSONObject data = root.optJSONObject("data");
            if (root.optBoolean("success", false) && data != null && data.optBoolean("update_available", false)) {
                update = new UpdateInfo(data.optInt("version_code", 0),
                        data.isNull("version_name") ? "" : data.optString("version_name", ""),
                        data.optBoolean("mandatory", false),
                        data.isNull("release_notes") ? "" : data.optString("release_notes", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onResult(update);
    }
}
