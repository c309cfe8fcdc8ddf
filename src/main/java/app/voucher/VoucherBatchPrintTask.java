/*
 * Prints vouchers over one PrinterConnection on a worker thread and reports progress and the final
 * count through the handler. After earlier prints finish, it builds each receipt from the matching
 * String[] in vouchers and prefixes the logo tag when present. It then tries up to three writes,
 * pausing 1300 ms between vouchers. The first voucher that fails every attempt stops the batch.
 * PrintProgressRunnable kind 1 then delivers the success count once the connection has been handed
 * off or closed.
 */
package app.voucher;

import android.os.Handler;

import app.ui.ResultCallback;

import common.PrinterWriter;

import id.cytenor.PrintVoucherRecyclerViewActivity;

import printer.PrinterConnection;

import java.util.ArrayList;

/**
 * Cetak batch voucher: satu koneksi printer, cetak satu-per-satu dengan
 * jeda antar voucher, lalu laporkan satu hasil.
 */
public final class VoucherBatchPrintTask implements Runnable {

    public final PrinterConnection printer;
    public final PrintVoucherRecyclerViewActivity activity;
    public final Handler handler;
    public final ResultCallback resultCallback;
    public final int count;
    public final String logoUrl;
    public final ArrayList vouchers;

    public VoucherBatchPrintTask(PrinterConnection printer, PrintVoucherRecyclerViewActivity activity,
                          int count, Handler handler, ResultCallback resultCallback,
                          String logoUrl, ArrayList vouchers) {
        this.printer = printer;
        this.activity = activity;
        this.count = count;
        this.handler = handler;
        this.resultCallback = resultCallback;
        this.logoUrl = logoUrl;
        this.vouchers = vouchers;
    }

    @Override
    public final void run() {
        /* Tunggu print sebelumnya selesai sebelum koneksi baru dibuka. */
        VoucherPrinter.waitForPending();
        // An empty batch still reports through TaskRunnable kind 0, which calls onBatchPrinted(0,
        // 0).
        if (count == 0) {
            handler.post(new TaskRunnable(0, this));
            return;
        }

        /* Tag logo diambil sekali dan dipakai ulang untuk tiap voucher. */
        String logoImgTag = VoucherPrinter.getLogoImgTag(logoUrl);

        // count must not exceed vouchers.size(), since vouchers.get(i) is read for every i below
        // count.
        int success = 0;
        for (int i = 0; i < count; i++) {
            final int number = i + 1;
            // Progress goes out before printing, e.g. number 1 for i = 0.
            handler.post(new PrintProgressRunnable(this, number, 0));

            String receipt = VoucherPrinter.buildReceiptText(activity, (String[]) vouchers.get(i));
            if (!logoImgTag.isEmpty())
                receipt = "[C]" + logoImgTag + "\n" + receipt;

            boolean done = false;
            int attempt = 1;
            // After a failed write, the connection is disconnected. Before the next attempt, a new
            // PrinterWriter is built on the same object, with a 1200 ms pause after the first and
            // second failures only. An interrupt during that pause ends the retries, leaving done
            // false.
            while (attempt <= 3 && !done) {
                try {
                    /* Tiap voucher memakai PrinterWriter baru. */
                    PrinterWriter writer = new PrinterWriter(printer);
                    writer.printFormattedText(receipt);
                    done = true;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        printer.disconnect();
                    } catch (Exception se) {
                        // abaikan
                    }
                    if (attempt < 3) {
                        try {
                            Thread.sleep(1200l);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                attempt++;
            }

            // Example with count 3: voucher 1 prints and the task pauses 1300 ms. Voucher 2 then
            // fails three times, the loop breaks with success 1, and voucher 3 is never tried. An
            // interrupt in the pause also breaks, after the success was counted.
            if (done) {
                success++;
                if (i < count - 1) {
                    try {
                        Thread.sleep(1300l);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } else
                break;
        }

        // If any voucher printed, the connection goes to disconnectLater and stays open for now.
        // Otherwise it is closed now.
        if (success > 0)
            VoucherPrinter.disconnectLater(printer);
        else {
            try {
                printer.disconnect();
            } catch (Exception closeEx) {
                // abaikan
            }
        }

        // Posted last, so onBatchPrinted gets success and count (e.g. 1 and 3) only after the
        // connection is dealt with.
        handler.post(new PrintProgressRunnable(this, success, 1));
    }
}
