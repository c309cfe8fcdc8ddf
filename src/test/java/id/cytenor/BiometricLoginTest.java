/*
 * Checks fingerprint login with the biometric_login setting switched on before each test. A
 * password login ends at an enrolment prompt that either stores an encrypted credential for the
 * account or, when cancelled, stores nothing but still logs in. A later fingerprint reuses a
 * stored session token or, lacking one, logs in again with the stored password.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AndroidHost;

import org.junit.Before;
import org.junit.Test;

/** Biometric enrolment after a password login, fingerprint login by token and by the stored password. */
public class BiometricLoginTest extends AppTestBase {

    @Before
    public void biometricOn() {
        prefs("settings").edit().putBoolean("biometric_login", true).commit();
    }

    @Test
    public void passwordLoginEnrolsFingerprint() {
        LoginActivity login = logIn();
        AndroidHost.biometric(login, 0);
        assertTrue(host.settle() instanceof MainActivity);
        assertEquals(OWNER, prefs("settings").getString("biometric_identifier", ""));
        String stored = prefs("settings").getString("biometric_cipher", "");
        // The stored value must exist and must not hold the password in clear text.
        assertFalse(stored.isEmpty() || stored.contains(OWNER_PASSWORD));
    }

    @Test
    public void cancelledEnrolmentStillLogsInAndStoresNothing() {
        AndroidHost.biometric(logIn(), 13);
        assertTrue(host.settle() instanceof MainActivity);
        assertEquals("", prefs("settings").getString("biometric_cipher", ""));
    }

    @Test
    public void fingerprintWithTokenChecksSessionAndOpensMain() {
        signIn(OWNER, "owner");
        LoginActivity login = (LoginActivity) host.launch(LoginActivity.class);
        login.findViewById(R.id.imageButtonBiometricLogin).performClick();
        AndroidHost.biometric(login, 0);
        assertTrue(host.settle() instanceof MainActivity);
    }

    @Test
    public void fingerprintWithoutTokenLogsInWithStoredPassword() {
        AndroidHost.biometric(logIn(), 0);
        host.settle();
        // Dropping the token on both sides leaves only the stored password as a way in. The check
        // below then finds a newly issued server token mapped to the owner.
        prefs("pref").edit().remove("token").commit();
        server.tokens.clear();
        LoginActivity login = (LoginActivity) host.launch(LoginActivity.class);
        login.findViewById(R.id.imageButtonBiometricLogin).performClick();
        AndroidHost.biometric(login, 0);
        assertTrue(host.settle() instanceof MainActivity);
        assertEquals(OWNER, server.tokens.get(prefs("pref").getString("token", "")));
    }

    @Test
    public void failedThenCancelledFingerprintStaysOnLogin() {
        signIn(OWNER, "owner");
        LoginActivity login = (LoginActivity) host.launch(LoginActivity.class);
        login.findViewById(R.id.imageButtonBiometricLogin).performClick();
        AndroidHost.biometric(login, -1);
        AndroidHost.biometric(login, 10);
        assertTrue(host.settle() instanceof LoginActivity);
        // The refused attempts leave the session token from signIn untouched.
        assertEquals("test-" + OWNER, prefs("pref").getString("token", ""));
    }

    /** A password login, left at the enrolment prompt. */
    private LoginActivity logIn() {
        LoginActivity login = (LoginActivity) host.launch(LoginActivity.class);
        login.usernameField.setText(OWNER);
        login.passwordField.setText(OWNER_PASSWORD);
        login.loginButton.performClick();
        // The screen stays on LoginActivity because the enrolment prompt is waiting for a
        // fingerprint result.
        assertTrue(host.settle() instanceof LoginActivity);
        return login;
    }
}
