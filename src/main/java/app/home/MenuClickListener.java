/*
 * Maps a menu index, fixed at construction, to an action run when the view is clicked. Most
 * indices open an activity started from the fragment; index 4 reruns the server status check, and
 * index 5 starts an app update check. Any index not listed, including negative ones, opens the
 * profile screen.
 */
package app.home;

import android.content.Intent;
import android.view.View;

import app.voucher.AppUpdateChecker;

import id.cytenor.ActiveSessionList;
import id.cytenor.BluetoothActivity;
import id.cytenor.ChartActivity;
import id.cytenor.CheckVoucherActivity;
import id.cytenor.PrinterActivity;
import id.cytenor.ProfileActivity;
import id.cytenor.RouterStatusActivity;
import id.cytenor.TransactionActivity;
import id.cytenor.ui.home.HomeFragment;

public final class MenuClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick, so one listener instance is needed per menu item.
     */
    public final int indexMenu;

    public final HomeFragment fragment;

    public MenuClickListener(HomeFragment fragment, int index) {
        this.indexMenu = index;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Indices 0 and 2 both open the active session list, and 1 and 6 both open router status.
        switch (indexMenu) {
            case 0:
                // requireActivity throws IllegalStateException when the fragment is not attached,
                // so a click on a detached fragment fails instead of starting an activity.
                fragment.startActivity(new Intent(fragment.requireActivity(), ActiveSessionList.class));
                break;
            case 1:
                fragment.startActivity(new Intent(fragment.requireActivity(), RouterStatusActivity.class));
                break;
            case 2:
                fragment.startActivity(new Intent(fragment.requireActivity(), ActiveSessionList.class));
                break;
            case 3:
                fragment.startActivity(new Intent(fragment.requireActivity(), CheckVoucherActivity.class));
                break;
            case 4:
                // The refresh runs only while the fragment has its view, and otherwise the tap does
                // nothing. lastServerCheck is stamped before the request is sent.
                if (fragment.getView() != null) {
                    fragment.lastServerCheck = System.currentTimeMillis();
                    fragment.checkServerStatus(fragment.getView());
                }
                break;
            case 5:
                // The result is delivered to a type-0 UpdateCheckListener, which reads this
                // listener's fragment, so the listener must carry a live HomeFragment.
                AppUpdateChecker.requestVersionCheck(fragment.requireActivity(), new UpdateCheckListener(0, this));
                break;
            case 6:
                fragment.startActivity(new Intent(fragment.requireActivity(), RouterStatusActivity.class));
                break;
            case 7:
                fragment.startActivity(new Intent(fragment.requireActivity(), PrinterActivity.class));
                break;
            case 8:
                fragment.startActivity(new Intent(fragment.requireActivity(), BluetoothActivity.class));
                break;
            case 9:
                fragment.startActivity(new Intent(fragment.requireActivity(), ChartActivity.class));
                break;
            case 10:
                fragment.startActivity(new Intent(fragment.requireActivity(), TransactionActivity.class));
                break;
            default:
                // Reached for every index outside 0 through 10.
                fragment.startActivity(new Intent(fragment.requireActivity(), ProfileActivity.class));
                break;
        }
    }
}
