/*
 * Exercises the settings tab of MainActivity and the screens its cards open: accent colour,
 * biometric login, profile and password changes, logout, copying a bank number, the help search
 * and the changelog. Most tests open the tab through openSettings or openCard, act on a view, call
 * host.settle, then check shared preferences, the server's account data, dialog texts or the
 * screen now on top. Password and profile checks read the stored values back through owner(), so
 * they test what reached the server rather than only what the screen shows.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.voucher.VoucherHelper;

import host.AndroidHost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab and the screens its cards open. */
public class SettingsTest extends AppTestBase {

    /** Signed in, MainActivity open on the settings tab. */
    private Activity openSettings() {
        // The owner is signed in before the launch, so MainActivity starts with a session.
        signIn(OWNER, "owner");
        Activity main = host.launch(MainActivity.class);
        // Clicking the navigation_notifications item is what brings up the settings tab on this
        // screen.
        main.findViewById(R.id.navigation_notifications).performClick();
        host.settle();
        return main;
    }

    /**
     * Returns what host.settle gives after the click; callers cast it to the screen the card
     * should have opened.
     */
    private Activity openCard(int card) {
        openSettings().findViewById(card).performClick();
        return host.settle();
    }

    /**
     * Finds the owner's account among the server's accounts by e-mail, so tests can read the
     * fullname and password the server actually holds; an AssertionError means no account matches
     * OWNER.
     */
    private JSONObject owner() throws Exception {
        for (int i = 0; i < server.accounts.length(); i++)
            if (OWNER.equals(server.accounts.getJSONObject(i).getString("email"))) return server.accounts.getJSONObject(i);
        throw new AssertionError();
    }

    /** Clicks the shown view (in the latest dialog, or else on the screen) whose text is the given one. */
    private static void click(Activity screen, String text) {
        // The latest dialog is searched only while it is still showing; otherwise a dialog
        // dismissed earlier would be searched instead of the screen.
        View root = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : screen.getWindow().getDecorView();
        View view = find(root, text);
        // Failing here with the wanted text gives a clearer message than a NullPointerException on
        // performClick.
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
    }

    @Test
    public void pickedAccentColourIsStoredAndAppliedToTheScreens() {
        Activity main = openSettings();
        // The swatch is found by its label text, so a renamed string resource changes what this
        // clicks.
        click(main, main.getString(R.string.theme_color_red));
        host.settle();
        assertEquals("red", prefs("pref").getString("theme_color", ""));
        int red = ContextCompat.getColor(main, R.color.theme_swatch_red);
        // Both the screen on top and a PaymentInfoActivity launched afterwards must resolve
        // tkAccent to the red swatch, which shows that the choice applies to screens opened later
        // too.
        assertEquals(red, VoucherHelper.resolveThemeColor(host.top(), R.attr.tkAccent));
        assertEquals(red, VoucherHelper.resolveThemeColor(host.launch(PaymentInfoActivity.class), R.attr.tkAccent));
    }

    @Test
    public void biometricLoginTurnsOnAfterPromptAndOff() {
        MainActivity main = (MainActivity) openSettings();
        Switch biometric = main.findViewById(R.id.switchBiometricLogin);
        View card = main.findViewById(R.id.cardViewBiometricLogin);
        card.performClick();
        // With result 10 the prompt ends as the asserts below expect for a cancel: the switch
        // stays off and the cancel text is shown.
        AndroidHost.biometric(main, 10);
        host.settle();
        assertFalse(biometric.isChecked());
        assertTrue(dialogTexts().contains(main.getString(R.string.biometric_canceled)));
        card.performClick();
        // Result 0 is the case the asserts treat as success: the switch is on and enabled, the
        // preference is stored and the enabled message is shown.
        AndroidHost.biometric(main, 0);
        host.settle();
        assertTrue(biometric.isChecked() && biometric.isEnabled());
        assertTrue(prefs("settings").getBoolean("biometric_login", false));
        assertTrue(dialogTexts().contains(main.getString(R.string.biometric_enabled)));
        // A third click turns the switch off; reading with a default of true shows that false was
        // actually stored, not just missing.
        card.performClick();
        assertFalse(prefs("settings").getBoolean("biometric_login", true));
    }

