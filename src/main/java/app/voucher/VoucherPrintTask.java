package app.voucher;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import common.PrinterWriter;

import printer.PrinterConnection;

/**
 * Menghubungkan printer, mencetak satu voucher dengan hingga 3 percobaan,
 * lalu mengirim status hasil ke handler.
 */
public final class VoucherPrintTask implements Runnable {

	public final Activity activity;
	public final String[] lines;
	public final String logoUrl;
	public final PrinterConnection connection;
	public final Handler handler;
	public final IntCallback callback;

	public VoucherPrintTask(Activity activity, String[] lines, String logoUrl, PrinterConnection connection, Handler handler, IntCallback callback) {
		this.activity = activity;
		this.lines = lines;
		this.logoUrl = logoUrl;
		this.connection = connection;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public final void run() {
		/*
		 * Tunggu cetakan yang lalu selesai sebelum koneksi baru dibuka — cegah overlapping
		 */
		VoucherPrinter.waitForPending();
		// Status codes: 1 printed, 2 no printer found, 3 every attempt failed or the retry wait
		// was interrupted.
		int result = 0;
		PrinterConnection conn = connection;

		if (conn == null) {
			try {
				conn = VoucherHelper.findPrinter(activity);
			} catch (SecurityException se) {
				// A SecurityException while looking for a printer is reported as printer not
				// found.
				conn = null;
			}
		}

		if (conn == null) {
			// 2: printer tidak ditemukan
			result = 2;
		} else {
			String textToPrint = VoucherPrinter.buildReceiptText(activity, lines);
			String logoTag = VoucherPrinter.getLogoImgTag(logoUrl);

			// The logo tag becomes its own first line after [C]. An empty tag adds nothing.
			if (!logoTag.isEmpty())
				textToPrint = "[C]" + logoTag + "\n" + textToPrint;

			boolean printed = false;

			int attempt = 1;

			while (attempt <= 3 && !printed) {
				PrinterWriter writer = null;

				try {
					writer = new PrinterWriter(conn);
					writer.printFormattedText(textToPrint);
					printed = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (printed) {
					Log.d("VoucherPrint", "cetak terkirim (" + textToPrint.length() + " char) — socket "
							+ "ditahan " + "3000" + " ms di background sampai printer selesai");
					// On success the open connection goes to disconnectLater and is not closed here.
					// That is why the close branch runs only on failure.
					VoucherPrinter.disconnectLater(conn);
				} else
					try {
						// Closes the writer if one was created, otherwise the connection directly.
						if (writer != null)
							writer.disconnectPrinter();
						else
							conn.disconnect();

					} catch (Exception closeEx) {
						// abaikan
					}

				// Waits 1200 ms between attempts only, never after the third, so at most 2400 ms
				// in total.
				if (!printed && attempt < 3) {
					try {
						Thread.sleep(1200l);
					} catch (InterruptedException ie) {
						// Restores the interrupt flag and stops retrying, which leaves status 3.
						Thread.currentThread().interrupt();
						break;
					}
				}

				attempt++;
			}

			if (printed)
				result = 1;
			else {
				Log.w("VoucherPrint", "Cetak voucher gagal setelah 3 percobaan");
				result = 3;
			}
		}

		// The status is posted through handler instead of being delivered on this thread.
		handler.post(new app.ui.ProgressUpdateRunnable(this, result, 4));
	}
}
