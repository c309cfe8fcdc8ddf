/*
 * Click handler for the access-point monitor screen. Mode 0 reloads the status with a true flag,
 * and any other mode opens the reset confirmation with a null address and title, unlike the
 * per-row reset in MultiArgClickListener.
 */
package app.ui;

import android.view.View;

import id.cytenor.ApMonitorActivity;

public final class ApMonitorClickListener implements View.OnClickListener {
    public final int mode;
    public final ApMonitorActivity activity;

    public ApMonitorClickListener(ApMonitorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.fetchStatus(true);
                return;
            default:
                ApMonitorActivity.showResetConfirmDialog(this.activity, null, null);
                return;
        }
    }
}
