/*
 * Dialog button listener that runs its stored Runnable on any click, ignoring which button was
 * pressed. Kinds other than 0 skip a null action.
 */
package app.voucher;

import android.content.DialogInterface;

public final class RunnableClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Runnable action;

    public RunnableClickListener(Runnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
        case 0:
            action.run();
            break;

        case 1:
            if (action != null)
                action.run();
            break;

        default:
            if (action != null)
                action.run();

        }

    }
}