    @Test
    public void biometricsNotAvailableDisablesSwitchAndExplains() {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        Activity main = openSettings();
        assertFalse(main.findViewById(R.id.switchBiometricLogin).isEnabled());
        main.findViewById(R.id.cardViewBiometricLogin).performClick();
        assertTrue(dialogTexts().contains(main.getString(R.string.biometric_not_available)));
    }

    @Test
    public void settingsCardsOpenTheirScreens() {
        // The cards and screens arrays are parallel: the card at each index must open the screen
        // class at the same index.
        int[] cards = {R.id.cardViewAccountInfo, R.id.cardViewChangePassword, R.id.cardViewPayment, R.id.cardViewHelp, R.id.cardViewChangelog};
        Class<?>[] screens = {ProfileActivity.class, ChangePasswordActivity.class, PaymentInfoActivity.class, HelpGuideActivity.class, ChangelogActivity.class};
        Activity main = openSettings();
        for (int i = 0; i < cards.length; i++) {
            main.findViewById(cards[i]).performClick();
            Activity screen = host.settle();
            assertEquals(screens[i], screen.getClass());
            // Finishing each screen and checking that main is back on top makes every card click
            // start from the settings tab.
            screen.finish();
            assertEquals(main, host.settle());
        }
    }

    @Test
    public void logoutCardAsksThenEndsSession() {
        Activity main = openSettings();
        main.findViewById(R.id.cardViewLogout).performClick();
        // The logout card first asks for confirmation; only the yes button ends the session.
        click(main, main.getString(R.string.button_yes));
        assertTrue(host.settle() instanceof LoginActivity);
        // An empty token map shows the logout reached the server, and the empty token preference
        // shows the app dropped its own copy.
        assertTrue(server.tokens.isEmpty());
        assertEquals("", prefs("pref").getString("token", ""));
    }

    @Test
    public void profileShowsServerAccount() {
        // A stale name is stored first, so the test shows the profile screen replaces it with the
        // name from the server.
        prefs("pref").edit().putString("fullname", "lama").commit();
        ProfileActivity profile = (ProfileActivity) openCard(R.id.cardViewAccountInfo);
        assertEquals("Budi Santoso", profile.nameInput.getText().toString());
        assertEquals(OWNER, profile.emailInput.getText().toString());
        assertEquals("Budi Santoso", prefs("pref").getString("fullname", ""));
    }

    @Test
    public void displayNameChangeIsSaved() throws Exception {
        ProfileActivity profile = (ProfileActivity) openCard(R.id.cardViewAccountInfo);
        profile.nameInput.setText("Budi Warnet");
        profile.findViewById(R.id.buttonSimpan).performClick();
        host.settle();
        assertEquals("Budi Warnet", owner().getString("fullname"));
        assertEquals("Budi Warnet", prefs("pref").getString("fullname", ""));
        assertTrue(dialogTexts().contains(profile.getString(R.string.profile_updated)));
    }

    /**
     * Fills the three password fields, submits and settles; the returned screen lets callers check
     * field errors, dialogs and whether it is finishing.
     */
    private ChangePasswordActivity changePassword(String current, String password, String repeat) {
        ChangePasswordActivity screen = (ChangePasswordActivity) openCard(R.id.cardViewChangePassword);
        screen.oldPasswordInput.setText(current);
        screen.newPasswordInput.setText(password);
        screen.repeatPasswordInput.setText(repeat);
        screen.findViewById(R.id.buttonUpdatePassword).performClick();
        host.settle();
        return screen;
    }

