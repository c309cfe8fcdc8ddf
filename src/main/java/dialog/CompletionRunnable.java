package dialog;

import id.cytenor.BluetoothActivity;
import id.cytenor.PrinterActivity;

/**
 * Merged completion Runnable: 5 runs the wrapped callback once (biometric enrolment end), 6 redraws
 * the chosen printer after the printer chooser and then runs the wrapped Runnable, if any.
 */
public final class CompletionRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Runnable callback;

    public CompletionRunnable(boolean[] handled, int kind, Runnable callback) {
        this.kind = kind;
        this.owner = handled;
        this.callback = callback;
    }

    public CompletionRunnable(Object owner, Runnable callback, int kind, boolean unused) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5: {
                // The flag is shared by the enrolment callbacks, so success and error cannot both continue.
                boolean[] handled = (boolean[]) this.owner;
                if (handled[0]) return;
                handled[0] = true;
                this.callback.run();
                return;
            }
            default:
                if (this.owner instanceof PrinterActivity) {
                    ((PrinterActivity) this.owner).updateSelectedPrinter();
                } else {
                    ((BluetoothActivity) this.owner).showSelectedDevice();
                }
                if (this.callback != null) this.callback.run();
        }
    }
}
