package action;

import app.ui.DownloadTask;

import id.cytenor.WebViewActivity;

import java.io.File;

/**
 * Kind 7: the update download ended; closes the progress dialog and installs the APK (a null file
 * makes installApk show the failure).
 */
public final class UiAction implements Runnable {
    public final DownloadTask task;
    public final File apkFile;

    public UiAction(DownloadTask task, File apkFile, int kind, boolean unused) {
        this.task = task;
        this.apkFile = apkFile;
    }

    @Override
    public final void run() {
        WebViewActivity activity = (WebViewActivity) this.task.context;
        activity.downloading = false;
        if (activity.downloadDialog != null) {
            activity.downloadDialog.dismiss();
            activity.downloadDialog = null;
        }
        if (!activity.isFinishing()) activity.installApk(this.apkFile);
    }
}
