/*
 * Application-wide lifecycle callbacks whose mode, fixed at construction, decides which callbacks
 * act. Mode 0 works only in onActivityCreated, any other mode only in onActivityResumed and
 * onActivityPaused, and the remaining callbacks do nothing in any mode. The update-check modes
 * share static state in AppUpdateChecker: activityRef, handler, recheckTask and pendingUpdate. A
 * resume records the activity and schedules a recheck, and a pause of that same activity clears
 * both.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import app.voucher.AppUpdateChecker;
import app.voucher.StartupTask;
import app.voucher.VoucherHelper;

import id.cytenor.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Mode 0: terapkan overlay warna tema sebelum onCreate membaca style.
 * Mode lain: lacak aktivitas aktif untuk cek pembaruan berkala.
 */
public final class ThemeLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final int mode;

    public ThemeLifecycleCallbacks(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        switch (mode) {
            case 0: {
                Resources.Theme theme = activity.getTheme();
                int styleRes;
                // Any value other than red, green or grey gets the blue overlay.
                switch (VoucherHelper.getThemeColor(activity)) {
                    case "red":
                        styleRes = R.style.ThemeOverlay_CyteNor_Color_Red;
                        break;
                    case "green":
                        styleRes = R.style.ThemeOverlay_CyteNor_Color_Green;
                        break;
                    case "grey":
                        styleRes = R.style.ThemeOverlay_CyteNor_Color_Grey;
                        break;
                    default:
                        styleRes = R.style.ThemeOverlay_CyteNor_Color_Blue;
                        break;
                }
                // Passing true lets the overlay replace attributes the activity's own theme has
                // already set.
                theme.applyStyle(styleRes, true);
                return;
            }
            default:
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        switch (mode) {
            case 0:
                break;
            default:
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        switch (mode) {
            case 0:
                break;
            default:
                Reference weakReference = AppUpdateChecker.activityRef;
                // Only a pause of the activity last recorded on resume clears the tracking; a
                // pause of any other activity leaves activityRef and the queued recheck alone.
                // After the referent is collected, get() returns null, so nothing is cleared.
                if (weakReference != null && weakReference.get() == activity) {
                    AppUpdateChecker.activityRef = null;
                    AppUpdateChecker.handler.removeCallbacks(AppUpdateChecker.recheckTask);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        switch (mode) {
            case 0:
                break;
            default:
                // The reference is stored before the exclusion check, so an excluded activity
                // still becomes the tracked one but gets no dialog, no check and no recheck.
                AppUpdateChecker.activityRef = new WeakReference<>(activity);
                if (AppUpdateChecker.isExcludedActivity(activity)) return;
                app.voucher.UpdateInfo pending = AppUpdateChecker.pendingUpdate;
                // An update already found is shown again instead of checking anew; otherwise a
                // check runs with false.
                if (pending != null) {
                    AppUpdateChecker.showUpdateDialog(activity, pending, null);
                } else {
                    AppUpdateChecker.checkForUpdate(false);
                }
                // Mulai (atau lanjutkan) siklus cek berkala selama aplikasi masih terbuka.
                Handler handler = AppUpdateChecker.handler;
                StartupTask recheck = AppUpdateChecker.recheckTask;
                // Removing first drops any earlier queued post, so repeated resumes do not stack
                // rechecks. postDelayed takes milliseconds, so 300000 is five minutes.
                handler.removeCallbacks(recheck);
                handler.postDelayed(recheck, 300000L);
                return;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        switch (mode) {
            case 0:
                break;
            default:
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        switch (mode) {
            case 0:
                break;
            default:
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        switch (mode) {
            case 0:
                break;
            default:
        }
    }
}
