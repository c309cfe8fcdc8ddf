/*
 * Refreshes a quantity dialog from the EditText's current text. It sets the total label to count
 * multiplied by the quantity, and puts the quantity into the positive button's caption. Every run
 * recomputes from scratch, so it can be run again whenever the input changes.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.R;

public final class StockLabelUpdater implements Runnable {
    public final PrintVoucherRecyclerViewActivity activity;
    public final EditText input;
    public final TextView label;
    public final int count;
    public final AlertDialog dialog;

    public StockLabelUpdater(
            PrintVoucherRecyclerViewActivity activity,
            EditText input,
            TextView label,
            int count,
            AlertDialog dialog
    ) {
        this.activity = activity;
        this.input = input;
        this.label = label;
        this.count = count;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        CharSequence editableText = this.input.getText();
        // A null text is treated as "1"; turning the text into a number is left to parseQuantity.
        String editableValue = editableText != null ? editableText.toString() : "1";
        int quantity = PrintVoucherRecyclerViewActivity.parseQuantity(editableValue);
        String labelText = this.activity.getString(
                R.string.pv_stock_total_label,
                this.activity.priceFormat.format((long) this.count * quantity)
        );
        this.label.setText(labelText);
        TextView button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton returns null before the dialog has been shown; then only the label is updated.
        if (button != null) {
            String buttonText = this.activity.getString(R.string.pv_stock_print_btn, quantity);
            button.setText(buttonText);
        }
    }
}
