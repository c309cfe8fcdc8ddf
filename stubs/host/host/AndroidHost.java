// Stand-in for the Android host that runs the app, under Robolectric: it starts the app fresh, keeps the activity
// stack (starting each activity that the app starts, finishing what the app finishes), runs the main looper while
// requests are out, and reads the texts that a screen shows.
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ui.CallbackAdapter;

import com.android.volley.RequestQueue;

import java.security.Security;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class AndroidHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final AtomicInteger pending = new AtomicInteger();
    /** The intents that went outside the app (browser, installer, settings), in order. */
    public final List<Intent> outside = new ArrayList<>();

    /** A fresh process on a fresh device: an empty key store, and a request queue whose requests the host counts. */
    public AndroidHost() {
        CallbackAdapter.instance = null;
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new KeyStoreStandIn());
        RequestQueue queue = CallbackAdapter.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
    }

    /** Starts an activity as the launcher does, then runs until the app is idle. */
    public Activity launch(Class<? extends Activity> activity) {
        start(new Intent(RuntimeEnvironment.getApplication(), activity));
        return settle();
    }

    /** The activity on top of the stack. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs until no request is out and no activity is being started. */
    public Activity settle() {
        return runUntil(() -> pending.get() == 0, 10_000);
    }

    /** Runs the main looper until the condition holds or the time is up, following the activities started. */
    public Activity runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            quiet = moved || !done.getAsBoolean() ? 0 : quiet + 1;
            if (quiet >= 3) break;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return top();
    }

    /** Starts the activities that the app has asked for and drops the finished ones. */
    private boolean follow() {
        boolean moved = false;
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
            }
            start(next);
            moved = true;
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().resume();
            moved = true;
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (intent.getComponent() == null) { // outside the app (browser, installer, settings)
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * Plays the biometric sensor under the androidx BiometricPrompt that the activity shows: the reading goes to the
     * prompt's own system callback, as the device reports it. 0 a match (unlocking the prompt's cipher, if any), -1 a
     * finger not recognised, another value that error (e.g. 10 cancelled by the user, 13 the prompt's negative button).
     */
    public static void biometric(FragmentActivity activity, int reading) {
        Object model = ReflectionHelpers.getField(activity.getSupportFragmentManager()
                .findFragmentByTag("androidx.biometric.BiometricFragment"), "mViewModel");
        BiometricPrompt.AuthenticationCallback system = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.callInstanceMethod(model, "getAuthenticationCallbackProvider"), "getBiometricCallback");
        if (reading == 0) {
            androidx.biometric.BiometricPrompt.CryptoObject crypto = ReflectionHelpers.callInstanceMethod(model, "getCryptoObject");
            system.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                    ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto == null ? null : new BiometricPrompt.CryptoObject(crypto.getCipher())),
                    ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)));
        } else if (reading < 0) {
            system.onAuthenticationFailed();
        } else {
            system.onAuthenticationError(reading, "Autentikasi dibatalkan");
        }
    }

    /** The screen's name and the texts that it and its open dialogs show. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        for (String text : texts(activity.getWindow().getDecorView())) out.append("  ").append(text).append('\n');
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || dialog.getWindow() == null) continue;
            out.append("  [dialog]\n");
            for (String text : texts(dialog.getWindow().getDecorView())) out.append("    ").append(text).append('\n');
        }
        return out.toString();
    }

    /** The non-empty texts of the views shown under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
