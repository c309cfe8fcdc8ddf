/*
 * Handles dialog button clicks by branching on a mode fixed at construction. Each case casts the
 * target to one specific screen type, so the target must match its mode. Six branches send the
 * user to LogoutActivity and close the current screen. The other modes reload the device list,
 * open the printer screen, finish the router status screen, restart the home screen's activity, or
 * switch a loading flag on. The one-argument constructor always uses mode 7 and holds its
 * controller only through a weak reference.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import id.cytenor.BluetoothActivity;
import id.cytenor.ChartActivity;
import id.cytenor.DeviceSelectorActivity;
import id.cytenor.LogoutActivity;
import id.cytenor.MainActivity;
import id.cytenor.PrintVoucherPreviewActivity;
import id.cytenor.PrinterActivity;
import id.cytenor.RouterStatusActivity;
import id.cytenor.TransactionActivity;
import id.cytenor.ui.home.HomeFragment;
import id.cytenor.ui.setting.SettingFragment;
import id.cytenor.ui.transaction.TransactionFragment;

import java.lang.ref.WeakReference;

public final class DialogClickAction implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    /**
     * Because of the weak reference, the dialog listener does not keep the controller alive. If
     * the controller has been collected, case 7 does nothing.
     */
    public DialogClickAction(CallbackAdapter loadingController) {
        this.mode = 7;
        this.target = new WeakReference<>(loadingController);
    }

    public DialogClickAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                BluetoothActivity bluetoothActivity = (BluetoothActivity) this.target;
                bluetoothActivity.startActivity(new Intent(bluetoothActivity, LogoutActivity.class));
                bluetoothActivity.finish();
                return;
            case 1:
                ChartActivity chartActivity = (ChartActivity) this.target;
                chartActivity.startActivity(new Intent(chartActivity, LogoutActivity.class));
                chartActivity.finish();
                return;
            case 2:
                ((DeviceSelectorActivity) this.target).loadDevices();
                return;
            case 3:
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.startActivity(new Intent(mainActivity, LogoutActivity.class));
                mainActivity.finish();
                return;
            case 4:
                PrintVoucherPreviewActivity printVoucherPreviewActivity = (PrintVoucherPreviewActivity) this.target;
                // Unlike the logout cases, this does not finish the preview screen, so the user
                // comes back to it from the printer screen.
                printVoucherPreviewActivity.startActivity(new Intent(printVoucherPreviewActivity, PrinterActivity.class));
                return;
            case 5:
                ((RouterStatusActivity) this.target).finish();
                return;
            case 6:
                TransactionActivity transactionActivity = (TransactionActivity) this.target;
                transactionActivity.startActivity(new Intent(transactionActivity, LogoutActivity.class));
                transactionActivity.finish();
                return;
            case 7:
                WeakReference weakReference = (WeakReference) this.target;
                // get() can return null once the controller has been collected, so it is checked
                // before the cast.
                if (weakReference.get() != null) {
                    ((CallbackAdapter) weakReference.get()).setLoading(true);
                    return;
                }
                return;
            case 9:
                HomeFragment homeFragment = (HomeFragment) this.target;
                // Restarts the screen by finishing the host activity and then launching it again
                // with the same intent.
                homeFragment.requireActivity().finish();
                homeFragment.startActivity(homeFragment.requireActivity().getIntent());
                return;
            case 10:
                SettingFragment settingFragment = (SettingFragment) this.target;
                // requireActivity() throws if the fragment is no longer attached when the button
                // is pressed.
                settingFragment.startActivity(new Intent(settingFragment.requireActivity(), LogoutActivity.class));
                settingFragment.requireActivity().finish();
                return;
            // Mode 8, and any mode above 10, lands here, so for those modes the target must be a
            // TransactionFragment.
            default:
                TransactionFragment transactionFragment = (TransactionFragment) this.target;
                transactionFragment.startActivity(new Intent(transactionFragment.requireActivity(), LogoutActivity.class));
                transactionFragment.requireActivity().finish();
                return;
        }
    }
}
