/*
 * Handles clicks on the login screen: kind 0 opens the forgot-password screen, and any other kind
 * validates the typed credentials and queues a login request. The checks run in order and stop at
 * the first failure: empty username, then empty password, then email format, each shown as an
 * error on its field. Only a valid email with a non-empty password shows the progress bar and
 * sends the request. ResultCallback and LoginResponseHandler receive its result.
 */
package app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import id.cytenor.ForgotPasswordActivity;
import id.cytenor.LoginActivity;
import id.cytenor.R;

import app.voucher.VoucherHelper;

public final class AuthClickListener implements View.OnClickListener {
   public final LoginActivity activity;
   public final int kind;

   public AuthClickListener(LoginActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override 
   public final void onClick(View view) {
      if (this.kind != 0) {
         LoginActivity loginActivity = this.activity;
         String username = loginActivity.usernameField.getText().toString().trim();
         // The password is trimmed like the username, so surrounding spaces are not sent and a
         // password made only of spaces counts as empty.
         String password = loginActivity.passwordField.getText().toString().trim();
         if (TextUtils.isEmpty(username)) {
            loginActivity.usernameField.setError(loginActivity.getText(R.string.cannot_be_empty));
            return;
         }

         if (TextUtils.isEmpty(password)) {
            loginActivity.passwordField.setError(loginActivity.getText(R.string.cannot_be_empty));
            return;
         }

         if (Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            // The progress bar is shown before the request is queued with the long timeout policy.
            loginActivity.progressBar.setVisibility(View.VISIBLE);
            ResultCallback loginListener = new ResultCallback(loginActivity, username, password, 4);
            LoginResponseHandler loginResponseHandler = new LoginResponseHandler(loginActivity, 2);
            LoginRequest loginRequest = new LoginRequest(loginListener, loginResponseHandler, username, password);
            VoucherHelper.addToRequestQueue(loginActivity, loginRequest, VoucherHelper.longTimeoutPolicy);
            return;
         }

         loginActivity.usernameField.setError(loginActivity.getText(R.string.wrong_format_email));
         return;
      }

      LoginActivity loginActivity = this.activity;
      Intent intent = new Intent(loginActivity, ForgotPasswordActivity.class);
      loginActivity.startActivity(intent);
   }
}
