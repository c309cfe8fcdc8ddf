/*
 * Routes downloads started inside the web view: APK files go to the activity's own download,
 * anything else opens in an external viewer, and a null or empty URL is ignored.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import app.voucher.VoucherHelper;

import id.cytenor.R;
import id.cytenor.WebViewActivity;

public final class WebDownloadListener implements DownloadListener {
   public final WebViewActivity activity;

   public WebDownloadListener(WebViewActivity activity) {
      this.activity = activity;
   }

   @Override 
   public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
      if (url != null && !url.isEmpty()) {
         boolean isApk;
         // Either test is enough: the package MIME type in any letter case, or a URL ending in
         // .apk after lowercasing. A link ending in .APK qualifies, but one with a query after
         // .apk does not.
         if (!"application/vnd.android.package-archive".equalsIgnoreCase(mimeType) && !url.toLowerCase().endsWith(".apk")) {
            isApk = false;
         } else {
            isApk = true;
         }

         if (isApk) {
            activity.startDownload(url, userAgent, contentDisposition);
         } else {
            // anything that is not an APK is handed to an external viewer
            try {
               Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
               activity.startActivity(intent);
            } catch (Exception e) {
               VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_web_load_failed));
            }
         }

      }
   }
}
