/*
 * Answers biometric prompt results for two screens, chosen by kind. Kinds 0 and 1 log in from the
 * login screen. Kind 0 queues a GET request without credentials. Kind 1 decrypts the saved
 * password with the cipher the prompt unlocked, then signs in with the saved identifier. Other
 * kinds finish turning on biometric login by storing the flag and checking the switch, and only
 * kind 2 resets the switch when the prompt fails. The saved identifier and encrypted password both
 * come from the private settings preferences.
 */
package app.ui;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Switch;

import id.cytenor.LoginActivity;
import id.cytenor.R;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricPrompt.AuthenticationResult;
import app.setting.BiometricState;
import androidx.biometric.BiometricPrompt.CryptoObject;
import app.voucher.VoucherHelper;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

/**
 * Kinds 0 and 1 expect a PayloadClickListener target; other kinds expect a BiometricState target.
 * Failure is handled only for kind 2, and success for any kind other than 0 or 1 enables biometric
 * login.
 */
public final class BiometricAuthHandler extends BiometricPrompt.AuthenticationCallback {
   /**
    * Selects the branch and fixes the type that target is cast to.
    */
   public final int kind;
   /**
    * A PayloadClickListener holding the login activity for kinds 0 and 1, a BiometricState
    * otherwise; any other type throws ClassCastException inside the callback.
    */
   public final Object target;

   public BiometricAuthHandler(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override 
   public void onAuthenticationError(int errorCode, CharSequence errString) {
      switch (this.kind) {
         case 2: {
            BiometricState state = (BiometricState)this.target;
            Switch biometricSwitch = state.biometricSwitch;
            // The switch returns to off and is re-enabled so the user can try again; the stored
            // flag is left unchanged.
            biometricSwitch.setChecked(false);
            biometricSwitch.setEnabled(true);
            VoucherHelper.showInfoDialog(state.context, state.owner.getString(R.string.biometric_canceled));
            return;
         }
         default:
            return;
      }
   }

   @Override 
   public final void onAuthenticationSucceeded(AuthenticationResult result) {
      switch (this.kind) {
         case 0: {
            LoginActivity loginActivity = (LoginActivity)((PayloadClickListener)this.target).target;
            if (loginActivity.progressBar != null) {
               loginActivity.progressBar.setVisibility(View.VISIBLE);
            }
            // No identifier or password is sent; LoginResponseHandler kind 4 takes the reply and
            // kind 5 the error.
            VoucherHelper.addToRequestQueue(loginActivity, new StringRequest(Request.Method.GET, "https://service.example/api/v1/auth/me", new LoginResponseHandler(loginActivity, 4), new LoginResponseHandler(loginActivity, 5)), VoucherHelper.longTimeoutPolicy);
            return;
         }
         case 1: {
            LoginActivity loginActivity = (LoginActivity)((PayloadClickListener)this.target).target;
            CryptoObject cryptoObject = result.getCryptoObject();
            String password = null;
            if (cryptoObject != null) {
               Cipher cipher = cryptoObject.getCipher();
               // A missing crypto object or cipher leaves password null, which leads to the
               // requires-login dialog.
               if (cipher != null) {
                  // decrypt the stored credential with the unlocked cipher
                  try {
                     // Any decode or decrypt failure clears the stored biometric login, and the
                     // requires-login dialog follows.
                     byte[] encrypted = Base64.decode(loginActivity.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                           .getString("biometric_cipher", ""), Base64.NO_WRAP);
                     // doFinal runs on the cipher handed back by this prompt, and the decrypted
                     // bytes are read as UTF-8.
                     password = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
                  } catch (Exception e) {
                     Log.w("BiometricVault", "reveal gagal: " + e.getClass().getSimpleName() + " / " + e.getMessage());
                     VoucherHelper.clearBiometricLogin(loginActivity);
                  }
               }
            }

            if (password == null) {
               VoucherHelper.showInfoDialog(loginActivity, loginActivity.getString(R.string.biometric_requires_login));
            } else {
               String identifier = loginActivity.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                     .getString("biometric_identifier", "");
               // Both the saved identifier and the decrypted password must be non-empty, otherwise
               // the user is told to log in with a password first.
               if (identifier != null && !identifier.isEmpty() && !password.isEmpty()) {
                  if (loginActivity.progressBar != null) {
                     loginActivity.progressBar.setVisibility(View.VISIBLE);
                  }
                  // LoginResponseHandler kind 0 takes the reply and kind 1 the error.
                  AuthJsonRequest request = new AuthJsonRequest(loginActivity, new LoginResponseHandler(loginActivity, 0), new LoginResponseHandler(loginActivity, 1), identifier, password);
                  VoucherHelper.addToRequestQueue(loginActivity, request, VoucherHelper.longTimeoutPolicy);
               } else {
                  VoucherHelper.showInfoDialog(loginActivity, loginActivity.getString(R.string.biometric_requires_login));
               }
            }
            return;
         }
         default: {
            BiometricState state = (BiometricState)this.target;
            // The flag is saved with apply, which writes asynchronously, before the switch is
            // shown as on and enabled again.
            state.preferences.edit().putBoolean("biometric_login", true).apply();
            Switch biometricSwitch = state.biometricSwitch;
            biometricSwitch.setChecked(true);
            biometricSwitch.setEnabled(true);
            VoucherHelper.showInfoDialog(state.context, state.owner.getString(R.string.biometric_enabled));
            return;
         }
      }
   }
}
