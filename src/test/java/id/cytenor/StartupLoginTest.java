/*
 * Checks where SplashScreenActivity sends the user for a valid, missing or refused token, and
 * covers LoginActivity's password login. It checks what a successful login stores in shared
 * preferences and on the server, how bad fields are marked before any request, and what happens on
 * a wrong password and when the server is down.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

/** Start-up and password login. */
public class StartupLoginTest extends AppTestBase {

    @Test
    public void startWithValidTokenOpensMain() {
        // After signIn the stored token is valid, so the splash screen goes straight to
        // MainActivity.
        signIn(OWNER, "owner");
        assertTrue(host.launch(SplashScreenActivity.class) instanceof MainActivity);
    }

    @Test
    public void startWithoutTokenOpensLogin() {
        assertTrue(host.launch(SplashScreenActivity.class) instanceof LoginActivity);
    }

    @Test
    public void startWithRefusedTokenOpensLoginAndDropsToken() {
        // A token the server does not know must send the user to login and be removed from the
        // stored preferences.
        prefs("pref").edit().putString("token", "expired").commit();
        assertTrue(host.launch(SplashScreenActivity.class) instanceof LoginActivity);
        assertEquals("", prefs("pref").getString("token", ""));
    }

    @Test
    public void loginStoresSessionAndOpensMain() {
        Activity next = logIn(OWNER, OWNER_PASSWORD);
        assertTrue(next instanceof MainActivity);
        String token = prefs("pref").getString("token", "");
        // The stored token must map to the owner's e-mail in the server's token map, so the
        // session is the one the server issued.
        assertEquals(OWNER, server.tokens.get(token));
        assertEquals("Budi Santoso", prefs("pref").getString("fullname", ""));
        assertEquals("owner", prefs("pref").getString("role", ""));
        assertEquals(ROUTER, prefs("pref").getString("device_id", ""));
        // The remember-me preferences keep the e-mail for the next login.
        assertEquals(OWNER, prefs("pref_remember_me").getString("email_remember", ""));
    }

    @Test
    public void emptyOrMalformedEmailIsMarkedAndNotSent() {
        LoginActivity login = (LoginActivity) host.launch(LoginActivity.class);
        login.passwordField.setText(OWNER_PASSWORD);
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.cannot_be_empty), String.valueOf(login.usernameField.getError()));
        login.usernameField.setText("budi.warnet");
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.wrong_format_email), String.valueOf(login.usernameField.getError()));
        // An empty token map shows that neither invalid attempt reached the server's login.
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        Activity next = logIn(OWNER, "salah-sandi");
        assertTrue(next instanceof LoginActivity);
        assertEquals("", prefs("pref").getString("token", ""));
        assertTrue(dialogTexts().toString(), dialogTexts().size() > 1);
    }

    @Test
    public void serverDownOffersRetry() {
        // Stopping the server makes the login request fail, which must leave the user on login
        // with a reload button in the dialog.
        server.stop();
        Activity next = logIn(OWNER, OWNER_PASSWORD);
        assertTrue(next instanceof LoginActivity);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(next.getString(R.string.button_reload)));
    }

    /**
     * Fills the fields by view id, clicks login and returns the activity host.settle reports
     * afterwards.
     */
    private Activity logIn(String email, String password) {
        LoginActivity login = (LoginActivity) host.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return host.settle();
    }
}
