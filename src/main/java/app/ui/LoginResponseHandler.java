/*
 * Handles Volley replies and errors for requests made from LoginActivity, and the kind passed to
 * the constructor picks the branch. For kind 0, a successful reply saves the token, the customer
 * profile and the selected device in the "pref" preferences, marks the user as logged in, and then
 * navigates on. Kind 3 only shows the server's version name. Other kinds save the selected device
 * through LoginActivity and navigate, or clear the token and ask for a fresh login. One instance
 * implements both listener interfaces, so it can serve as both callbacks of one request.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.voucher.VoucherHelper;

import common.ActionCallback;

import id.cytenor.LoginActivity;
import id.cytenor.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseHandler implements Response.Listener<String>, Response.ErrorListener {
    /**
     * Picks the branch in both callbacks. onResponse handles 0 and 3 specially and treats every
     * other value alike; onErrorResponse handles 1 and 2 specially.
     */
    public final int kind;
    public final LoginActivity activity;

    public LoginResponseHandler(LoginActivity loginActivity, int kind) {
        this.kind = kind;
        this.activity = loginActivity;
    }

    @Override
    public void onResponse(String response) {
        String deviceId;
        switch (this.kind) {
            case 0: {
                    // Starts empty so that a reply without selected_device ends up removing the
                    // stored device keys.
                    deviceId = "";
                    LoginActivity loginActivity = this.activity;
                    // The bar is hidden before the finishing check, so it is hidden even when the
                    // reply arrives while the screen is closing.
                    if(loginActivity.progressBar != null) {
                        // INVISIBLE, so the bar keeps its layout space.
                        loginActivity.progressBar.setVisibility(View.INVISIBLE);
                    }
                    // A finishing activity gets no preference writes, no dialog and no navigation.
                    if(!loginActivity.isFinishing()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing success field counts as a failure.
                            if (jsonObject.optBoolean("success", false)) {
                                // getJSONObject throws when data is absent, so the catch below
                                // shows the login-required dialog.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String token = data.optString("token", "");
                                JSONObject customer = data.optJSONObject("customer");
                                // All writes are batched in this editor and take effect together
                                // at apply.
                                SharedPreferences.Editor editor = loginActivity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                                editor.putString("token", token);
                                // Without a customer object, the profile values saved earlier are
                                // left unchanged.
                                if (customer != null) {
                                    editor.putString("fullname", customer.optString("fullname", ""));
                                    editor.putString("email", customer.optString("email", ""));
                                    editor.putString("phone", customer.optString("phone", ""));
                                    editor.putString("role", customer.optString("role", ""));
                                    editor.putString("organization_name", customer.optString("organization_name", ""));
                                }
                                JSONObject selectedDevice = data.optJSONObject("selected_device");
                                if (selectedDevice != null) {
                                    // selectedDevice is non-null whenever deviceId is non-empty, so the
                                    // else branch below can read it without a check.
                                    deviceId = selectedDevice.optString("device_id", "");
                                }
                                // The literal string "null" is treated like an empty value:
                                // device_id "null" removes both device keys.
                                if (deviceId.isEmpty() || "null".equalsIgnoreCase(deviceId)) {
                                    editor.remove("device_id");
                                    editor.remove("device_name");
                                } else {
                                    editor.putString("device_id", deviceId);
                                    // identity falls back to the id. For example,
                                    // {"device_id":"7"} with no identity stores device_name "7".
                                    // An empty or "null" identity writes no name and keeps any
                                    // earlier one.
                                    String deviceName = selectedDevice.optString("identity", deviceId);
                                    if (!deviceName.isEmpty() && !"null".equalsIgnoreCase(deviceName)) {
                                        editor.putString("device_name", deviceName);
                                    }
                                }
                                editor.putString("is_login", "yes");
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so the navigation below already sees the
                                // new values.
                                editor.apply();

                                LoginActivity.navigateAfterLogin(loginActivity);
                            } else {
                                // A rejected login also removes the saved biometric login. The
                                // dialog shows the server's message, or the login-required string
                                // when there is none.
                                VoucherHelper.clearBiometricLogin(loginActivity);
                                VoucherHelper.showInfoDialog(loginActivity, jsonObject.optString("message", loginActivity.getString(R.string.biometric_requires_login)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            VoucherHelper.showInfoDialog(loginActivity, loginActivity.getString(R.string.biometric_requires_login));
                        }
                    }
                break;
            }
            // Kind 3 has no progress bar or lifecycle handling. Any failure, missing data or empty
            // version name leaves the version text unchanged.
            case 3:
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.optBoolean("success", false)) {
                        break;
                    }

                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        break;
                    }

                    String versionName = data.optString("versionName", "");
                    TextView textView = this.activity.findViewById(R.id.textViewAppVersion);
                    if (textView != null && !versionName.isEmpty()) {
                        textView.setText(versionName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Reached by every kind except 0 and 3.
            default: {
                LoginActivity loginActivity = this.activity;
                if (loginActivity.progressBar != null) {
                    loginActivity.progressBar.setVisibility(View.INVISIBLE);
                }
                if (!loginActivity.isFinishing()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optBoolean("success", false)) {
                            // optJSONObject gives null when data is absent, and that null is
                            // passed on as it is.
                            LoginActivity.saveSelectedDevice(loginActivity, jsonObject.optJSONObject("data"));
                            LoginActivity.navigateAfterLogin(loginActivity);
                        } else {
                            // Unlike kind 0, a failure here clears only the token, not the saved
                            // biometric login.
                            VoucherHelper.clearToken(loginActivity);
                            VoucherHelper.showInfoDialog(loginActivity, loginActivity.getString(R.string.biometric_requires_login));
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is handled exactly like success=false.
                        VoucherHelper.clearToken(loginActivity);
                        VoucherHelper.showInfoDialog(loginActivity, loginActivity.getString(R.string.biometric_requires_login));
                    }
                }
                break;
            }
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (this.kind) {
            // Shows the message derived from the Volley error and keeps the stored token.
            case 1: {
                LoginActivity loginActivity = this.activity;
                if(loginActivity.progressBar != null) {
                    loginActivity.progressBar.setVisibility(View.INVISIBLE);
                }

                VoucherHelper.showInfoDialog(loginActivity, VoucherHelper.getErrorMessage(loginActivity, error));
                break;
            }
            case 2: {
                LoginActivity loginActivity = this.activity;
                loginActivity.progressBar.setVisibility(View.INVISIBLE);
                // Error handling is handed to VoucherHelper, with an ActionCallback of kind 14
                // that carries this handler.
                VoucherHelper.handleRequestError(loginActivity, error, new ActionCallback(14, this));
                break;
            }
            // Every error kind except 1 and 2 clears the token and asks the user to log in again.
            default: {
                LoginActivity loginActivity = this.activity;
                if (loginActivity.progressBar != null) {
                    loginActivity.progressBar.setVisibility(View.INVISIBLE);
                }

                VoucherHelper.clearToken(loginActivity);
                VoucherHelper.showInfoDialog(loginActivity, loginActivity.getString(R.string.biometric_requires_login));
            }
        }
    }
}
