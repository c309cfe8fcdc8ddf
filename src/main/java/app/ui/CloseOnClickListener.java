/*
 * Dialog button listener for the forgot-password screen: built with finishOnClick true it finishes
 * the activity, otherwise a tap only lets the dialog close.
 */
package app.ui;

import android.content.DialogInterface;
import id.cytenor.ForgotPasswordActivity;

/**
 * Closes the ForgotPasswordActivity only when the flag is true.
 */
public final class CloseOnClickListener implements DialogInterface.OnClickListener {

    public final ForgotPasswordActivity activity;
    public final boolean finishOnClick;

    public CloseOnClickListener(ForgotPasswordActivity activity, boolean finishOnClick) {
        this.activity      = activity;
        this.finishOnClick = finishOnClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finishOnClick) {
            activity.finish();
        }
    }
}
