/*
 * Applies the server's catalog reply to PrintVoucherRecyclerViewActivity. It reads the sales flag
 * and the device identity, rebuilds voucherItems from the data array, then switches between the
 * list and the empty card. The activity fields it writes are shared state: the plan click handler
 * in ActionClickListener checks allowPrintWhenIdle before printing. selectedDeviceId and
 * selectedDeviceIdentity keep their old values unless the reply supplies non-empty ones. A reply
 * with success false, or a body that is not JSON, stops before any of this and shows an error
 * dialog instead.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.voucher.VoucherHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import common.ActionCallback;

import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both the success reply (onResponse) and the failure reply (onErrorResponse) of the
 * catalog request. Both first cancel retryTask, so the watchdog cannot fire after an answer has
 * arrived.
 */
public final class CatalogResponseCallback implements Response.Listener<String>, Response.ErrorListener {
    public final PrintVoucherRecyclerViewActivity activity;
    public final Handler handler;
    /**
     * Removed from handler by both callbacks; the removal affects only posts made on this same
     * handler.
     */
    public final ActionCallback retryTask;

    public CatalogResponseCallback(PrintVoucherRecyclerViewActivity activity, Handler handler, ActionCallback retryTask) {
        this.activity = activity;
        this.handler = handler;
        this.retryTask = retryTask;
    }

