/*
 * Click listener that edits the copy-quantity field. Mode 0 writes a preset taken from the clicked
 * chip, mode 1 lowers the parsed value by one, and other modes raise it by one. Every branch then
 * moves the cursor to the end of the text.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.R;

/**
 * Handles the copy-quantity chips and the minus/plus buttons.
 */
public final class QuantityClickListener implements View.OnClickListener {

    public final int mode; // Mode selector (0=chips, 1=decrement, other=increment)
    public final EditText editText;

    public QuantityClickListener(EditText editText, int mode) {
        this.mode = mode;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // Preset chips (1/5/10/20 → EditText)
                String preset;
                int viewId = v.getId();
                // Any view other than the 5, 10 and 20 chips sets "1", so the 1 chip needs no
                // check of its own.
                if      (viewId == R.id.chipQty5)  preset = "5";
                else if (viewId == R.id.chipQty10) preset = "10";
                else if (viewId == R.id.chipQty20) preset = "20";
                else                         preset = "1";
                editText.setText(preset);
                editText.setSelection(editText.getText().length());
                break;

            case 1:
                int current = PrintVoucherRecyclerViewActivity.parseQuantity(editText.getText().toString());
                // Clamped at 1: a parsed 1 stays 1, and a parsed 7 becomes 6.
                int decreased = Math.max(1, current - 1);
                editText.setText(String.valueOf(decreased));
                editText.setSelection(editText.getText().length());
                break;

            default:
                int previous = PrintVoucherRecyclerViewActivity.parseQuantity(editText.getText().toString());
                // Capped at 50: a parsed 50 stays 50, and a parsed 49 becomes 50.
                int increased = Math.min(50, previous + 1);
                editText.setText(String.valueOf(increased));
                editText.setSelection(editText.getText().length());
                break;
        }
    }
}
