/*
 * Click handler for printer screen buttons, where action selects the behavior. Action 0 opens the
 * printer chooser and passes it a CompletionRunnable. Any other action builds a confirmation
 * dialog for a test print from two buttons made in code, with a hidden spacer button between them,
 * and shows it.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.airbnb.lottie.LottieDrawable;
import com.amrdeveloper.lottiedialog.LottieDialog;

import app.voucher.VoucherHelper;
import dialog.CompletionRunnable;
import id.cytenor.PrinterActivity;
import id.cytenor.R;

public final class PrinterClickListener implements View.OnClickListener {
    public final PrinterActivity activity;
    public final int action;

    public PrinterClickListener(PrinterActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                PrinterActivity activity = this.activity;
                VoucherHelper.showPrinterChooser(activity, new CompletionRunnable(activity, null, 6, false));
                return;
            default:
                PrinterActivity printerActivity = this.activity;
                Button okButton = new Button(printerActivity);
                okButton.setText(printerActivity.getResources().getString(R.string.ok_print));
                okButton.setBackground(printerActivity.getDrawable(R.drawable.bg_rounded));
                okButton.setTextColor(printerActivity.getResources().getColor(R.color.white));
                // setPadding takes raw pixels, so this gives 10 px on the left and right and none
                // on the top and bottom.
                okButton.setPadding(10, 0, 10, 0);
                okButton.setEnabled(true);
                // The cancel button gets no padding call, so it keeps its default padding.
                Button cancelButton = new Button(printerActivity);
                cancelButton.setText(printerActivity.getResources().getString(R.string.button_cancel));
                cancelButton.setBackground(printerActivity.getDrawable(R.drawable.bg_button_secondary));
                cancelButton.setTextColor(printerActivity.getResources().getColor(R.color.black_text));
                cancelButton.setEnabled(true);
                // One-element holder. The button listeners are built before the dialog exists and
                // read dialogHolder[0] when clicked, so it is assigned before show().
                LottieDialog[] dialogHolder = new LottieDialog[1];
                okButton.setOnClickListener(new MultiArgClickListener(this, okButton, dialogHolder, 3));
                cancelButton.setOnClickListener(new ScreenClickListener(8, dialogHolder));
                // Buttons are added in the order cancel, hidden button, OK.
                dialogHolder[0] = new LottieDialog(printerActivity).setAnimation(R.raw.question_icon).setAnimationRepeatCount(LottieDrawable.INFINITE).setAutoPlayAnimation(true).setTitle(printerActivity.getResources().getString(R.string.title_dialog_confirmation)).setTitleColor(R.color.black_text).setMessage(printerActivity.getResources().getString(R.string.print_test_dialog)).setMessageColor(R.color.black_text).setCancelable(true).addActionButton(cancelButton).addActionButton(VoucherHelper.createHiddenButton(printerActivity)).addActionButton(okButton).setDialogWidth(VoucherHelper.getDialogWidth(printerActivity)).setOnShowListener(new DialogShowListener(0)).setOnDismissListener(new DeviceSelectorDismissListener(1)).setOnCancelListener(new DeviceSelectorCancelListener(1));
                dialogHolder[0].show();
        }
    }
}
