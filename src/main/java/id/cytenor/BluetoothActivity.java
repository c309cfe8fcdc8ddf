package id.cytenor;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.datepicker.n_2;

import g.h;
import g.l_2;

import app.ui.DialogClickAction;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

import k0.AuthenticatorHost;

import n3.a_2;

import app.voucher.VoucherHelper;

/**
 * Requests storage and Bluetooth permissions when online, then labels the selected printer. It
 * falls back to the first paired imaging printer. When offline, it shows an error dialog instead.
 */
public class BluetoothActivity extends l_2 {

    public TextView deviceText;

    // requested when storage access is missing
    public static final String[] permissionsAll = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_PRIVILEGED"
    };
    /**
     * The same list without the storage entries. It is requested when storage is granted but
     * BLUETOOTH_SCAN is not.
     */
    public static final String[] BLUETOOTH_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_PRIVILEGED"
    };

    public BluetoothActivity() {
        new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", new Locale("id", "ID"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        l().e(true);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        String sName = sharedPreferences.getString("nama_petugas", "");
        String sIsLogin = sharedPreferences.getString("is_login", "");
        deviceText = findViewById(R.id.textBluetoothDevice);

        if (new AuthenticatorHost(this, (byte) 0).isConnected()) {
            /* Validate storage and Bluetooth permissions. */
            int readExternalStoragePermissionGranted = l4.l_2.i(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            int bluetoothScanPermissionGranted = l4.l_2.i(this, "android.permission.BLUETOOTH_SCAN");
            if (!(readExternalStoragePermissionGranted == PackageManager.PERMISSION_GRANTED)) {
                l4.l_2.e0(this, permissionsAll, 1);
            } else {
                if (!(bluetoothScanPermissionGranted == PackageManager.PERMISSION_GRANTED)) {
                    l4.l_2.e0(this, BLUETOOTH_PERMISSIONS, 1);
                } else if (!(bluetoothScanPermissionGranted == PackageManager.PERMISSION_GRANTED)) {
                    l4.l_2.e0(this, BLUETOOTH_PERMISSIONS, 1);
                }
            }

            showSelectedDevice();
            deviceText.setOnClickListener(new n_2(3, this));

        } else {
            h alertDialogBuilder = new h(this);
            alertDialogBuilder.d(R.string.error_no_connection);
            alertDialogBuilder.g(R.string.title_dialog_error);
            alertDialogBuilder.e(R.string.button_close,
                    new DialogClickAction(0, this));
            alertDialogBuilder.b().show();
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Opens MainActivity explicitly, then still falls through to the superclass handler.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Order: saved printer first, then paired devices. A SecurityException while looking up the
     * saved printer is ignored and falls through. One while reading its device shows "not
     * selected" in danger colours.
     */
    public final void showSelectedDevice() {
        if (deviceText == null) return;
        a_2[] availablePrinters = null;
        a_2 selectedPrinter = null;
        try {
            selectedPrinter = VoucherHelper.findPrinter(this);
        } catch (SecurityException ignored) {
        }
        if (selectedPrinter != null) {
            try {
                BluetoothDevice selectedDevice = selectedPrinter.c;
                if (selectedDevice != null) {
                    deviceText.setText(VoucherHelper.getDeviceLabel(selectedDevice));
                    deviceText.setBackground(getDrawable(R.drawable.bg_pill_success));
                    deviceText.setTextColor(l4.l_2.A(this, R.color.success));
                    return;
                }
            } catch (SecurityException e) {
                deviceText.setText(R.string.printer_not_selected);
                deviceText.setBackground(getDrawable(R.drawable.bg_pill_danger));
                deviceText.setTextColor(l4.l_2.A(this, R.color.danger));
                return;
            }
        }
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            a_2[] pairedPrinters = null;
            // A missing or disabled adapter leaves pairedPrinters null, which ends in the
            // no-device label.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                pairedPrinters = new a_2[pairedDevices.size()];
                if (pairedDevices.size() > 0) {
                    int i = 0;
                    for (BluetoothDevice device : pairedDevices) {
                        pairedPrinters[i++] = new a_2(device);
                    }
                }
            }
            if (pairedPrinters != null) {
                // keep only paired devices classed as imaging printers
                a_2[] printers = new a_2[pairedPrinters.length];
                int count = 0;
                for (a_2 pairedPrinter : pairedPrinters) {
                    BluetoothDevice device = pairedPrinter.c;
                    int majorDeviceClass = device.getBluetoothClass().getMajorDeviceClass();
                    int deviceClass = device.getBluetoothClass().getDeviceClass();
                    if (majorDeviceClass == 1536 && (deviceClass == 1664 || deviceClass == 1536)) {
                        printers[count++] = new a_2(device);
                    }
                }
                // Trimmed to the matches. "First" means first in the bonded set's iteration order.
                availablePrinters = new a_2[count];
                System.arraycopy(printers, 0, availablePrinters, 0, count);
            }
        } catch (SecurityException ignored) {

        }
        if (availablePrinters != null && availablePrinters.length > 0)
        {
            String label = VoucherHelper.getDeviceLabel(availablePrinters[0].c);
            deviceText.setText(label);
            deviceText.setBackground(getDrawable(R.drawable.bg_pill_success));
            deviceText.setTextColor(l4.l_2.A(this, R.color.success));
        }
        else
        {
            deviceText.setText(R.string.no_bluetooth_device);
            deviceText.setBackground(getDrawable(R.drawable.bg_pill_danger));
            deviceText.setTextColor(l4.l_2.A(this, R.color.danger));
        }
    }
}
