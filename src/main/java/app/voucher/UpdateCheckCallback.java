/*
 * Handles a finished update check: it clears the in-progress flag, reschedules repeating checks
 * for forced runs, and decides whether to prompt.
 */
package app.voucher;

import android.app.Activity;


public final class UpdateCheckCallback implements UpdateResultListener {

	public final boolean rescheduleCheck;

	public UpdateCheckCallback(boolean rescheduleCheck) {
		this.rescheduleCheck = rescheduleCheck;
	}

	@Override
	public final void onResult(UpdateInfo result) {
		AppUpdateChecker.checkInProgress = false;

		// Only forced checks reschedule, and recheckTask itself forces a check, so checks repeat
		// every 300,000 ms (5 minutes) while an activity is tracked.
		if (rescheduleCheck) {
			AppUpdateChecker.handler.removeCallbacks(AppUpdateChecker.recheckTask);

			if (AppUpdateChecker.activityRef != null && AppUpdateChecker.activityRef.get() != null)
				AppUpdateChecker.handler.postDelayed(AppUpdateChecker.recheckTask, 300000l);
		}

		if (result != null) {
			Activity activity = AppUpdateChecker.activityRef != null ? (Activity) AppUpdateChecker.activityRef.get() : null;

			if (activity != null && !activity.isFinishing() && !AppUpdateChecker.isExcludedActivity(activity)) {
				// Mandatory updates are shown on every result. Optional ones are shown once per
				// version code: after 42 is shown, another 42 returns, but 43 prompts.
				if (result.mandatory) {
					AppUpdateChecker.pendingUpdate = result;
					AppUpdateChecker.showUpdateDialog(activity, result, null);
				} else if (AppUpdateChecker.lastPromptedVersion == result.versionCode) {
					return;
				} else {
					AppUpdateChecker.lastPromptedVersion = result.versionCode;
					AppUpdateChecker.showUpdateDialog(activity, result, null);
				}
			} else if (result.mandatory) {
				AppUpdateChecker.pendingUpdate = result;
			}

		}
	}
}
