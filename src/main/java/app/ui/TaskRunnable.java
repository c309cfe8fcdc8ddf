package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.animation.AnimationHelper;
import app.animation.AnimationOptions;
import app.voucher.VoucherHelper;
import app.voucher.VoucherHelper2;
import async.ResultCallable;
import async.ResultCallback;
import base.AppBaseActivity;
import common.AnimationSettings;
import common.PrinterWriter;
import id.cytenor.R;
import id.cytenor.TransactionActivity;
import id.cytenor.TransactionHistoryActivity;
import java.util.Date;
import network.ApiResponse;
import network.ResponseListener;
import printer.PrinterConnection;
import requests.ApiRequest;
import support.PermissionCompat;
import tasks.PostRunnable;

/**
 * Runnable that performs one of several small tasks, selected by its kind.
 */
public final class TaskRunnable implements Runnable {

    /**
     * taskKind picks the branch in run(): 0 prints the summary, 1 fills the date labels, 2 runs a
     * callable, 3 starts an animation, 4 loads a logo, and any other value delivers an API
     * response. The three Object fields are cast per kind, so their runtime types must match the
     * kind chosen.
     */
    public final int taskKind;
    public Object subject;
    public Object payload;
    public Object owner;

    // Constructor for ValueAnimator
    public TaskRunnable(View view, AnimationOptions builder, AnimationSettings settings, ValueAnimator animator) {
        // Kind 3 is fixed here and the builder argument is not stored.
        this.taskKind = 3;
        this.subject = view;
        this.payload = settings;
        this.owner = animator;
    }

    public TaskRunnable(AppBaseActivity activity, Object subject, Object payload, int taskKind) {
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
     * Kind 2 with all three fields null; owner must be set to a Handler before run(), or the post
     * in runBlock throws.
     */
    public TaskRunnable() {
        this.taskKind = 2;
    }

    /**
     * Expects subject to be a Context, payload the code String, and owner a PrintVoucherCallback
     * or null. A missing logo or a failed load publishes an empty string and hands on a null
     * bitmap.
     */
    private void loadAndPostBitmap() {
        String encoded = "";
        Bitmap argent = null;
        try {
            Bitmap bmp = VoucherHelper2.loadLogo((Context) subject, (String) payload);
            if (bmp != null) {
                Bitmap resized = VoucherHelper2.shrinkBitmap(bmp);
                argent = resized;
                encoded = VoucherHelper2.bitmapToString(resized);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Publish the result only if this code is still the one being waited for
            synchronized (VoucherHelper2.stateLock) {
                if (((String) payload).equals(VoucherHelper2.currentCode)) {
                    VoucherHelper2.logoData = encoded;
                    VoucherHelper2.loading = false;
                    VoucherHelper2.loaded = true;
                    // notifyAll must stay inside the synchronized block, or it throws
                    // IllegalMonitorStateException. Because it sits in finally, waiters are woken
                    // even when loading throws.
                    VoucherHelper2.stateLock.notifyAll();
                }
            }
        }
        // The callback is posted to the main looper so it runs on the UI thread; the bitmap it
        // gets may be null.
        final PrintVoucherCallback cb = (PrintVoucherCallback) owner;
        if (cb != null) {
            final Bitmap cb_bmp = argent;
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new PostRunnable(this, cb_bmp, 11, false));
        }
    }

    /**
     * subject must be an int[] and payload a double[] for buildItemLines. Each call requests at
     * most one missing permission and returns, so printing needs a new call once it is granted.
     */
    private void runPrintSummary() {
        TransactionActivity activity = (TransactionActivity) owner;
        try {
            if (PermissionCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH") != 0) {
                PermissionCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH"}, 1);
                return;
            }
            if (PermissionCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") != 0) {
                PermissionCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 1);
                return;
            }
            if (PermissionCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN") != 0) {
                PermissionCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_SCAN"}, 1);
                return;
            }
            PrinterConnection connection = null;
            // A SecurityException is treated the same as no printer being selected.
            try {
                connection = VoucherHelper.getSelectedPrinter(activity);
            } catch (SecurityException ignored) {
            }
            if (connection == null) {
                VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_printer_not_selected));
                return;
            }
            String text = "[C]" + TransactionActivity.buildReceiptHeader(activity) + "[C]================================\n[C]"
                    + activity.dateFormat.format(new Date()) + " " + activity.timeFormat.format(new Date())
                    + "\n[C]--------------------------------\n"
                    + TransactionActivity.buildItemLines(activity, (int[]) subject, (double[]) payload)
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
                            writer.disconnect();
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

    /**
     * An exception from call() becomes a null result, and the callback is always posted to the
     * owner Handler.
     */
    private void runBlock() {
        Object result = null;
        try {
            result = ((ResultCallable) subject).call();
        } catch (Exception ignored) {
        }
        ResultCallback callback = (ResultCallback) payload;
        ((Handler) owner).post(new PostRunnable(callback, 9, result));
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
                TransactionHistoryActivity b = (TransactionHistoryActivity) owner;
                fromView.setText(b.formatDisplayDate(b.dateFrom));
                ((TextView) payload).setText(b.formatDisplayDate(b.dateTo));
            }
            break;
        case 2:
            runBlock();
            break;
        case 3:
            AnimationHelper.animateView((View) subject, (AnimationSettings) payload);
            ((ValueAnimator) owner).start();
            break;
        case 4:
            loadAndPostBitmap();
            break;
        // subject is an ApiRequest, payload an ApiResponse, and owner an optional Runnable. A
        // canceled request gets no listener call and its runnable is skipped.
        default:
            // Deliver a response or error to its request
            if (((ApiRequest) subject).isCanceled()) {
                 ((ApiRequest) subject).finish("canceled-at-delivery");
            } else {
                if (((ApiResponse) payload).error == null) {
                    String body = ((ApiResponse) payload).body;
                    ResponseListener listener;
                    // The listener is read under the request lock but invoked outside it.
                    synchronized (((ApiRequest) subject).lock) {
                        listener = ((ApiRequest) subject).listener;
                    }
                    if (listener != null) {
                        listener.onSuccess(body);
                    }
                } else {
                     ((ApiRequest) subject).deliverError(((ApiResponse) payload).error);
                }

                // Intermediate responses leave the request open; only a final one finishes it.
                if (((ApiResponse) payload).intermediate) {
                     ((ApiRequest) subject).addMarker("intermediate-response");
                } else {
                     ((ApiRequest) subject).finish("done");
                }

                 // The follow-up runnable runs after the request has been marked intermediate or
                 // finished.
                 Object r = owner;
                if (r != null) {
                    ((Runnable) r).run();
                }
            }
            break;
        }
    }

}
