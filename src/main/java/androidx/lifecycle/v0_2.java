package androidx.lifecycle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.DialogClickListener;
import app.ui.ItemModel;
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
 * App callbacks merged under this name, chosen by kind: 4 login reply, 5 voucher-generate reply,
 * 6 single-print result, 7 stock batch result. d is always the activity; b and c depend on kind.
 */
public final class v0_2 implements Response.Listener<String>, IntCallback {
    public final int kind;
    public final Object d;
    public final Object b;
    public final Object c;

    public v0_2(Object d, Object b, Object c, int kind) {
        this.kind = kind;
        this.d = d;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void onResponse(String response) {
        switch (this.kind) {
            case 4:
                onLogin((LoginActivity) this.d, response);
                return;
            default:
                onVouchersGenerated((PrintVoucherRecyclerViewActivity) this.d, response);
        }
    }

    /** Kind 4; b and c are the username and password that were sent. */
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
            SharedPreferences.Editor editor = activity.getSharedPreferences("pref", 0).edit().putString("token", data.optString("token", ""));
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
            activity.getSharedPreferences("pref_remember_me", 0).edit().putString("email_remember", (String) this.b).apply();
            // Offers biometric enrolment when the setting is on, then leaves the login screen.
            LoginActivity.authenticateBiometric(activity, (String) this.b, (String) this.c, new ActionCallback(12, activity));
        } catch (JSONException e) {
            VoucherHelper.showErrorDialog(activity, activity.getString(R.string.message_login_error));
        }
    }

    /**
     * Kind 5; b is the open printer and c the plan. The reply holds data.vouchers, and for one
     * voucher its fields also sit directly in data.
     */
    private void onVouchersGenerated(PrintVoucherRecyclerViewActivity activity, String response) {
        PrinterConnection connection = (PrinterConnection) this.b;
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
                        PrintVoucherRecyclerViewActivity.printStockBatch(activity, vouchers, (ItemModel) this.c, connection);
                    } else {
                        PrintVoucherRecyclerViewActivity.printSingleVoucher(activity, vouchers.getJSONObject(0), (ItemModel) this.c, connection);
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
     * Kind 6: result of printing one voucher; b is the preview Intent, c the printed params. The
     * voucher exists either way, so the preview opens and can reprint it.
     */
    @Override
    public final void onProgress(int status) {
        PrintVoucherRecyclerViewActivity activity = (PrintVoucherRecyclerViewActivity) this.d;
        activity.setPrinting(false);
        if (activity.isFinishing()) return;
        Intent intent = (Intent) this.b;
        intent.putExtra("print_params", (String[]) this.c);
        if (status != 1) intent.putExtra("print_failed", true);
        activity.startActivity(intent);
    }

    /** Kind 7: the stock batch ended; c holds the generated codes, which can be copied. */
    public final void A(int printed, int total) {
        PrintVoucherRecyclerViewActivity activity = (PrintVoucherRecyclerViewActivity) this.d;
        activity.dismissProgress();
        activity.setPrinting(false);
        if (activity.isFinishing()) return;
        StringBuilder codes = new StringBuilder();
        for (Object code : (ArrayList) this.c) {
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
