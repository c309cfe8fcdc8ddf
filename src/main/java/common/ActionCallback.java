package common;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.ui.AuthClickListener;
import app.ui.CallbackAdapter;
import app.ui.ChartCallback;
import app.ui.DeviceSelectCallback;
import app.ui.LoginResponseHandler;
import app.ui.PrintVoucherCallback;
import app.ui.RouterStatusCallback;
import app.ui.SplashScreenCallback;

import id.cytenor.DeviceSelectorActivity;
import id.cytenor.LoginActivity;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.PrinterActivity;
import id.cytenor.R;
import id.cytenor.TransactionActivity;
import id.cytenor.TransactionHistoryActivity;
import id.cytenor.ui.home.HomeFragment;

/**
 * Merged Runnable: retries, watchdogs and follow-ups, chosen by kind. target is cast per kind.
 */
public final class ActionCallback implements Runnable {
    public final int kind;
    public final Object target;

    public ActionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 10:
                // Chart load retry.
                ((ChartCallback) this.target).activity.loadTransactions();
                return;
            case 11: {
                // Device select retry with the same device.
                DeviceSelectCallback callback = (DeviceSelectCallback) this.target;
                DeviceSelectorActivity.selectDevice(callback.activity, callback.deviceId);
                return;
            }
            case 12:
                // After the optional biometric enrolment of a password login.
                LoginActivity.navigateAfterLogin((LoginActivity) this.target);
                return;
            case 14: {
                // Credential login retry: validates and sends the form again.
                LoginActivity loginActivity = ((LoginResponseHandler) this.target).activity;
                new AuthClickListener(loginActivity, 1).onClick(loginActivity.loginButton);
                return;
            }
            case 15:
                ((RouterStatusCallback) this.target).activity.fetchDeviceDetail();
                return;
            case 16: {
                // Store request watchdog: neither reply came within 20 s, so a blocking load's hold
                // on printing is released.
                PrintVoucherRecyclerViewActivity activity = (PrintVoucherRecyclerViewActivity) this.target;
                activity.endStoreLoad();
                if (activity.swipeRefreshLayout != null) activity.swipeRefreshLayout.setRefreshing(false);
                if (!activity.isFinishing()) Toast.makeText(activity, R.string.message_load_error, Toast.LENGTH_SHORT).show();
                return;
            }
            case 17:
                // A printer was chosen for the pending test print.
                ((PrinterActivity) this.target).printTestReceipt();
                return;
            case 18:
                ((SplashScreenCallback) this.target).activity.checkSession();
                return;
            case 19:
                // Period summary retry; the CallbackAdapter's target is the TransactionActivity.
                ((TransactionActivity) ((CallbackAdapter) this.target).target).updatePeriodLabels();
                return;
            case 21: {
                // History retry: the first page again, or the page that failed to append.
                TransactionHistoryActivity activity = (TransactionHistoryActivity) this.target;
                activity.loadTransactions(activity.offset == 0);
                return;
            }
            case 28: {
                // Dashboard refresh every 10 s while the fragment is resumed (onPause removes it).
                HomeFragment fragment = (HomeFragment) this.target;
                fragment.loadDashboardData();
                fragment.handler.postDelayed(this, 10000);
                return;
            }
            default: {
                // 29: logo load ended without a logo (invalid URL), so the preview hides it.
                ImageView logo = ((PrintVoucherCallback) this.target).activity.imageViewVoucherLogo;
                if (logo != null) logo.setVisibility(View.GONE);
            }
        }
    }
}
