package app.ui;

import id.cytenor.PrintVoucherRecyclerViewActivity;
import printer.PrinterConnection;

/**
 * Connects to the printer and reports the result on the UI thread.
 */
public final class VoucherPrintTask implements Runnable {
    public final PrintVoucherRecyclerViewActivity activity;
    public final PrinterConnection request;
    public final ItemModel listener;
    public final int attempt;

    public VoucherPrintTask(
            PrintVoucherRecyclerViewActivity activity,
            PrinterConnection request,
            ItemModel listener,
            int attempt) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
        this.attempt = attempt;
    }

    /**
     * connect() blocks the calling thread. Any exception becomes success false, and the result
     * goes to PrintTask with kind 1 on the UI thread.
     */
    @Override
    public void run() {
        PrinterConnection connection = this.request;
        boolean success = false;
        try {
            connection.connect();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        PrintTask printTask = new PrintTask(this, success, 1);
        activity.runOnUiThread(printTask);
    }
}
