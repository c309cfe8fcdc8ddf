/*
 * Runs each Robolectric test of the app against a fresh BackendServer. The before-hook starts the
 * server, points the "cytenor.server" system property at it and creates an AndroidHost; the
 * after-hook stops the server and clears the property. Helpers write a logged-in session into the
 * "pref" preferences and register its token with the server, read and click views of the latest
 * dialog, and pair a shadow Bluetooth printer whose socket output a daemon thread copies into
 * printed. Subclasses call signIn and pairPrinter before launching the screen that reads what they
 * set.
 */
package id.cytenor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import host.AndroidHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** Each test runs the app fresh against its own backend stand-in, which the server setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String OWNER = "budi@warnet.example", OWNER_PASSWORD = "rahasia123";
    public static final String CASHIER = "sinta@warnet.example", ROUTER = "HX7K2M9Q4A";
    public static final String PRINTER_MAC = "00:11:22:33:44:55";

    protected BackendServer server;
    protected AndroidHost host;
    /** What the paired printer's socket has received. */
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    protected BluetoothSocket socket;

    @Before
    public void startApp() throws Exception {
        // The port is read back through port() only after start, so the address below is built
        // once the server runs.
        server = new BackendServer(0);
        server.start();
        // The property is set before the host is created and cleared in stopServer, so each test's
        // app addresses only that test's server.
        System.setProperty("cytenor.server", "http://127.0.0.1:" + server.port());
        host = new AndroidHost();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("cytenor.server");
    }

    protected static SharedPreferences prefs(String name) {
        // These are the MODE_PRIVATE preferences of the Robolectric application, under the same
        // names the app uses. Robolectric gives each test a fresh application, so values do not
        // carry over between tests.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A session as a login leaves it: a token the server knows, the account's role and router. */
    protected void signIn(String email, String role) {
        // The token is "test-" plus the email, which tests compare against to see that a session
        // was kept. Putting it in server.tokens makes the server accept it for that email.
        String token = "test-" + email;
        server.tokens.put(token, email);
        prefs("pref").edit().putString("token", token).putString("is_login", "yes").putString("role", role)
                .putString("device_id", ROUTER).putString("device_name", "Hotspot-Pasar").commit();
    }

    /** The texts of the dialog shown last, or none. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog gives an empty list, so contains checks fail with a
        // readable message instead of throwing.
        if (dialog == null || !dialog.isShowing()) return Collections.emptyList();
        return AndroidHost.texts(dialog.getWindow().getDecorView());
    }

    /** A paired printer (Robolectric's Bluetooth shadows) whose socket output the test reads; chosen in the settings when asked. */
    protected void pairPrinter(boolean chosen) throws IOException {
        // Both the older BLUETOOTH right and the newer CONNECT and SCAN rights are granted, so the
        // printer is usable whichever set the app checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER_MAC);
        shadowOf(printer).setName("RPP02N");
        shadowOf(printer).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.IMAGING | 0x80));
        // The printer is the only bonded device and the adapter is switched on, so a paired-device
        // list shows exactly this one entry.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Without chosen the printer is paired but not selected, as the tests of the choosing
        // screens need.
        if (chosen) prefs("settings").edit().putString("printer_mac", PRINTER_MAC).putString("printer_name", "RPP02N").commit();
        socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                // Copies until read returns zero or less or throws, which happens once the socket
                // is closed. Writing under the printed lock pairs with printed(), which reads from
                // the test thread.
                for (int n; (n = sink.read(b)) > 0; ) synchronized (printed) { printed.write(b, 0, n); }
            } catch (IOException ignored) {
            }
        });
        // As a daemon, the reader does not keep the JVM running when a socket is never closed.
        reader.setDaemon(true);
        reader.start();
    }

    protected String printed() {
        // ISO-8859-1 maps each byte to one character, so printer control bytes decode without
        // error and searches for plain ASCII text still match.
        synchronized (printed) { return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1); }
    }

    /** Clicks the view showing this text in the dialog shown last. */
    protected static void press(String text) {
        // The latest dialog is used even when it is dismissed; the failure message lists the texts
        // of a dialog that is still showing.
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no " + text + " in " + dialogTexts());
        view.performClick();
    }

    /** The shown clickable view under a view whose text or description is the given text, or null. */
    protected static View find(View view, String text) {
        // Hidden views and everything under them are skipped.
        if (view.getVisibility() != View.VISIBLE) return null;
        boolean shows = view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()));
        // A match must be clickable. A non-clickable view with the text falls through to its
        // children, and the first match in depth-first order wins.
        if (view.isClickable() && (shows || text.equals(String.valueOf(view.getContentDescription())))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
