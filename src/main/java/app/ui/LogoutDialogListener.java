/*
 * Click handler for a dialog on the printer screen that ignores which button was pressed. Mode 0
 * opens LogoutActivity and then closes the printer screen, and any other mode only closes it.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import id.cytenor.LogoutActivity;
import id.cytenor.PrinterActivity;

public final class LogoutDialogListener implements DialogInterface.OnClickListener {
    public final PrinterActivity activity;
    public final int mode;

    public LogoutDialogListener(PrinterActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                PrinterActivity activity = this.activity;
                activity.startActivity(new Intent(activity, LogoutActivity.class));
                activity.finish();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
