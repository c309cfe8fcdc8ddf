/*
 * On show, applies the shared dialog theme, then points the positive button at a
 * ScreenClickListener of code 11. That listener receives this object, and through it the activity
 * and the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import app.voucher.VoucherHelper;
import id.cytenor.TransactionHistoryActivity;

/**
 * Prepares the dialog when shown and wires its positive button.
 */
public final class TransactionDialogListener implements DialogInterface.OnShowListener {
    public final TransactionHistoryActivity activity;
    public final AlertDialog dialog;

    public TransactionDialogListener(TransactionHistoryActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        VoucherHelper.applyDialogTheme(dialogInterface);
        // Looked up here because the button exists only after show; there is no null check, so the
        // dialog must be built with a positive button.
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new ScreenClickListener(11, this));
    }
}
