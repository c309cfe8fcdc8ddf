package id.cytenor;

import android.app.Application;
import android.content.SharedPreferences;

import com.airbnb.lottie.LottieCompositionFactory;

import g.d0_2;
import g.q_2;

import app.ui.ThemeLifecycleCallbacks;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import app.voucher.AppUpdateChecker;

public class CyteNorApp extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        // Set the global mode and refresh each registered instance.
        if (q_2.b != 1) {
            q_2.b = 1;

            // Iteration holds the q_2.h lock. Entries are weak references, so cleared ones are
            // skipped.
            synchronized (q_2.h) {
                Iterator it = q_2.g_3.iterator();
                while (it.hasNext()) {
                    q_2 instance = (q_2) ((WeakReference) it.next()).get();
                    if (instance != null)
                        ((d0_2) instance).m(true, true);
                }
            }
        }

        // Remove any stored biometric password.
        SharedPreferences appSettings = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
        if (appSettings.contains("biometric_password")) {
            // commit writes synchronously, so the key is gone before any activity starts.
            appSettings.edit().remove("biometric_password").commit();
        }

        registerActivityLifecycleCallbacks(new ThemeLifecycleCallbacks(0));

        // Reading the field makes sure the class is initialized.
        WeakReference dialogRef = AppUpdateChecker.dialogRef;

        // Lifecycle callbacks run in registration order, so index 0 runs before index 1.
        registerActivityLifecycleCallbacks(new ThemeLifecycleCallbacks(1));

        // Starts loading and caching the animation ahead of its first use.
        LottieCompositionFactory.fromRawRes(this, R.raw.question_icon);
    }
}
