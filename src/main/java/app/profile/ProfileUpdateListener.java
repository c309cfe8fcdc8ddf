/*
 * Handles the server reply to a display-name change on ProfileActivity. It hides the progress bar,
 * drops the reply if the screen is closing, then parses the JSON. On success it stores the name
 * that was sent and shows an info dialog; otherwise it shows an error dialog.
 */
package app.profile;

import android.view.View;

import app.voucher.VoucherHelper;

import com.android.volley.Response;

import id.cytenor.ProfileActivity;
import id.cytenor.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the display-name update; on success the new name is stored like the profile load does.
 */
public final class ProfileUpdateListener implements Response.Listener<String> {
    public final ProfileActivity activity;
    public final String fullname;

    public ProfileUpdateListener(ProfileActivity activity, String fullname) {
        this.activity = activity;
        this.fullname = fullname;
    }

    @Override
    public final void onResponse(String response) {
        // Hidden before the finishing check, so the spinner stops even when the reply is dropped.
        activity.progressBar.setVisibility(View.GONE);
        if (activity.isFinishing()) return;
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success", false)) {
                // The stored name is the one given at construction, not a value read from the
                // reply.
                activity.prefs.edit().putString("fullname", this.fullname).apply();
                VoucherHelper.showInfoDialog(activity, activity.getString(R.string.profile_updated));
            } else {
                // The server's message is shown when present, else the generic update error.
                VoucherHelper.showErrorDialog(activity, json.optString("message", activity.getString(R.string.message_update_error)));
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON gets the generic update error.
            VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_update_error));
        }
    }
}
