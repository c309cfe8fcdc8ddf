/*
 * Shows which Bluetooth printer will be used, as a coloured pill. The pill shows the printer that
 * VoucherHelper.findPrinter returns, or else the first bonded device classed as imaging, or else a
 * no-device message. When online, onCreate requests storage or Bluetooth permissions and shows the
 * device at once, and the permission callback redraws it after the user answers. When offline,
 * onCreate only shows an error dialog. SecurityException from the Bluetooth calls is caught, so a
 * missing permission ends in a status text rather than a crash.
 */
package id.cytenor;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.ScreenClickListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.DialogClickAction;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

import network.ConnectionDetector;

import printer.PrinterConnection;

import app.voucher.VoucherHelper;

public class BluetoothActivity extends AppCompatActivity {

    /**
     * Set in onCreate; showSelectedDevice returns early while it is null.
     */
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
     * Same entries as permissionsAll without the two storage permissions; used when storage is
     * already granted.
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

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        String sName = sharedPreferences.getString("nama_petugas", "");
        String sIsLogin = sharedPreferences.getString("is_login", "");
        deviceText = findViewById(R.id.textBluetoothDevice);

        // The connection check gates the whole screen; when offline, only the error dialog is
        // shown.
        if (new ConnectionDetector(this, (byte) 0).isConnected()) {
            /* Validate storage and Bluetooth permissions. */
            int writeStoragePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            int bluetoothScanPermission = ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN");
            // Without the storage grant, the full list is requested in one prompt; otherwise the
            // Bluetooth list is requested only while BLUETOOTH_SCAN is not granted. Every request
            // uses code 1.
            if (!(writeStoragePermission == PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, permissionsAll, 1);
            } else {
                if (!(bluetoothScanPermission == PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, BLUETOOTH_PERMISSIONS, 1);
                } else if (!(bluetoothScanPermission == PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, BLUETOOTH_PERMISSIONS, 1);
                }
            }

            // Drawn immediately with whatever permissions already exist;
            // onRequestPermissionsResult draws it again.
            showSelectedDevice();
            deviceText.setOnClickListener(new ScreenClickListener(3, this));

        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.error_no_connection);
            alertDialogBuilder.setTitle(R.string.title_dialog_error);
            alertDialogBuilder.setNegativeButton(R.string.button_close,
                    new DialogClickAction(0, this));
            alertDialogBuilder.create().show();
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation starts MainActivity explicitly before finishing, then returns the
            // superclass result.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The paired devices can be read once the user has answered the prompt.
        showSelectedDevice();
    }

    /**
     * Precedence is the found printer, then the first bonded device that passes the filter, then
     * the no-device message. Each path sets the text, background and colour together.
     */
    public final void showSelectedDevice() {
        if (deviceText == null) return;
        PrinterConnection[] availablePrinters = null;
        PrinterConnection selectedPrinter = null;
        // A SecurityException from findPrinter is ignored, and the bonded-device scan runs
        // instead.
        try {
            selectedPrinter = VoucherHelper.findPrinter(this);
        } catch (SecurityException ignored) {
        }
        if (selectedPrinter != null) {
            try {
                BluetoothDevice selectedDevice = selectedPrinter.getDevice();
                if (selectedDevice != null) {
                    deviceText.setText(VoucherHelper.getDeviceLabel(selectedDevice));
                    deviceText.setBackground(getDrawable(R.drawable.bg_pill_success));
                    deviceText.setTextColor(ContextCompat.getColor(this, R.color.success));
                    return;
                }
            } catch (SecurityException e) {
                deviceText.setText(R.string.printer_not_selected);
                deviceText.setBackground(getDrawable(R.drawable.bg_pill_danger));
                deviceText.setTextColor(ContextCompat.getColor(this, R.color.danger));
                return;
            }
        }
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            PrinterConnection[] pairedPrinters = null;
            // No adapter, or Bluetooth switched off, leaves pairedPrinters null, which ends at the
            // no-device message.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                pairedPrinters = new PrinterConnection[pairedDevices.size()];
                if (pairedDevices.size() > 0) {
                    int i = 0;
                    for (BluetoothDevice device : pairedDevices) {
                        pairedPrinters[i++] = new PrinterConnection(device);
                    }
                }
            }
            if (pairedPrinters != null) {
                // keep only paired devices classed as imaging printers
                PrinterConnection[] printers = new PrinterConnection[pairedPrinters.length];
                int count = 0;
                for (PrinterConnection pairedPrinter : pairedPrinters) {
                    BluetoothDevice device = pairedPrinter.getDevice();
                    int majorDeviceClass = device.getBluetoothClass().getMajorDeviceClass();
                    int deviceClass = device.getBluetoothClass().getDeviceClass();
                    // A device qualifies when its major class is IMAGING and its full class is
                    // either the literal 1664 or equal to the IMAGING major constant.
                    if (majorDeviceClass == BluetoothClass.Device.Major.IMAGING && (deviceClass == 1664 || deviceClass == BluetoothClass.Device.Major.IMAGING)) {
                        printers[count++] = new PrinterConnection(device);
                    }
                }
                availablePrinters = new PrinterConnection[count];
                System.arraycopy(printers, 0, availablePrinters, 0, count);
            }
        } catch (SecurityException ignored) {

        }
        // A refused bonded-device query leaves availablePrinters null, which also shows the
        // no-device message.
        if (availablePrinters != null && availablePrinters.length > 0)
        {
            // The iteration order of the bonded set decides which match is shown.
            String label = VoucherHelper.getDeviceLabel(availablePrinters[0].getDevice());
            deviceText.setText(label);
            deviceText.setBackground(getDrawable(R.drawable.bg_pill_success));
            deviceText.setTextColor(ContextCompat.getColor(this, R.color.success));
        }
        else
        {
            deviceText.setText(R.string.no_bluetooth_device);
            deviceText.setBackground(getDrawable(R.drawable.bg_pill_danger));
            deviceText.setTextColor(ContextCompat.getColor(this, R.color.danger));
        }
    }
}
