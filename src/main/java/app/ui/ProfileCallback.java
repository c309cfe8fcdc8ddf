/*
 * Fills the profile screen's five inputs from a JSON response and writes the same five values into
 * the activity's SharedPreferences. Each value falls back to an empty string when its key is
 * missing, so the inputs and the stored copy always match. onResponse ignores the mode;
 * onErrorResponse switches on it, but both branches run the same steps. Failures show
 * VoucherHelper's error dialog.
 */
package app.ui;

import android.view.View;

import app.voucher.VoucherHelper;
import id.cytenor.ProfileActivity;
import id.cytenor.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile load callback. Every mode is handled the same way.
 */
public final class ProfileCallback implements com.android.volley.Response.Listener<String>, com.android.volley.Response.ErrorListener {

    public final ProfileActivity activity;

    public final int mode;
    public ProfileCallback(ProfileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {

        ProfileActivity activity = this.activity;
// The progress bar is hidden with GONE on success, while the error paths use INVISIBLE, which
// keeps its layout space.
activity.progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success", false)) {
                JSONObject data = json.optJSONObject("data");
                // A success response with no "data" object changes nothing and shows no dialog.
                if (data != null) {
                    activity.nameInput.setText(data.optString("fullname", ""));
                    activity.emailInput.setText(data.optString("email", ""));
                    activity.phoneInput.setText(data.optString("phone", ""));
                    activity.roleInput.setText(data.optString("role", ""));
                    activity.organizationInput.setText(data.optString("organization_name", ""));
                    // The preference keys match the JSON names. apply() updates the in-memory
                    // values at once and writes them to disk in the background.
                    activity.prefs.edit()
                            .putString("fullname", data.optString("fullname", ""))
                            .putString("email", data.optString("email", ""))
                            .putString("phone", data.optString("phone", ""))
                            .putString("role", data.optString("role", ""))
                            .putString("organization_name", data.optString("organization_name", ""))
                            .apply();
                }
            } else {
                // The server "message" is preferred over the generic load-error text.
                VoucherHelper.showErrorDialog(activity, json.optString("message", activity.getString(R.string.message_load_error)));
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and reported with the generic load-error dialog.
            e.printStackTrace();
            VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_load_error));
        }
    
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {

        switch (this.mode) {
        case 1:
            {
            ProfileActivity activity = this.activity;
// Both branches are identical; the mode does not change how errors are shown.
activity.progressBar.setVisibility(View.INVISIBLE);
                VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
            
                return;
            }
        default:
            {
            ProfileActivity activity = this.activity;
activity.progressBar.setVisibility(View.INVISIBLE);
                VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
    
                return;
            }
        }
    }
}
