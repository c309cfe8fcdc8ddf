package app.ui;

import app.voucher.VoucherPrintTask;

import id.cytenor.WebViewActivity;

/**
 * Merged Runnable that hands an int to the UI thread: 1 download percent, 4 print status.
 */
public final class ProgressUpdateRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public ProgressUpdateRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                // -1 means the size is unknown.
                ((WebViewActivity) this.target).updateDownloadProgress(this.value);
                return;
            default: {
                // 4: 1 printed, 2 no printer, 3 failed.
                VoucherPrintTask task = (VoucherPrintTask) this.target;
                if (task.callback != null) task.callback.onProgress(this.value);
            }
        }
    }
}
