package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.voucher.IntCallback;
import app.voucher.VoucherHelper;

import com.android.volley.Response;

import common.ActionCallback;

import id.cytenor.LoginActivity;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer.PrinterConnection;

/**
 * Results of the login and of voucher printing, chosen by kind: 4 login reply, 5 voucher-generate
 * reply, 6 single-print result, 7 stock batch result. activity is the screen; first and second
 * depend on kind.
 */
public final class ResultCallback implements Response.Listener<String>, IntCallback {
    public final int kind;
    public final Object activity;
    public final Object first;
    public final Object second;

    public ResultCallback(Object activity, Object first, Object second, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onResponse(String response) {
        switch (this.kind) {
            case 4:
                onLogin((LoginActivity) this.activity, response);
                return;
            default:
                onVouchersGenerated((PrintVoucherRecyclerViewActivity) this.activity, response);
        }
    }

    /** Kind 4; first and second are the username and password that were sent. */
    private void onLogin(LoginActivity activity, String response) {
        if (activity.progressBar != null) activity.progressBar.setVisibility(View.INVISIBLE);
        if (activity.isFinishing()) return;
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            if (!json.optBoolean("success", false) || data == null) {
                VoucherHelper.showErrorDialog(activity, json.optString("message", activity.getString(R.string.message_login_error)));
                return;
            }
            SharedPreferences.Editor editor = activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("token", data.optString("token", ""));
            JSONObject customer = data.optJSONObject("customer");
            if (customer != null) {
                for (String key : new String[]{"fullname", "email", "phone", "role", "organization_name"}) {
                    editor.putString(key, customer.optString(key, ""));
                }
            }
            // No device (or the text "null") clears the stored one, so the selector opens next.
            JSONObject device = data.optJSONObject("selected_device");
            String deviceId = device != null ? device.optString("device_id", "") : "";
            if (deviceId.isEmpty() || "null".equalsIgnoreCase(deviceId)) {
                editor.remove("device_id").remove("device_name");
            } else {
                editor.putString("device_id", deviceId).putString("device_name", device.optString("identity", deviceId));
            }
            editor.putString("is_login", "yes").apply();
            // The login screen fills the username in from here next time.
            activity.getSharedPreferences("pref_remember_me", Context.MODE_PRIVATE).edit().putString("email_remember", (String) this.first).apply();
            // Offers biometric enrolment when the setting is on, then leaves the login screen.
            LoginActivity.authenticateBiometric(activity, (String) this.first, (String) this.second, new ActionCallback(12, activity));
        } catch (JSONException e) {
            VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_login_error));
        }
    }

    /**
     * Kind 5; first is the open printer and second the plan. The reply holds data.vouchers, and for one
     * voucher its fields also sit directly in data.
     */
    private void onVouchersGenerated(PrintVoucherRecyclerViewActivity activity, String response) {
        PrinterConnection connection = (PrinterConnection) this.first;
        String message = activity.getString(R.string.print_failed);
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            if (json.optBoolean("success", false) && data != null) {
                JSONArray vouchers = data.optJSONArray("vouchers");
                if (vouchers == null) {
                    vouchers = new JSONArray();
                    if (data.has("user")) vouchers.put(data);
                }
                if (vouchers.length() > 0) {
                    if ("stock".equals(data.optString("sale_mode", activity.saleMode))) {
                        PrintVoucherRecyclerViewActivity.printStockBatch(activity, vouchers, (ItemModel) this.second, connection);
                    } else {
                        PrintVoucherRecyclerViewActivity.printSingleVoucher(activity, vouchers.getJSONObject(0), (ItemModel) this.second, connection);
                    }
                    return;
                }
            }
            message = json.optString("message", message);
        } catch (JSONException ignored) {
        }
        // Nothing to print: the printer is released and the screen unblocked.
        PrintVoucherRecyclerViewActivity.closeConnectionQuietly(connection);
        activity.printerConnection = null;
        activity.setPrinting(false);
        if (!activity.isFinishing()) VoucherHelper.showErrorDialog(activity, message);
    }

    /**
     * Kind 6: result of printing one voucher; first is the preview Intent, second the printed params. The
     * voucher exists either way, so the preview opens and can reprint it.
     */
    @Override
    public final void onProgress(int status) {
        PrintVoucherRecyclerViewActivity activity = (PrintVoucherRecyclerViewActivity) this.activity;
        activity.setPrinting(false);
        if (activity.isFinishing()) return;
        Intent intent = (Intent) this.first;
        intent.putExtra("print_params", (String[]) this.second);
        if (status != 1) intent.putExtra("print_failed", true);
        activity.startActivity(intent);
    }

    /** Kind 7: the stock batch ended; second holds the generated codes, which can be copied. */
    public final void onBatchPrinted(int printed, int total) {
        PrintVoucherRecyclerViewActivity activity = (PrintVoucherRecyclerViewActivity) this.activity;
        activity.dismissProgress();
        activity.setPrinting(false);
        if (activity.isFinishing()) return;
        StringBuilder codes = new StringBuilder();
        for (Object code : (ArrayList) this.second) {
            if (codes.length() > 0) codes.append('\n');
            codes.append(code);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pv_stock_dialog_title)
                .setMessage(activity.getString(R.string.pv_stock_result_msg, printed, total))
                .setPositiveButton(R.string.pv_copy_all_codes, new DialogClickListener(this, 1, codes))
                .setNegativeButton(R.string.button_close, null)
                .show();
    }
}
