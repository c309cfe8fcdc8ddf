/*
 * Previews a voucher built from intent extras and prints it over Bluetooth on request. onCreate
 * fills the labels, hides the connection-guide and contact rows when their extras are blank,
 * settles on one logo URL and starts the logo fetch. It also shows an error when the caller
 * reports that printing already failed. printVoucher disables the buttons, then either passes the
 * padded print_params and the logo URL to VoucherPrinter.printReceipt or asks for Bluetooth
 * permissions. onRequestPermissionsResult calls printVoucher again only when every result is
 * granted, and otherwise enables the buttons again.
 */
package id.cytenor;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.PrintVoucherCallback;
import app.ui.PrintVoucherClickListener;

import app.voucher.VoucherHelper;
import app.voucher.VoucherPrinter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrintVoucherPreviewActivity extends AppCompatActivity {

    public TextView textViewCaraKonek;
    public TextView textViewContact;
    /**
     * Raw extra, possibly null; the screen shows only the trimmed text.
     */
    public String cara_konek;
    public String contact;
    public TextView textViewValidity;
    public TextView textViewReprintTag;

    // UI untuk menampilkan waktu cetak / reprint voucher
    public TextView textViewPrintDate;

    public ImageView imageViewVoucherLogo;
    public Button buttonReprint;
    public Button buttonClose;
    public ProgressBar progressBar;

    public String username;
    public String price;
    public String validity;
    public String ssidWireless;
    public String planName;
    public String serviceName;
    public String serviceSlogan;
    /**
     * Comes from the "print_params" extra and may be null; when it is null, printVoucher does
     * nothing, and index 13 carries the reprint marker.
     */
    public String[] printParams;

    // URL logo disimpan agar preview dan layout raw printer memakai logo yang sama.
    public String resolvedVoucherLogoUrl = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_print_voucher_preview);

        progressBar = findViewById(R.id.progressBar);

        planName = getIntent().getStringExtra("plan_name");
        TextView textViewPlanName = findViewById(R.id.textViewPlanName);
        textViewPlanName.setText(planName);

        price = getIntent().getStringExtra("price");
        TextView textViewPrice = findViewById(R.id.textViewPrice);
        textViewPrice.setText(price);

        username = getIntent().getStringExtra("username");
        TextView textViewUsername = findViewById(R.id.textViewUsername);
        textViewUsername.setText(getString(R.string.code_label) + " : " + username);

        contact = getIntent().getStringExtra("contact");

        cara_konek = getIntent().getStringExtra("cara_konek");
        textViewCaraKonek = findViewById(R.id.textViewCaraKonek);
        View rowCaraKonek = findViewById(R.id.rowCaraKonek);
        // A null or whitespace-only value hides the whole row; otherwise the trimmed text is
        // shown, if its text view exists.
        if (cara_konek == null || cara_konek.trim().isEmpty()) {
            if (rowCaraKonek != null) {
                rowCaraKonek.setVisibility(View.GONE);
            }
        } else if (textViewCaraKonek != null) {
            textViewCaraKonek.setText(cara_konek.trim());
        }

        textViewContact = findViewById(R.id.textViewContact);
        View rowContact = findViewById(R.id.rowContact);
        // Same rule as the connection-guide row: a blank contact hides rowContact.
        if (contact == null || contact.trim().isEmpty()) {
            if (rowContact != null) {
                rowContact.setVisibility(View.GONE);
            }
        } else if (textViewContact != null) {
            textViewContact.setText(contact.trim());
        }

        validity = getIntent().getStringExtra("validity");
        textViewValidity = findViewById(R.id.textViewValidity);
        textViewValidity.setText(getString(R.string.valid_until) + " : " + validity);

        Log.d("PLANNAME SHARED: " + planName, " PRICE: " + price);

        serviceName = getIntent().getStringExtra("service_name");
        TextView textViewServiceName = findViewById(R.id.textViewServiceName);
        textViewServiceName.setText(serviceName);

        serviceSlogan = getIntent().getStringExtra("service_slogan");
        TextView textViewServiceSlogan = findViewById(R.id.textViewServiceSlogan);
        textViewServiceSlogan.setText(serviceSlogan);

        ssidWireless = getIntent().getStringExtra("ssid_wireless");
        TextView textViewSSIDWireless = findViewById(R.id.textViewSSIDWireless);
        textViewSSIDWireless.setText(ssidWireless);

        /*
         * Jika URL logo dari intent tidak valid, pakai voucher_logo dari Settings.
         */
        resolvedVoucherLogoUrl = getIntent().getStringExtra("logo_url");
        // Turning an invalid intent URL into "" lets one isEmpty test decide the fallback; if the
        // settings URL is also invalid, the result stays "".
        if (!VoucherHelper.isValidUrl(resolvedVoucherLogoUrl)) {
            resolvedVoucherLogoUrl = "";
        }
        if (resolvedVoucherLogoUrl.isEmpty()) {
            SharedPreferences prefsSettingsForLogo = getSharedPreferences("settings", MODE_PRIVATE);
            String settingsLogoUrl = prefsSettingsForLogo.getString("voucher_logo", "");
            if (VoucherHelper.isValidUrl(settingsLogoUrl)) {
                resolvedVoucherLogoUrl = settingsLogoUrl;
            }
        }
        imageViewVoucherLogo = findViewById(R.id.imageViewVoucherLogo);

        printParams = getIntent().getStringArrayExtra("print_params");

        // Tampilkan waktu cetak saat ini
        textViewPrintDate = findViewById(R.id.textViewPrintDate);
        // The shown time is taken when the screen is created, not when printing happens, as day,
        // Indonesian short month name, year, hours and minutes.
        if (textViewPrintDate != null) {
            Locale localeID = new Locale("id", "ID");
            String printDate =
                    new SimpleDateFormat("dd-MMM-yyyy HH:mm", localeID).format(new Date());

            textViewPrintDate.setText(printDate);
        }

        // Tag cetak ulang tampil jika is_reprint aktif atau print_params[13] bernilai "1"
        boolean displayAsReprint = getIntent().getBooleanExtra("is_reprint", false);
        textViewReprintTag = findViewById(R.id.textViewReprintTag);
        // The length check guards index 13, so an array of 13 or fewer entries never sets the tag;
        // an array of 14 entries with "1" as its last entry does.
        if (!displayAsReprint
                && printParams != null
                && printParams.length > 13
                && "1".equals(printParams[13])) {
            displayAsReprint = true;
        }
        if (textViewReprintTag != null) {
            textViewReprintTag.setVisibility(
                    displayAsReprint ? View.VISIBLE : View.GONE
            );
        }

        // The logo fetch starts with the resolved URL, which may be "", and reports to a
        // PrintVoucherCallback bound to this activity.
        VoucherPrinter.fetchLogo(
                this,
                resolvedVoucherLogoUrl,
                new PrintVoucherCallback(this)
        );

        buttonReprint = findViewById(R.id.buttonReprint);
        buttonReprint.setOnClickListener(
                new PrintVoucherClickListener(this, 0)
        );

        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new PrintVoucherClickListener(this, 1)
        );

        boolean printFailedAfterGenerate =
                getIntent().getBooleanExtra("print_failed", false);

        // A print_failed extra of true shows the error dialog over the finished preview; without
        // the extra, nothing is shown.
        if (printFailedAfterGenerate) {
            VoucherHelper.showErrorDialog(
                    this,
                    getString(R.string.message_print_failed_after_generate)
            );
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Cetak voucher jika izin Bluetooth sudah diberikan, jika belum minta izin dulu.
     */
    public final void printVoucher() {
        // Returning before setPrintingState leaves the buttons enabled when there is nothing to
        // print.
        if (printParams == null) return;

        // The buttons are disabled before the permission branch, so they stay disabled while the
        // system permission dialog is open.
        setPrintingState(true);

        // All three permissions must be granted; before Android 12 (S), which never grants
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN, only BLUETOOTH. If any is missing, four are
        // requested, including BLUETOOTH_ADMIN, under request code 100, which
        // onRequestPermissionsResult matches.
        boolean bluetoothGranted =
                ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH
                ) == PackageManager.PERMISSION_GRANTED &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH_SCAN
                ) == PackageManager.PERMISSION_GRANTED);

        if (bluetoothGranted) {
            // printReceipt gets the padded copy of printParams and the same logo URL that the
            // preview used.
            VoucherPrinter.printReceipt(
                    this,
                    VoucherPrinter.padFields(printParams),
                    resolvedVoucherLogoUrl,
                    null,
                    new PrintVoucherCallback(this)
            );
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_ADMIN
                    },
                    100
            );
        }
    }

    /**
     * Tampilkan loading dan kunci tombol selama proses cetak berjalan.
     */
    public final void setPrintingState(boolean isPrinting) {
        // Each view is null-checked, so this works even when the layout lacks one of them.
        if (progressBar != null) {
            progressBar.setVisibility(isPrinting ? View.VISIBLE : View.GONE);
        }

        if (buttonReprint != null) {
            buttonReprint.setEnabled(!isPrinting);
        }

        if (buttonClose != null) {
            buttonClose.setEnabled(!isPrinting);
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );

        // Only the request with code 100 from printVoucher is handled; other codes go to super
        // alone. An empty result array, such as one from a cancelled request, or a null
        // printParams enables the buttons again without showing a message.
        if (requestCode == 100) {
            if (grantResults == null
                    || grantResults.length <= 0
                    || printParams == null) {

                setPrintingState(false);
                return;
            }

            // A single denial among the results enables the buttons again, shows the
            // printer-not-connected error and stops.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        setPrintingState(false);

                    VoucherHelper.showErrorDialog(
                            this,
                            getString(R.string.message_printer_not_connected)
                    );

                    return;
                }
            }

            // Runs the whole check again, so the buttons are disabled once more and printReceipt
            // is reached only if printVoucher's own permission test now passes.
            printVoucher();
        }
    }
}
