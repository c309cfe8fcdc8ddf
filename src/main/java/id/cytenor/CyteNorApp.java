/*
 * At process start this forces light mode for the whole app, deletes a stored biometric_password
 * entry from the settings preferences, registers two ThemeLifecycleCallbacks for every activity
 * and starts loading a Lottie animation from raw resources.
 */
package id.cytenor;

import android.app.Application;
import android.content.SharedPreferences;

import com.airbnb.lottie.LottieCompositionFactory;

import androidx.appcompat.app.AppCompatDelegate;

import app.ui.ThemeLifecycleCallbacks;

public class CyteNorApp extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        // Set the global mode and refresh each registered instance.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Remove any stored biometric password.
        SharedPreferences appSettings = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
        if (appSettings.contains("biometric_password")) {
            // commit() writes synchronously, so the key is already gone before any activity is
            // created and reads settings.
            appSettings.edit().remove("biometric_password").commit();
        }

        registerActivityLifecycleCallbacks(new ThemeLifecycleCallbacks(0));

        registerActivityLifecycleCallbacks(new ThemeLifecycleCallbacks(1));

        LottieCompositionFactory.fromRawRes(this, R.raw.question_icon);
    }
}
