/*
 * Runs a screen with three step layouts and fields for an identifier, a one-time code and a
 * repeated new password. onCreate binds these views and gives all five clickable views a
 * ForgotPasswordClickListener that holds the activity and an integer tag. That listener works
 * through the public fields and the static helpers. showStep swaps which step layout is visible,
 * showMessage shows a dialog whose button can also close the screen, and pendingIdentifier and
 * pendingOtp hold strings that start out empty.
 */
package id.cytenor;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.CloseOnClickListener;
import app.ui.ForgotPasswordClickListener;

public class ForgotPasswordActivity extends AppCompatActivity {

    public ProgressBar progressBar;
    public View layoutStep1;
    public View layoutStep2;
    public View layoutStep3;

    public EditText identifierField;
    public EditText otpField;
    public EditText newPasswordField;
    public EditText newPasswordRepeatField;

    /**
     * These start as empty strings rather than null, so reading them before anything assigns them
     * cannot throw.
     */
    public String pendingIdentifier = "";
    public String pendingOtp = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // The action bar can be absent depending on the theme, hence the null check; the up arrow
        // enabled here is handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);
        layoutStep1 = findViewById(R.id.layoutStep1);
        layoutStep2 = findViewById(R.id.layoutStep2);
        layoutStep3 = findViewById(R.id.layoutStep3);
        identifierField = findViewById(R.id.editTextIdentifier);
        otpField = findViewById(R.id.editTextOtp);
        newPasswordField = findViewById(R.id.editTextNewPassword);
        newPasswordRepeatField = findViewById(R.id.editTextNewPasswordRepeat);

        Button buttonSendCode = findViewById(R.id.buttonSendCode);
        Button buttonVerifyOtp = findViewById(R.id.buttonVerifyOtp);
        Button buttonSavePassword = findViewById(R.id.buttonSavePassword);
        TextView textViewResend = findViewById(R.id.textViewResend);
        TextView textViewBackToStep2 = findViewById(R.id.textViewBackToStep2);

        // The integer tag is how the one listener class tells the five views apart, from 0 for the
        // send-code button up to 4 for the back-to-step-2 text.
        buttonSendCode.setOnClickListener(new ForgotPasswordClickListener(this, 0));

        buttonVerifyOtp.setOnClickListener(new ForgotPasswordClickListener(this, 1));

        buttonSavePassword.setOnClickListener(new ForgotPasswordClickListener(this, 2));

        textViewResend.setOnClickListener(new ForgotPasswordClickListener(this, 3));

        textViewBackToStep2.setOnClickListener(new ForgotPasswordClickListener(this, 4));
    }
    /**
     * Exactly one layout is visible for step 1, 2 or 3, and any other value, such as 0, hides all
     * three; for example, showStep(a, 2) sets steps 1 and 3 to GONE and step 2 to VISIBLE, and
     * GONE also frees their space in the layout.
     */
    public static void showStep(ForgotPasswordActivity activity, int step) {
        activity.layoutStep1.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        activity.layoutStep2.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        activity.layoutStep3.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Static so listener classes can call it with the activity; the dialog has a title, the
     * message and a single close button.
     */
    public static void showMessage(ForgotPasswordActivity activity, String message, boolean closeAfter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(R.string.title_dialog_information);
        // closeAfter goes with the activity into CloseOnClickListener, the close button's handler,
        // which decides whether pressing it also ends the screen.
        builder.setPositiveButton(R.string.button_close, new CloseOnClickListener(activity, closeAfter));
        builder.create().show();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate; finishing goes back to the previous
        // screen, and returning true marks the event handled, while other items fall through to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
