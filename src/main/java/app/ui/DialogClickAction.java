package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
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

    public DialogClickAction(CallbackAdapter loadingController) {
        this.mode = 7;
        this.target = new WeakReference<>(loadingController);
    }

    public DialogClickAction(int i8, Object obj) {
        this.mode = i8;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i8) {
        int i9 = this.mode;
        Object obj = this.target;
        switch (i9) {
            case 0:
                BluetoothActivity bluetoothActivity = (BluetoothActivity) obj;
                bluetoothActivity.startActivity(new Intent(bluetoothActivity, LogoutActivity.class));
                bluetoothActivity.finish();
                return;
            case 1:
                ChartActivity chartActivity = (ChartActivity) obj;
                chartActivity.startActivity(new Intent(chartActivity, LogoutActivity.class));
                chartActivity.finish();
                return;
            case 2:
                ((DeviceSelectorActivity) obj).loadDevices();
                return;
            case 3:
                MainActivity mainActivity = (MainActivity) obj;
                mainActivity.startActivity(new Intent(mainActivity, LogoutActivity.class));
                mainActivity.finish();
                return;
            case 4:
                PrintVoucherPreviewActivity printVoucherPreviewActivity = (PrintVoucherPreviewActivity) obj;
                printVoucherPreviewActivity.startActivity(new Intent(printVoucherPreviewActivity, PrinterActivity.class));
                return;
            case 5:
                ((RouterStatusActivity) obj).finish();
                return;
            case 6:
                TransactionActivity transactionActivity = (TransactionActivity) obj;
                transactionActivity.startActivity(new Intent(transactionActivity, LogoutActivity.class));
                transactionActivity.finish();
                return;
            case 7:
                WeakReference weakReference = (WeakReference) obj;
                if (weakReference.get() != null) {
                    ((CallbackAdapter) weakReference.get()).setLoading(true);
                    return;
                }
                return;
            case 9:
                HomeFragment homeFragment = (HomeFragment) obj;
                homeFragment.requireActivity().finish();
                homeFragment.startActivity(homeFragment.requireActivity().getIntent());
                return;
            case 10:
                SettingFragment settingFragment = (SettingFragment) obj;
                AppCompatActivity hostActivity = (AppCompatActivity) settingFragment.requireActivity();
                settingFragment.startActivity(new Intent(hostActivity, LogoutActivity.class));
                settingFragment.requireActivity().finish();
                return;
            default:
                TransactionFragment transactionFragment = (TransactionFragment) obj;
                AppCompatActivity hostActivity2 = (AppCompatActivity) transactionFragment.requireActivity();
                transactionFragment.startActivity(new Intent(hostActivity2, LogoutActivity.class));
                transactionFragment.requireActivity().finish();
                return;
        }
    }
}
