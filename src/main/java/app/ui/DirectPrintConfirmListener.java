package app.ui;

import android.view.View;
import android.widget.Button;


import com.amrdeveloper.lottiedialog.LottieDialog;

import id.cytenor.PrintVoucherRecyclerViewActivity;

/**
 * OK button of the direct-print confirm: prints one voucher of the plan.
 */
public final class DirectPrintConfirmListener implements View.OnClickListener {
    public final PrintVoucherRecyclerViewActivity activity;
    public final Button button;
    public final LottieDialog dialog;
    public final ItemModel item;

    public DirectPrintConfirmListener(PrintVoucherRecyclerViewActivity activity, Button button, LottieDialog dialog, ItemModel item) {
        this.activity = activity;
        this.button = button;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Disabled before dismissing, so a second tap cannot start another print.
        this.button.setEnabled(false);
        this.dialog.dismiss();
        PrintVoucherRecyclerViewActivity.printVoucher(this.activity, this.item, 1);
    }
}
