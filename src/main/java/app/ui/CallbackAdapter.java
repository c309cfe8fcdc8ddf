/*
 * One class serves several roles, picked by kind and by the type of target. It is a process-wide
 * holder of the Volley request queue, a loading-state switch for voucher checking or transaction
 * history, a print-result callback, a chart selection listener for bandwidth usage, and an error
 * listener for transaction requests. Each method casts target to the type its role expects, so an
 * instance must be built with the target that matches the methods called on it. The singleton from
 * getInstance keeps its RequestQueue in target, and that queue's stack adds a bearer token from
 * preferences to each request.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.voucher.IntCallback;
import app.voucher.VoucherHelper;

import common.ActionCallback;

import id.cytenor.BandwidthUsageActivity;
import id.cytenor.CheckVoucherActivity;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.R;
import id.cytenor.TransactionActivity;
import id.cytenor.TransactionHistoryActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shared callback class; {@code kind} selects the target it serves.
 */

public class CallbackAdapter implements
      OnChartValueSelectedListener,
      IntCallback,
      Response.ErrorListener {


   /**
    * Process-wide singleton built by getInstance. The static context keeps the Context from the
    * first caller, and getRequestQueue reads it.
    */
   public static CallbackAdapter instance;
   public static Context context;

   /**
    * Typed as Object and cast per role: a RequestQueue for the singleton, or the listener, task or
    * activity that a role's methods work on.
    */
   public Object target;
   /**
    * Only setLoading branches on this value. 14 selects voucher checking, and any other value
    * selects transaction history.
    */
   public final int kind;

   public CallbackAdapter(int kind) {
      this.kind = kind;
   }

   public CallbackAdapter(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   // one-time initialization
   public static synchronized CallbackAdapter getInstance(Context callerContext) {
      // The method is synchronized, so concurrent first calls build only one queue. The
      // callerContext of any later call is ignored.
      if (null == instance) {
         // The target starts null, so getRequestQueue below builds a queue instead of returning
         // early.
         CallbackAdapter adapter = new CallbackAdapter(0);
         // Must be assigned before getRequestQueue runs, because getRequestQueue reads it.
         context = callerContext;
         adapter.target = adapter.getRequestQueue();
         instance = adapter;
      }
      return instance;
   }

   // reads the stored token from the "pref" preferences
   public static String getStoredToken(Context context) {
      SharedPreferences sharedPreferences = context.getApplicationContext()
            .getSharedPreferences("pref", Context.MODE_PRIVATE);
      // An empty string means no token, and getRequestQueue then sends requests without an
      // Authorization header.
      return sharedPreferences.getString("token", "");
   }

   // builds the request queue once and starts its worker threads
   public RequestQueue getRequestQueue() {
      if (target == null) {
         // The application context is used both to build the queue and for every token lookup.
         final Context appContext = context.getApplicationContext();

         // Every request leaves through this stack, which points it at the server setting and adds
         // the stored token when there is one.
         HurlStack hurlStack = new HurlStack(VoucherHelper::serverUrl) {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                  throws IOException, AuthFailureError {
               // The token is read on each request, so a token saved or cleared after the queue
               // starts applies to the next request.
               String token = getStoredToken(appContext);
               if (!token.isEmpty()) {
                  // The header map is copied before the token is added, so the map passed in is
                  // left unchanged.
                  additionalHeaders = new HashMap<>(additionalHeaders);
                  additionalHeaders.put("Authorization", "Bearer " + token);
               }
               return super.executeRequest(request, additionalHeaders);
            }
         };

         // Stored only after the queue has started. Later calls return this queue.
         target = Volley.newRequestQueue(appContext, hurlStack);
      }

      // Returns the queue built above, or the one built on an earlier call.
      return (RequestQueue) target;
   }

   public void setLoading(boolean loading) {
      switch (kind) {
         // Kind 14 drives the voucher check screen. isBusy makes new taps there return early, the
         // reprint button is disabled while loading, and each view is null-checked first.
         case 14:
            CheckVoucherActivity activity = ((VoucherClickListener) target).activity;
            activity.isBusy = loading;
            if (activity.progressBar != null) {
               activity.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
            if (activity.resultReprintButton != null) {
               activity.resultReprintButton.setEnabled(!loading);
            }
            break;
         default:
            // Every other kind expects a HistoryCallback target and hands the progress display to
            // the history activity.
            TransactionHistoryActivity historyActivity = ((HistoryCallback) target).activity;
            historyActivity.loading = loading;
            historyActivity.setProgressVisible(loading);
      }
   }

   /// print callback
   @Override
   public void onProgress(int callbackCode) {
      // The activity is reached through two links: target is a PrintTask, whose own target is a
      // DownloadTask holding the context.
      PrintTask task = ((PrintTask) target);
      DownloadTask downloadTask = (DownloadTask) task.target;
      ((PrintVoucherRecyclerViewActivity) downloadTask.context).setPrinting(false);
      // Printing state is cleared even when the activity is finishing, but the toast and the
      // dialog are shown only to a live activity.
      if (!((PrintVoucherRecyclerViewActivity) downloadTask.context).isFinishing() &&
            !((PrintVoucherRecyclerViewActivity) downloadTask.context).isDestroyed()) {

         // Code 1 means success. Any other code shows the print-failed dialog.
         if (callbackCode == 1) {
            Toast.makeText((PrintVoucherRecyclerViewActivity) downloadTask.context,
                  R.string.pv_reprint_success, Toast.LENGTH_SHORT).show();
         } else {
            VoucherHelper.showErrorDialog(
                  ((PrintVoucherRecyclerViewActivity) downloadTask.context),
                  ((PrintVoucherRecyclerViewActivity) downloadTask.context).
                        getString(R.string.print_failed));
         }
      }
   }


   /// bandwidth usage
   @Override
   public void onNothingSelected() {
      BandwidthUsageActivity activity = ((BandwidthUsageActivity) target);
      activity.chartSelectionText.setText(R.string.bw_chart_tap_hint);
   }

   @Override
   public void onValueSelected(Entry e, Highlight h) {
      BandwidthUsageActivity activity = ((BandwidthUsageActivity) target);
      ArrayList<JSONObject> series = activity.seriesItems;
      // The entry's x value indexes seriesItems; for example, x 2.6 rounds to index 3. An index
      // out of range leaves the text unchanged.
      int index = Math.round(e.getX());
      if (index >= 0 && index < series.size()) {
         JSONObject item = series.get(index);
         String label = BandwidthUsageActivity.formatDateLabel(item.optString("t", ""), activity.granularity);
         double download = item.optDouble("dl", 0);
         double upload = item.optDouble("ul", 0);
         // Total falls back to download plus upload when it is absent, so dl 300 and ul 200 give
         // 500. Missing counts default to 0.
         double total = item.optDouble("total", download + upload);
         int sessions = item.optInt("sessions", 0);
         int onlinePeak = item.optInt("online_peak", 0);
         activity.chartSelectionText.setText(activity.getString(R.string.bw_chart_selected,
               label,
               BandwidthUsageActivity.formatBytes(total),
               BandwidthUsageActivity.formatBytes(download),
               BandwidthUsageActivity.formatBytes(upload),
               sessions,
               onlinePeak));
      }
   }


   /// transaction request error callback
   @Override
   public void onErrorResponse(VolleyError error) {
      // An ActionCallback with code 19 that wraps this adapter is passed on, so the error handling
      // can call back into it.
      TransactionActivity activity = ((TransactionActivity) target);
      VoucherHelper.handleRequestError(activity, error,
            new ActionCallback(19, this));
   }

}
