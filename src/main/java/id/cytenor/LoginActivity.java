/*
 * Runs the login screen. On creation it reads the installed version name, attaches listener
 * objects to the password field and to the login, forgot-password and optional biometric buttons,
 * and fills the username from the remember-me store. It also queues the version request and warns
 * when no connection is detected. The static helpers are called with the activity from outside:
 * saveSelectedDevice copies the chosen device from a login JSON payload into the "pref" store, and
 * navigateAfterLogin reads that same "device_id" key to pick the next screen.
 * authenticateBiometric either shows a strong-biometric prompt bound to an AES/GCM cipher or runs
 * its callback directly, and the "biometric_login" flag in the "settings" store gates both it and
 * the biometric button.
 */
package id.cytenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import common.ActionCallback;

import network.ConnectionDetector;

import dialog.CompletionRunnable;

import callbacks.RequestErrorListener;

import com.android.volley.toolbox.StringRequest;

import app.ui.AuthClickListener;
import app.ui.PayloadClickListener;
import app.ui.BiometricEnrollCallback;
import app.ui.LoginResponseHandler;
import app.ui.NoOpDialogListener;
import app.ui.TouchListener;

import app.voucher.VoucherHelper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Request;

import java.util.concurrent.Executor;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    public EditText usernameField;
    public EditText passwordField;
    public Button loginButton;
    public ProgressBar progressBar;

    /**
     * Stays null when the package lookup below fails, and that null is then put on the version
     * label.
     */
    public String versionName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        
        // Looks up this app's own package; on failure the stack trace is printed and the screen
        // keeps loading.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Inisialisasi ProgressBar
        progressBar = findViewById(R.id.progressBar);

        // Inisialisasi EditText untuk username dan password
        usernameField = findViewById(R.id.editTextUsername);
        passwordField = findViewById(R.id.editTextPassword);

        // The touch listener is attached only when the layout has the password field, so a layout
        // without it still loads.
        if (passwordField != null) {
            passwordField.setOnTouchListener(new TouchListener(0, this));
        }

        // The button and hint start hidden and are shown only when "biometric_login" is on in the
        // "settings" store and the device reports weak biometrics as available; otherwise they
        // stay GONE and get no click listener.
        ImageButton imageButtonBiometricLogin = findViewById(R.id.imageButtonBiometricLogin);
        if (imageButtonBiometricLogin != null) {
            View textViewBiometricHint = findViewById(R.id.textViewBiometricHint);
            imageButtonBiometricLogin.setVisibility(View.GONE);
            if (textViewBiometricHint != null) {
                textViewBiometricHint.setVisibility(View.GONE);
            }
            SharedPreferences prefsSettingsForBiometric =
                    getSharedPreferences("settings", MODE_PRIVATE);
            boolean biometricLoginEnabled =
                    prefsSettingsForBiometric.getBoolean("biometric_login", false);
            // authenticateBiometric below requires BIOMETRIC_STRONG instead, so a device with only
            // weak biometrics can show this button yet get no prompt from that method.
            boolean canShowBiometricButton =
                    biometricLoginEnabled && BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
            if (canShowBiometricButton) {
                imageButtonBiometricLogin.setVisibility(View.VISIBLE);
                if (textViewBiometricHint != null) {
                    textViewBiometricHint.setVisibility(View.VISIBLE);
                }
                Executor executor = ContextCompat.getMainExecutor(this);
                imageButtonBiometricLogin.setOnClickListener(new PayloadClickListener(this, 2, executor));
            }
        }

        // The login button's click listener is set further down, after the remember-me prefill.
        loginButton = findViewById(R.id.buttonLogin);

        TextView textViewVersionName = findViewById(R.id.textViewAppVersion);
        textViewVersionName.setText(versionName);

        // The version check goes through the shared queue with the long timeout policy, and
        // onCreate continues without waiting; LoginResponseHandler gets the response and
        // RequestErrorListener gets any error.
        VoucherHelper.addToRequestQueue(this, new StringRequest(Request.Method.GET, "https://service.example/api/v1/version", new LoginResponseHandler(this, 3), new RequestErrorListener(11)), VoucherHelper.longTimeoutPolicy);

        TextView textViewServerName = findViewById(R.id.textViewServerName);
        textViewServerName.setText("NetHaven");

        TextView textViewForgotPassword = findViewById(R.id.textViewForgotPassword);
        if (textViewForgotPassword != null) {
            textViewForgotPassword.setOnClickListener(new AuthClickListener(this, 0));
        }

        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        String namaPetugas = prefs.getString("nama_petugas", "");
        String isAlreadyLoggin = prefs.getString("is_login", "");

        // The remembered username lives in its own "pref_remember_me" store, apart from the "pref"
        // store that LogoutActivity.logout clears; with the "" default an absent key fills the
        // field with empty text.
        String emailRemember = getSharedPreferences("pref_remember_me", MODE_PRIVATE).getString("email_remember", "");

        if (emailRemember != null) {
            usernameField.setText(emailRemember);
        }

        loginButton.setOnClickListener(new AuthClickListener(this, 1));

        // When offline, the progress bar is hidden and an error dialog with only a close button
        // appears; the screen stays usable, and the version request has already been queued.
        ConnectionDetector connectionDetector = new ConnectionDetector(LoginActivity.this, (byte) 0);

        if (!connectionDetector.isConnected()) {
            progressBar.setVisibility(View.INVISIBLE);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
            alertDialogBuilder.setMessage(R.string.error_no_connection);
            alertDialogBuilder.setTitle(R.string.title_dialog_error);
            alertDialogBuilder.setNegativeButton(R.string.button_close, new NoOpDialogListener(1));
            alertDialogBuilder.create().show();
        }
    }

    /**
     * Returns without changes for a null payload or one without "selected_device_id". A JSON null,
     * a blank id or the text "null" in any case removes both device_id and device_name, so
     * {"selected_device_id":"NULL"} clears them. Otherwise the trimmed id is stored, and
     * device_name is written only when "selected_device" has a non-blank "identity", so an earlier
     * name can stay beside a new id.
     */
    public static void saveSelectedDevice(LoginActivity loginActivity, JSONObject loginData) {
        if (loginData == null || !loginData.has("selected_device_id")) {
            return;
        }

        SharedPreferences.Editor editor = loginActivity.getSharedPreferences("pref", MODE_PRIVATE).edit();
        String deviceId = loginData.isNull("selected_device_id") ? "" : loginData.optString("selected_device_id", "").trim();
        if (deviceId.isEmpty() || "null".equalsIgnoreCase(deviceId)) {
            editor.remove("device_id");
            editor.remove("device_name");
        } else {
            editor.putString("device_id", deviceId);
            JSONObject selectedDevice = loginData.optJSONObject("selected_device");
            if (selectedDevice != null && !selectedDevice.isNull("identity")) {
                String deviceName = selectedDevice.optString("identity", "").trim();
                if (!deviceName.isEmpty()) {
                    editor.putString("device_name", deviceName);
                }
            }
        }
        // apply writes to disk in the background but updates the in-memory store at once, so
        // navigateAfterLogin sees the new device_id right away.
        editor.apply();
    }

    /**
     * An empty or absent device_id leads to DeviceSelectorActivity and any other value to
     * MainActivity; the login screen is finished either way, so back does not return to it.
     */
    public static void navigateAfterLogin(LoginActivity loginActivity) {
        SharedPreferences prefs = loginActivity.getSharedPreferences("pref", MODE_PRIVATE);
        String selectedDeviceId = prefs.getString("device_id", "");
        if (selectedDeviceId.isEmpty()) {
            loginActivity.startActivity(new Intent(loginActivity, DeviceSelectorActivity.class));
        } else {
            loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
        }
        loginActivity.finish();
    }

    /**
     * The callback runs at once, with no prompt, when biometric login is off, the platform is
     * below Android 6 (M), strong biometrics are unavailable, or the cipher cannot be set up with
     * the key from VoucherHelper. Otherwise BiometricEnrollCallback receives the username, the
     * password and a CompletionRunnable wrapping the callback.
     */
    public static void authenticateBiometric(LoginActivity loginActivity,
                                             String username,
                                             String password,
                                             ActionCallback callback) {
        SharedPreferences prefsSettingsForBiometric =
                loginActivity.getSharedPreferences("settings", MODE_PRIVATE);
        boolean biometricLoginEnabled =
                prefsSettingsForBiometric.getBoolean("biometric_login", false);
        boolean canUseBiometricCrypto = false;
        Cipher biometricCipher = null;
        if (biometricLoginEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && BiometricManager.from(loginActivity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
            try {
                Cipher biometricCipherTemp = Cipher.getInstance("AES/GCM/NoPadding");
                biometricCipherTemp.init(
                        Cipher.ENCRYPT_MODE,
                        VoucherHelper.getOrCreateBiometricKey());
                biometricCipher = biometricCipherTemp;
                canUseBiometricCrypto = true;
            } catch (KeyPermanentlyInvalidatedException invalidKeyException) {
                VoucherHelper.clearBiometricLogin(loginActivity);
                try {
                    Cipher biometricCipherTemp = Cipher.getInstance("AES/GCM/NoPadding");
                    biometricCipherTemp.init(
                            Cipher.ENCRYPT_MODE,
                            VoucherHelper.getOrCreateBiometricKey());
                    biometricCipher = biometricCipherTemp;
                    canUseBiometricCrypto = true;
                } catch (Exception exception) {
                    canUseBiometricCrypto = false;
                }
            } catch (Exception exception) {
                canUseBiometricCrypto = false;
            }
        }

        if (!canUseBiometricCrypto) {
            // VoucherHelper.clearBiometricLogin is called only when the setting is off, not when
            // the setting is on but the crypto setup failed.
            if (!biometricLoginEnabled) {
                VoucherHelper.clearBiometricLogin(loginActivity);
            }
            callback.run();
            return;
        }

        // The one-element array gives CompletionRunnable a flag object that it can share and
        // change; the flag starts false.
        boolean[] alreadyHandled = new boolean[] {false};
        CompletionRunnable authenticationCallback = new CompletionRunnable(
                alreadyHandled,
                5,
                callback);
        BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
        promptBuilder.setTitle(loginActivity.getString(R.string.biometric_enroll_title));
        promptBuilder.setSubtitle(loginActivity.getString(R.string.biometric_enroll_subtitle));
        promptBuilder.setNegativeButtonText(loginActivity.getString(R.string.biometric_enroll_skip));
        // Only strong biometrics are allowed, matching the check above; because a negative button
        // is set, the prompt offers no fallback to the device PIN or password.
        promptBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        BiometricPrompt.PromptInfo promptInfo = promptBuilder.build();
        BiometricPrompt biometricPrompt = new BiometricPrompt(
                loginActivity,
                ContextCompat.getMainExecutor(loginActivity),
                new BiometricEnrollCallback(loginActivity, username, password, authenticationCallback));
        // The prompt is bound to the encrypt-mode cipher, so a successful authentication hands
        // back a CryptoObject whose cipher is unlocked for that key.
        biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(biometricCipher));
    }

    /**
     * Back just finishes this activity instead of running the default handling.
     */
    @Override
    public final void onBackPressed() {
        finish();
    }
}
