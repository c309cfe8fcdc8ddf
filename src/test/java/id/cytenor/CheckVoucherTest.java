/*
 * Tests the voucher check screen against the seeded router data held in server.devices. It covers
 * lookup by button or keyboard, the hotspot-user list with filter chips and search that a cashier
 * does not get, and the toggle, delete and reprint actions, each confirmed through the latest
 * AlertDialog. Server-side effects are read back by scanning the first device's users, sessions
 * and transactions arrays.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Voucher check, hotspot-user list and filters, toggle, delete, reprint. */
public class CheckVoucherTest extends AppTestBase {

    @Test
    public void looksUpCodeFromKeyboard() {
        signIn(CASHIER, "cashier");
        CheckVoucherActivity c = (CheckVoucherActivity) host.launch(CheckVoucherActivity.class);
        c.searchInput.setText("4mxq2k");
        // The keyboard search action runs the lookup without checkButton being pressed.
        c.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        assertEquals(View.VISIBLE, c.resultCard.getVisibility());
        assertEquals(c.getString(R.string.online), c.resultStatus.getText().toString());
        assertTrue(c.resultProfile.getText().toString(), c.resultProfile.getText().toString().endsWith("4mxq2k  •  3 Jam"));
        assertEquals(View.VISIBLE, c.resultReprintButton.getVisibility());
    }

    @Test
    public void emptyOrUnknownCode() {
        signIn(CASHIER, "cashier");
        CheckVoucherActivity c = (CheckVoucherActivity) host.launch(CheckVoucherActivity.class);
        // Whitespace alone counts as empty: the field gets an error and no result card appears.
        c.searchInput.setText("  ");
        c.checkButton.performClick();
        assertEquals(c.getString(R.string.cannot_be_empty), String.valueOf(c.searchInput.getError()));
        assertEquals(View.GONE, c.resultCard.getVisibility());
        lookUp(c, "zzzz99");
        assertEquals(c.getString(R.string.voucher_not_found), c.resultStatus.getText().toString());
        assertEquals(View.GONE, c.resultActions.getVisibility());
        assertNull(c.selectedUser);
    }

    @Test
    public void cashierGetsNoUserListNorUserActions() {
        signIn(CASHIER, "cashier");
        CheckVoucherActivity c = (CheckVoucherActivity) host.launch(CheckVoucherActivity.class);
        assertEquals(View.GONE, c.manageUsersLayout.getVisibility());
        // For a cashier the list section is hidden and the user list is never filled.
        assertTrue(c.allUsers.isEmpty());
        lookUp(c, "7hzt9p");
        assertEquals(View.GONE, c.resultToggleButton.getVisibility());
        assertEquals(View.GONE, c.resultDeleteButton.getVisibility());
    }

    @Test
    public void listsAndFiltersUsers() {
        signIn(OWNER, "owner");
        CheckVoucherActivity c = (CheckVoucherActivity) host.launch(CheckVoucherActivity.class);
        // The pill counts all eight users of the seed.
        assertEquals(c.getString(R.string.hu_total_pill, 8), c.totalPill.getText().toString());
        // Each filter chip is found by its tag.
        c.filterChipsLayout.findViewWithTag("disabled").performClick();
        assertEquals(c.getString(R.string.hu_list_title, 1), c.listTitle.getText().toString());
        assertEquals("3tvy6g", c.filteredUsers.get(0).name);
        // Returning to "all" first makes the search run over every user, not only the disabled
        // one.
        c.filterChipsLayout.findViewWithTag("all").performClick();
        // Typing alone refilters the list, with no button press; two users match this text.
        c.searchInput.setText("VC-STOCK");
        assertEquals(c.getString(R.string.hu_list_title, 2), c.listTitle.getText().toString());
    }

