/*
 * Shows the signed-in user's profile and saves edits to it. onCreate fills five fields from cached
 * "pref" values so they show at once, then issues a GET for the current user. ProfileCallback
 * receives both the response (mode 0) and the error (mode 1). Saving is handed to
 * ScreenClickListener with mode 9. Every resume re-checks the session through VoucherHelper.
 */
package id.cytenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.ui.ScreenClickListener;

import app.ui.ProfileCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.voucher.VoucherHelper;
import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;

public class ProfileActivity extends AppCompatActivity {
    public EditText nameInput;
    public EditText phoneInput;
    public EditText emailInput;
    public EditText roleInput;
    public EditText organizationInput;

    public SharedPreferences prefs;

    public ProgressBar progressBar;

    // Method inisialisasi variabel dan komponen dari layout
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }


        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        progressBar = findViewById(R.id.progressBar);

        nameInput = findViewById(R.id.editTextNama);
        emailInput = findViewById(R.id.editTextEmail);
        phoneInput = findViewById(R.id.editTextNoPonsel);
        roleInput = findViewById(R.id.editTextRole);
        organizationInput = findViewById(R.id.editTextOrganisasi);

        // Each field falls back to an empty string when its key is missing from "pref".
        nameInput.setText(prefs.getString("fullname", ""));
        emailInput.setText(prefs.getString("email", ""));
        phoneInput.setText(prefs.getString("phone", ""));
        roleInput.setText(prefs.getString("role", ""));
        organizationInput.setText(prefs.getString("organization_name", ""));

        // Made visible just before the request is queued; no code in this class hides it again.
        progressBar.setVisibility(View.VISIBLE);
        // Request the current user profile
        VoucherHelper.addToRequestQueue(this, new StringRequest(Request.Method.GET, "https://hotspot-portal.example/api/v1/auth/me",
                new ProfileCallback(this, 0),
                new ProfileCallback(this, 1)), VoucherHelper.retryPolicy);

        //SIMPAN
        Button btnSimpan = findViewById(R.id.buttonSimpan);
        btnSimpan.setOnClickListener(new ScreenClickListener(9, this));
    }

    // Method kembali ke menu utama
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // This screen does not finish here, so it stays on the back stack below the new
        // MainActivity.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    // Handle onResume - verify session
    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        VoucherHelper.verifySession(this);
    }
}
