/*
 * Click listener for the steps of the forgot-password screen, with its mode fixed at construction.
 * Modes 0 to 2 validate the identifier, the one-time code or the new password. An invalid field is
 * marked with an error; otherwise the listener shows the progress bar and queues a request with
 * the long timeout policy. Each request gets two ForgotPasswordCallback objects, one for success
 * and one for failure, told apart by their code numbers. Modes 3 and up only switch the visible
 * step.
 */
package app.ui;

import android.view.View;

import app.voucher.VoucherHelper;
import id.cytenor.ForgotPasswordActivity;
import id.cytenor.R;
import com.android.volley.toolbox.StringRequest;

/**
 * Handles forgot-password button clicks.
 */
public final class ForgotPasswordClickListener implements View.OnClickListener {
    public final int mode;
    public final ForgotPasswordActivity activity;

    public ForgotPasswordClickListener(ForgotPasswordActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                String identifier = activity.identifierField.getText().toString().trim();
                if (identifier.isEmpty()) {
                    activity.identifierField.setError(activity.getString(R.string.cannot_be_empty));
                } else {
                    // Stored on the activity only after the trimmed value passes the empty check.
                    activity.pendingIdentifier = identifier;
                    activity.progressBar.setVisibility(View.VISIBLE);
                    // The trailing byte argument selects a different ForgotPasswordRequest
                    // constructor from the two-callback one used for the code check below.
                    StringRequest request = new ForgotPasswordRequest(activity,
                        new ForgotPasswordCallback(activity, 3),
                        new ForgotPasswordCallback(activity, 4),
                        (byte) 0);
                    VoucherHelper.addToRequestQueue(activity, request, VoucherHelper.longTimeoutPolicy);
                }
                break;
            }

            case 1: {
                String otp = activity.otpField.getText().toString().trim();
                if (otp.isEmpty()) {
                    activity.otpField.setError(activity.getString(R.string.cannot_be_empty));
                } else {
                    activity.progressBar.setVisibility(View.VISIBLE);
                    StringRequest request = new ForgotPasswordRequest(activity,
                        new ForgotPasswordCallback(activity, 5),
                        new ForgotPasswordCallback(activity, 0));
                    VoucherHelper.addToRequestQueue(activity, request, VoucherHelper.longTimeoutPolicy);
                }
                break;
            }

            case 2: {
                String newPwd = activity.newPasswordField.getText().toString().trim();
                String repeatPwd = activity.newPasswordRepeatField.getText().toString().trim();
                // Checks run in order and stop at the first failure: empty, then shorter than 8
                // characters, then different from the repeat field. A 7-character password gets
                // only the length error, even if the repeat differs. Both values are trimmed
                // first, so surrounding spaces don't count toward the length.
                if (newPwd.isEmpty()) {
                    activity.newPasswordField.setError(activity.getString(R.string.cannot_be_empty));
                } else if (newPwd.length() < 8) {
                    activity.newPasswordField.setError(activity.getString(R.string.password_min_8));
                } else if (!newPwd.equals(repeatPwd)) {
                    activity.newPasswordRepeatField.setError(activity.getString(R.string.password_not_match));
                } else {
                    activity.progressBar.setVisibility(View.VISIBLE);
                    // The new password is sent through a LoginRequest, not a
                    // ForgotPasswordRequest.
                    StringRequest request = new LoginRequest(activity,
                        new ForgotPasswordCallback(activity, 1),
                        new ForgotPasswordCallback(activity, 2),
                        newPwd);
                    VoucherHelper.addToRequestQueue(activity, request, VoucherHelper.longTimeoutPolicy);
                }
                break;
            }

            // Mode 3 shows step 1; every higher mode falls to the default and shows step 2.
            case 3:
                ForgotPasswordActivity.showStep(activity, 1);
                break;

            default:
                ForgotPasswordActivity.showStep(activity, 2);
                break;
        }
    }
}
