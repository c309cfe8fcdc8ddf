/*
 * Routes clicks on the settings cards by kind. Kind 0 builds a yes-button and a confirm dialog
 * around it, attaches a PayloadClickListener of kind 8 to that button and shows the dialog; the
 * logout itself runs only when the button is pressed. Every other kind picks an activity class and
 * starts it from the fragment.
 */
package app.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import app.ui.PayloadClickListener;

import com.amrdeveloper.lottiedialog.LottieDialog;
import app.ui.ScreenClickListener;

import id.cytenor.ChangePasswordActivity;
import id.cytenor.ChangelogActivity;
import id.cytenor.HelpGuideActivity;
import id.cytenor.PaymentInfoActivity;
import id.cytenor.ProfileActivity;
import id.cytenor.R;
import id.cytenor.ui.setting.SettingFragment;

/**
 * Settings cards: 0 logout (after a confirm whose OK is PayloadClickListener kind 8), 1 profile, 2
 * change password, 3 payment info, 4 help, 5 changelog.
 */
public final class SettingCardClickListener implements View.OnClickListener {
    public final SettingFragment fragment;
    public final int kind;

    public SettingCardClickListener(SettingFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // requireContext throws if the fragment is no longer attached when the card is clicked.
        Context context = this.fragment.requireContext();
        Class<?> screen;
        switch (this.kind) {
            case 0: {
                // The button is made first so the dialog can be built around it and its listener
                // attached afterwards.
                Button ok = ScreenClickListener.dialogButton(context, R.string.button_yes, R.drawable.bg_rounded, R.color.white);
                LottieDialog dialog = ScreenClickListener.confirmDialog(context, R.string.logout_confirm_msg, ok);
                // The listener receives this instance and the button, and performs the logout once
                // the user confirms.
                ok.setOnClickListener(new PayloadClickListener(this, 8, ok));
                dialog.show();
                // Returning here skips the startActivity call at the end of the method.
                return;
            }
            case 1:
                screen = ProfileActivity.class;
                break;
            case 2:
                screen = ChangePasswordActivity.class;
                break;
            case 3:
                screen = PaymentInfoActivity.class;
                break;
            case 4:
                screen = HelpGuideActivity.class;
                break;
            // Any kind outside 0 to 4, not only 5, opens the changelog.
            default:
                screen = ChangelogActivity.class;
        }
        this.fragment.startActivity(new Intent(context, screen));
    }
}
