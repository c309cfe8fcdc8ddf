/*
 * Exercises the router detail screens reached from RouterStatusActivity: status, AP monitor,
 * router log, voucher-code settings, interface traffic and bandwidth usage. Most tests go through
 * open, which signs in as owner or cashier, launches the status screen, taps the given row and
 * returns the screen that settles in front. Tests then edit the seeded device JSON on the server
 * through router(i) and check that the screen or the server data reflects the change. Polling
 * screens are driven by pass, which advances the main looper's clock so postDelayed refresh tasks
 * run. Calling server.tokens.clear() makes the next poll be refused.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Router status, AP monitor, router log, voucher-code settings, traffic, bandwidth. */
public class RouterScreensTest extends AppTestBase {

    /**
     * Any role other than "owner" signs in with the CASHIER account, while role itself is passed
     * on unchanged; row is the view id of a row on the status screen, not a list index.
     */
    private Activity open(String role, int row) {
        signIn("owner".equals(role) ? OWNER : CASHIER, role);
        Activity status = host.launch(RouterStatusActivity.class);
        status.findViewById(row).performClick();
        return host.settle();
    }

    /**
     * Casts the view found by id to TextView, so id must name a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's clock on, as the time of a postDelayed poll passes, then lets the requests finish. */
    private void pass(long ms) {
        // idleFor runs every main-looper task that falls due within ms, such as a refresh posted
        // 30_000 ms ahead; settle then lets the requests those tasks started finish.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.settle();
    }

    /**
     * Live JSON of the i-th seeded router on the test server; edits to it change what later
     * requests return.
     */
    private JSONObject router(int i) throws Exception {
        return server.devices.getJSONObject(i);
    }

