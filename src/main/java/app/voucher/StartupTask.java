/*
 * Runnable that forces an update check in mode 0 and does nothing in any other mode.
 */
package app.voucher;

public final class StartupTask implements Runnable {

	public final int mode;

	public StartupTask(int mode) {
		this.mode = mode;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			AppUpdateChecker.checkForUpdate(true);
			break;
		}

	}
}
