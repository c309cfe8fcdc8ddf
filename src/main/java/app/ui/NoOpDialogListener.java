/*
 * Dialog click listener whose onClick does nothing for any code, so a press gets only the dialog's
 * own default behaviour, such as closing.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener that does nothing.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {

    public final int code;

    public NoOpDialogListener(int code) { this.code = code; }

    private void onPositive(DialogInterface dialog, int which) { }
    private void onNegative(DialogInterface dialog, int which) { }
    private void onNeutral(DialogInterface dialog, int which) { }

    private void onCancelAction(DialogInterface dialog, int which) { }
    private void onDismissAction(DialogInterface dialog, int which) { }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (code) {
            default: break;
        }
    }
}
