/*
 * Does background work for two callers, selected by kind. Kind 0 connects to a printer off the UI
 * thread and hands the outcome to a PrintTask on the UI thread, which reads this task's fields
 * back. Kind 1 downloads a package file for a WebViewActivity into an "apk" cache folder. It posts
 * a progress update after each chunk, then always posts a UiAction carrying the saved file, or
 * null on any failure. The field names follow kind 1. The five-argument constructor stores the
 * connection in userAgent, the field array in fileName and the logo URL in url.
 */
package app.ui;

import android.app.Activity;
import android.webkit.URLUtil;

import action.UiAction;
import app.voucher.VoucherHelper;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.WebViewActivity;
import printer.PrinterConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadTask implements Runnable {
    public final int kind;
    public final Object context;
    public final Object url;
    public final Object userAgent;
    public final Object fileName;

    /**
     * The field mapping matters because PrintTask casts userAgent to PrinterConnection, fileName
     * to String[] and url to String.
     */
    public DownloadTask(Object activity, Object connection, Object fields, Object logoUrl, int kind) {
        this.kind = kind;
        this.context = activity;
        this.userAgent = connection;
        this.fileName = fields;
        this.url = logoUrl;
    }

    /**
     * contentDisposition is kept in fileName and is used only to guess the saved file's name.
     */
    public DownloadTask(WebViewActivity webViewActivity, String url, String userAgent, String contentDisposition) {
        this.kind = 1;
        this.context = webViewActivity;
        this.url = url;
        this.userAgent = userAgent;
        this.fileName = contentDisposition;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object url = this.url;
        Object fileName = this.fileName;
        Object userAgent = this.userAgent;
        Object context = this.context;
        switch (kind) {
            case 0: {
                Activity activity = (PrintVoucherRecyclerViewActivity) context;
                PrinterConnection printerConnection = (PrinterConnection) userAgent;
                // connected is cleared only when connect() throws. The result is posted rather
                // than handled here so that the follow-up UI work runs on the main thread.
                boolean connected = true;
                try {
                    printerConnection.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                    connected = false;
                }
                activity.runOnUiThread(new PrintTask(this, connected, 0));
                return;
            }
            case 1: {
                WebViewActivity activity = (WebViewActivity) context;
                String downloadUrl = (String) url;
                String agent = (String) userAgent;
                String contentDisposition = (String) fileName;
                File apkFile = null;
                InputStream input = null;
                FileOutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    File dir = new File(activity.getCacheDir(), "apk");
                    // If the folder neither exists nor can be created, nothing is fetched and
                    // apkFile stays null.
                    if (dir.exists() || dir.mkdirs()) {
                        // Only the newest download is kept
                        File[] oldFiles = dir.listFiles();
                        if (oldFiles != null) {
                            for (File oldFile : oldFiles) {
                                // A failed delete is ignored.
                                oldFile.delete();
                            }
                        }
                        // The name is guessed from the Content-Disposition value or the URL, and
                        // the package MIME type supplies the extension when neither gives one.
                        String name = URLUtil.guessFileName(downloadUrl, contentDisposition,
                                "application/vnd.android.package-archive");
                        File targetFile = new File(dir, name);
                        // Bytes go to a ".part" file that is renamed only after the full copy, so
                        // an interrupted download never sits under the final name.
                        File partFile = new File(dir, name + ".part");
                        connection = (HttpURLConnection) new URL(VoucherHelper.serverUrl(downloadUrl)).openConnection();
                        // Allows 15 seconds to connect and 30 seconds of silence between reads.
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(30000);
                        connection.setInstanceFollowRedirects(true);
                        if (agent != null && !agent.isEmpty()) {
                            connection.setRequestProperty("User-Agent", agent);
                        }
                        connection.setRequestProperty("X-App-Package", activity.getPackageName());
                        connection.setRequestProperty("X-App-Version-Code",
                                String.valueOf(VoucherHelper.getVersionCode(activity)));
                        connection.setRequestProperty("X-App-Version-Name", VoucherHelper.getVersionName(activity));
                        connection.setRequestProperty("X-App-Platform", "android");
                        connection.connect();
                        int responseCode = connection.getResponseCode();
                        // A response outside 2xx skips the copy without throwing and leaves
                        // apkFile null.
                        if (responseCode >= 200 && responseCode < 300) {
                            long total = connection.getContentLength();
                            input = connection.getInputStream();
                            output = new FileOutputStream(partFile);
                            byte[] buffer = new byte[8192];
                            long written = 0L;
                            int read;
                            while ((read = input.read(buffer)) != -1) {
                                output.write(buffer, 0, read);
                                // written is a long so that 100 * written cannot overflow. For
                                // example, 500000 of 2000000 bytes gives 100 * 500000 / 2000000 =
                                // 25.
                                written += read;
                                // -1 when the size is unknown
                                int percent = total > 0L ? (int) (100L * written / total) : -1;
                                // A runnable is posted for every chunk of up to 8192 bytes read.
                                activity.runOnUiThread(new ProgressUpdateRunnable(activity,
                                        percent, 1));
                            }
                            output.flush();
                            output.close();
                            // Closing and clearing output before the rename means the file is
                            // complete on disk and the finally block does not close it a second
                            // time.
                            output = null;
                            // If the rename fails, apkFile stays null and the caller treats the
                            // download as failed.
                            if (partFile.renameTo(targetFile)) {
                                apkFile = targetFile;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cleanup runs on every path. Close errors are swallowed so they cannot hide
                    // the result.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Posted whether or not the download worked; a null apkFile signals failure.
                activity.runOnUiThread(new UiAction(this, apkFile, 7, false));
                return;
            }
        }
    }
}
