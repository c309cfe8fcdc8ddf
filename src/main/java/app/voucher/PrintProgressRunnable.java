/*
 * VoucherBatchPrintTask posts these to the UI handler from its worker thread: kind 0 before each
 * voucher with its 1-based number, and kind 1 once at the end with the success count. The total
 * always comes from task.count.
 */
package app.voucher;

import android.widget.TextView;

import app.ui.ResultCallback;

import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.R;

/*
 * Di UI thread: kind 0 memperbarui teks progres cetak, selainnya melaporkan jumlah voucher yang berhasil dicetak.
 */
public final class PrintProgressRunnable implements Runnable {

	public final VoucherBatchPrintTask task;
	public final int count;
	public final int kind;

	public PrintProgressRunnable(VoucherBatchPrintTask task, int count, int kind) {
		this.kind = kind;
		this.task = task;
		this.count = count;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			ResultCallback resultCallback = task.resultCallback;
			int totalCount = task.count;
			TextView progressText = ((PrintVoucherRecyclerViewActivity) resultCallback.activity).progressText;

			// If the view is absent, the update is skipped. Example: count 2 and a total of 5 are
			// formatted into the progress string.
			if (progressText != null)
				progressText.setText(((PrintVoucherRecyclerViewActivity) resultCallback.activity).getString(
						R.string.pv_stock_printing_progress, count, totalCount));

			break;

		default:
			// count is the number printed successfully, and task.count is the number requested.
			task.resultCallback.onBatchPrinted(count, task.count);
			break;
		}
	}
}
