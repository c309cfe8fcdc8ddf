/*
 * A WebView client for WebViewActivity. It shows the activity's progress bar while a page loads,
 * scrolls to the download section when the URL names it, sends .apk links to the activity's
 * downloader, and shows at most one load-failure dialog per page load. onPageStarted clears the
 * errorShown flag that both onReceivedError overloads set, so each new load can report one
 * failure.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.voucher.VoucherHelper;

import id.cytenor.R;
import id.cytenor.WebViewActivity;

import java.util.Locale;

public final class WebViewActivityClient extends WebViewClient {
    public final WebViewActivity activity;

    public WebViewActivityClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        WebViewActivity activity = this.activity;
        View progressView = activity.progressBar;
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // Either fragment runs the script. The script scrolls to the element with id aplikasi, or
        // to download if that one is absent, and does nothing if neither exists.
        if (url != null && (url.contains("#download") || url.contains("#aplikasi"))) {
            String script = "(function(){"
                    + "var el=document.getElementById('aplikasi')||"
                    + "document.getElementById('download');"
                    + "if(el){el.scrollIntoView({behavior:'auto',block:'center'});}"
                    + "})();";
            // The null callback discards the script's result.
            view.evaluateJavascript(script, null);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebViewActivity activity = this.activity;
        // errorShown is the "error already shown" flag. It is cleared on each page
        // start so that a new load can report its own failure.
        activity.errorShown = false;
        View progressView = activity.progressBar;
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A missing request or URI gives an empty string, which is never treated as an apk.
        String url = request != null && request.getUrl() != null
                ? request.getUrl().toString() : "";
        // an .apk link (ignoring query and fragment) is downloaded instead of loaded
        boolean isApk;
        if (url != null && !url.isEmpty()) {
            // Lowercasing makes the check case-insensitive. For example, a path like
            // /files/App.APK?v=2#top is cut to /files/app.apk and matches.
            String path = url.toLowerCase(Locale.US);
            int queryStart = path.indexOf('?');
            if (queryStart >= 0) {
                path = path.substring(0, queryStart);
            }
            int fragmentStart = path.indexOf('#');
            // The fragment is removed too, for URLs that have a fragment but no query.
            isApk = (fragmentStart >= 0 ? path.substring(0, fragmentStart) : path).endsWith(".apk");
        } else {
            isApk = false;
        }
        if (isApk) {
            String userAgent = view.getSettings().getUserAgentString();
            // The URL keeps its original case and is sent with the WebView's user agent. Returning
            // true stops the WebView from loading the link itself.
            activity.startDownload(url, userAgent, null);
            return true;
        }
        // Returning false lets the WebView load every other URL itself.
        return false;
    }


    @Override
    public void onReceivedError(WebView view,
                                WebResourceRequest request,
                                WebResourceError error) {
        // Filter: The callback is triggered for every resource
        // Must only process Main Frame error (i.e., the main webpage)
        if (request == null || !request.isForMainFrame()) return;
        WebViewActivity activity = this.activity;
        // Later main-frame errors in the same load are ignored once one dialog has been shown.
        if (activity.errorShown) return; // Flag to prevent akumulasi

        activity.errorShown = true;

        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
        String message = activity.getString(R.string.message_web_load_failed);
        VoucherHelper.showErrorDialog(activity, message);
    }

    /**
     * This overload has no main-frame check, so any error it reports is shown, limited by the same
     * once-per-load flag.
     */
    @Override
    public void onReceivedError(WebView view,
                                int errorCode,
                                String description,
                                String failingUrl) {
        // Duplicate flag prevention
        WebViewActivity activity = this.activity;
        if (activity.errorShown) return;
        activity.errorShown = true;
        // Hide progress immediately
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
        String message = activity.getString(R.string.message_web_load_failed);
        VoucherHelper.showErrorDialog(activity, message);
    }
}