    @Test
    public void statusShowsRouterAndHidesAdminRowsFromCashier() {
        signIn(CASHIER, "cashier");
        Activity a = host.launch(RouterStatusActivity.class);
        assertEquals("Hotspot-Pasar", text(a, R.id.textViewRouterName));
        assertEquals(a.getString(R.string.connected), text(a, R.id.textViewRouterStatus));
        // CPU load and core count are joined into one string, e.g. 14% and 1 core give "14% · 1
        // core".
        assertEquals("14% · 1 core", text(a, R.id.textViewCpuValue));
        assertEquals("Pasar-Hotspot", text(a, R.id.textViewSSID));
        // A cashier keeps the AP monitor row, but the log and settings rows are removed.
        assertEquals(View.GONE, a.findViewById(R.id.rowRouterLog).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rowRouterSettings).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rowApMonitor).getVisibility());
    }

    @Test
    public void offlineRouterShowsCachedDataWithReason() throws Exception {
        // Making the offline second router the account's selection before sign-in opens the status
        // screen on it, so the screen shows the disconnected state, the server's reason and that
        // router's name.
        server.accounts.getJSONObject(0).put("selected_device", "HB3R8T1W6Z");
        signIn(OWNER, "owner");
        Activity a = host.launch(RouterStatusActivity.class);
        assertEquals(a.getString(R.string.disconnected), text(a, R.id.textViewRouterStatus));
        assertEquals(a.getString(R.string.rs_offline_cached_reason, "Router tidak terhubung ke server"), text(a, R.id.textViewOfflineNotice));
        assertEquals("Hotspot-Kos", text(a, R.id.textViewRouterName));
    }

    @Test
    public void apMonitorListsApsAndPollsUntilRefused() throws Exception {
        ApMonitorActivity a = (ApMonitorActivity) open("cashier", R.id.rowApMonitor);
        // The seeded router has three APs, one of them not up, which gives an issue count of 1.
        assertEquals(3, a.apListLayout.getChildCount());
        assertEquals(a.getString(R.string.ap_monitor_issue_count, 1), text(a, R.id.textViewApSummaryStatus));
        // Bringing the third AP up on the server only shows after a poll; advancing 30 seconds
        // lets the next poll fetch it.
        router(0).getJSONArray("aps").getJSONObject(2).put("status", "up");
        pass(30_000);
        assertEquals(a.getString(R.string.ap_monitor_online_all), text(a, R.id.textViewApSummaryStatus));
        // A successful poll posts refreshTask again.
        assertTrue(a.handler.hasCallbacks(a.refreshTask));
        // With the tokens cleared, the next poll is refused, so the screen shows the short failure
        // text and stops posting refreshTask.
        server.tokens.clear();
        pass(30_000);
        assertEquals(a.getString(R.string.traffic_failed_short), text(a, R.id.textViewApSummaryStatus));
        assertFalse(a.handler.hasCallbacks(a.refreshTask));
    }

    @Test
    public void resetAllApCounters() throws Exception {
        ApMonitorActivity a = (ApMonitorActivity) open("owner", R.id.rowApMonitor);
        // Reset all asks for confirmation first; the positive button sends the request, and settle
        // waits for the reply.
        a.resetAllButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Penghitung semua AP direset", ShadowToast.getTextOfLatestToast());
        // The second AP's counter drops to 0 on the server, and its single-reset button is hidden
        // afterwards.
        assertEquals(0, router(0).getJSONArray("aps").getJSONObject(1).getInt("restart_count_total"));
        assertEquals(View.GONE, a.apListLayout.getChildAt(1).findViewById(R.id.buttonApResetSingle).getVisibility());
    }

    @Test
    public void apResetRefusedWith403TurnsResetOff() throws Exception {
        ApMonitorActivity a = (ApMonitorActivity) open("cashier", R.id.rowApMonitor);
        // A cashier's single reset is refused with 403; the screen then clears resetEnabled, hides
        // reset-all and shows the server's message, and the server counter keeps its seeded 17.
        a.apListLayout.getChildAt(1).findViewById(R.id.buttonApResetSingle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(a.resetEnabled);
        assertEquals(View.GONE, a.resetAllButton.getVisibility());
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Fitur ini hanya untuk pemilik"));
        assertEquals(17, router(0).getJSONArray("aps").getJSONObject(1).getInt("restart_count_total"));
    }

    @Test
    public void routerLogFiltersByTopicAndFetchesTheChosenLimit() throws Exception {
        RouterLogActivity a = (RouterLogActivity) open("owner", R.id.rowRouterLog);
        assertEquals("Hotspot-Pasar", text(a, R.id.textLogRouterName));
        // The pill reads shown / total; the seed has 8 log entries, and the default limit fetches
        // all of them.
        assertEquals("8 / 8 log", text(a, R.id.textLogCountPill));
        // Adds 150 entries with topics dhcp,info, so the total becomes 158, which is more than the
        // 100 limit.
        for (int i = 0; i < 150; i++)
            router(0).getJSONArray("logs").put(new JSONObject().put("id", "x" + i).put("time", 0).put("topics", "dhcp,info").put("message", "lease " + i));
        a.findViewById(R.id.chipLimit100).performClick();
        host.settle();
        // With limit 100 the screen shows 100 of the 158 entries the server reports.
        assertEquals("100 / 158 log", text(a, R.id.textLogCountPill));
        ViewGroup chips = a.findViewById(R.id.layoutLogTopics);
        // Topic chips are TextViews in layoutLogTopics; no settle follows the tap on the chip
        // labelled error, so its filter must apply at once and leave the single seeded error
        // entry.
        for (int i = 0; i < chips.getChildCount(); i++)
            if ("error".equals(((TextView) chips.getChildAt(i)).getText().toString())) chips.getChildAt(i).performClick();
        assertEquals(1, a.filteredLogs.size());
        assertTrue(a.filteredLogs.get(0).message.startsWith("login failure"));
    }

    @Test
    public void logSearchWithNoMatchSaysSo() {
        RouterLogActivity a = (RouterLogActivity) open("owner", R.id.rowRouterLog);
        // The search filters as the text changes: no match gives 0 / 8, the empty-filter message
        // and a hidden list.
        a.searchInput.setText("tidak-ada-di-log");
        assertEquals("0 / 8 log", text(a, R.id.textLogCountPill));
        assertEquals(a.getString(R.string.rl_empty_filter), text(a, R.id.textLogStateMessage));
        assertEquals(View.GONE, a.logRecycler.getVisibility());
    }

    @Test
    public void tapOnLogLineCopiesIt() {
        RouterLogActivity a = (RouterLogActivity) open("owner", R.id.rowRouterLog);
        a.logRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied line has the form [date time] (topics) message; the timestamp is matched only
        // by its digit pattern.
        assertTrue(copied, copied.matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] \\(hotspot,info,debug\\) default-trial .*"));
        assertEquals(a.getString(R.string.rl_copied_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsLoadTheRoutersVoucherCode() {
        RouterSettingsActivity a = (RouterSettingsActivity) open("owner", R.id.rowRouterSettings);
        assertEquals("Hotspot-Pasar", text(a, R.id.textViewRsRouterBadge));
        // Seeded voucher-code settings: default character mode, length 6 and sales enabled, with a
        // sample code of that length.
        assertTrue(a.defaultModeRadio.isChecked());
        assertEquals(a.getString(R.string.rs_vc_length_badge, 6), text(a, R.id.textViewLengthBadge));
        assertEquals(6, text(a, R.id.textViewSampleCode).length());
        assertTrue(a.voucherSalesSwitch.isChecked());
    }

    @Test
    public void saveCodeFormatAndSwitchSalesOff() throws Exception {
        RouterSettingsActivity a = (RouterSettingsActivity) open("owner", R.id.rowRouterSettings);
        // Upper mode and length 8 reach the server only on save; after settle, voucher_code holds
        // them and the sample is regenerated as 8 capital letters.
        a.upperModeOption.performClick();
        a.lengthChip8.performClick();
        a.saveVoucherButton.performClick();
        host.settle();
        JSONObject code = router(0).getJSONObject("voucher_code");
        assertEquals("upper", code.getString("char_mode"));
        assertEquals(8, code.getInt("code_length"));
        assertTrue(text(a, R.id.textViewSampleCode).matches("[A-Z]{8}"));
        // Switching sales off sends its own request with no save tap; the server then stores
        // enabled false with the reason checked below, and the pill and toast show the off state.
        a.voucherSalesSwitch.performClick();
        host.settle();
        assertFalse(router(0).getJSONObject("voucher_sales").getBoolean("enabled"));
        assertEquals("Maintenance / perbaikan", router(0).getJSONObject("voucher_sales").getString("reason"));
        assertEquals(a.getString(R.string.rs_vs_status_off), text(a, R.id.textViewSalesStatusPill));
        assertEquals(a.getString(R.string.rs_vs_disabled_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeLengthOutsideBoundsIsClamped() throws Exception {
        // Narrows the allowed range on the server to 6..10 before the screen loads it.
        router(0).getJSONObject("voucher_code").put("min_length", 6).put("max_length", 10);
        RouterSettingsActivity a = (RouterSettingsActivity) open("owner", R.id.rowRouterSettings);
        // Chip 4 is below the minimum, so codeLength is clamped up to 6 and the minus button is
        // disabled at the lower bound.
        a.lengthChip4.performClick();
        assertEquals(6, a.codeLength);
        assertFalse(a.lengthMinusButton.isEnabled());
        // Chip 12 is clamped down to 10, pressing plus at the upper bound keeps 10, and saving
        // sends 10.
        a.lengthChip12.performClick();
        a.lengthPlusButton.performClick();
        assertEquals(10, a.codeLength);
        a.saveVoucherButton.performClick();
        host.settle();
        assertEquals(10, router(0).getJSONObject("voucher_code").getInt("code_length"));
    }

    @Test
    public void trafficShowsInterfacesAndPolls() {
        InterfaceTrafficActivity a = (InterfaceTrafficActivity) open("owner", R.id.rowTrafficInterface);
        // The seed gives five interface chips, and the first, ether1, is selected and shown live.
        assertEquals(5, a.chipsLayout.getChildCount());
        assertEquals("ether1", a.selectedName);
        assertEquals(a.getString(R.string.traffic_live), text(a, R.id.textTrafficStatus));
        // One REFRESH_MS step adds a second sample to the series of the selected interface.
        pass(InterfaceTrafficActivity.REFRESH_MS);
        assertEquals(2, a.rxEntries.size());
        // Choosing another interface replaces the series at once with a single entry.
        a.chipsLayout.getChildAt(1).performClick();
        assertEquals("bridge-hotspot", a.selectedName);
        assertEquals(1, a.rxEntries.size());
    }

    @Test
    public void trafficPollAnswered401StopsPolling() {
        InterfaceTrafficActivity a = (InterfaceTrafficActivity) open("owner", R.id.rowTrafficInterface);
        assertTrue(a.handler.hasCallbacks(a.refreshTask));
        // With the tokens cleared, the next poll is answered 401: the status shows the short
        // failure, the chip area shows the server's session message, and no refresh is posted
        // again.
        server.tokens.clear();
        pass(InterfaceTrafficActivity.REFRESH_MS);
        assertEquals(a.getString(R.string.traffic_failed_short), text(a, R.id.textTrafficStatus));
        assertEquals("Sesi tidak valid, silakan login kembali", text(a, R.id.textTrafficChipsMessage));
        assertFalse(a.handler.hasCallbacks(a.refreshTask));
    }

    @Test
    public void bandwidthUsageOfAChosenPeriod() {
        BandwidthUsageActivity a = (BandwidthUsageActivity) open("owner", R.id.rowBandwidthUsage);
        // The default period uses day buckets with 7 points and a non-empty total.
        assertEquals("day", a.granularity);
        assertEquals(7, a.seriesItems.size());
        assertFalse(text(a, R.id.textBwTotal).isEmpty());
        ViewGroup chips = a.findViewById(R.id.layoutBwPeriods);
        // The first period chip is today; picking it switches to hour buckets and stores the
        // period in the settings prefs.
        chips.getChildAt(0).performClick();
        host.settle();
        assertEquals("hour", a.granularity);
        assertEquals("today", prefs("settings").getString("bw_usage_period", ""));
    }
}
