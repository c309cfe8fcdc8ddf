/*
 * Collects the old, new and repeated password inputs and gives the update button a
 * ScreenClickListener built with code 4 and this activity. The session is checked again on every
 * resume.
 */
package id.cytenor;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.ui.ScreenClickListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.voucher.VoucherHelper;

public class ChangePasswordActivity extends AppCompatActivity {

    public ProgressBar progressBar;
    /**
     * Public fields; the update listener is handed this activity.
     */
    public EditText oldPasswordInput, newPasswordInput, repeatPasswordInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);
        oldPasswordInput = findViewById(R.id.editTextOldPassword);
        newPasswordInput = findViewById(R.id.editTextNewPassword);
        repeatPasswordInput = findViewById(R.id.editTextNewPasswordRepeat);

        Button buttonUpdate = findViewById(R.id.buttonUpdatePassword);
        if (buttonUpdate != null) {
            buttonUpdate.setOnClickListener(new ScreenClickListener(4, this));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation only closes the screen and consumes the event.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only at creation.
        VoucherHelper.verifySession(this);
    }
}
