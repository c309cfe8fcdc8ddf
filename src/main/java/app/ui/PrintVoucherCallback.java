/*
 * Receives the integer result of a reprint and updates the preview screen. The printing state is
 * always cleared first, so the screen leaves printing on every outcome. A result of 1 shows the
 * reprint tag and a success toast. A result of 2 opens a dialog whose positive button,
 * DialogClickAction mode 4, leads to choosing a printer. Any other value, including 0 or a
 * negative one, shows the print-failed error dialog.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import app.voucher.IntCallback;
import app.voucher.VoucherHelper;

import id.cytenor.PrintVoucherPreviewActivity;
import id.cytenor.R;

public final class PrintVoucherCallback implements IntCallback {
    public final PrintVoucherPreviewActivity activity;

    @Override
    public void onProgress(int result) {
        PrintVoucherPreviewActivity printVoucherPreviewActivity = this.activity;
        printVoucherPreviewActivity.setPrintingState(false);
        if (result == 1) {
            if (printVoucherPreviewActivity.textViewReprintTag != null) {
                printVoucherPreviewActivity.textViewReprintTag.setVisibility(View.VISIBLE);
            }
            Toast.makeText(printVoucherPreviewActivity, R.string.pv_reprint_success, Toast.LENGTH_SHORT).show();
        } else if (result == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(printVoucherPreviewActivity);
            builder.setMessage(R.string.message_printer_not_selected);
            builder.setTitle(R.string.title_choose_printer);
            builder.setPositiveButton(R.string.choose_printer, new DialogClickAction(4, printVoucherPreviewActivity));
            // A null listener on the close button lets the dialog simply dismiss with no further
            // action.
            builder.setNegativeButton(R.string.button_close, null);
            builder.create().show();
        } else {
            VoucherHelper.showErrorDialog(printVoucherPreviewActivity, printVoucherPreviewActivity.getString(R.string.print_failed));
        }
    }

    public PrintVoucherCallback(PrintVoucherPreviewActivity printVoucherPreviewActivity) {
        this.activity = printVoucherPreviewActivity;
    }
}
