/*
 * Builds a titled dialog whose body is a vertical list of two full-width coloured buttons and a
 * Cancel button. Tapping a button hands the dialog itself and a mode number to
 * SaleModeClickListener.
 */
package dialogs;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.ui.SaleModeClickListener;

import id.cytenor.MainActivity;
import id.cytenor.R;

/**
 * Sale-mode chooser of the centre button: Direct Print (green) or Stock Print (blue). Each button
 * dismisses this dialog and opens the catalogue in its mode.
 */
public final class ChooserDialog extends AlertDialog {

    public ChooserDialog(MainActivity activity) {
        super(activity);
        // The 20 dp gap in pixels: density 2.0 gives 40 px sides, 20 px top padding and 20 px
        // below each button.
        int gap = (int) (activity.getResources().getDisplayMetrics().density * 20.0f);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // There is no bottom padding; the last button's bottom margin spaces it from the Cancel
        // row.
        layout.setPadding(gap, gap / 2, gap, 0);
        layout.addView(modeButton(activity, R.string.sale_mode_direct, R.drawable.bg_rounded_green, 0, gap));
        layout.addView(modeButton(activity, R.string.sale_mode_stock, R.drawable.bg_rounded_blue, 1, gap));
        setTitle(activity.getString(R.string.sale_mode_title));
        setView(layout);
        // A null listener leaves Cancel with only the dialog's own dismissal.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.button_cancel), (DialogInterface.OnClickListener) null);
    }

    private Button modeButton(MainActivity activity, int textRes, int backgroundRes, int mode, int gap) {
        Button button = new Button(activity);
        button.setText(textRes);
        button.setBackground(ContextCompat.getDrawable(activity, backgroundRes));
        button.setTextColor(ContextCompat.getColor(activity, R.color.white));
        // Mode 0 is the direct-print button and 1 the stock-print button, as passed by the
        // constructor.
        button.setOnClickListener(new SaleModeClickListener(activity, this, mode));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = gap / 2;
        button.setLayoutParams(params);
        return button;
    }
}
