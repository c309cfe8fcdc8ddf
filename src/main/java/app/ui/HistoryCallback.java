/*
 * Handles replies to the transaction history screen's requests, and mode sets how failures are
 * treated. A good reply stores the server date, the month and year metadata and the earliest year
 * on the activity, then calls readPeriodExtra. An unusable reply, bad JSON or a default-mode
 * failure calls ensureDefaults before readPeriodExtra. In mode 1, a failure instead clears the
 * requesting flag, hides progress and shows one dialog.
 */
package app.ui;

import id.cytenor.TransactionHistoryActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import common.ActionCallback;
import app.voucher.VoucherHelper;
import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response;

public final class HistoryCallback implements ErrorListener, Response.Listener<String> {
    public final int mode;
    public final TransactionHistoryActivity activity;

    public HistoryCallback(TransactionHistoryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (this.mode) {
            case 1:
                TransactionHistoryActivity activity = this.activity;
                // The flag is cleared before the finishing check, so it is reset even while the
                // screen closes.
                activity.requesting = false;
                activity.setProgressVisible(false);
                if (!activity.isFinishing()) {
                    if (VoucherHelper.isServerOrNetworkError(error)) {
                        VoucherHelper.showServerDownDialog(activity, error, new ActionCallback(21, activity), null);
                        break;
                    }
                    String errorMessage = VoucherHelper.getErrorMessage(activity, error);
                    VoucherHelper.showErrorDialog(activity, errorMessage);
                }
                break;
            default:
                if (!this.activity.isFinishing()) {
                    this.activity.ensureDefaults();
                    this.activity.readPeriodExtra();
                }
                break;
        }
    }

    @Override
    public void onResponse(String response) {
        TransactionHistoryActivity activity = this.activity;
        if (activity.isFinishing()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            if (!json.optBoolean("success", false) || data == null) {
                activity.ensureDefaults();
            } else {
                String serverDate = data.optString("server_date", "").trim();
                // A blank or missing server_date falls back to VoucherHelper.getCurrentDate().
                activity.cachedToday = serverDate.isEmpty() ? VoucherHelper.getCurrentDate() : serverDate;
                TransactionHistoryActivity.fillMonthMeta(activity, data.optJSONArray("months"));
                TransactionHistoryActivity.fillYearMeta(activity, data.optJSONArray("years"));
                int firstYear = 0;
                Date firstDate = VoucherHelper.parseIsoDate(data.optString("first_at", ""));
                if (firstDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(firstDate);
                    firstYear = calendar.get(Calendar.YEAR);
                }
                // minYear only moves earlier, and 0 means it is unset. For example, a minYear of
                // 2021 with first_at in 2019 becomes 2019, while 2023 leaves it at 2021. A missing
                // or unreadable first_at leaves firstYear at 0 and changes nothing.
                if (firstYear > 0 && (activity.minYear == 0 || firstYear < activity.minYear)) {
                    activity.minYear = firstYear;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.ensureDefaults();
        }
        // This runs after the success branch and after the JSON failure branch alike.
        activity.readPeriodExtra();
    }
}
