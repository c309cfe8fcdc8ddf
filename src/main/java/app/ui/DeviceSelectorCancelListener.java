/*
 * Cancel listener whose onCancel returns without acting in either mode, so a cancelled dialog just
 * closes with nothing else done.
 */
package app.ui;

import android.content.DialogInterface;

public final class DeviceSelectorCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;

    public DeviceSelectorCancelListener(int mode) {
        this.mode = mode;
    }

    private final void ignoreCancel(DialogInterface dialogInterface) {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }
}
