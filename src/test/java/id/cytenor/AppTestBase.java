package id.cytenor;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import backend.BackendServer;

import host.AndroidHost;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each test runs the app fresh against its own backend stand-in, which the server setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String OWNER = "budi@warnet.example", OWNER_PASSWORD = "rahasia123";
    public static final String CASHIER = "sinta@warnet.example", ROUTER = "HX7K2M9Q4A";

    protected BackendServer server;
    protected AndroidHost host;

    @Before
    public void startApp() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("cytenor.server", "http://127.0.0.1:" + server.port());
        host = new AndroidHost();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("cytenor.server");
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A session as a login leaves it: a token the server knows, the account's role and router. */
    protected void signIn(String email, String role) {
        String token = "test-" + email;
        server.tokens.put(token, email);
        prefs("pref").edit().putString("token", token).putString("is_login", "yes").putString("role", role)
                .putString("device_id", ROUTER).putString("device_name", "Hotspot-Pasar").commit();
    }

    /** The texts of the dialog shown last, or none. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return Collections.emptyList();
        return AndroidHost.texts(dialog.getWindow().getDecorView());
    }
}
