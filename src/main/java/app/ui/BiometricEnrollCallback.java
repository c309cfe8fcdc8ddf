/*
 * Handles the result of a biometric prompt during enrollment. On success it encrypts the held
 * password with the Cipher that the prompt unlocked, then saves the identifier, the Base64
 * ciphertext and that cipher's IV in the "settings" preferences. Success and error both end by
 * running onComplete, so the caller's continuation runs whatever the outcome. A missing
 * CryptoObject or Cipher, or a failure while encrypting or saving, is only logged.
 */
package app.ui;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricPrompt.CryptoObject;
import dialog.CompletionRunnable;
import androidx.biometric.BiometricPrompt.AuthenticationResult;

import id.cytenor.LoginActivity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

public final class BiometricEnrollCallback extends BiometricPrompt.AuthenticationCallback {
    public final String password;
    public final CompletionRunnable onComplete;
    public final LoginActivity activity;
    public final String identifier;

    public BiometricEnrollCallback(LoginActivity activity, String identifier,
                                   String password, CompletionRunnable onComplete) {
        this.activity = activity;
        this.identifier = identifier;
        this.password = password;
        this.onComplete = onComplete;
    }

    @Override
    public final void onAuthenticationSucceeded(AuthenticationResult result) {
        // Enkripsi password pakai Cipher hasil prompt, lalu simpan
        // ciphertext + IV.
        CryptoObject crypto = result.getCryptoObject();
        // The cipher is used only when the prompt was started with a CryptoObject; without one,
        // nothing is stored.
        Cipher cipher = crypto != null ? crypto.getCipher() : null;
        if (cipher != null) {
            boolean ok = false;
            try {
                // doFinal encrypts the UTF-8 bytes of the password in one step. The IV saved below
                // is read from this same cipher after encryption.
                byte[] encrypted = cipher.doFinal(
                    password.getBytes(StandardCharsets.UTF_8));
                // commit writes synchronously and returns whether the write succeeded, which feeds
                // the OK or GAGAL log line. ok stays false if doFinal or the write throws.
                ok = activity.getApplicationContext()
                    .getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .edit()
                    .putString("biometric_identifier", identifier)
                    .putString("biometric_cipher",
                        Base64.encodeToString(encrypted, Base64.NO_WRAP))
                    .putString("biometric_iv",
                        Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP))
                    .remove("biometric_password")  // hapus password lama
                    .commit();
            } catch (Exception e) {
                Log.w("BiometricVault", "store gagal: "
                    + e.getClass().getSimpleName() + " / " + e.getMessage());
            }
            Log.i("BiometricVault", "enroll " + (ok ? "OK" : "GAGAL"));
        } else {
            Log.w("BiometricVault", "enroll: CryptoObject kosong");
        }
        // Reached on every success path, whether or not anything was stored.
        onComplete.run();
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        // An error from the prompt skips storing but still signals completion.
        onComplete.run();
    }
}
