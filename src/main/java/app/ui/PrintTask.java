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

    public PrintTask(Runnable runnable, boolean z8, int i8) {
        this.kind = i8;
        this.target = runnable;
        this.success = z8;
    }

    @Override
    public final void run() {
        int i8 = this.kind;
        Runnable runnable = this.target;
        boolean z8 = this.success;
        switch (i8) {
            case 0:
                DownloadTask downloadTask = (DownloadTask) runnable;
                PrinterConnection printerConnection = (PrinterConnection) downloadTask.userAgent;
                PrintVoucherRecyclerViewActivity printVoucherRecyclerViewActivity = (PrintVoucherRecyclerViewActivity) downloadTask.context;
                if (!z8) {
                    PrintVoucherRecyclerViewActivity.closeConnectionQuietly(printerConnection);
                    printVoucherRecyclerViewActivity.printerConnection = null;
                    printVoucherRecyclerViewActivity.setPrinting(false);
                    printVoucherRecyclerViewActivity.showPrinterChooser(R.string.message_printer_unreachable);
                    return;
                }
                printVoucherRecyclerViewActivity.printerConnection = null;
                VoucherPrinter.printReceipt(printVoucherRecyclerViewActivity, VoucherPrinter.padFields((String[]) downloadTask.fileName), (String) downloadTask.url, printerConnection, new CallbackAdapter(15, this));
                return;
            default:
                VoucherPrintTask voucherPrintTask = (VoucherPrintTask) runnable;
                PrinterConnection printerConnection2 = voucherPrintTask.request;
                PrintVoucherRecyclerViewActivity printVoucherRecyclerViewActivity2 = voucherPrintTask.activity;
                if (!z8) {
                    PrintVoucherRecyclerViewActivity.closeConnectionQuietly(printerConnection2);
                    printVoucherRecyclerViewActivity2.printerConnection = null;
                    printVoucherRecyclerViewActivity2.setPrinting(false);
                    printVoucherRecyclerViewActivity2.showPrinterChooser(R.string.message_printer_unreachable);
                    return;
                }
                ItemModel itemModel = voucherPrintTask.listener;
                int i9 = voucherPrintTask.attempt;
                printVoucherRecyclerViewActivity2.setPrinting(true);
                VoucherRequest voucherRequest = new VoucherRequest(printVoucherRecyclerViewActivity2, new app.ui.ResultCallback(printVoucherRecyclerViewActivity2, printerConnection2, itemModel, 5), new handlers.RequestErrorHandler(printVoucherRecyclerViewActivity2, printerConnection2, 9, false), itemModel, i9);
                voucherRequest.setTag("print_voucher");
                VoucherHelper.addToRequestQueue(printVoucherRecyclerViewActivity2, voucherRequest, VoucherHelper.longTimeoutPolicy);
                return;
        }
    }
}
