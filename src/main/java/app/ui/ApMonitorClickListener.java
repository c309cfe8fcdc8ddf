package app.ui;

import android.view.View;

import id.cytenor.ApMonitorActivity;

/**
 * Mode 0 refetches status with true passed to fetchStatus. Any other mode opens the reset
 * confirmation with both identifiers null, unlike the per-entry button, which passes values.
 */
public final class ApMonitorClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final ApMonitorActivity activity;

    public ApMonitorClickListener(ApMonitorActivity apMonitorActivity, int mode) {
        this.mode = mode;
        this.activity = apMonitorActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                int i = ApMonitorActivity.DEFAULT_INDEX;
                this.activity.fetchStatus(true);
                return;
            default:
                ApMonitorActivity.showResetConfirmDialog(this.activity, null, null);
                return;
        }
    }
}
