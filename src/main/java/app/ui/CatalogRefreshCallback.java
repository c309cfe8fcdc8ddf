/*
 * Loads store details and today's sales summary for PrintVoucherRecyclerViewActivity and applies
 * them. A swipe refresh requests both. In mode 0 the summary reply writes a formatted count and
 * amount into todaySummaryText. Any other mode copies store fields onto the activity and then
 * reconciles the cached voucher logo in the "settings" preferences with the resolved logo URL. It
 * also tells the SwipeRefreshLayout whether the list can still scroll up, so a pull refreshes only
 * from the top.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.voucher.CurrencyFormatter;
import app.voucher.VoucherHelper;
import app.voucher.VoucherPrinter;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.R;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** Callbacks used by PrintVoucherRecyclerViewActivity store/summary loading. */
public final class CatalogRefreshCallback
        implements Response.Listener<String>, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback {
    /**
     * 0 handles summary replies; any other value handles store replies.
     */
    public final int mode;
    public final PrintVoucherRecyclerViewActivity activity;

    public CatalogRefreshCallback(PrintVoucherRecyclerViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadStore(false);
        activity.loadTodaySummary();
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        View recyclerView = activity.recyclerView;
        // The refresh gesture is held back only when the list is visible and not already at its
        // top; -1 asks whether it can scroll upward.
        return recyclerView != null && recyclerView.getVisibility() == View.VISIBLE && activity.recyclerView.canScrollVertically(-1);
    }

    @Override
    public void onResponse(String response) {
        switch (mode) {
            case 0:
                // Summary replies that arrive after the screen is finishing or destroyed are
                // dropped.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success", false)) {
                        JSONObject summary = json.optJSONObject("summary");
                        // A missing summary object counts as zero transactions and a zero amount.
                        int totalTx = summary != null ? summary.optInt("total_transactions", 0) : 0;
                        double totalAmount = summary != null ? summary.optDouble("total_amount", 0.0) : 0.0;
                        if (activity.todaySummaryText != null) {
                            activity.todaySummaryText.setText(
                                    activity.getString(R.string.pv_today_summary, totalTx, CurrencyFormatter.format(totalAmount)));
                        }
                    }
                } catch (JSONException ignored) {
                }
                return;
            default:
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // Only a successful reply that includes "data" overwrites these five
                            // fields; otherwise the earlier values stay.
                            activity.wifiName = PrintVoucherRecyclerViewActivity.optStringOrEmpty(data, "wifi_name");
                            activity.slogan = PrintVoucherRecyclerViewActivity.optStringOrEmpty(data, "slogan");
                            activity.contact = PrintVoucherRecyclerViewActivity.optStringOrEmpty(data, "contact");
                            activity.connectionInstructions = PrintVoucherRecyclerViewActivity.optStringOrEmpty(data, "cara_konek");
                            activity.logoUrl = PrintVoucherRecyclerViewActivity.optStringOrEmpty(data, "logo");
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                // This runs whether or not parsing succeeded, using whatever logoUrl the activity
                // holds at that point.
                String resolvedLogo = PrintVoucherRecyclerViewActivity.resolveLogoUrl(activity.logoUrl);
                SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
                String cachedLogo = settings.getString("voucher_logo", "");
                // A stored value that fails isValidUrl is removed together with the cached logo
                // file before the comparison below.
                if (!VoucherHelper.isValidUrl(cachedLogo)) {
                    settings.edit().remove("voucher_logo").apply();
                    VoucherHelper.deleteCachedLogo(activity);
                }
                // An empty logo clears the stored URL and the cached file, and resets
                // VoucherPrinter.
                if (resolvedLogo.isEmpty()) {
                    settings.edit().remove("voucher_logo").apply();
                    VoucherHelper.deleteCachedLogo(activity);
                    VoucherPrinter.reset();
                } else {
                    // Only a changed URL stores the new value and drops the old file. fetchLogo
                    // runs every time a logo is set.
                    if (!resolvedLogo.equals(cachedLogo)) {
                        // For example, when the store switches from one logo URL to another, the
                        // new URL is saved, the old file is deleted and VoucherPrinter is reset
                        // before fetchLogo runs; an unchanged URL goes straight to fetchLogo.
                        settings.edit().putString("voucher_logo", resolvedLogo).apply();
                        VoucherHelper.deleteCachedLogo(activity);
                        VoucherPrinter.reset();
                    }
                    VoucherPrinter.fetchLogo(activity, resolvedLogo, null);
                }
        }
    }
}
