/*
 * Continues two printer-connection attempts on the UI thread, given the success flag from the
 * background step. Kind 0 follows a DownloadTask: on success it prints a receipt with the padded
 * field strings and logo URL. Any other kind follows a PrinterConnectTask: on success it queues a
 * voucher request for the chosen plan and quantity, with callbacks that receive the open
 * connection. Both failure paths close the connection, clear the activity's printerConnection, end
 * the printing state and reopen the printer chooser with an unreachable message.
 */
package app.ui;

import app.voucher.VoucherHelper;
import app.voucher.VoucherPrinter;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.R;
import printer.PrinterConnection;

public final class PrintTask implements Runnable {
    public final int kind;
    public final Runnable target;
    public final boolean success;

    public PrintTask(Runnable target, boolean success, int kind) {
        this.kind = kind;
        this.target = target;
        this.success = success;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DownloadTask downloadTask = (DownloadTask) this.target;
                PrinterConnection printerConnection = (PrinterConnection) downloadTask.userAgent;
                PrintVoucherRecyclerViewActivity printVoucherRecyclerViewActivity = (PrintVoucherRecyclerViewActivity) downloadTask.context;
                if (!this.success) {
                    PrintVoucherRecyclerViewActivity.closeConnectionQuietly(printerConnection);
                    printVoucherRecyclerViewActivity.printerConnection = null;
                    printVoucherRecyclerViewActivity.setPrinting(false);
                    printVoucherRecyclerViewActivity.showPrinterChooser(R.string.message_printer_unreachable);
                    return;
                }
                // The activity's reference is cleared, and the connection is handed straight to
                // printReceipt instead.
                printVoucherRecyclerViewActivity.printerConnection = null;
                VoucherPrinter.printReceipt(printVoucherRecyclerViewActivity, VoucherPrinter.padFields((String[]) downloadTask.fileName), (String) downloadTask.url, printerConnection, new CallbackAdapter(15, this));
                return;
            default:
                PrinterConnectTask connectTask = (PrinterConnectTask) this.target;
                PrinterConnection connection = connectTask.connection;
                PrintVoucherRecyclerViewActivity activity = connectTask.activity;
                if (!this.success) {
                    PrintVoucherRecyclerViewActivity.closeConnectionQuietly(connection);
                    activity.printerConnection = null;
                    activity.setPrinting(false);
                    activity.showPrinterChooser(R.string.message_printer_unreachable);
                    return;
                }
                ItemModel plan = connectTask.plan;
                int quantity = connectTask.quantity;
                // The printing state is switched on before the request is queued and the response
                // comes back.
                activity.setPrinting(true);
                VoucherRequest voucherRequest = new VoucherRequest(activity, new ResultCallback(activity, connection, plan, 5), new handlers.RequestErrorHandler(activity, connection, 9, false), plan, quantity);
                // The tag lets these requests be cancelled as a group through the Volley queue.
                voucherRequest.setTag("print_voucher");
                // Uses the long-timeout retry policy for this request.
                VoucherHelper.addToRequestQueue(activity, voucherRequest, VoucherHelper.longTimeoutPolicy);
                return;
        }
    }
}
