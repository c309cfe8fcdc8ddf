package common;

import id.cytenor.BandwidthUsageActivity;
import id.cytenor.InterfaceTrafficActivity;

/**
 * Retry Runnable of the bandwidth (kind 10) and interface traffic (kind 11) screens.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 10:
                // Retry of a failed usage load, with the loader shown.
                ((BandwidthUsageActivity) this.target).loadUsage(true);
                return;
            default: {
                // 11: posted 4 s after an offline router or a failed request; fetches the interfaces again.
                InterfaceTrafficActivity activity = (InterfaceTrafficActivity) this.target;
                if (!activity.isFinishing()) activity.loadInterfaces();
            }
        }
    }
}
