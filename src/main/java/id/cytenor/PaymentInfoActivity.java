package id.cytenor;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.ui.MultiArgClickListener;

import g.l_2;
import g.r0_2;

import n.t3_2;

/**
 * Shows payment account numbers and a support contact, each with its own copy button.
 */
public class PaymentInfoActivity extends l_2 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);

        r0_2 actionBar = l();

        if (actionBar != null) {
            actionBar.e(true);

            // Set judul toolbar; flag 8 = judul ditampilkan
            String title = actionBar.a_3.getString(R.string.payment_title);
            t3_2 toolbarWrapper = (t3_2) actionBar.e;
            toolbarWrapper.g = true;
            Toolbar toolbar = toolbarWrapper.a;
            toolbarWrapper.h = title;
            if ((toolbarWrapper.b & 8) != 0) {
                toolbar.setTitle(title);
                if (toolbarWrapper.g) {
                    r0.r0_2.q(toolbar.getRootView(), title);
                }
            }
        }

        // Each entry pairs a label, the button id and the value handed to that button's listener.
        setupCopyButton("Bank Mandiri", R.id.buttonCopyMandiri, "1000000000001");
        setupCopyButton("Bank BNI", R.id.buttonCopyBni, "100000002");
        setupCopyButton("Bank BCA", R.id.buttonCopyBca, "1000000003");
        setupCopyButton("Support", R.id.buttonCopySupport, "081200000000");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when the layout has no view with buttonId, so a missing button is skipped
     * silently.
     */
    public final void setupCopyButton(
            String label,
            int buttonId,
            String value
    ) {
        View copyButton = findViewById(buttonId);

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
