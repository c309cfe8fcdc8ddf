/*
 * Drives the router selector screen against the test server from AppTestBase. Each test signs in,
 * launches DeviceSelectorActivity through host, then acts on the list or on the logout button. It
 * then checks the views, the server's seeded accounts, devices and tokens, and the stored
 * preferences. The seed holds two routers, ROUTER first and KOS second, so rows 0 and 1 name them.
 * The choose and click helpers simulate taps, and host.settle() follows each tap so that requests
 * and activity starts finish before the assertions run.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.DeviceSelectorCallback;

import host.AndroidHost;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** List the routers, choose one, log out from the selector. */
public class RouterChoiceTest extends AppTestBase {
    /**
     * Device id of the second seeded router, shown as Hotspot-Kos and offline; tests compare it
     * with the selected_device on the server and the device_id preference.
     */
    static final String KOS = "HB3R8T1W6Z";

    @Test
    public void listShowsRoutersWithStateAndSelection() {
        signIn(OWNER, "owner");
        Activity screen = host.launch(DeviceSelectorActivity.class);
        assertEquals(2, ((ListView) screen.findViewById(R.id.listViewDevices)).getCount());
        String shown = AndroidHost.describe(screen);
        // The expected text fixes both rows in order: the name, with a ✔ on the selected router,
        // then the id, then the online state, each on its own indented line.
        assertTrue(shown, shown.contains("Hotspot-Pasar  ✔\n  " + ROUTER + "\n  Online\n  Hotspot-Kos\n  " + KOS + "\n  Offline"));
        // The loading panel must be hidden once the list has arrived.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutDeviceLoading).getVisibility());
    }

    @Test
    public void emptyListShowsEmptyTextAndDialog() {
        signIn(OWNER, "owner");
        while (server.devices.length() > 0) server.devices.remove(0);
        Activity screen = host.launch(DeviceSelectorActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewDeviceEmpty).getVisibility());
        // An empty list must show the inline empty text and also raise a dialog with the
        // list-empty message.
        assertTrue(dialogTexts().contains(screen.getString(R.string.message_device_list_empty)));
    }

    @Test
    public void reloadWithBrokenListKeepsTheRouters() {
        signIn(OWNER, "owner");
        DeviceSelectorActivity screen = (DeviceSelectorActivity) host.launch(DeviceSelectorActivity.class);
        // The reply's data array holds 7, which is not an object, so it cannot be read as a router
        // list; the screen must keep its two routers rather than take the lone X1 entry, and it
        // must report the load error.
        new DeviceSelectorCallback(screen, 2).onResponse("{\"success\":true,\"data\":[{\"device_id\":\"X1\"},7]}");
        assertEquals(2, ((ListView) screen.findViewById(R.id.listViewDevices)).getCount());
        assertEquals(ROUTER, screen.devices.get(0).deviceId);
        assertTrue(dialogTexts().contains(screen.getString(R.string.message_device_load_failed, screen.getString(R.string.message_load_error))));
    }

    @Test
    public void choosingRouterStoresItsTemplateAndOpensMain() throws Exception {
        signIn(OWNER, "owner");
        // Row 1 is KOS; choose returns whichever activity is in front after settling.
        Activity next = choose(host.launch(DeviceSelectorActivity.class), 1);
        assertTrue(next instanceof MainActivity);
        // The choice is recorded on the server account, in the pref file as device_id and
        // device_name, and as the router's voucher template copied into the settings prefs.
        assertEquals(KOS, server.accounts.getJSONObject(0).getString("selected_device"));
        assertEquals(KOS, prefs("pref").getString("device_id", ""));
        assertEquals("Hotspot-Kos", prefs("pref").getString("device_name", ""));
        assertEquals("WiFi Pasar Murah", prefs("settings").getString("voucher_wifi_name", ""));
        assertTrue(prefs("settings").getString("voucher_logo", "").endsWith("/uploads/logo.png"));
        File logo = new File(next.getFilesDir(), "voucher_logo.png");
        // The logo is fetched in the background, so the test waits up to 5000 ms for a non-empty
        // file before comparing its size with stubs/backend/logo.png.
        host.runUntil(() -> logo.length() > 0, 5000);
        assertEquals(new File("stubs/backend/logo.png").length(), logo.length());
    }

    @Test
    public void failedSelectShowsMessageAndKeepsList() {
        signIn(OWNER, "owner");
        Activity screen = host.launch(DeviceSelectorActivity.class);
        // Removing the second router on the server after the list is shown makes the later select
        // request fail, while the screen still offers that row.
        server.devices.remove(1);
        // A failed select must not navigate, so the selector stays in front.
        assertTrue(choose(screen, 1) instanceof DeviceSelectorActivity);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Router tidak ditemukan"));
        // The list is enabled again after the failed request, and the previous choice, ROUTER,
        // stays in prefs.
        assertTrue(screen.findViewById(R.id.listViewDevices).isEnabled());
        assertEquals(ROUTER, prefs("pref").getString("device_id", ""));
    }

    @Test
    public void logoutFromSelectorEndsSessionOnServer() {
        signIn(OWNER, "owner");
        // This preference is not tied to the session; it must survive logout, while token and
        // device_id are cleared.
        prefs("pref").edit().putString("theme_color", "green").commit();
        Activity screen = host.launch(DeviceSelectorActivity.class);
        screen.findViewById(R.id.buttonLogout).performClick();
        // Confirms the logout by tapping the view labelled with the yes text inside the latest
        // dialog's view tree.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.button_yes));
        assertTrue(host.settle() instanceof LoginActivity);
        // An empty server token set shows that the logout reached the server and did not only
        // clear local prefs.
        assertTrue(server.tokens.isEmpty());
        assertEquals("", prefs("pref").getString("token", ""));
        assertEquals("", prefs("pref").getString("device_id", ""));
        assertEquals("green", prefs("pref").getString("theme_color", ""));
    }

    private Activity choose(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.listViewDevices);
        // performItemClick needs a row view, which getView(row, null, list) builds fresh from the
        // adapter; row is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return host.settle();
    }

    /** Clicks the view under view that shows text. */
    static boolean click(View view, String text) {
        // Searches depth first, so Buttons match too, being TextViews: a TextView whose text
        // equals text is clicked and its performClick result is returned. Otherwise each ViewGroup
        // child is searched in order, and the first hit ends the walk. The method returns false
        // when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
