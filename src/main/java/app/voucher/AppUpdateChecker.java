/*
 * Runs a rate-limited update check for the tracked activity and shows an update dialog for the
 * result, with shared state held in static fields. checkForUpdate reads activityRef and skips
 * finishing or excluded activities. It then sets checkInProgress and lastCheckTime, and
 * requestVersionCheck queues a Volley GET that carries the installed version code. The
 * UpdateCheckCallback it passes along clears checkInProgress in onResult and calls
 * showUpdateDialog.
 */
package app.voucher;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;


import androidx.appcompat.app.AlertDialog;

import common.ActionCallback;

import common.VersionCheckHandler;

import app.home.UpdateCheckListener;

import id.cytenor.R;

import java.lang.ref.WeakReference;

import com.android.volley.toolbox.StringRequest;

import app.ui.DialogButtonListener;
import com.android.volley.Request;

/**
 * Pemeriksa pembaruan dengan debounce agar tidak terlalu sering.
 * <p>
 * Pemeriksaan otomatis lewat {@link #checkForUpdate(boolean)} dibatasi paling
 * sering sekali per 60 detik, kecuali bila dipaksa.
 */
public abstract class AppUpdateChecker {

	public static final Handler handler;

	static {
		// Bound to the main looper, so recheckTask posted through it runs on the UI thread, where
		// the activity is touched.
		handler = new Handler(Looper.getMainLooper());
	}
	/**
	 * One shared instance, so removeCallbacks can cancel the pending recheck before a new one is
	 * posted.
	 */
	public static final StartupTask recheckTask = new StartupTask(0);
	public static WeakReference activityRef;
	public static long lastCheckTime;
	/**
	 * Version code of the last optional update shown; it starts at 0.
	 */
	public static int lastPromptedVersion;
	public static UpdateInfo pendingUpdate;
	/**
	 * Weak references to the last dialog and its activity let showUpdateDialog detect a duplicate
	 * without keeping a closed activity alive.
	 */
	public static WeakReference dialogRef;
	public static WeakReference dialogActivityRef;

	/**
	 * Set before the request and cleared only in UpdateCheckCallback.onResult; while it is true,
	 * every call returns early.
	 */
	public static boolean checkInProgress;

	/**
	 * Memeriksa pembaruan otomatis hanya jika melewati debounce dan tidak
	 * sedang berlangsung.
	 *
	 * @param forced true untuk bypass debounce
	 */
	public static void checkForUpdate(boolean forced) {
		Activity activity = activityRef != null ? (Activity) activityRef.get() : null;

		if (activity == null || activity.isFinishing() || isExcludedActivity(activity))
			return;

		long now = System.currentTimeMillis();

		// A forced call skips only the debounce, not this check. Example: last check at 0 ms, so
		// an unforced call at 45,000 ms returns (45,000 < 60,000) and one at 61,000 ms proceeds.
		if (checkInProgress)
			return;

		if (!forced && now - lastCheckTime < 60_000l)
			return;

		checkInProgress = true;
		// The time is stamped when the request starts, not when the result arrives.
		lastCheckTime = now;
		requestVersionCheck(activity, new UpdateCheckCallback(forced));
	}

	public static void requestVersionCheck(Activity activity, UpdateResultListener listener) {
		int versionCode = VoucherHelper.getVersionCode(activity);
		// VersionCheckHandler takes the success path and UpdateCheckListener the error path, and
		// both get the same listener.
		VoucherHelper.addToRequestQueue(activity, new StringRequest(Request.Method.GET, "https://updates.example/api/v1/version/check?app_version_code=" + versionCode + "&platform=android", new VersionCheckHandler(activity, 23, listener), new UpdateCheckListener(5, listener)), VoucherHelper.longTimeoutPolicy);
	}

	public static boolean isExcludedActivity(Activity activity) {
		String className = activity.getClass().getSimpleName();
		// Only the simple class name is compared, so a class with one of these names in any
		// package is excluded.
		return className.equals("SplashScreenActivity") || className.equals("WebViewActivity") || className.equals("LogoutActivity");
	}

	public static void showUpdateDialog(Activity activity, UpdateInfo result, ActionCallback onDone) {
		// onDone still runs when the dialog cannot be shown, so the caller's continuation is not
		// lost.
		if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
			if (onDone != null)
				onDone.run();

			return;
		}

		Dialog dialog = dialogRef != null ? (AlertDialog) dialogRef.get() : null;

		// A dialog already showing for this same activity ends the call without running onDone,
		// while a different activity gets a new dialog.
		if (dialog != null && dialog.isShowing() && dialogActivityRef != null && dialogActivityRef.get() == activity) {
			return;
		} else {
			// versionName must be non-null. An empty name with code 42 gives "v42".
			String versionLabel = result.versionName.isEmpty() ? "v" + result.versionCode : result.versionName;
			StringBuilder msg = new StringBuilder();
			msg.append(activity.getString(R.string.update_message_version, versionLabel, VoucherHelper.getVersionName(activity)));
			msg.append("\n\n");
			msg.append(activity.getString(result.mandatory ? R.string.update_message_mandatory : R.string.update_message_optional));

			String notes = result.releaseNotes;

			if (notes != null && !notes.isEmpty()) {
				msg.append("\n\n");
				msg.append(result.releaseNotes);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(result.mandatory ? R.string.title_update_required : R.string.title_update_available);
			String message = msg.toString();
			builder.setMessage(message);
			// A mandatory dialog cannot be cancelled and has no Later button, so only the update
			// button closes it.
			builder.setCancelable(!result.mandatory);
			builder.setPositiveButton(R.string.button_update_now, new DialogButtonListener(activity, result, onDone, 1));

			// RunnableClickListener kind 2 skips a null onDone.
			if (!result.mandatory)
				builder.setNegativeButton(R.string.button_later, new RunnableClickListener(onDone, 2));

			AlertDialog created = builder.show();
			dialogRef = new WeakReference<>(created);
			dialogActivityRef = new WeakReference<>(activity);
			return;
		}
	}
}
