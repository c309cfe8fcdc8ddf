package app.ui;

import android.content.DialogInterface;

/**
 * Attaching this listener adds no dismissal behaviour for any mode.
 */
public final class DeviceSelectorDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;

    public DeviceSelectorDismissListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // No mode needs any work when the dialog is dismissed.
    }
}
