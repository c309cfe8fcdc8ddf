/*
 * Handles the Volley replies of the forgot-password screen, with step choosing the branch. Step 3
 * on success moves the screen to step 2, and step 1 on success clears biometric login. Every other
 * step expects a reset_token, and a token moves the screen to step 3. Each reply first hides
 * progressBar. Then success true advances the screen, success false shows the server's message,
 * and a body that is not JSON shows a fixed error string.
 */
package app.ui;

import android.view.View;
import id.cytenor.ForgotPasswordActivity;
import id.cytenor.R;

import app.voucher.VoucherHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class ForgotPasswordCallback implements Response.ErrorListener, Response.Listener<String> {
    public final int step;
    public final ForgotPasswordActivity activity;

    public ForgotPasswordCallback(ForgotPasswordActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override // Response.Listener
    public void onResponse(String response) {
        switch (step) {
            case 1: {
                ForgotPasswordActivity activity = this.activity;
                activity.progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success", false)) {
                        // Stored biometric login is cleared only after this successful reply;
                        // showMessage gets true here and false in the other branches.
                        VoucherHelper.clearBiometricLogin(activity);
                        ForgotPasswordActivity.showMessage(activity, activity.getString(R.string.fp_password_reset), true);
                    } else {
                        // This step falls back to message_update_error, while the other steps fall
                        // back to message_load_error.
                        VoucherHelper.showErrorDialog(activity, json.optString("message", activity.getString(R.string.message_update_error)));
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_update_error));
                    return;
                }
            }
            case 3: {
                ForgotPasswordActivity activity = this.activity;
                activity.progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success", false)) {
                        ForgotPasswordActivity.showMessage(activity, activity.getString(R.string.fp_otp_sent), false);
                        ForgotPasswordActivity.showStep(activity, 2);
                        // otpField is emptied after the switch to step 2, so that step opens
                        // blank.
                        activity.otpField.setText("");
                    } else {
                        VoucherHelper.showErrorDialog(activity, json.optString("message", activity.getString(R.string.message_load_error)));
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_load_error));
                    return;
                }
            }
            default: {
                ForgotPasswordActivity activity = this.activity;
                activity.progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        // A missing data object or a missing reset_token both give "".
                        String resetToken = data != null ? data.optString("reset_token", "") : "";
                        // Overwritten even when the token is empty, so a failed verification
                        // clears any earlier token.
                        activity.pendingOtp = resetToken;
                        // success true without a token is treated as an error, and the screen
                        // stays on its current step.
                        if (resetToken.isEmpty()) {
                            VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_load_error));
                        } else {
                            ForgotPasswordActivity.showMessage(activity, activity.getString(R.string.fp_otp_verified), false);
                            ForgotPasswordActivity.showStep(activity, 3);
                            // Both password fields are emptied before the new password is entered.
                            activity.newPasswordField.setText("");
                            activity.newPasswordRepeatField.setText("");
                        }
                    } else {
                        VoucherHelper.showErrorDialog(activity, json.optString("message", activity.getString(R.string.message_load_error)));
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_load_error));
                    return;
                }
            }
        }
    }

    @Override // Response.ErrorListener
    public void onErrorResponse(VolleyError error) {
        // Every step ends the same way. Steps 0 and 2 break to the code after the switch, and the
        // rest return from the default branch; each path hides progressBar and shows the text from
        // VoucherHelper.getErrorMessage.
        switch (step) {
            case 0:
            case 2:
                break;
            case 1:
            default: {
                ForgotPasswordActivity activity = this.activity;
                activity.progressBar.setVisibility(View.GONE);
                VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
                return;
            }
        }
        ForgotPasswordActivity activity = this.activity;
        activity.progressBar.setVisibility(View.GONE);
        VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
    }
}
