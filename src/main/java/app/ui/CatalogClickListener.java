/*
 * Routes clicks on PrintVoucherRecyclerViewActivity controls by an action number fixed at
 * construction. Some actions open settings screens or toggle the sale mode. Others work on
 * lastPrintedJson, the activity's copy of the last printed voucher, to forget, copy, share or
 * reprint it. A reprint checks the stored print parameters and logo URL, finds a printer, marks
 * the activity as printing and hands the job to a DownloadTask on a new thread.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.voucher.VoucherHelper;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.PrinterActivity;
import id.cytenor.R;
import id.cytenor.RouterSettingsActivity;
import printer.PrinterConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/** Click routes for PrintVoucherRecyclerViewActivity. */
public final class CatalogClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 5 falls to the reprint branch.
     */
    public final int action;
    public final PrintVoucherRecyclerViewActivity activity;

    public CatalogClickListener(PrintVoucherRecyclerViewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PrinterConnection connection;
        switch (action) {
            case 0:
                activity.startActivity(new Intent(activity, RouterSettingsActivity.class));
                return;
            case 1:
                // The sale mode cannot change while a print is running.
                if (activity.isPrinting) return;
                // Toggles between "stock" and "direct"; any other current value, including null,
                // becomes "stock".
                activity.saleMode = "stock".equals(activity.saleMode) ? "direct" : "stock";
                activity.applyMode();
                return;
            case 2:
                activity.startActivity(new Intent(activity, PrinterActivity.class));
                return;
            case 3:
                activity.lastPrintedJson = null;
                // Clears both the in-memory copy and the "last_printed_voucher_v1" entry in the
                // "settings" preferences before refreshLastPrinted redraws the view.
                activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().remove("last_printed_voucher_v1").apply();
                activity.refreshLastPrinted();
                return;
            case 4:
                if (activity.lastPrintedJson == null) return;
                String code = PrintVoucherRecyclerViewActivity.optStringOrEmpty(activity.lastPrintedJson, "username");
                // The voucher code is its "username" field; with no code there is nothing to copy.
                if (code.isEmpty()) return;
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // If the clipboard service is unavailable, nothing is copied and no toast appears.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("Voucher Code", code));
                    Toast.makeText(activity, activity.getString(R.string.pv_copied_toast, code), Toast.LENGTH_SHORT).show();
                }
                return;
            case 5:
                if (activity.lastPrintedJson == null) return;
                String voucherCode = PrintVoucherRecyclerViewActivity.optStringOrEmpty(activity.lastPrintedJson, "username");
                if (voucherCode.isEmpty()) return;
                String name = PrintVoucherRecyclerViewActivity.optStringOrEmpty(activity.lastPrintedJson, "service_name");
                // Missing fields get defaults: the name becomes "WifiVoucher" and validity becomes
                // "-", while speed and price may stay empty in the share text.
                if (name.isEmpty()) name = "WifiVoucher";
                String speed = PrintVoucherRecyclerViewActivity.optStringOrEmpty(activity.lastPrintedJson, "plan_name");
                String price = PrintVoucherRecyclerViewActivity.optStringOrEmpty(activity.lastPrintedJson, "price");
                String validity = PrintVoucherRecyclerViewActivity.optStringOrEmpty(activity.lastPrintedJson, "validity");
                if (validity.isEmpty()) validity = "-";
                String shareText = activity.getString(R.string.pv_share_text, name, speed, price, voucherCode, validity);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, shareText);
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.pv_action_share)));
                return;
            default:
                // Reprinting is skipped while a print is running or when no voucher has been
                // printed.
                if (activity.isPrinting || activity.lastPrintedJson == null) return;
                JSONArray params = activity.lastPrintedJson.optJSONArray("print_params");
                // Fewer than 13 stored print parameters counts as a failure: a toast is shown and
                // nothing prints.
                if (params == null || params.length() < 13) {
                    Toast.makeText(activity, R.string.print_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] values = new String[params.length()];
                for (int i = 0; i < params.length(); i++) {
                    // Each parameter is read as a string, and a missing entry becomes an empty
                    // string.
                    values[i] = params.optString(i, "");
                }
                String lastPrintedLogoUrl = PrintVoucherRecyclerViewActivity.optStringOrEmpty(activity.lastPrintedJson, "logo_url");
                // A logo URL that fails isValidUrl is replaced by an empty string before it is
                // passed to DownloadTask.
                if (!VoucherHelper.isValidUrl(lastPrintedLogoUrl)) {
                    lastPrintedLogoUrl = "";
                }
                connection = null;
                try {
                    // A SecurityException from the printer lookup is handled the same way as
                    // finding no printer, so the chooser is shown.
                    connection = VoucherHelper.findPrinter(activity);
                } catch (SecurityException ignored) {
                }
                if (connection == null) {
                    activity.showPrinterChooser(R.string.message_printer_not_selected);
                    return;
                }
                // The printing flag is set and the connection stored on the activity before the
                // thread starts, so a second tap stops at the isPrinting check above.
                activity.setPrinting(true);
                activity.printerConnection = connection;
                // The print work runs off the UI thread, and DownloadTask receives the parameter
                // values, the logo URL and 0.
                new Thread(new DownloadTask(activity, connection, values, lastPrintedLogoUrl, 0)).start();
        }
    }
}
