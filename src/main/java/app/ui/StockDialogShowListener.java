/*
 * When the print-voucher dialog is shown, runs the StockLabelUpdater action first. It then
 * replaces the positive button's click handler with a ScreenClickListener of code 7. That listener
 * receives this object, and through it the activity, dialog, quantity field and plan.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import id.cytenor.PrintVoucherRecyclerViewActivity;

/**
 * Runs the on-show action and wires the positive button of the print-voucher dialog.
 */
public final class StockDialogShowListener implements DialogInterface.OnShowListener {

    public final PrintVoucherRecyclerViewActivity activity;
    public final StockLabelUpdater onShowAction;
    public final AlertDialog dialog;
    public final EditText editText;
    public final ItemModel plan;

    public StockDialogShowListener(PrintVoucherRecyclerViewActivity activity, StockLabelUpdater onShowAction, AlertDialog dialog,
                                              EditText editText, ItemModel plan) {
        this.activity = activity;
        this.onShowAction = onShowAction;
        this.dialog   = dialog;
        this.editText = editText;
        this.plan = plan;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        onShowAction.run();
        // Looked up in onShow because an AlertDialog's buttons exist only once it is shown.
        // Setting the listener directly keeps a tap from dismissing the dialog automatically. The
        // null check covers a dialog built without a positive button.
        View okBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (okBtn != null) {
            okBtn.setOnClickListener(new ScreenClickListener(7, this));
        }
    }
}
