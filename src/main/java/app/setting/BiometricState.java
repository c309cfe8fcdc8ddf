package app.setting;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import app.ui.BiometricAuthHandler;
import app.voucher.VoucherHelper;

import id.cytenor.R;
import id.cytenor.ui.setting.SettingFragment;

import java.util.concurrent.Executor;

/**
 * Biometric login switch of the settings. On: a BiometricPrompt confirms the user, and
 * BiometricAuthHandler kind 2 stores settings/biometric_login (or turns the switch back off). Off:
 * the flag and the stored credential are cleared.
 */
public final class BiometricState implements CompoundButton.OnCheckedChangeListener {
    public final SettingFragment owner;
    public final Switch biometricSwitch;
    public final FragmentActivity context;
    public final Executor executor;
    public final SharedPreferences preferences;

    public BiometricState(SettingFragment owner, Switch biometricSwitch, FragmentActivity context, Executor executor, SharedPreferences preferences) {
        this.owner = owner;
        this.biometricSwitch = biometricSwitch;
        this.context = context;
        this.executor = executor;
        this.preferences = preferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!checked) {
            this.preferences.edit().putBoolean("biometric_login", false).apply();
            VoucherHelper.clearBiometricLogin(this.context);
            return;
        }
        // Locked until the prompt ends; the handler enables the switch again on both outcomes.
        this.biometricSwitch.setEnabled(false);
        // The same class the fragment checked before wiring this listener.
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(this.owner.getString(R.string.biometric_enroll_title))
                .setSubtitle(this.owner.getString(R.string.biometric_enroll_subtitle))
                .setNegativeButtonText(this.owner.getString(R.string.button_cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build();
        new BiometricPrompt(this.context, this.executor, new BiometricAuthHandler(2, this)).authenticate(info);
    }
}
