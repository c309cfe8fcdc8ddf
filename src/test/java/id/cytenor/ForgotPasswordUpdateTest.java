/*
 * Covers two flows. The password reset walks three steps on one screen: it sends a code to the
 * account, checks the code the server stored in otps and saves a new password into
 * server.accounts, and each field's error is checked on empty, short or mismatched input. The
 * update test makes the server's app record newer than the installed build. It then follows the
 * required-update dialog into the web download, the unknown-sources settings request and the
 * install intent for the downloaded package.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Open forgot-password, reset a forgotten password with a one-time code, download and install an update. */
public class ForgotPasswordUpdateTest extends AppTestBase {

    @Test
    public void forgotPasswordLinkOpensResetScreen() {
        host.launch(LoginActivity.class).findViewById(R.id.textViewForgotPassword).performClick();
        assertTrue(host.settle() instanceof ForgotPasswordActivity);
    }

    @Test
    public void resetWithOneTimeCodeSetsNewPassword() {
        ForgotPasswordActivity screen = (ForgotPasswordActivity) host.launch(ForgotPasswordActivity.class);
        sendCode(screen);
        // The real code is read from what the server stored for the owner.
        screen.otpField.setText(server.otps.get(OWNER));
        click(screen, R.id.buttonVerifyOtp);
        assertEquals(View.VISIBLE, screen.layoutStep3.getVisibility());
        screen.newPasswordField.setText("sandiBaru99");
        screen.newPasswordRepeatField.setText("sandiBaru99");
        click(screen, R.id.buttonSavePassword);
        // The dialog texts serve as the failure message, so a wrong dialog shows what it said.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(screen.getString(R.string.fp_password_reset)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(screen.isFinishing());
        // The owner is the first account in the server's list.
        assertEquals("sandiBaru99", server.accounts.optJSONObject(0).optString("password"));
    }

    @Test
    public void emptyShortAndMismatchedFieldsAreMarkedAndNotSent() {
        ForgotPasswordActivity screen = (ForgotPasswordActivity) host.launch(ForgotPasswordActivity.class);
        click(screen, R.id.buttonSendCode);
        assertEquals(screen.getString(R.string.cannot_be_empty), String.valueOf(screen.identifierField.getError()));
        sendCode(screen);
        click(screen, R.id.buttonVerifyOtp);
        assertEquals(screen.getString(R.string.cannot_be_empty), String.valueOf(screen.otpField.getError()));
        // Jumps straight to step three without a verified code, to check that step's own field
        // rules.
        ForgotPasswordActivity.showStep(screen, 3);
        click(screen, R.id.buttonSavePassword);
        assertEquals(screen.getString(R.string.cannot_be_empty), String.valueOf(screen.newPasswordField.getError()));
        // Six characters fall under the eight-character minimum.
        screen.newPasswordField.setText("pendek");
        click(screen, R.id.buttonSavePassword);
        assertEquals(screen.getString(R.string.password_min_8), String.valueOf(screen.newPasswordField.getError()));
        screen.newPasswordField.setText("sandiBaru99");
        screen.newPasswordRepeatField.setText("sandiBaru98");
        click(screen, R.id.buttonSavePassword);
        assertEquals(screen.getString(R.string.password_not_match), String.valueOf(screen.newPasswordRepeatField.getError()));
        // None of the bad inputs reached the server: the password is still the original.
        assertEquals(OWNER_PASSWORD, server.accounts.optJSONObject(0).optString("password"));
    }

    @Test
    public void wrongCodeIsRefusedAndStaysOnCodeStep() {
        ForgotPasswordActivity screen = (ForgotPasswordActivity) host.launch(ForgotPasswordActivity.class);
        sendCode(screen);
        // Picks a six-digit code that surely differs from the real one.
        screen.otpField.setText("000000".equals(server.otps.get(OWNER)) ? "111111" : "000000");
        click(screen, R.id.buttonVerifyOtp);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Kode OTP salah atau sudah tidak berlaku"));
        assertEquals(View.VISIBLE, screen.layoutStep2.getVisibility());
        // A refused code gets no reset token.
        assertTrue(server.resetTokens.isEmpty());
    }

    @Test
    public void mandatoryUpdateIsDownloadedAndInstalled() throws Exception {
        // The app sends version code 1, as the header check below shows, so a minimum of 2 marks
        // the update as required rather than offered.
        server.app.put("version_code", 2).put("version_name", "1.1").put("min_version_code", 2);
        Activity splash = host.launch(SplashScreenActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains(splash.getString(R.string.title_update_required)));
        // A required update offers no way to decline: there is no negative button and the dialog
        // cannot be cancelled.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WebViewActivity web = (WebViewActivity) host.settle();
        ShadowWebView page = Shadows.shadowOf(web.webView);
        assertEquals("http://127.0.0.1:" + server.port() + "/download", page.getLastLoadedUrl());
        assertEquals("1", page.getLastAdditionalHttpHeaders().get("X-App-Version-Code"));
        // Starts the WebView download by hand, as the page would, with the package MIME type.
        page.getDownloadListener().onDownloadStart(page.getLastLoadedUrl() + "/app-1.1.apk", "", "",
                "application/vnd.android.package-archive", -1);
        // Waits up to ten seconds until the activity reports the download finished.
        host.runUntil(() -> !web.downloading, 10_000);
        assertEquals(100, web.downloadProgress.getProgress());
        // The right to install is asked for in the settings; back without it, they are not opened again.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, host.outside.get(host.outside.size() - 1).getAction());
        int sent = host.outside.size();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(web);
        host.settle();
        // Resuming without the right sent no new outside intent.
        assertEquals(sent, host.outside.size());
        // Once the right is granted, the next resume goes on to installation.
        Shadows.shadowOf(web.getPackageManager()).setCanRequestPackageInstalls(true);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(web);
        host.settle();
        Intent install = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package is offered through the app's file provider under the apk path.
        assertEquals("content://id.cytenor.fileprovider/apk/app-1.1.apk", install.getDataString());
        // The cached download is a zip whose version.properties names the new version.
        try (ZipFile apk = new ZipFile(new File(web.getCacheDir(), "apk/app-1.1.apk"))) {
            assertTrue(new String(apk.getInputStream(apk.getEntry("version.properties")).readAllBytes()).contains("versionName=1.1"));
        }
    }

    private void sendCode(ForgotPasswordActivity screen) {
        screen.identifierField.setText(OWNER);
        click(screen, R.id.buttonSendCode);
        // Every use needs step two shown after sending, so the helper asserts it.
        assertEquals(View.VISIBLE, screen.layoutStep2.getVisibility());
    }

    private void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        host.settle();
    }
}
