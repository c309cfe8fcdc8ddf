/*
 * Opens MainActivity as the owner and checks what it shows from the server: the router card, the
 * active-session count, the board, the version, the server pill, the update check, and the screens
 * its tiles and bottom navigation open. Several tests change server state after launch and then
 * trigger the screen's refresh by pull, timer or tap to see the new value. Others set up a failure
 * first, such as no network or a refused token, and check where the app ends up.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.cytenor.ui.setting.SettingFragment;
import id.cytenor.ui.transaction.TransactionFragment;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Router card, bottom navigation, sale-mode chooser, dashboard, pill, update check and tiles. */
public class MainDashboardTest extends AppTestBase {

    private Activity openMain() {
        signIn(OWNER, "owner");
        return host.launch(MainActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void routerCardFillsAndPullRefreshes() throws Exception {
        Activity main = openMain();
        assertEquals("Hotspot-Pasar", text(main, R.id.textViewRouterName));
        assertEquals(main.getString(R.string.connected), text(main, R.id.textViewRouterStatus));
        // The new identity appears only after the refresh below.
        server.devices.getJSONObject(0).put("identity", "Hotspot-Pasar Baru");
        // The pull gesture ends in an animation that only drawing completes, and Robolectric does not draw:
        // the listener that the gesture would call runs instead.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener field is private, so reflection opens it.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swiperefresh))).onRefresh();
        host.settle();
        assertEquals("Hotspot-Pasar Baru", text(main, R.id.textViewRouterName));
    }

    @Test
    public void bottomNavigationSwitchesFragments() {
        Activity main = openMain();
        main.findViewById(R.id.navigation_transaction).performClick();
        host.settle();
        assertTrue(shown(main) instanceof TransactionFragment);
        main.findViewById(R.id.navigation_notifications).performClick();
        host.settle();
        assertTrue(shown(main) instanceof SettingFragment);
    }

    @Test
    public void centreButtonOpensCatalogueInChosenMode() {
        Activity main = openMain();
        main.findViewById(R.id.imageButtonPrintVoucher).performClick();
        // Picks the stock option in the sale-mode chooser dialog.
        RouterChoiceTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.sale_mode_stock));
        Activity next = host.settle();
        assertTrue(next instanceof PrintVoucherRecyclerViewActivity);
        // The chosen mode reaches the catalogue as the "sale_mode" extra.
        assertEquals("stock", next.getIntent().getStringExtra("sale_mode"));
    }

    @Test
    public void dashboardShowsServerFiguresAndRefreshesEveryTenSeconds() throws Exception {
        Activity main = openMain();
        JSONArray sessions = server.devices.getJSONObject(0).getJSONArray("sessions");
        assertEquals(String.valueOf(sessions.length()), text(main, R.id.textViewTotalActiveSession));
        assertEquals("RB951Ui-2HnD", text(main, R.id.textViewDeviceBoard));
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName, text(main, R.id.textViewVersionName));
        // A copy of the first session with a new id adds one session without touching the others.
        sessions.put(new JSONObject(sessions.getJSONObject(0).toString()).put("id", "*FF"));
        // Advancing the main looper by ten seconds fires the periodic refresh, and settle lets its
        // reply land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        host.settle();
        assertEquals(String.valueOf(sessions.length()), text(main, R.id.textViewTotalActiveSession));
    }

    @Test
    public void serverPillTurnsDownOnManualRefresh() {
        Activity main = openMain();
        assertEquals(main.getString(R.string.server_status_up), text(main, R.id.textViewServerStatus));
        // Stopping the server makes the next status request fail.
        server.stop();
        main.findViewById(R.id.textViewServerStatus).performClick();
        host.settle();
        assertEquals(main.getString(R.string.server_status_down), text(main, R.id.textViewServerStatus));
    }

    @Test
    public void updateCheckByHandOffersNewVersion() throws Exception {
        // Without min_version_code the newer version is only offered.
        server.app.put("version_code", 2).put("version_name", "1.1");
        Activity main = openMain();
        main.findViewById(R.id.btnUpdateApp).performClick();
        host.settle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains(main.getString(R.string.title_update_available)));
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        Activity main = openMain();
        // Tiles and expected screens are matched by index, and some tiles lead to the same screen.
        int[] tiles = {R.id.imageButtonUserActive, R.id.cardViewDeviceDetail, R.id.cardViewMenuUserHotspot, R.id.btnCheckVoucher,
                R.id.imageButtonRouterStatus, R.id.imageButtonPrinter, R.id.imageButtonBluetooth, R.id.imageButtonBarChartTransaction,
                R.id.cardViewVoucherSoldToday, R.id.imageButtonUserProfile};
        Class<?>[] screens = {ActiveSessionList.class, RouterStatusActivity.class, ActiveSessionList.class, CheckVoucherActivity.class,
                RouterStatusActivity.class, PrinterActivity.class, BluetoothActivity.class, ChartActivity.class,
                TransactionActivity.class, ProfileActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void offlineStartSaysNoConnection() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity main = openMain();
        assertTrue(dialogTexts().contains(main.getString(R.string.error_no_connection)));
    }

    @Test
    public void refusedStoredTokenLeadsToLogin() {
        signIn(OWNER, "owner");
        server.tokens.clear();
        // The server no longer knows the stored token, so the launch lands on the login screen and
        // the token is wiped from preferences.
        assertTrue(host.launch(MainActivity.class) instanceof LoginActivity);
        assertEquals("", prefs("pref").getString("token", ""));
    }

    private static Fragment shown(Activity main) {
        // The nav host fragment's child manager holds the destination on screen as its primary
        // navigation fragment.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
