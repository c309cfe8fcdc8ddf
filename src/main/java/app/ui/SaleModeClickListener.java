/*
 * Handles a choice in the sale mode chooser: it closes the dialog and opens
 * PrintVoucherRecyclerViewActivity with a sale_mode extra of "direct" for mode 0, or "stock" for
 * any other mode.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import id.cytenor.MainActivity;
import id.cytenor.PrintVoucherRecyclerViewActivity;

import dialogs.ChooserDialog;

public final class SaleModeClickListener implements View.OnClickListener {
    public final MainActivity context;
    public final ChooserDialog dialog;
    public final int mode;

    public SaleModeClickListener(MainActivity activity, ChooserDialog chooserDialog, int mode) {
        this.mode = mode;
        this.context = activity;
        this.dialog = chooserDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            // Dismissed before starting the activity, so the chooser is no longer showing when the
            // user returns to MainActivity.
            case 0: {
                this.dialog.dismiss();
                Intent intent = new Intent(this.context, PrintVoucherRecyclerViewActivity.class);
                intent.putExtra("sale_mode", "direct");
                this.context.startActivity(intent);
                return;
            }
            // Any mode other than 0 counts as stock.
            default: {
                this.dialog.dismiss();
                Intent intent = new Intent(this.context, PrintVoucherRecyclerViewActivity.class);
                intent.putExtra("sale_mode", "stock");
                this.context.startActivity(intent);
                return;
            }
        }
    }
}
