/*
 * Carries out one of two server-down dialog choices for the session step: mode 0 calls
 * checkSession again on the owner's activity, and any other mode closes the whole task with
 * finishAffinity.
 */
package app.ui;

/** Retry runnables for SplashScreenActivity server/network dialogs. */
public final class SplashScreenTask implements Runnable {
    public final int mode;
    public final SplashScreenCallback owner;

    public SplashScreenTask(SplashScreenCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        int mode = this.mode;
        SplashScreenCallback owner = this.owner;
        switch (mode) {
            case 0:
                owner.activity.checkSession();
                return;
            default:
                owner.activity.finishAffinity();
        }
    }
}
