package app.ui;

import android.view.View;
import app.voucher.VoucherHelper;
import base.AlertBuilder;
import base.AlertParams;
import base.AppAlertDialog;
import id.cytenor.ChangePasswordActivity;
import id.cytenor.R;
import network.ApiError;
import network.ErrorListener;
import network.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the success and the error listener of the profile update request.
 */
public final class ChangePasswordListener implements ResponseListener, ErrorListener {
    public final ChangePasswordActivity activity;

    public ChangePasswordListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        activity.progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            // A missing "success" field counts as failure.
            if (json.optBoolean("success", false)) {
                // A stored biometric login is cleared once the password changes.
                VoucherHelper.clearBiometricLogin(activity);
                String message = activity.getString(R.string.password_updated);
                AlertBuilder builder = new AlertBuilder(activity);
                ((AlertParams) builder.params).message = message;
                builder.setTitle(R.string.title_dialog_information);
                builder.setPositiveButton(R.string.button_close, new NoOpDialogListener(0));
                AppAlertDialog dialog = builder.create();
                dialog.show();
                activity.finish();
            } else {
                // Uses the generic update error when the server sends no message.
                String msg = json.optString("message", activity.getString(R.string.message_update_error));
                VoucherHelper.showErrorDialog(activity, msg);
            }
        } catch (JSONException e) {
            // A malformed body is only logged; the progress bar is already hidden and no dialog
            // appears.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(ApiError error) {
        activity.progressBar.setVisibility(View.INVISIBLE);
        VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
    }
}
