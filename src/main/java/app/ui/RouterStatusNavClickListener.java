/*
 * Click handler for the router status screen. Modes 0 to 5 each open one screen: interface
 * traffic, bandwidth usage, the access-point monitor, voucher check, the router log and router
 * settings. Any other mode reloads the status.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import id.cytenor.ApMonitorActivity;
import id.cytenor.BandwidthUsageActivity;
import id.cytenor.CheckVoucherActivity;
import id.cytenor.InterfaceTrafficActivity;
import id.cytenor.RouterLogActivity;
import id.cytenor.RouterSettingsActivity;
import id.cytenor.RouterStatusActivity;

public final class RouterStatusNavClickListener implements View.OnClickListener {
    public final int mode;
    public final RouterStatusActivity activity;

    public RouterStatusNavClickListener(RouterStatusActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The status activity is not finished, so the back button returns to it from each
                // of the opened screens.
                activity.startActivity(new Intent(this.activity, InterfaceTrafficActivity.class));
                return;
            case 1:
                activity.startActivity(new Intent(this.activity, BandwidthUsageActivity.class));
                return;
            case 2:
                activity.startActivity(new Intent(this.activity, ApMonitorActivity.class));
                return;
            case 3:
                activity.startActivity(new Intent(this.activity, CheckVoucherActivity.class));
                return;
            case 4:
                activity.startActivity(new Intent(this.activity, RouterLogActivity.class));
                return;
            case 5:
                activity.startActivity(new Intent(this.activity, RouterSettingsActivity.class));
                return;
            default:
                // The button passes true, while the swipe gesture in RouterStatusRefreshCallback
                // passes false.
                this.activity.loadRouterStatus(true);
                return;
        }
    }
}
