/*
 * Serves as both the success and the failure callback of the password-change request for a
 * ChangePasswordActivity. A JSON reply whose success flag is true clears the stored biometric
 * login and shows an information dialog; dismissing that dialog finishes the activity. Any other
 * reply, an unparsable body or a network error shows an error dialog and leaves the screen open.
 */
package app.ui;

import android.view.View;
import app.voucher.VoucherHelper;
import androidx.appcompat.app.AlertDialog;
import id.cytenor.ChangePasswordActivity;
import id.cytenor.R;
import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangePasswordListener implements Response.Listener<String>, ErrorListener {
    public final ChangePasswordActivity activity;

    public ChangePasswordListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        activity.progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            // A reply without a success key counts as a failure.
            if (json.optBoolean("success", false)) {
                VoucherHelper.clearBiometricLogin(activity);
                String message = activity.getString(R.string.password_updated);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setTitle(R.string.title_dialog_information);
                builder.setPositiveButton(R.string.button_close, new NoOpDialogListener(0));
                AlertDialog dialog = builder.create();
                // The screen closes once the message is closed, so the message stays up to be read.
                dialog.setOnDismissListener(closed -> activity.finish());
                dialog.show();
            } else {
                // The server's message is shown when present; without a message key the generic
                // update-error text is used.
                String msg = json.optString("message", activity.getString(R.string.message_update_error));
                VoucherHelper.showErrorDialog(activity, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_update_error));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.progressBar.setVisibility(View.INVISIBLE);
        VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
    }
}
