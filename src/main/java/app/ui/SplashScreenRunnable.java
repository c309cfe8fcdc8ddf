/*
 * Runnable posted by the splash screen. State 0 runs the version check, and any other state calls
 * finishAffinity, which closes this activity and those below it in the same task.
 */
package app.ui;

import id.cytenor.SplashScreenActivity;

public final class SplashScreenRunnable implements Runnable {
    public final int state;
    public final SplashScreenActivity activity;

    @Override
    public final void run() {
        switch (state) {
            case 0:
                activity.checkVersion();
                return;
            default:
                activity.finishAffinity();
                return;
        }
    }

    public SplashScreenRunnable(SplashScreenActivity splashScreenActivity, int state) {
        this.state = state;
        activity = splashScreenActivity;
    }
}