    @Test
    public void passwordChangeIsSavedAndScreenCloses() throws Exception {
        ChangePasswordActivity screen = changePassword(OWNER_PASSWORD, "baru-sandi-1", "baru-sandi-1");
        assertEquals("baru-sandi-1", owner().getString("password"));
        assertTrue(dialogTexts().contains(screen.getString(R.string.password_updated)));
        // After a successful change the screen stays open until the dialog's close button is
        // pressed.
        assertFalse(screen.isFinishing());
        press(screen.getString(R.string.button_close));
        host.settle();
        assertTrue(screen.isFinishing());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void wrongCurrentPasswordShowsServerMessage() throws Exception {
        ChangePasswordActivity screen = changePassword("salah-sandi", "baru-sandi-1", "baru-sandi-1");
        assertEquals(OWNER_PASSWORD, owner().getString("password"));
        assertEquals(screen, host.top());
        // The server's refusal text is shown as it is; the dialog texts are passed as the failure
        // message to ease debugging.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Kata sandi saat ini salah"));
    }

    @Test
    public void emptyOrMismatchedNewPasswordIsMarkedAndNotSent() throws Exception {
        // With an empty new password the error sits on the new-password field, and the server's
        // password stays unchanged.
        ChangePasswordActivity screen = changePassword(OWNER_PASSWORD, "", "");
        assertEquals(screen.getString(R.string.cannot_be_empty), String.valueOf(screen.newPasswordInput.getError()));
        screen.newPasswordInput.setText("baru-sandi-1");
        screen.repeatPasswordInput.setText("baru-sandi-2");
        screen.findViewById(R.id.buttonUpdatePassword).performClick();
        host.settle();
        assertEquals(screen.getString(R.string.password_not_match), String.valueOf(screen.repeatPasswordInput.getError()));
        assertEquals(OWNER_PASSWORD, owner().getString("password"));
    }

    @Test
    public void copyButtonPutsNumberOnClipboard() {
        Activity screen = openCard(R.id.cardViewPayment);
        screen.findViewById(R.id.buttonCopyBca).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put the account number on the clipboard and name the bank in the
        // toast.
        assertEquals("1000000003", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Bank BCA disalin: 1000000003", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpSearchExpandsMatchesAndTopicsToggle() {
        HelpGuideActivity help = (HelpGuideActivity) openCard(R.id.cardViewHelp);
        int all = HelpGuideActivity.helpTopics.length;
        // The count text is checked against the full topic list before any search.
        assertEquals(help.getString(R.string.help_topic_count, all), help.topicCountText.getText().toString());
        View body = help.topicsLayout.getChildAt(0).findViewById(R.id.layoutTopicBody);
        assertEquals(View.GONE, body.getVisibility());
        // Clicking a topic header expands only that topic's body.
        help.topicsLayout.getChildAt(0).findViewById(R.id.layoutTopicHeader).performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        // The first press of the toggle-all button expands every topic and changes its label to
        // collapse; the second press collapses them all, including the one opened by hand.
        help.toggleAllButton.performClick();
        assertEquals(help.getString(R.string.help_collapse_all), help.toggleAllButton.getText().toString());
        help.toggleAllButton.performClick();
        assertEquals(View.GONE, body.getVisibility());
        // Setting the search text filters the list with no settle; one topic matches and is shown
        // already expanded.
        help.searchEdit.setText("bluetooth");
        assertEquals(help.getString(R.string.help_topic_count, 1), help.topicCountText.getText().toString());
        assertEquals(View.VISIBLE, help.topicsLayout.getChildAt(0).findViewById(R.id.layoutTopicBody).getVisibility());
        // Clearing the search brings every topic back.
        help.searchClearButton.performClick();
        assertEquals(all, help.topicsLayout.getChildCount());
    }

    @Test
    public void helpSearchThatFindsNothingShowsEmptyCard() {
        HelpGuideActivity help = (HelpGuideActivity) openCard(R.id.cardViewHelp);
        // A query that matches nothing leaves no topic rows, shows the empty card and a count of
        // zero.
        help.searchEdit.setText("qwertyuiop");
        assertEquals(0, help.topicsLayout.getChildCount());
        assertEquals(View.VISIBLE, help.emptyCard.getVisibility());
        assertEquals(help.getString(R.string.help_topic_count, 0), help.topicCountText.getText().toString());
    }

    @Test
    public void changelogListsReleasesNewestFirst() {
        Activity screen = openCard(R.id.cardViewChangelog);
        LinearLayout list = screen.findViewById(R.id.layoutChangelogList);
        assertEquals(ChangelogActivity.changelogEntries.length, list.getChildCount());
        // The first row is the newest release and the only one whose latest marker is visible.
        assertEquals("v.14", ((TextView) list.getChildAt(0).findViewById(R.id.textEntryVersion)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.textEntryLatest).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.textEntryLatest).getVisibility());
    }
}
