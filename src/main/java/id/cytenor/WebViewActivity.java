/*
 * Hosts an in-app browser that opens a download page, runs a download started from it on a
 * background thread behind a progress dialog, and hands the finished APK to the system installer.
 * onCreate passes this activity to the web client and download listener it installs. startDownload
 * builds the dialog views that updateDownloadProgress writes to. On Android 8 and later without
 * the install right, installApk stores the file path, and onResume finishes the install after the
 * user comes back from settings.
 */
package id.cytenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.ui.DownloadTask;
import app.ui.WebDownloadListener;
import app.ui.WebViewActivityClient;
import app.voucher.VoucherHelper;

import java.io.File;
import java.util.HashMap;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Used by launch and as the fallback in onCreate when the intent carries no URL or an empty
     * one.
     */
    private static final String DEFAULT_URL = "https://portal.example/download";

    public WebView webView;
    public ProgressBar progressBar;
    public AlertDialog downloadDialog;
    public ProgressBar downloadProgress;
    public TextView downloadProgressText;
    /**
     * Volatile, so a change made on any thread is seen by the check in startDownload on the UI
     * thread.
     */
    public volatile boolean downloading;
    public boolean errorShown;
    /**
     * Absolute path of a downloaded APK that waits for the install-unknown-apps right; null when
     * no install waits.
     */
    public String pendingInstallPath;

    /**
     * A null context is ignored, and an empty title is left out so that onCreate keeps the default
     * action bar title.
     */
    public static void launch(Context context, String title) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_url", DEFAULT_URL);
        if (title != null && !title.isEmpty()) {
            intent.putExtra("extra_title", title);
        }
        // Starting an activity from a context that is not an activity, such as the application
        // context, needs the new task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Show the home icon
            actionBar.setDisplayShowHomeEnabled(true);
            String title = getIntent().getStringExtra("extra_title");
            if (title != null && !title.isEmpty()) {
                actionBar.setTitle(title);
            }
        }

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);

        webView.setWebViewClient(new WebViewActivityClient(this));
        webView.setDownloadListener(new WebDownloadListener(this));

        String url = getIntent().getStringExtra("extra_url");
        if (url == null || url.isEmpty()) {
            url = DEFAULT_URL;
        }

        // These headers go with this first load only; pages reached later by navigating inside the
        // WebView do not get them.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-App-Package", getPackageName());
        headers.put("X-App-Platform", "android");
        headers.put("X-App-Version-Code", String.valueOf(VoucherHelper.getVersionCode(this)));
        headers.put("X-App-Version-Name", VoucherHelper.getVersionName(this));
        webView.loadUrl(VoucherHelper.serverUrl(url), headers);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Back from the unknown-sources settings: the install goes on once the right is granted,
        // and the path is kept for a later return until then.
        if (pendingInstallPath != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls())) {
            // The path is cleared first, so a file that vanished in the meantime is dropped
            // instead of being retried on every resume.
            File apkFile = new File(pendingInstallPath);
            pendingInstallPath = null;
            if (apkFile.exists()) {
                installApk(apkFile);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // A plain WebViewClient is swapped in before destroy, so this activity's client gets no
        // further callbacks while the view is torn down.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(new WebViewClient());
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Back steps through the page history first, and the up arrow in the action bar does the
        // same; the activity closes only when no history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void startDownload(String url, String userAgent, String contentDisposition) {
        // A second call while the flag is set, such as a double tap on a link, returns here
        // without a new dialog or thread.
        if (downloading) {
            return;
        }
        downloading = true;

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_progress, null);
        downloadProgress = dialogView.findViewById(R.id.downloadProgressBar);
        downloadProgressText = dialogView.findViewById(R.id.downloadProgressText);
        updateDownloadProgress(-1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_downloading_update);
        builder.setView(dialogView);
        // The dialog is not cancelable, so the user cannot dismiss it while the thread works; the
        // thread handle is not kept.
        builder.setCancelable(false);
        downloadDialog = builder.create();
        downloadDialog.show();

        Thread downloadThread = new Thread(new DownloadTask(this, url, userAgent, contentDisposition));
        downloadThread.start();
    }

    /**
     * A negative value means the size is unknown: the bar turns indeterminate and the generic text
     * shows. For 42, the bar is set to 42 and the percent message is filled with 42. Both views
     * are null-checked, so a call before startDownload builds them changes nothing. The method
     * touches views, so it must run on the UI thread.
     */
    public final void updateDownloadProgress(int progress) {
        if (downloadProgress != null) {
            if (progress < 0) {
                downloadProgress.setIndeterminate(true);
            } else {
                downloadProgress.setIndeterminate(false);
                downloadProgress.setProgress(progress);
            }
        }
        if (downloadProgressText != null) {
            downloadProgressText.setText(progress < 0
                    ? getString(R.string.message_download_in_progress)
                    : getString(R.string.message_download_percent, progress));
        }
    }

    public final void installApk(File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            VoucherHelper.showErrorDialog(this, getString(R.string.message_download_failed));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                // The path is stored before settings opens, so onResume can finish the install. If
                // the settings screen cannot start, the error is only logged and the path stays
                // stored.
                pendingInstallPath = apkFile.getAbsolutePath();
                VoucherHelper.showInfoDialog(this, getString(R.string.message_install_permission));
                try {
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                    startActivity(settingsIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        try {
            // The installer gets a content URI from the FileProvider whose authority is the
            // package name plus ".fileprovider", with read access granted. Any failure is logged
            // and shown as the download-failed dialog.
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();
            VoucherHelper.showErrorDialog(this, getString(R.string.message_download_failed));
        }
    }
}
