/*
 * Runnable that tries to connect the given printer on whatever thread runs it. It then posts a
 * PrintTask to the activity's UI thread, carrying this task, the success flag and code 1. An
 * exception from connect is printed and reported as failure rather than thrown. Plan and quantity
 * reach the PrintTask through this task.
 */
package app.ui;

import id.cytenor.PrintVoucherRecyclerViewActivity;
import printer.PrinterConnection;

/**
 * Connects to the printer and reports the result on the UI thread.
 */
public final class PrinterConnectTask implements Runnable {
    public final PrintVoucherRecyclerViewActivity activity;
    public final PrinterConnection connection;
    public final ItemModel plan;
    public final int quantity;

    public PrinterConnectTask(
            PrintVoucherRecyclerViewActivity activity,
            PrinterConnection connection,
            ItemModel plan,
            int quantity) {
        this.activity = activity;
        this.connection = connection;
        this.plan = plan;
        this.quantity = quantity;
    }

    @Override
    public void run() {
        PrinterConnection connection = this.connection;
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
