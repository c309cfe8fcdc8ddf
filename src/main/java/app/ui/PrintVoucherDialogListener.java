/*
 * Handles a dialog button for PrintVoucherRecyclerViewActivity: mode 0 closes the activity, and
 * any other mode opens PrinterActivity and leaves the activity open.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.PrinterActivity;

/** Dialog routes for PrintVoucherRecyclerViewActivity. */
public final class PrintVoucherDialogListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch; only 0 finishes the activity.
     */
    public final int mode;
    public final PrintVoucherRecyclerViewActivity activity;

    public PrintVoucherDialogListener(PrintVoucherRecyclerViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            default:
                activity.startActivity(new Intent(activity, PrinterActivity.class));
        }
    }
}
