/*
 * Shows payment details with an Up button in the action bar and sets up four copy buttons.
 * setupCopyButton gives each one a MultiArgClickListener holding its label and value, and choosing
 * Up finishes the activity.
 */
package id.cytenor;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.ui.MultiArgClickListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

public class PaymentInfoActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);

        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar returns null when the theme has no action bar, so the Up button and
        // title are set only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Set judul toolbar
            String title = getString(R.string.payment_title);
            actionBar.setTitle(title);
        }

        setupCopyButton("Bank Mandiri", R.id.buttonCopyMandiri, "1000000000001");
        setupCopyButton("Bank BNI", R.id.buttonCopyBni, "100000002");
        setupCopyButton("Bank BCA", R.id.buttonCopyBca, "1000000003");
        setupCopyButton("Support", R.id.buttonCopySupport, "081200000000");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up button; returning true marks the selection as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setupCopyButton(
            String label,
            int buttonId,
            String value
    ) {
        View copyButton = findViewById(buttonId);

        // A missing view means the layout has no such button; it is skipped with no listener and
        // no error.
        if (copyButton == null) {
            return;
        }

        copyButton.setOnClickListener(
                new MultiArgClickListener(
                        this,
                        label,
                        value,
                        2
                )
        );
    }
}
