/*
 * Click handler for the voucher print preview. Mode 0 starts printVoucher, and any other mode
 * closes the preview with finish.
 */
package app.ui;

import android.view.View;

import id.cytenor.PrintVoucherPreviewActivity;

public final class PrintVoucherClickListener implements View.OnClickListener {
    public final int mode;
    public final PrintVoucherPreviewActivity activity;

    public PrintVoucherClickListener(PrintVoucherPreviewActivity printVoucherPreviewActivity, int mode) {
        this.mode = mode;
        this.activity = printVoucherPreviewActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.printVoucher();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
