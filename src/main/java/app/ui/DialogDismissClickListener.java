/*
 * Click handler that dismisses the dialog it was built with. Each mode, 0 to 3 as well as any
 * other value, does the same dismiss, so the mode only tells the instances apart.
 */
package app.ui;

import android.view.View;

import com.amrdeveloper.lottiedialog.LottieDialog;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final int mode;
    public final LottieDialog dialog;

    public DialogDismissClickListener(LottieDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        LottieDialog dialog = this.dialog;
        switch (mode) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            case 3:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
