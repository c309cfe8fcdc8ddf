package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.profile.ProfileUpdateListener;
import app.voucher.VoucherHelper;

import com.airbnb.lottie.LottieDrawable;
import com.amrdeveloper.lottiedialog.LottieDialog;

import dialog.CompletionRunnable;
import dialogs.ChooserDialog;

import id.cytenor.BluetoothActivity;
import id.cytenor.ChangePasswordActivity;
import id.cytenor.DeviceSelectorActivity;
import id.cytenor.MainActivity;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.ProfileActivity;
import id.cytenor.R;
import id.cytenor.TransactionHistoryActivity;

/**
 * Click listener of several screens, chosen by kind. target is the captured object, cast per
 * kind (MultiArgClickListener reads target of kind 10).
 */
public final class ScreenClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ScreenClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 3: {
                // Printer label of the Bluetooth screen: choose a printer, then the label is redrawn.
                BluetoothActivity activity = (BluetoothActivity) this.target;
                VoucherHelper.showPrinterChooser(activity, new CompletionRunnable(activity, null, 6, false));
                return;
            }
            case 4: {
                ChangePasswordActivity activity = (ChangePasswordActivity) this.target;
                String current = activity.oldPasswordInput.getText().toString().trim();
                String password = activity.newPasswordInput.getText().toString().trim();
                String repeat = activity.repeatPasswordInput.getText().toString().trim();
                // Only the first failing field is marked, as on the login form.
                if (current.isEmpty()) {
                    activity.oldPasswordInput.setError(activity.getString(R.string.cannot_be_empty));
                } else if (password.isEmpty()) {
                    activity.newPasswordInput.setError(activity.getString(R.string.cannot_be_empty));
                } else if (password.length() < 8) {
                    activity.newPasswordInput.setError(activity.getString(R.string.password_min_8));
                } else if (!password.equals(repeat)) {
                    activity.repeatPasswordInput.setError(activity.getString(R.string.password_not_match));
                } else {
                    activity.progressBar.setVisibility(View.VISIBLE);
                    ChangePasswordListener listener = new ChangePasswordListener(activity);
                    VoucherHelper.addToRequestQueue(activity, new AuthJsonRequest(listener, listener, current, password, repeat), VoucherHelper.longTimeoutPolicy);
                }
                return;
            }
            case 5: {
                // Logout from the device selector, after a confirm whose OK is MultiArgClickListener mode 1.
                DeviceSelectorActivity activity = (DeviceSelectorActivity) this.target;
                Button ok = dialogButton(activity, R.string.button_yes, R.drawable.bg_rounded, R.color.white);
                LottieDialog dialog = confirmDialog(activity, R.string.logout_confirm_msg, ok);
                ok.setOnClickListener(new MultiArgClickListener(activity, ok, dialog, 1));
                dialog.show();
                return;
            }
            case 6:
                // Sale-mode chooser; its buttons open the catalogue in direct or stock mode.
                new ChooserDialog((MainActivity) this.target).show();
                return;
            case 7: {
                // Stock dialog OK: print the chosen number of vouchers.
                StockDialogShowListener listener = (StockDialogShowListener) this.target;
                int quantity = PrintVoucherRecyclerViewActivity.parseQuantity(listener.editText.getText().toString());
                listener.dialog.dismiss();
                PrintVoucherRecyclerViewActivity.printVoucher(listener.activity, listener.plan, quantity);
                return;
            }
            case 8: {
                LottieDialog dialog = ((LottieDialog[]) this.target)[0];
                if (dialog != null) dialog.dismiss();
                return;
            }
            case 9: {
                // Save the display name.
                ProfileActivity activity = (ProfileActivity) this.target;
                String fullname = activity.nameInput.getText().toString().trim();
                if (fullname.isEmpty()) {
                    activity.nameInput.setError(activity.getString(R.string.cannot_be_empty));
                    return;
                }
                activity.progressBar.setVisibility(View.VISIBLE);
                VoucherHelper.addToRequestQueue(activity, new PostJsonRequest(new ProfileUpdateListener(activity, fullname), new ProfileCallback(activity, 1), fullname), VoucherHelper.longTimeoutPolicy);
                return;
            }
            case 10: {
                // Print the sales summary after a confirm; MultiArgClickListener's default mode reads target.
                Context context = (Context) this.target;
                Button ok = dialogButton(context, R.string.ok_print, R.drawable.bg_rounded, R.color.white);
                LottieDialog dialog = confirmDialog(context, R.string.transaction_print_confirm_msg, ok);
                ok.setOnClickListener(new MultiArgClickListener(this, ok, dialog, 4));
                dialog.show();
                return;
            }
            case 11: {
                // Date-range dialog OK. yyyy-MM-dd strings order like the dates they hold.
                TransactionDialogListener listener = (TransactionDialogListener) this.target;
                TransactionHistoryActivity activity = listener.activity;
                if (activity.dateFrom.compareTo(activity.dateTo) > 0) {
                    Toast.makeText(activity, R.string.date_range_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before dismiss, so the dismiss listener keeps the new range.
                activity.rangeChanged = true;
                listener.dialog.dismiss();
                activity.updatePeriodLabel();
                activity.loadTransactions(true);
                return;
            }
            default: {
                // 14: the biometric card flips its switch, which runs the switch's own listener.
                CompoundButton biometricSwitch = (CompoundButton) this.target;
                if (biometricSwitch.isEnabled()) biometricSwitch.toggle();
            }
        }
    }

    /**
     * The app's LottieDialog confirm: cancel, a hidden spacer and ok. The caller wires ok once it
     * holds the dialog.
     */
    public static LottieDialog confirmDialog(Context context, int messageRes, Button ok) {
        Button cancel = dialogButton(context, R.string.button_cancel, R.drawable.bg_button_secondary, R.color.black_text);
        LottieDialog dialog = new LottieDialog(context).setAnimation(R.raw.question_icon).setAnimationRepeatCount(LottieDrawable.INFINITE)
                .setAutoPlayAnimation(true).setTitle(context.getString(R.string.title_dialog_confirmation))
                .setTitleColor(R.color.black_text).setMessage(context.getString(messageRes)).setMessageColor(R.color.black_text)
                .setCancelable(true).addActionButton(cancel).addActionButton(VoucherHelper.createHiddenButton(context))
                .addActionButton(ok).setDialogWidth(VoucherHelper.getDialogWidth(context)).setOnShowListener(new DialogShowListener(0));
        cancel.setOnClickListener(new DialogDismissClickListener(dialog, 0));
        return dialog;
    }

    public static Button dialogButton(Context context, int textRes, int backgroundRes, int colorRes) {
        // 18 dp side padding, as the print confirm buttons.
        int padding = (int) (context.getResources().getDisplayMetrics().density * 18.0f);
        Button button = new Button(context);
        button.setText(textRes);
        button.setBackground(ContextCompat.getDrawable(context, backgroundRes));
        button.setTextColor(ContextCompat.getColor(context, colorRes));
        button.setPadding(padding, 0, padding, 0);
        return button;
    }
}
