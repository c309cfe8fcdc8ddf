/*
 * On a failed request, closes the connection given at construction, clears the activity's stored
 * connection and ends its printing state. It then shows the server's error text unless the
 * activity is finishing.
 */
package handlers;

import app.voucher.VoucherHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.cytenor.PrintVoucherRecyclerViewActivity;

import printer.PrinterConnection;

/**
 * Error of the voucher-generate request (kind 9): releases the open printer and unblocks printing.
 */
public final class RequestErrorHandler implements Response.ErrorListener {
    public final PrintVoucherRecyclerViewActivity activity;
    public final PrinterConnection connection;

    /**
     * Only the activity and connection are kept; kind and unused are ignored.
     */
    public RequestErrorHandler(PrintVoucherRecyclerViewActivity activity, PrinterConnection connection, int kind, boolean unused) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Closes the connection captured when the request was sent, not whatever the activity
        // holds now.
        PrintVoucherRecyclerViewActivity.closeConnectionQuietly(this.connection);
        this.activity.printerConnection = null;
        this.activity.setPrinting(false);
        if (!this.activity.isFinishing()) {
            VoucherHelper.showErrorDialog(this.activity, VoucherHelper.getErrorMessage(this.activity, error));
        }
    }
}
