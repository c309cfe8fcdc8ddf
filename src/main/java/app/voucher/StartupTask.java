package app.voucher;

import emoji.EmojiManager;

import tracing.BuildInfo;
import tracing.TraceSection;

public final class StartupTask implements Runnable {

	public final int mode;

	public StartupTask(int mode) {
		this.mode = mode;
	}

	@Override
	public final void run() {
		// Mode 0 is a forced update check that bypasses the 60 second debounce.
		switch (mode) {
		case 0:
			AppUpdateChecker.checkForUpdate(true);
			break;

		default:
			try {
				int sdkInt = BuildInfo.sdkInt;
				TraceSection.begin("EmojiCompat.EmojiCompatInitializer.run");

				if (EmojiManager.instance != null)
					EmojiManager.get().load();

			} finally {
				// end() sits in finally so begin and end stay paired even if loading throws.
				int sdkInt = BuildInfo.sdkInt;
				TraceSection.end();
			}

		}

	}
}
