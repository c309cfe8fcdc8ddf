/*
 * Drives ActiveSessionList against the test server from AppTestBase: each test signs in with a
 * role, launches the screen and builds rows through the adapter's getView. Kills go through a
 * confirm dialog, and their effect is checked by counting the sessions array of the server's first
 * device.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Active sessions and their badges, killing them (admins only). */
public class ActiveSessionsTest extends AppTestBase {

    @Test
    public void listsSessionsWithBadges() {
        signIn(OWNER, "owner");
        ActiveSessionList a = (ActiveSessionList) host.launch(ActiveSessionList.class);
        // The server starts with three sessions, one per badge checked below.
        assertEquals("3", a.totalSessionsText.getText().toString());
        assertEquals("4mxq2k " + a.getString(R.string.badge_aktif), row(a, 0));
        assertEquals("9qpe3n " + a.getString(R.string.badge_idle), row(a, 1));
        assertEquals("default-trial " + a.getString(R.string.badge_baru), row(a, 2));
    }

    @Test
    public void killsOneFromItsRowThenAllSelected() {
        signIn(OWNER, "owner");
        ActiveSessionList a = (ActiveSessionList) host.launch(ActiveSessionList.class);
        // A row built straight from the adapter has live click handlers, so no laid-out list is
        // needed.
        a.adapter.getView(0, null, a.listView).findViewById(R.id.buttonRowKill).performClick();
        confirm(a.getString(R.string.as_action_kill));
        assertEquals(a.getString(R.string.as_kill_success, 1), ShadowToast.getTextOfLatestToast());
        // One kill out of three leaves two, and the header count follows.
        assertEquals(2, sessions());
        assertEquals("2", a.totalSessionsText.getText().toString());

        // Select-all marks the two rows left, and the confirm button names that count.
        a.selectAllCheckBox.performClick();
        a.killSelectedButton.performClick();
        confirm(a.getString(R.string.as_action_kill_all, 2));
        assertEquals(0, sessions());
        assertEquals(View.VISIBLE, a.emptyStateView.getVisibility());
    }

    @Test
    public void cashierCannotSelectOrKill() {
        signIn(CASHIER, "cashier");
        ActiveSessionList a = (ActiveSessionList) host.launch(ActiveSessionList.class);
        assertEquals(View.GONE, a.selectionBar.getVisibility());
        View row = a.adapter.getView(0, null, a.listView);
        assertEquals(View.GONE, row.findViewById(R.id.buttonRowKill).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.checkBoxSelect).getVisibility());
    }

    @Test
    public void failedKillShowsReasonAndKeepsSelection() throws Exception {
        signIn(OWNER, "owner");
        ActiveSessionList a = (ActiveSessionList) host.launch(ActiveSessionList.class);
        a.adapter.getView(1, null, a.listView).findViewById(R.id.checkBoxSelect).performClick();
        // Taking the first device offline makes the kill fail with the offline-router message.
        server.devices.getJSONObject(0).put("online", false);
        a.killSelectedButton.performClick();
        confirm(a.getString(R.string.as_action_kill));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Router Hotspot-Pasar sedang offline"));
        // After the failure the one row selected at position 1 stays selected, the busy flag
        // clears and all three sessions remain.
        assertEquals(1, a.adapter.selectedKeys.size());
        assertFalse(a.isBusy);
        assertEquals(3, sessions());
    }

    private int sessions() {
        return server.devices.optJSONObject(0).optJSONArray("sessions").length();
    }

    /**
     * Joins a row's name and badge with a space, the form the expected strings in
     * listsSessionsWithBadges use.
     */
    private static String row(ActiveSessionList a, int position) {
        View row = a.adapter.getView(position, null, a.listView);
        return ((TextView) row.findViewById(R.id.textViewUserName)).getText() + " " + ((TextView) row.findViewById(R.id.textViewBadge)).getText();
    }

    /** Taps the confirm dialog's button showing this text, then waits for the reply. */
    private void confirm(String button) {
        press(button);
        // Settling lets the request sent by the confirm and its reply run before the caller
        // asserts.
        host.settle();
    }
}