    @Override // Response.Listener
    public void onResponse(String response) {
        // Batalkan watchdog yang masih tertunda.
        handler.removeCallbacks(retryTask);
        PrintVoucherRecyclerViewActivity activity = this.activity;
        // The blocking load's hold on printing and the refresh spinner are released before the
        // finishing check, so they are cleared even when the screen is closing. A refresh leaves
        // a running print locked. Dialogs and views are touched only after that check.
        activity.endStoreLoad();
        if (activity.swipeRefreshLayout != null) activity.swipeRefreshLayout.setRefreshing(false);
        if (activity.isFinishing() || activity.isDestroyed()) return;
        try {
            JSONObject json = new JSONObject(response);
            // A missing success field counts as failure; the server's message is shown if present,
            // otherwise the print_failed string.
            if (!json.optBoolean("success", false)) {
                VoucherHelper.showErrorDialog(activity, json.optString("message", activity.getString(R.string.print_failed)));
                return;
            }
            JSONObject device = json.optJSONObject("device");
            // The top-level flag defaults to true, and a device object overrides it only when it
            // contains the key. Top-level true with device false gives false, while a device
            // without the key keeps the top-level value.
            boolean salesEnabled = json.optBoolean("voucher_sales_enabled", true);
            if (device != null) {
                if (device.has("voucher_sales_enabled")) {
                    salesEnabled = device.optBoolean("voucher_sales_enabled", salesEnabled);
                }
                String deviceId = PrintVoucherRecyclerViewActivity.optStringOrEmpty(device, "device_id");
                String identity = PrintVoucherRecyclerViewActivity.optStringOrEmpty(device, "identity");
                // Empty values are skipped, so a reply that lacks them keeps the device that was
                // selected before.
                if (!deviceId.isEmpty()) activity.selectedDeviceId = deviceId;
                if (!identity.isEmpty()) {
                    activity.selectedDeviceIdentity = identity;
                    if (activity.routerNameText != null) activity.routerNameText.setText(identity);
                }
                // Runs only when a device object came back, and after the id and identity above
                // have been updated.
                activity.loadLastPrinted();
            }
            // Written even when device is absent, so every successful reply sets the flag.
            activity.allowPrintWhenIdle = salesEnabled;
            if (activity.salesDisabledCard != null) activity.salesDisabledCard.setVisibility(salesEnabled ? View.GONE : View.VISIBLE);
            if (activity.voucherAdapter != null) {
                // Rows are enabled only when nothing is printing and sales are allowed. The notify
                // runs only when the flag actually changes.
                boolean adapterEnabled = !activity.isPrinting && activity.allowPrintWhenIdle;
                if (activity.voucherAdapter.printEnabled != adapterEnabled) {
                    activity.voucherAdapter.printEnabled = adapterEnabled;
                    activity.voucherAdapter.notifyDataSetChanged();
                }
            }
            JSONArray dataArray = json.optJSONArray("data");
            // Cleared before parsing, so a successful reply with no data array, or with only
            // non-object entries, leaves an empty catalog.
            activity.voucherItems.clear();
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject itemJson = dataArray.optJSONObject(i);
                    if (itemJson != null) {
                        // optInt falls back to 0 for missing or non-numeric values, so id and
                        // price are always the decimal text of an int, such as "0".
                        // Integer.parseInt in the print click handler therefore gets parsable
                        // input for these items.
                        String itemId = String.valueOf(itemJson.optInt("id", 0));
                        String name = PrintVoucherRecyclerViewActivity.optStringOrEmpty(itemJson, "name");
                        String price = String.valueOf(itemJson.optInt("price", 0));
                        // Only a value read as 1 marks a promo, stored as the string "yes";
                        // anything else gives "no".
                        boolean isPromo = itemJson.optInt("is_promo", 0) == 1;
                        String validity = PrintVoucherRecyclerViewActivity.optStringOrEmpty(itemJson, "validity");
                        // Defaults used when there is no plan object: timebase "time", empty
                        // limits and rates, one shared user, speed shown.
                        String timebase = "time";
                        String uptimeLimit = "";
                        JSONObject planJson = itemJson.optJSONObject("plan");
                        String downloadRate = "";
                        String uploadRate = "";
                        String rateLimit = "";
                        String transferLimit = "";
                        int sharedUsers = 1;
                        boolean showSpeed = true;
                        if (planJson != null) {
                            String planTimebase = PrintVoucherRecyclerViewActivity.optStringOrEmpty(planJson, "timebase");
                            // timebase stays "time" unless the plan gives a non-empty value, while
                            // the other plan strings below are copied as they are, empty ones
                            // included.
                            if (!planTimebase.isEmpty()) timebase = planTimebase;
                            String planUptimeLimit = PrintVoucherRecyclerViewActivity.optStringOrEmpty(planJson, "uptime_limit");
                            String planDownloadRate = PrintVoucherRecyclerViewActivity.optStringOrEmpty(planJson, "download_rate");
                            String planUploadRate = PrintVoucherRecyclerViewActivity.optStringOrEmpty(planJson, "upload_rate");
                            String planRateLimit = PrintVoucherRecyclerViewActivity.optStringOrEmpty(planJson, "rate_limit");
                            String planTransferLimit = PrintVoucherRecyclerViewActivity.optStringOrEmpty(planJson, "transfer_limit");
                            // isNull is true for both a missing key and JSON null, so either
                            // leaves sharedUsers at 1; a non-numeric value also gives 1 through
                            // optInt's default.
                            if (!planJson.isNull("shared_users")) sharedUsers = planJson.optInt("shared_users", 1);
                            // Accepts several encodings: a boolean as it is, a number as nonzero,
                            // and any other value as text that is false only for "0" or "false"
                            // after trimming and lower-casing. For example, " FALSE " gives false
                            // and "no" gives true.
                            if (planJson.has("show_speed") && !planJson.isNull("show_speed")) {
                                Object showSpeedValue = planJson.opt("show_speed");
                                if (showSpeedValue instanceof Boolean) {
                                    showSpeed = ((Boolean) showSpeedValue).booleanValue();
                                } else if (showSpeedValue instanceof Number) {
                                    showSpeed = ((Number) showSpeedValue).intValue() != 0;
                                } else {
                                    String showSpeedText = String.valueOf(showSpeedValue).trim().toLowerCase(Locale.ROOT);
                                    showSpeed = !"0".equals(showSpeedText) && !"false".equals(showSpeedText);
                                }
                            }
                            uptimeLimit = planUptimeLimit;
                            downloadRate = planDownloadRate;
                            uploadRate = planUploadRate;
                            rateLimit = planRateLimit;
                            transferLimit = planTransferLimit;
                        }
                        activity.voucherItems.add(new ItemModel(itemId, name, price, isPromo ? "yes" : "no", validity, timebase, uptimeLimit, downloadRate, uploadRate, rateLimit, transferLimit, sharedUsers, showSpeed));
                    }
                }
            }
            // Notified only after the list has been fully rebuilt; the title below shows the new
            // item count.
            activity.voucherAdapter.notifyDataSetChanged();
            if (activity.catalogTitleText != null) {
                activity.catalogTitleText.setText(activity.getString(R.string.pv_catalog_title, activity.voucherItems.size()));
            }
            boolean isEmpty = activity.voucherItems.isEmpty();
            View emptyCard = activity.emptyCard;
            // For an empty catalog the empty card with the pv_empty_store text replaces the list;
            // otherwise the card is hidden and the list shown, and each view is skipped when null.
            if (isEmpty) {
                if (emptyCard != null) emptyCard.setVisibility(View.VISIBLE);
                if (activity.emptyText != null) activity.emptyText.setText(R.string.pv_empty_store);
                View listView = activity.recyclerView;
                if (listView != null) listView.setVisibility(View.GONE);
                return;
            }
            if (emptyCard != null) emptyCard.setVisibility(View.GONE);
            View listView = activity.recyclerView;
            if (listView != null) listView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            // Reached when the body does not parse as a JSON object; this shows message_load_error
            // rather than a server message.
            e.printStackTrace();
            VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_load_error));
        }
    }

    @Override // Response.ErrorListener
    public void onErrorResponse(VolleyError error) {
        // This mirrors the success path: it cancels the watchdog and releases the blocking load
        // and the refresh state, and it shows the error only if the activity is still alive.
        handler.removeCallbacks(retryTask);
        PrintVoucherRecyclerViewActivity activity = this.activity;
        activity.endStoreLoad();
        if (activity.swipeRefreshLayout != null) activity.swipeRefreshLayout.setRefreshing(false);
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // The text shown comes from VoucherHelper.getErrorMessage applied to the Volley error.
        VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
    }
}
