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

    /**
     * mode 0 handles the preset chips, 1 decrements, and any other value increments.
     */
    public QuantityClickListener(EditText editText, int mode) {
        this.mode = mode;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // Preset chips (1/5/10/20 → EditText)
                String val;
                int vid = v.getId();
                // Any other view id, including the 1 chip, yields "1".
                if      (vid == R.id.chipQty5)  val = "5";
                else if (vid == R.id.chipQty10) val = "10";
                else if (vid == R.id.chipQty20) val = "20";
                else                      val = "1";
                editText.setText(val);
                // Moves the cursor to the end so further typing appends.
                editText.setSelection(editText.getText().length());
                break;

            case 1:
                int cur = PrintVoucherRecyclerViewActivity.parseQuantity(editText.getText().toString());
                // Decrement floors at 1: 3 becomes 2, and 1 stays 1.
                int next = Math.max(1, cur - 1);
                editText.setText(String.valueOf(next));
                editText.setSelection(editText.getText().length());
                break;

            default:
                int cur2 = PrintVoucherRecyclerViewActivity.parseQuantity(editText.getText().toString());
                // Increment caps at 50: 49 becomes 50, and 50 stays 50.
                int next2 = Math.min(50, cur2 + 1);
                editText.setText(String.valueOf(next2));
                editText.setSelection(editText.getText().length());
                break;
        }
    }
}
