/*
 * Runnable whose target type depends on kind. Kind 0 reports zero printed for a batch task, and
 * kind 1 closes a PrinterConnection after a delay and releases VoucherPrinter waiters.
 */
package app.voucher;

import printer.PrinterConnection;

public final class TaskRunnable implements Runnable {

	public final Object target;
	public final int kind;

	public TaskRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			((VoucherBatchPrintTask) target).resultCallback.onBatchPrinted(0, ((VoucherBatchPrintTask) target).count);
			break;

		case 1:
			try {
				// Keeps the connection open 3000 ms before disconnecting and restores the
				// interrupt flag if woken early.
				Thread.sleep(3000l);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}

			try {
				((PrinterConnection) target).disconnect();
			} catch (Exception closeEx) {
				// abaikan
			}

			Object lock = VoucherPrinter.lock;

			// Runs even when the disconnect failed. It clears the flag under the lock and wakes
			// every thread waiting on it.
			synchronized (lock) {
				VoucherPrinter.waiting = false;
				lock.notifyAll();
			}

			break;

		}
	}
}