    @Test
    public void disablesOnlineUserAndKicksIt() throws Exception {
        signIn(OWNER, "owner");
        CheckVoucherActivity c = (CheckVoucherActivity) host.launch(CheckVoucherActivity.class);
        lookUp(c, "4mxq2k");
        c.resultToggleButton.performClick();
        positive();
        assertTrue(user("4mxq2k").optBoolean("disabled"));
        // Disabling an online user also removes its session on the server.
        assertNull(find("sessions", "user", "4mxq2k"));
        assertEquals(c.getString(R.string.hu_status_disabled), c.resultStatus.getText().toString());
        assertEquals(c.getString(R.string.hu_action_enable), c.resultToggleButton.getText().toString());
        assertEquals(View.GONE, c.resultReprintButton.getVisibility());
        // The summary counts are recomputed from the updated list after the toggle.
        assertEquals(c.getString(R.string.hu_summary_stats, 6, 2, 2, 1), c.statsText.getText().toString());
    }

    @Test
    public void defaultUserCannotBeToggled() {
        signIn(OWNER, "owner");
        CheckVoucherActivity c = (CheckVoucherActivity) host.launch(CheckVoucherActivity.class);
        // The first row shows the default-user hint in place of a toggle.
        View row = row(c, 0);
        assertEquals(View.GONE, row.findViewById(R.id.buttonHuToggle).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.textHuDefaultHint).getVisibility());
        lookUp(c, "default-trial");
        // isShown is false whether the button itself or one of its parents is hidden.
        assertFalse(c.resultToggleButton.isShown());
    }

    @Test
    public void deletesUserAndCancelsItsSale() throws Exception {
        signIn(OWNER, "owner");
        CheckVoucherActivity c = (CheckVoucherActivity) host.launch(CheckVoucherActivity.class);
        lookUp(c, "7hzt9p");
        c.resultDeleteButton.performClick();
        // The dialog's custom view holds a checkbox as its first grandchild. Ticking it makes the
        // delete also cancel the voucher's sale, as the transaction check below shows.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0)).setChecked(true);
        positive();
        assertNull(user("7hzt9p"));
        assertEquals("cancelled", find("transactions", "user", "7hzt9p").optString("status"));
        assertEquals(View.GONE, c.resultCard.getVisibility());
        // One of the eight users is gone, so the pill drops to seven.
        assertEquals(c.getString(R.string.hu_total_pill, 7), c.totalPill.getText().toString());
    }

    @Test
    public void reprintsSoldVoucher() throws Exception {
        signIn(CASHIER, "cashier");
        pairPrinter(true);
        CheckVoucherActivity c = (CheckVoucherActivity) host.launch(CheckVoucherActivity.class);
        lookUp(c, "7hzt9p");
        c.resultReprintButton.performClick();
        positive();
        // The receipt reaches printed through the reader thread, so the output is polled for up to
        // ten seconds.
        host.runUntil(() -> printed().contains("7hzt9p"), 10_000);
        assertTrue(printed().contains("7hzt9p"));
    }

    private void lookUp(CheckVoucherActivity c, String code) {
        c.searchInput.setText(code);
        c.checkButton.performClick();
        // settle runs the pending work, so the result is on screen before the caller asserts.
        host.settle();
    }

    private void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private JSONObject user(String name) throws Exception {
        return find("users", "name", name);
    }

    private JSONObject find(String list, String key, String value) throws Exception {
        // Only the first device in the server's list is searched.
        JSONArray rows = server.devices.getJSONObject(0).getJSONArray(list);
        // A linear scan returns the first row whose key matches, or null when none does.
        for (int i = 0; i < rows.length(); i++) if (value.equals(rows.getJSONObject(i).optString(key))) return rows.getJSONObject(i);
        return null;
    }

    private static View row(CheckVoucherActivity c, int position) {
        RecyclerView list = c.usersRecycler;
        // RecyclerView creates view holders only in a layout pass, so a fixed 1080 by 4000 measure
        // and layout is forced. Without it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
