/*
 * Handles clicks for several screens through one listener type. kind picks the branch, target is
 * the screen, adapter or fragment being acted on, and payload carries the value that branch needs,
 * such as a filter string, a section, an Executor, a log entry, a JSON row, a Button, a theme
 * colour or an activity. Each branch casts target and payload to the types it expects, so a
 * listener built with a mismatched kind fails with ClassCastException on click. Branches update
 * fields on the target and then call its refresh methods, start activities, copy to the clipboard,
 * or open a biometric prompt whose result goes to BiometricAuthHandler.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.setting.SettingCardClickListener;

import adapters.ActiveSessionAdapter;
import adapters.HistoryAdapter;

import app.voucher.VoucherHelper;

import androidx.biometric.BiometricManager;

import androidx.biometric.BiometricPrompt.CryptoObject;

import androidx.appcompat.app.AppCompatActivity;

import id.cytenor.ActiveSessionList;
import id.cytenor.CheckVoucherActivity;
import id.cytenor.HelpGuideActivity;
import id.cytenor.LoginActivity;
import id.cytenor.LogoutActivity;
import id.cytenor.R;
import id.cytenor.RouterLogActivity;
import id.cytenor.TransactionActivity;
import id.cytenor.TransactionHistoryActivity;
import id.cytenor.ui.setting.SettingFragment;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

import androidx.fragment.app.Fragment;
import androidx.biometric.BiometricPrompt;

import androidx.biometric.BiometricPrompt.PromptInfo;

public final class PayloadClickListener implements View.OnClickListener {
    /**
     * Values 0 to 9 select specific branches; any other value falls to the default branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public PayloadClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CheckVoucherActivity checkVoucherActivity = (CheckVoucherActivity)this.target;
                // The filter is stored first because updateFilterChips and applyFilters both read
                // it.
                checkVoucherActivity.currentFilter = (String)this.payload;
                checkVoucherActivity.updateFilterChips();
                checkVoucherActivity.applyFilters();
                break;
            case 1:
                ExpandableSection expandToggle = (ExpandableSection)this.payload;
                expandToggle.setExpanded(!expandToggle.expanded);
                HelpGuideActivity helpGuideActivity = (HelpGuideActivity)this.target;
                ArrayList<ExpandableSection> controllers = helpGuideActivity.topicControllers;
                // allExpanded is true only when the list is non-empty and every section is
                // expanded. For example, three sections with one collapsed give false.
                if (!controllers.isEmpty()) {
                    boolean allExpanded = true;
                    for (ExpandableSection toggle : controllers) {
                        if (!toggle.expanded) {
                            allExpanded = false;
                            break;
                        }
                    }
                    helpGuideActivity.allExpanded = allExpanded;
                } else {
                    helpGuideActivity.allExpanded = false;
                }
                // Called after the flag is set so the label reflects the new state.
                helpGuideActivity.updateToggleAllLabel();
                break;
            case 2:
                String storedToken = CallbackAdapter.getStoredToken((LoginActivity)this.target);
                // When a token is already stored, the prompt only needs to confirm the user, so it
                // uses BIOMETRIC_WEAK and no CryptoObject; BiometricAuthHandler kind 0 handles the
                // result.
                if (storedToken != null && !storedToken.isEmpty()) {
                    Executor executor = (Executor)this.payload;
                    LoginActivity loginActivity = (LoginActivity)this.target;
                    PromptInfo.Builder promptInfoBuilder = new PromptInfo.Builder();
                    promptInfoBuilder.setTitle(loginActivity.getString(R.string.biometric_auth_title));
                    promptInfoBuilder.setSubtitle(loginActivity.getString(R.string.biometric_login_prompt_subtitle));
                    promptInfoBuilder.setNegativeButtonText(loginActivity.getString(R.string.button_cancel));
                    promptInfoBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK);
                    new BiometricPrompt(loginActivity, executor, new BiometricAuthHandler(0, this)).authenticate(promptInfoBuilder.build());
                } else {
                    // Without a token, the saved encrypted credential must be unlocked, which
                    // needs a decrypting cipher and strong biometrics.
                    Executor executor = (Executor)this.payload;
                    LoginActivity loginActivity = (LoginActivity)this.target;
                    Cipher cipher = null;
                    // Below API 23, or without strong biometrics, cipher stays null and the
                    // login-required dialog is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BiometricManager.from(loginActivity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                        SharedPreferences settings = loginActivity.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
                        // All three saved values must be non-empty, otherwise no cipher is built.
                        if (!settings.getString("biometric_cipher", "").isEmpty()
                                && !settings.getString("biometric_iv", "").isEmpty()
                                && !settings.getString("biometric_identifier", "").isEmpty()) {
                            // Prepare a decrypting cipher for the saved biometric login
                            try {
                                // The saved IV must be stored without line breaks.
                                byte[] iv = Base64.decode(loginActivity.getApplicationContext()
                                        .getSharedPreferences("settings", Context.MODE_PRIVATE).getString("biometric_iv", ""), Base64.NO_WRAP);
                                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                                // An AndroidKeyStore must be loaded with a null parameter before
                                // keys can be read.
                                keyStore.load(null);
                                SecretKey secretKey = (SecretKey)keyStore.getKey("cytenor_biometric_login_v1", null);
                                // A missing key means the saved login can no longer be decrypted,
                                // so it is cleared and cipher stays null.
                                if (secretKey == null) {
                                    VoucherHelper.clearBiometricLogin(loginActivity);
                                } else {
                                    Cipher decryptCipher = Cipher.getInstance("AES/GCM/NoPadding");
                                    // The 128-bit tag length and the saved IV must match those
                                    // used when the credential was encrypted.
                                    decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
                                    cipher = decryptCipher;
                                }
                            }
                            catch(KeyPermanentlyInvalidatedException e) {
                                VoucherHelper.clearBiometricLogin(loginActivity);
                            }
                            catch(Exception e) {
                                VoucherHelper.clearBiometricLogin(loginActivity);
                            }
                        }
                    }
                    // Every path that failed to build a cipher ends here, showing a dialog instead
                    // of a prompt.
                    if (cipher == null) {
                        VoucherHelper.showInfoDialog(loginActivity, loginActivity.getString(R.string.biometric_requires_login));
                        return;
                    }
                    PromptInfo.Builder promptInfoBuilder = new PromptInfo.Builder();
                    promptInfoBuilder.setTitle(loginActivity.getString(R.string.biometric_auth_title));
                    promptInfoBuilder.setSubtitle(loginActivity.getString(R.string.biometric_login_prompt_subtitle));
                    promptInfoBuilder.setNegativeButtonText(loginActivity.getString(R.string.button_cancel));
                    // Prompts that carry a CryptoObject require BIOMETRIC_STRONG authenticators.
                    promptInfoBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);
                    // The cipher becomes usable only after authentication succeeds;
                    // BiometricAuthHandler kind 1 receives it.
                    new BiometricPrompt(loginActivity, executor, new BiometricAuthHandler(1, this)).authenticate(promptInfoBuilder.build(), new CryptoObject(cipher));
                }
                break;
            case 3:
                RouterLogActivity routerLogActivity = (RouterLogActivity)this.target;
                // The topic is stored before rebuildTopics and filterLogs, which read it.
                routerLogActivity.selectedTopic = (String)this.payload;
                routerLogActivity.rebuildTopics();
                RouterLogActivity.filterLogs(routerLogActivity);
                break;
            case 4:
                RouterLogEntry logEntry = (RouterLogEntry)this.payload;
                // For example, time "10:00", topics "dhcp" and message "lease" give "[10:00]
                // (dhcp) lease".
                String text = "[" + logEntry.time + "] (" + logEntry.topics + ") " + logEntry.message;
                // Here target is a ListAdapter, and the activity comes from its host field.
                RouterLogActivity logActivity = (RouterLogActivity)((ListAdapter)this.target).host;
                // "clipboard" is the value of Context.CLIPBOARD_SERVICE. The toast appears only
                // when the clip was actually set.
                ClipboardManager clipboardManager = (ClipboardManager)logActivity.getSystemService("clipboard");
                if(clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Router Log", text));
                    Toast toast = Toast.makeText(logActivity, R.string.rl_copied_toast, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case 5:
                TransactionActivity transactionActivity = (TransactionActivity)this.target;
                // The payload string is passed to TransactionHistoryActivity as the period_query
                // extra.
                transactionActivity.startActivity(new Intent(transactionActivity, TransactionHistoryActivity.class).putExtra("period_query", (String)this.payload));
                break;
            case 6:
                ActiveSessionAdapter sessionAdapter = (ActiveSessionAdapter)this.target;
                // The kill dialog opens only when the adapter is not busy, a listener is set, and
                // its activity is not busy. The dialog gets a one-element list holding the clicked
                // session.
                if (!sessionAdapter.busy) {
                    ActiveSessionCallbacks sessionCallbacks = sessionAdapter.countListener;
                    if (sessionCallbacks != null) {
                        JSONObject session = (JSONObject)this.payload;
                        if (!sessionCallbacks.activity.isBusy) {
                            ArrayList<JSONObject> list = new ArrayList<>();
                            list.add(session);
                            ActiveSessionList.showKillConfirmDialog(sessionCallbacks.activity, list, false);
                        }
                    }
                }
                break;
            case 7:
                HistoryCallback historyCallback = ((HistoryAdapter)this.target).callback;
                if (historyCallback != null) {
                    JSONObject historyRow = (JSONObject)this.payload;
                    // Reprint runs only while the history activity is not loading.
                    if (!historyCallback.activity.loading) {
                        // Values are trimmed, and a literal "null" becomes empty. For example,
                        // user " null " is passed as "".
                        String user = historyRow.optString("user", "").trim();
                        String transactionCode = historyRow.optString("transaction_code", "").trim();
                        VoucherHelper.reprintVoucher(historyCallback.activity, "null".equalsIgnoreCase(user) ? "" : user, "null".equalsIgnoreCase(transactionCode) ? "" : transactionCode, "txn_history", new CallbackAdapter(17, historyCallback));
                    }
                }
                break;
            case 8:
                ((Button)this.payload).setEnabled(false);
                Fragment fragment = ((SettingCardClickListener)this.target).fragment;
                SharedPreferences preferences = fragment.getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String email = preferences.getString("email", "");
                String isLogin = preferences.getString("is_login", "");
                Context context = fragment.getContext();
                try {
                    String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                }
                catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Opens LogoutActivity and finishes the host activity; the return skips the break.
                fragment.startActivity(new Intent(fragment.getActivity(), LogoutActivity.class));
                fragment.getActivity().finish();
                return;
            case 9:
                AppCompatActivity hostActivity = (AppCompatActivity) ((SettingFragment)this.target).getActivity();
                if (hostActivity != null) {
                    // Nothing happens when the chosen colour equals the current one. Otherwise
                    // commit saves it synchronously before recreate rebuilds the activity with the
                    // new theme.
                    if (!((String)this.payload).equals(VoucherHelper.getThemeColor(hostActivity))) {
                        hostActivity.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("theme_color", (String)this.payload).commit();
                        hostActivity.recreate();
                    }
                }
                break;
            default:
                // In this branch, payload is the activity that shows the dialog and target is the
                // SettingFragment that supplies the string.
                VoucherHelper.showErrorDialog(((AppCompatActivity)this.payload), ((SettingFragment)this.target).getString(R.string.biometric_not_available));
        }
    }
}
