/*
 * Shows which Bluetooth printer the app will print to and prints a test receipt on it. onCreate
 * binds the layout, fills the printer label, and hands the choose and test buttons to
 * PrinterClickListener. When a network connection is reported it asks for storage or Bluetooth
 * permissions; otherwise it shows an error dialog and leaves the test button unwired.
 * updateSelectedPrinter runs from both onCreate and onResume; it prefers the printer from
 * VoucherHelper.findPrinter and falls back to the first paired imaging-class device.
 * printTestReceipt builds a tagged text layout, sends it through PrinterWriter, and then restarts
 * this activity.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import common.ActionCallback;

import app.ui.LogoutDialogListener;
import app.ui.PrinterClickListener;

import printer.PrinterConnection;

import dialog.CompletionRunnable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.voucher.VoucherHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import network.ConnectionDetector;

import common.PrinterWriter;

public class PrinterActivity extends AppCompatActivity {
    /**
     * The full set, requested with code 1 when write-storage access is missing. It holds every
     * entry of bluetoothPermissions, with the two storage permissions in front.
     */
    public static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
            , Manifest.permission.BLUETOOTH_SCAN
            , Manifest.permission.BLUETOOTH_CONNECT
            , Manifest.permission.BLUETOOTH_PRIVILEGED
    };
    /**
     * Requested with the same code 1, but only when storage is already granted and BLUETOOTH_SCAN
     * is not.
     */
    public static final String[] bluetoothPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
            , Manifest.permission.BLUETOOTH_SCAN
            , Manifest.permission.BLUETOOTH_CONNECT
            , Manifest.permission.BLUETOOTH_PRIVILEGED
    };

    /**
     * Assigned only in printTestReceipt, to the "settings" file, which is a different file from
     * the "pref" file read in onCreate.
     */
    public SharedPreferences prefs;
    /**
     * Null until onCreate finds the view; updateSelectedPrinter returns at once while it is null.
     */
    public TextView selectedPrinterText;
    /**
     * Pattern is two-digit day, abbreviated month, four-digit year and 12-hour time with an AM/PM
     * marker, using Indonesian month names.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", new Locale("id", "ID"));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        ProgressBar progressBar = findViewById(R.id.progressBar);
        selectedPrinterText = findViewById(R.id.textViewSelectedPrinter);
        Button btnChoosePrinter = findViewById(R.id.buttonChoosePrinter);

        // Must run after selectedPrinterText is assigned, or updateSelectedPrinter would return
        // without drawing anything.
        updateSelectedPrinter();

        if (btnChoosePrinter != null) {
            btnChoosePrinter.setOnClickListener(new PrinterClickListener(this, 0));
        }

        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        String getNamaPetugas = sharedPreferences.getString("nama_petugas", "");
        String getIsLogin = sharedPreferences.getString("is_login", "");
        // The connection result decides two things: whether permissions are requested and whether
        // the test button gets a listener.
        ConnectionDetector connectionDetector = new ConnectionDetector(this, (byte) 0);
        if (connectionDetector.isConnected()) {
            int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int bluetoothScanPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
            // Only one request is made. Missing storage access triggers the full list, which
            // already covers Bluetooth, so the Bluetooth-only list is used just when storage is
            // granted.
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, requiredPermissions, 1);
            } else {
                if (bluetoothScanPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, bluetoothPermissions, 1);
                }
            }

            findViewById(R.id.imageButtonTesPrinter).setOnClickListener(new PrinterClickListener(this, 1));
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(R.string.error_no_connection);
            alertBuilder.setTitle(R.string.title_dialog_error);
            alertBuilder.setNegativeButton(R.string.button_close, new LogoutDialogListener(this, 0));
            alertBuilder.create().show();
        }
    }

    /**
     * Reads the service name and slogan from "settings"; a missing key gives an empty string,
     * which prints as an empty centred line. Each call ends in exactly one of four ways: a
     * permission request, a printer chooser, a print followed by a restart, or an error toast or
     * dialog.
     */
    public final void printTestReceipt() {
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        String serviceName = prefs.getString("voucher_wifi_name", "");
        String serviceSlogan = prefs.getString("voucher_slogan", "");
        
        try {
            // Checks the older BLUETOOTH permission. If it is missing, the method only requests it
            // and prints nothing, so the user has to tap again after granting it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.BLUETOOTH
                }, 1);
            } else {
                // Use VoucherHelper's printer discovery
                PrinterConnection printer = VoucherHelper.findPrinter(this);
                
                // No known printer, so the chooser is shown with a CompletionRunnable that wraps
                // an ActionCallback. Nothing is printed during this call.
                if (printer == null) {
                    // Show printer chooser
                    ActionCallback callback = new ActionCallback(17, this);
                    CompletionRunnable itemSelectionCallback = new CompletionRunnable(this, callback, 6, false);
                    VoucherHelper.showPrinterChooser(this, itemSelectionCallback);
                } else {
                    // This inner catch reports print failures as a toast that includes the
                    // exception message. Failures before this point fall to the outer catch and
                    // its dialog.
                    try {
                        // Get strings for test receipt
                        String pleaseConnectToWireless = getApplicationContext().getResources()
                                .getString(R.string.please_connect_to_wireless);
                        String enjoyAccessingTheInternet = getApplicationContext().getResources()
                                .getString(R.string.enjoy_accessing_the_internet);
                        String validUntilLabel = getApplicationContext().getResources()
                                .getString(R.string.valid_until);
                        String poweredBy = getApplicationContext().getResources()
                                .getString(R.string.powered_by);
                        String code = getApplicationContext().getResources().getString(R.string.code);
                        String vouchers = getApplicationContext().getResources().getString(R.string.voucher);
                        
                        PrinterWriter printerWriter = new PrinterWriter(printer);
                        
                        String barcodeData = "123456789";
                        
                        // Every row starts with [C] to centre it. The separator rows share one
                        // width, and the code 39 barcode always encodes the fixed "123456789".
                        String textToPrint =
                                "[C]<font size='big'>" + serviceName + "</font>\n"
                                        + "[C]<font size='medium'>" + serviceSlogan + "</font>\n"
                                        + "[C]\n"
                                        + "[C]================================\n"
                                        + "[C]" + dateFormat.format(new Date()) + "\n"
                                        + "[C]--------------------------------\n"
                                        + "[C]<b>-------GOOD!-------</b>\n"
                                        + "[C]<b>WORKING WELL</b>\n"
                                        + "[C]--------------------------------\n"
                                        + "[C]<barcode type='39' height='10'>" + barcodeData + "</barcode>\n"
                                        + "[C]--------------------------------\n"
                                        + "[C]" + enjoyAccessingTheInternet + "\n"
                                        + "[C]--------------------------------\n"
                                        + "[C]" + poweredBy + " https://hotspot-portal.example";
                        printerWriter.printFormattedText(textToPrint);
                        // Finishing and then starting the same class swaps this instance for a
                        // fresh one, so onCreate runs again with a new layout.
                        finish();
                        startActivity(new Intent(PrinterActivity.this, PrinterActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.print_failed) + " " + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            // Covers exceptions from the permission check, findPrinter or the chooser, and shows a
            // printer-not-connected dialog.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(R.string.message_printer_not_connected);
            alertBuilder.setTitle(R.string.title_dialog_error);
            alertBuilder.setNegativeButton(R.string.button_close, new LogoutDialogListener(this, 1));
            alertBuilder.create().show();
        }
    }
    
    /**
     * Refreshing here lets the label pick up a printer chosen or paired while another screen was
     * in front.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updateSelectedPrinter();
    }
    
    /**
     * Updates the selected printer display with current printer status.
     */
    public final void updateSelectedPrinter() {
        if (selectedPrinterText == null) return;
        
        PrinterConnection printer = null;
        
        // A SecurityException here is swallowed, so the method still goes on to the paired-device
        // scan.
        try {
            printer = VoucherHelper.findPrinter(this);
        } catch (SecurityException ignored) {
        }
        
        if (printer != null) {
            try {
                BluetoothDevice device = printer.getDevice();
                // A printer with a null device falls through to the paired-device scan instead of
                // returning.
                if (device != null) {
                    String label = VoucherHelper.getDeviceLabel(device);
                    selectedPrinterText.setText(label);
                    selectedPrinterText.setBackground(getDrawable(R.drawable.bg_pill_success));
                    selectedPrinterText.setTextColor(ContextCompat.getColor(this, R.color.success));
                    return;
                }
            } catch (SecurityException e) {
                selectedPrinterText.setText(R.string.printer_not_selected);
                selectedPrinterText.setBackground(getDrawable(R.drawable.bg_pill_danger));
                selectedPrinterText.setTextColor(ContextCompat.getColor(this, R.color.danger));
                return;
            }
        }
        
        // Try to get paired printers if no default is selected
        PrinterConnection[] printers = null;
        // pairedDevices stays null when there is no adapter or it is off, so printers stays null
        // and the label shows the no-device message.
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            PrinterConnection[] pairedDevices = null;
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                pairedDevices = new PrinterConnection[bondedDevices.size()];
                int index = 0;
                if (bondedDevices.size() > 0) {
                    for (BluetoothDevice device : bondedDevices) {
                        pairedDevices[index++] = new PrinterConnection(device);
                    }
                }
            }
            
            // Filter for thermal printers
            if (pairedDevices != null) {
                PrinterConnection[] thermalPrinters = new PrinterConnection[pairedDevices.length];
                int thermalPrintersIndex = 0;
                for (PrinterConnection pairedDevice : pairedDevices) {
                    BluetoothDevice bluetoothDevice = pairedDevice.getDevice();
                    
                    int majorDeviceClass = bluetoothDevice.getBluetoothClass().getMajorDeviceClass();
                    int deviceClass = bluetoothDevice.getBluetoothClass().getDeviceClass();
                    // 1664 is the imaging class with the printer bit set
                    if (majorDeviceClass == BluetoothClass.Device.Major.IMAGING
                            && (deviceClass == 1664
                            || deviceClass == BluetoothClass.Device.Major.IMAGING)) {
                        // A device is kept only if its major class is IMAGING and its full class
                        // equals either 1664 or the IMAGING major constant.
                        thermalPrinters[thermalPrintersIndex++] = new PrinterConnection(bluetoothDevice);
                    }
                }
                PrinterConnection[] foundPrinters = new PrinterConnection[thermalPrintersIndex];
                System.arraycopy(thermalPrinters, 0, foundPrinters, 0, thermalPrintersIndex);
                printers = foundPrinters;
            }
        } catch (SecurityException ignored) {
        }
        
        // Only the first match is shown. This method saves no selection; it only updates the
        // label.
        if (printers != null && printers.length > 0) {
            String label = VoucherHelper.getDeviceLabel(printers[0].getDevice());
            selectedPrinterText.setText(label);
            selectedPrinterText.setBackground(getDrawable(R.drawable.bg_pill_success));
            selectedPrinterText.setTextColor(ContextCompat.getColor(this, R.color.success));
        } else {
            selectedPrinterText.setText(R.string.no_bluetooth_device);
            selectedPrinterText.setBackground(getDrawable(R.drawable.bg_pill_danger));
            selectedPrinterText.setTextColor(ContextCompat.getColor(this, R.color.danger));
        }
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation explicitly starts MainActivity and finishes this screen, instead of
        // relying on the back stack. It still returns the superclass result.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
