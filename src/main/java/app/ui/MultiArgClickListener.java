/*
 * Click handler shared by several screens. The mode decides how owner, first and second are cast,
 * so the constructor arguments must match the types that mode expects, or the casts throw
 * ClassCastException. Mode 0 asks to reset one access point, 1 logs out from the device selector,
 * 2 copies a payment value, 3 starts a test print, and any other mode reloads all transaction
 * periods.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.amrdeveloper.lottiedialog.LottieDialog;

import id.cytenor.ApMonitorActivity;
import id.cytenor.DeviceSelectorActivity;
import id.cytenor.LogoutActivity;
import id.cytenor.PaymentInfoActivity;
import id.cytenor.R;
import id.cytenor.TransactionActivity;

public final class MultiArgClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object first;
    public final Object second;

    public MultiArgClickListener(Object owner, Object first, Object second, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ApMonitorActivity apMonitorActivity = (ApMonitorActivity) this.owner;
                String ip = (String) this.first;
                String title = (String) this.second;
                // An empty title falls back to the address, so the confirmation always names
                // something.
                if (title.isEmpty()) {
                    title = ip;
                }
                ApMonitorActivity.showResetConfirmDialog(apMonitorActivity, ip, title);
                return;
            case 1:
                ((Button) this.first).setEnabled(false);
                ((LottieDialog) this.second).dismiss();
                DeviceSelectorActivity deviceSelectorActivity = (DeviceSelectorActivity) this.owner;
                deviceSelectorActivity.startActivity(new Intent(deviceSelectorActivity, LogoutActivity.class));
                // Finishing the selector keeps the back button from returning to it after logout.
                deviceSelectorActivity.finish();
                return;
            case 2:
                String text = (String) this.second;
                String label = (String) this.first;
                Context context = (PaymentInfoActivity) this.owner;
                // "clipboard" is the value of Context.CLIPBOARD_SERVICE. When the manager is null,
                // nothing is copied and no toast appears.
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService("clipboard");
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
                    // The toast text is formatted with both the label and the copied text.
                    Toast.makeText(context, context.getString(R.string.payment_copied_toast, label, text), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 3:
                ((Button) this.first).setEnabled(false);
                // The dialog is held in a one-element array and read when the click happens, so a
                // dialog stored after this listener was built is still found. A null entry is
                // skipped.
                LottieDialog lottieDialog = ((LottieDialog[]) this.second)[0];
                if (lottieDialog != null) {
                    lottieDialog.dismiss();
                }
                PrinterClickListener printerClickListener = (PrinterClickListener) this.owner;
                printerClickListener.activity.printTestReceipt();
                return;
            default:
                ((Button) this.first).setEnabled(false);
                ((LottieDialog) this.second).dismiss();
                ((TransactionActivity) ((ScreenClickListener) this.owner).target).loadAllPeriods();
                return;
        }
    }
}
