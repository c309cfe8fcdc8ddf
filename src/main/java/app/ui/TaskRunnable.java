package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import app.voucher.VoucherHelper;
import app.voucher.VoucherPrinter;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import common.PrinterWriter;
import id.cytenor.R;
import id.cytenor.TransactionActivity;
import id.cytenor.TransactionHistoryActivity;
import java.util.Date;
import printer.PrinterConnection;
import tasks.PostRunnable;

/**
 * Runnable that performs one of several small tasks, selected by its kind.
 */
public final class TaskRunnable implements Runnable {

    /**
     * taskKind picks the branch in run(): 0 prints the summary, 1 fills the date labels and 4
     * loads a logo. The three Object fields are cast per kind, so their runtime types must match the
     * kind chosen.
     */
    public final int taskKind;
    public Object subject;
    public Object payload;
    public Object owner;

    public TaskRunnable(AppCompatActivity activity, Object subject, Object payload, int taskKind) {
        this.taskKind = taskKind;
        this.owner = activity;
        this.subject = subject;
        this.payload = payload;
    }

    public TaskRunnable(Object subject, Object payload, Object owner, int taskKind) {
        this.taskKind = taskKind;
        this.subject = subject;
        this.payload = payload;
        this.owner = owner;
    }

    /**
     * Expects subject to be a Context, payload the logo URL String, and owner a PrintVoucherCallback
     * or null. A missing logo or a failed load publishes an empty string and hands on a null
     * bitmap.
     */
    private void loadAndPostBitmap() {
        String encoded = "";
        Bitmap logo = null;
        try {
            Bitmap bmp = VoucherPrinter.loadLogo((Context) subject, (String) payload);
            if (bmp != null) {
                Bitmap resized = VoucherPrinter.shrinkBitmap(bmp);
                logo = resized;
                encoded = VoucherPrinter.toRasterHex(resized);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Publish the result only if this logo URL is still the one being waited for
            synchronized (VoucherPrinter.stateLock) {
                if (((String) payload).equals(VoucherPrinter.currentLogoUrl)) {
                    VoucherPrinter.logoData = encoded;
                    VoucherPrinter.loading = false;
                    VoucherPrinter.loaded = true;
                    // notifyAll must stay inside the synchronized block, or it throws
                    // IllegalMonitorStateException. Because it sits in finally, waiters are woken
                    // even when loading throws.
                    VoucherPrinter.stateLock.notifyAll();
                }
            }
        }
        // The callback is posted to the main looper so it runs on the UI thread; the bitmap it
        // gets may be null.
        final PrintVoucherCallback cb = (PrintVoucherCallback) owner;
        if (cb != null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new PostRunnable(this, logo, 11, false));
        }
    }

    /**
     * subject must be an int[] and payload a double[] for buildSummaryText. Each call requests at
     * most one missing permission and returns, so printing needs a new call once it is granted.
     */
    private void runPrintSummary() {
        TransactionActivity activity = (TransactionActivity) owner;
        try {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH"}, 1);
                return;
            }
            if (ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 1);
                return;
            }
            if (ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_SCAN"}, 1);
                return;
            }
            PrinterConnection connection = null;
            // A SecurityException is treated the same as no printer being selected.
            try {
                connection = VoucherHelper.findPrinter(activity);
            } catch (SecurityException ignored) {
            }
            if (connection == null) {
                VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_printer_not_selected));
                return;
            }
            String text = "[C]" + TransactionActivity.buildSummaryHeader(activity) + "[C]================================\n[C]"
                    + activity.dateFormat.format(new Date()) + " " + activity.timeFormat.format(new Date())
                    + "\n[C]--------------------------------\n"
                    + TransactionActivity.buildSummaryText(activity, (int[]) subject, (double[]) payload)
                    + "[C]--------------------------------\n[C]"
                    + activity.getString(R.string.powered_by) + " https://app.example";
            boolean printed = false;
            // Up to three attempts, pausing between failed ones
            for (int attempt = 1; attempt <= 3 && !printed; attempt++) {
                PrinterWriter writer = null;
                try {
                    writer = new PrinterWriter(connection);
                    writer.printFormattedText(text);
                    printed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The writer is disconnected after every attempt, successful or not, so each
                    // attempt opens a fresh one.
                    if (writer != null) {
                        try {
                            writer.disconnectPrinter();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // There is no pause after the last attempt, so failures add at most 2 × 1200 ms =
                // 2.4 s of sleep. This blocks the calling thread.
                if (!printed && attempt < 3) {
                    try {
                        Thread.sleep(1200L);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and stops retrying; printed stays false, so
                        // the error dialog is shown.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            if (!printed) {
                VoucherHelper.showErrorDialog(activity, activity.getString(R.string.print_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
            VoucherHelper.showErrorDialog(activity, activity.getString(R.string.print_failed));
        }
    }

    @Override
    public void run() {
        switch (taskKind) {
        case 0:
            runPrintSummary();
            break;

        case 1:
            {
                TextView fromView = (TextView) subject;
                TransactionHistoryActivity history = (TransactionHistoryActivity) owner;
                fromView.setText(history.formatDisplayDate(history.dateFrom));
                ((TextView) payload).setText(history.formatDisplayDate(history.dateTo));
            }
            break;
        case 4:
            loadAndPostBitmap();
            break;
        }
    }

}
