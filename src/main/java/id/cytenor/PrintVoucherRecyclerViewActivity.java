/*
 * Shows a catalog of voucher plans for the router chosen in preferences, prints vouchers to a
 * Bluetooth printer, and keeps a card for the last printed voucher. On create and resume it reads
 * the router choice, refreshes the printer pill and the last-printed card, and, when online, sends
 * store, today-summary and template requests through a shared Volley queue under one tag, which
 * onDestroy cancels. printVoucher finds a printer and starts a background connect task, while the
 * batch and single helpers build 13-field print arrays, save the last printed record and start the
 * print. The isPrinting flag, changed through setPrinting, is the shared lock that disables plan
 * printing and reprint; a blocking store load also holds it through storeLoading until
 * endStoreLoad releases it.
 */
package id.cytenor;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import app.ui.ResultCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.StringRequest;

import common.ActionCallback;

import network.ConnectionDetector;

import printer.PrinterConnection;

import app.ui.ItemModel;
import app.ui.CatalogClickListener;
import app.ui.PrintVoucherDialogListener;
import app.ui.CatalogRefreshCallback;
import app.ui.CatalogResponseCallback;
import app.ui.PrinterConnectTask;
import app.ui.CallbackAdapter;

import adapters.PlanAdapter;
import android.content.Context;

import app.voucher.CurrencyFormatter;
import app.voucher.VoucherBatchPrintTask;
import app.voucher.VoucherHelper;
import app.voucher.VoucherPrinter;

import callbacks.RequestErrorListener;
import com.android.volley.Request;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields and helpers are public, and the static print methods take the activity as a
 * parameter and read or change its fields directly.
 */
public class PrintVoucherRecyclerViewActivity extends AppCompatActivity {

    private static final String VOUCHER_TEMPLATE_URL = "https://hotspot-portal.example/api/v1/voucher_template";
    private static final String TODAY_TRX_URL = "https://hotspot-portal.example/api/v1/transactions?period=today&limit=1";
    private static final String STORE_URL = "https://hotspot-portal.example/api/v1/store";
    /**
     * Set on every request made here, so the single cancelAll in onDestroy drops all of them at
     * once.
     */
    private static final String TAG_VOLLEY = "print_voucher";
    /**
     * Key in the "settings" preferences file under which the last printed voucher is stored as one
     * JSON string.
     */
    private static final String PREF_LAST_PRINTED = "last_printed_voucher_v1";
    /**
     * Preferences file that holds voucher branding fallbacks, the chosen printer and the last
     * printed record.
     */
    private static final String PREF_SETTINGS = "settings";

    /**
     * Requested as a whole in onCreate when write-storage permission is missing; both arrays use
     * request code 1.
     */
    public static final String[] storageAndBluetoothPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_PRIVILEGED
    };

    /**
     * Requested instead when storage write is already granted but Bluetooth scan is not.
     */
    public static final String[] bluetoothPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_PRIVILEGED
    };

    /**
     * Display format for parsed validity timestamps, using an Indonesian locale for month names.
     */
    public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm", new Locale("id", "ID"));
    /**
     * Time-only stamp saved as printed_at, so the last-printed card shows a time of day but no
     * date.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", new Locale("id", "ID"));
    /**
     * Formats voucher amounts both for the printed ticket and for the saved last-printed record.
     */
    public final DecimalFormat priceFormat = CurrencyFormatter.create();

    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;

    public TextView routerNameText;
    public TextView todaySummaryText;
    public TextView printerPillText;
    public TextView catalogTitleText;

    public CardView modeBannerCard;
    public TextView modeTitleText;
    public TextView modeSubText;
    public TextView modeSwitchText;
    public View salesDisabledCard;
    public View openSettingsButton;

    public View emptyCard;
    public TextView emptyText;

    public View lastPrintedCard;
    public TextView lastTimeText;
    public TextView lastCodeText;
    public TextView lastMetaText;
    public View dismissLastButton;
    public View copyButton;
    public View shareButton;
    public View reprintButton;

    public RecyclerView recyclerView;
    public PlanAdapter voucherAdapter;
    /**
     * Raw list handed to PlanAdapter when the adapter is built in onCreate.
     */
    public ArrayList voucherItems;

    /**
     * Either "direct" or "stock"; onCreate treats any sale_mode extra other than "stock"
     * (case-insensitive) as direct.
     */
    public String saleMode = "direct";
    /**
     * Read from the "pref" file in onCreate; it is saved with each record and used to hide records
     * that belong to another router.
     */
    public String selectedDeviceId = "";
    public String selectedDeviceIdentity = "";
    /**
     * These branding fields are checked first by settingOrDefault, which falls back to the
     * settings file when a field is empty or the text "null".
     */
    public String wifiName = "";
    public String slogan = "";
    public String contact = "";
    public String connectionInstructions = "";
    /**
     * Used first when non-empty; otherwise the saved voucher_logo is used, and either one passes
     * through resolveLogoUrl.
     */
    public String logoUrl = "";

    /**
     * Holds null when nothing is stored, when the stored JSON does not parse, or when the record
     * was saved for another router.
     */
    public JSONObject lastPrintedJson = null;
    /**
     * Connection being set up for a print; the print helpers clear it before handing the
     * connection on, and onDestroy closes whatever is still held.
     */
    public PrinterConnection printerConnection = null;
    /**
     * Batch progress dialog and its text view; dismissProgress clears both together.
     */
    public AlertDialog progressDialog = null;
    public TextView progressText = null;

    /**
     * Change only through setPrinting, so that the adapter, the progress bar and the reprint
     * button stay in step with it.
     */
    public boolean isPrinting = false;
    /**
     * When false, plans stay disabled even while idle, because setPrinting requires both this and
     * the absence of a running print.
     */
    public boolean allowPrintWhenIdle = true;
    /** Set while the blocking store load holds printing; only its reply or watchdog releases it. */
    public boolean storeLoading = false;

    /**
     * Blank input gives "". A path not starting with "http" (which also covers "https") has its
     * leading slashes stripped and is joined to the API host, so "/img/logo.png" and
     * "img/logo.png" both become host plus "img/logo.png".
     */
    public static String resolveLogoUrl(String path) {
        if (VoucherHelper.hasText(path)) {
            String url = path.trim();
            // Relative paths are served from the API host
            if (!url.startsWith("http")) {
                url = "https://hotspot-portal.example/" + url.replaceFirst("^/+", "");
            }
            if (VoucherHelper.hasText(url)) {
                return url;
            }
        }
        return "";
    }

    /**
     * Returns "" for a null object, for a missing key or a JSON null (org.json isNull covers
     * both), and for the literal text "null" in any case; any other value comes back trimmed.
     */
    public static String optStringOrEmpty(JSONObject json, String key) {
        if (json != null && !json.isNull(key)) {
            String value = json.optString(key, "");
            if (!"null".equalsIgnoreCase(value)) {
                return value.trim();
            }
        }
        return "";
    }

    /**
     * Does nothing while isPrinting is set, so a second tap during a print or a blocking load
     * starts no new job. With no printer found, including a lookup that throws SecurityException,
     * it shows the chooser; otherwise it takes the lock before the connect thread starts and keeps
     * the connection so that onDestroy can close it if the activity ends first.
     */
    public static void printVoucher(PrintVoucherRecyclerViewActivity activity, ItemModel plan, int quantity) {
        if (!activity.isPrinting) {
            PrinterConnection connection = null;
            try {
                connection = VoucherHelper.findPrinter(activity);
            } catch (SecurityException securityException) {
                // Missing Bluetooth permission is handled like an unselected printer
            }
            if (connection == null) {
                activity.showPrinterChooser(R.string.message_printer_not_selected);
            } else {
                activity.setPrinting(true);
                activity.printerConnection = connection;
                new Thread(new PrinterConnectTask(activity, connection, plan, quantity)).start();
            }
        }
    }

    // Clamps the requested voucher count to 1..50
    public static int parseQuantity(String value) {
        try {
            // Worked cases: " 7 " gives 7, "0" gives 1, "120" gives 50, and null is read as "1";
            // non-numeric text throws NumberFormatException and also yields 1.
            return Math.max(1, Math.min(50, Integer.parseInt(value != null ? value.trim() : "1")));
        } catch (Exception exception) {
            return 1;
        }
    }

    /**
     * Builds one print job per JSON object in vouchers and skips entries that are not objects. It
     * then shows a non-cancelable progress dialog and runs VoucherBatchPrintTask on a new thread,
     * with a main-looper handler and a ResultCallback that holds the plan and the usernames. Any
     * exception raised here closes the given connection, clears the lock and shows the
     * print-failed dialog.
     */
    public static void printStockBatch(PrintVoucherRecyclerViewActivity activity, JSONArray vouchers, ItemModel plan,
            PrinterConnection connection) {
        String defaultValidity = plan.validity;
        try {
            SharedPreferences settings = activity.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
            // Each branding value prefers the activity field, then the settings file, then the
            // fallback; only the service name has a non-empty default.
            String serviceName = activity.settingOrDefault(activity.wifiName, "voucher_wifi_name", "VoucherNet");
            String serviceSlogan = activity.settingOrDefault(activity.slogan, "voucher_slogan", "");
            String serviceContact = activity.settingOrDefault(activity.contact, "voucher_contact", "");
            String howToConnect = activity.settingOrDefault(activity.connectionInstructions, "voucher_cara_konek", "");
            String currentLogo = activity.logoUrl;
            // The activity's logoUrl wins when non-empty; otherwise the saved voucher_logo is
            // used, and both go through resolveLogoUrl.
            String resolvedLogo = resolveLogoUrl(currentLogo != null && !currentLogo.isEmpty() ? activity.logoUrl
                    : settings.getString("voucher_logo", ""));
            ArrayList<String[]> printJobs = new ArrayList<>();
            ArrayList<String> usernames = new ArrayList<>();
            // Declared outside the loop so that afterwards they hold the final voucher's values,
            // which become the last printed record.
            String username = "";
            String price = "";
            String validity = "";
            String[] printParams = null;
            for (int i = 0; i < vouchers.length(); i++) {
                JSONObject voucher = vouchers.optJSONObject(i);
                if (voucher == null) {
                    continue;
                }
                username = voucher.optString("user", "");
                String password = voucher.optString("password", "");
                // "total" is used when present and numeric; otherwise "price"; otherwise 0.0.
                double amount = voucher.optDouble("total", voucher.optDouble("price", 0.0));
                String validUntil = voucher.optString("valid_until", defaultValidity);
                // An empty valid_until also falls back to the plan's validity, not only a missing
                // one.
                if (validUntil == null || validUntil.isEmpty()) {
                    validUntil = defaultValidity;
                }
                // Layout shared with printSingleVoucher: 0 plan title, 1 price, 2 username, 3
                // password, 4 validity, 7 and 10 service name, 8 slogan, 11 contact, 12 connection
                // instructions; 5, 6 and 9 stay empty.
                printParams = new String[13];
                price = activity.priceFormat.format(amount);
                validity = activity.formatValidity(validUntil);
                printParams[0] = plan.title;
                printParams[1] = price;
                printParams[2] = username;
                printParams[3] = password;
                printParams[4] = validity;
                printParams[5] = "";
                printParams[6] = "";
                printParams[7] = serviceName;
                printParams[8] = serviceSlogan;
                printParams[9] = "";
                printParams[10] = serviceName;
                printParams[11] = serviceContact;
                printParams[12] = howToConnect;
                printJobs.add(printParams);
                usernames.add(username);
            }
            // printParams is still null when no entry was a JSON object, so in that case nothing
            // is saved as last printed.
            if (printParams != null) {
                activity.saveLastPrinted(username,
                        plan.title + " [" + activity.getString(R.string.pv_stock_tag) + "]", price, validity,
                        serviceName, resolvedLogo, printParams);
            }
            // Starts the logo fetch with no callback before the print thread begins.
            VoucherPrinter.fetchLogo(activity, resolvedLogo, null);
            // Clears any earlier dialog so that only one progress dialog is tracked in
            // progressDialog.
            activity.dismissProgress();
            activity.progressText = new TextView(activity);
            // 20dp converted to pixels; at density 2.0 this gives 40px of padding on each side.
            int padding = (int) (activity.getResources().getDisplayMetrics().density * 20.0F);
            activity.progressText.setPadding(padding, padding, padding, padding);
            activity.progressText.setTextSize(15.0F);
            activity.progressText.setTextColor(ContextCompat.getColor(activity, R.color.black_text));
            // Starts at 1 of total; the text view is kept in progressText so that it can be
            // changed while the batch runs.
            activity.progressText.setText(activity.getString(R.string.pv_stock_printing_progress, 1,
                    printJobs.size()));
            AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(activity);
            progressDialogBuilder.setTitle(R.string.pv_stock_dialog_title);
            progressDialogBuilder.setView(activity.progressText);
            progressDialogBuilder.setCancelable(false);
            (activity.progressDialog = progressDialogBuilder.create()).show();
            // The connection now belongs to the print task, so onDestroy will no longer close it.
            activity.printerConnection = null;
            ResultCallback onPrinted = new ResultCallback(activity, plan, usernames, 7);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            int total = printJobs.size();
            new Thread(new VoucherBatchPrintTask(connection, activity, total, mainHandler, onPrinted, resolvedLogo,
                    printJobs)).start();
        } catch (Exception exception) {
            exception.printStackTrace();
            activity.dismissProgress();
            closeConnectionQuietly(connection);
            activity.printerConnection = null;
            activity.setPrinting(false);
            VoucherHelper.showInfoDialog(activity, activity.getString(R.string.print_failed));
        }
    }

    /**
     * Prints one voucher on the given connection and builds an intent for
     * PrintVoucherPreviewActivity with the same values; the intent and print fields are passed in
     * a ResultCallback to VoucherPrinter.printReceipt. No progress dialog is used here, and the
     * stock tag is added to the saved plan name only when saleMode is "stock". Any exception
     * closes the connection, clears the lock and shows the print-failed dialog.
     */
    public static void printSingleVoucher(PrintVoucherRecyclerViewActivity activity, JSONObject voucher,
            ItemModel plan, PrinterConnection connection) {
        String defaultValidity = plan.validity;
        try {
            String username = voucher.optString("user", "");
            String password = voucher.optString("password", "");
            double amount = voucher.optDouble("total", voucher.optDouble("price", 0.0));
            String planName = plan.title;
            String validUntil = voucher.optString("valid_until", defaultValidity);
            // An empty or missing valid_until falls back to the plan's validity before it is
            // formatted.
            String rawValidity = validUntil != null && !validUntil.isEmpty() ? validUntil : defaultValidity;
            String price = activity.priceFormat.format(amount);
            String validity = activity.formatValidity(rawValidity);
            SharedPreferences settings = activity.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
            String serviceName = activity.settingOrDefault(activity.wifiName, "voucher_wifi_name", "VoucherNet");
            String serviceSlogan = activity.settingOrDefault(activity.slogan, "voucher_slogan", "");
            String serviceContact = activity.settingOrDefault(activity.contact, "voucher_contact", "");
            String howToConnect = activity.settingOrDefault(activity.connectionInstructions, "voucher_cara_konek", "");
            String currentLogo = activity.logoUrl;
            String resolvedLogo = resolveLogoUrl(currentLogo != null && !currentLogo.isEmpty() ? activity.logoUrl
                    : settings.getString("voucher_logo", ""));
            Intent intent = new Intent(activity, PrintVoucherPreviewActivity.class);
            intent.putExtra("plan_name", planName);
            intent.putExtra("price", price);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("validity", validity);
            intent.putExtra("service_name", serviceName);
            intent.putExtra("service_slogan", serviceSlogan);
            intent.putExtra("contact", serviceContact);
            intent.putExtra("cara_konek", howToConnect);
            // ssid_wireless receives the service name, just as fields 7 and 10 of the print array
            // do.
            intent.putExtra("ssid_wireless", serviceName);
            intent.putExtra("logo_url", resolvedLogo);
            String[] printParams = new String[13];
            printParams[0] = plan.title;
            printParams[1] = price;
            printParams[2] = username;
            printParams[3] = password;
            printParams[4] = validity;
            printParams[5] = "";
            printParams[6] = "";
            printParams[7] = serviceName;
            printParams[8] = serviceSlogan;
            printParams[9] = "";
            printParams[10] = serviceName;
            printParams[11] = serviceContact;
            printParams[12] = howToConnect;
            // Saved before printReceipt runs, so the last-printed card already shows this voucher
            // even if the print step fails afterwards.
            activity.saveLastPrinted(username,
                    "stock".equals(activity.saleMode)
                            ? planName + " [" + activity.getString(R.string.pv_stock_tag) + "]"
                            : planName,
                    price, validity, serviceName, resolvedLogo, printParams);
            VoucherPrinter.fetchLogo(activity, resolvedLogo, null);
            // Ownership passes to the receipt print, so onDestroy will not disconnect this
            // connection.
            activity.printerConnection = null;
            VoucherPrinter.printReceipt(activity, printParams, resolvedLogo, connection,
                    new ResultCallback(activity, intent, printParams, 6));
        } catch (Exception exception) {
            exception.printStackTrace();
            closeConnectionQuietly(connection);
            activity.printerConnection = null;
            activity.setPrinting(false);
            VoucherHelper.showInfoDialog(activity, activity.getString(R.string.print_failed));
        }
    }

    /**
     * Accepts null, and swallows any disconnect error so that cleanup paths still finish.
     */
    public static void closeConnectionQuietly(PrinterConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.disconnect();
        } catch (Exception ignored) {
        }
    }

    /**
     * Can be called with no dialog open; errors from dismiss are ignored, and progressText is
     * cleared in both cases.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            progressDialog = null;
        }
        progressText = null;
    }

    // Turns an ISO timestamp into the display format; other values are returned as-is
    public final String formatValidity(String value) {
        try {
            // Only strings of at least 19 characters, the length of "yyyy-MM-ddTHH:mm:ss", are
            // parsed. The parse reads from the start and ignores trailing fractions or zone text,
            // and it uses the device's default time zone; a failed parse returns the input
            // unchanged.
            if (value != null && value.length() >= 19) {
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(value);
                value = dateTimeFormat.format(date);
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_voucher_recyclerview);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);
        swipeRefreshLayout = findViewById(R.id.swipePrintVoucher);
        routerNameText = findViewById(R.id.textViewPvRouterName);
        todaySummaryText = findViewById(R.id.textViewPvTodaySummary);
        printerPillText = findViewById(R.id.textViewPvPrinterPill);
        catalogTitleText = findViewById(R.id.textViewPvCatalogTitle);
        modeBannerCard = findViewById(R.id.cardPvModeBanner);
        modeTitleText = findViewById(R.id.textViewPvModeTitle);
        modeSubText = findViewById(R.id.textViewPvModeSub);
        modeSwitchText = findViewById(R.id.buttonPvModeSwitch);
        salesDisabledCard = findViewById(R.id.cardPvSalesDisabled);

        // Mode is fixed from the intent before applyMode, which needs the banner views found just
        // above.
        saleMode = !"stock".equalsIgnoreCase(getIntent() != null ? getIntent().getStringExtra("sale_mode") : null)
                ? "direct"
                : "stock";
        applyMode();
        if (modeSwitchText != null) {
            modeSwitchText.setOnClickListener(new CatalogClickListener(this, 1));
        }

        openSettingsButton = findViewById(R.id.buttonPvOpenSettings);
        emptyCard = findViewById(R.id.cardPvEmpty);
        emptyText = findViewById(R.id.textViewPvEmpty);
        lastPrintedCard = findViewById(R.id.cardPvLastPrinted);
        lastTimeText = findViewById(R.id.textViewPvLastTime);
        lastCodeText = findViewById(R.id.textViewPvLastCode);
        lastMetaText = findViewById(R.id.textViewPvLastMeta);
        dismissLastButton = findViewById(R.id.buttonPvDismissLast);
        copyButton = findViewById(R.id.buttonPvCopy);
        shareButton = findViewById(R.id.buttonPvShare);
        reprintButton = findViewById(R.id.buttonPvReprint);
        recyclerView = findViewById(R.id.recyclerView);

        // A vertical list; the adapter starts empty and is told which callback to use for plan
        // actions.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        voucherItems = new ArrayList();
        voucherAdapter = new PlanAdapter(voucherItems);
        voucherAdapter.catalogCallback = new CatalogRefreshCallback(this, 1);
        recyclerView.setAdapter(voucherAdapter);

        // Swipe refresh is optional in the layout, so its callbacks are wired only when the view
        // exists.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnChildScrollUpCallback(new CatalogRefreshCallback(this, 3));
            swipeRefreshLayout.setOnRefreshListener(new CatalogRefreshCallback(this, 4));
        }

        if (printerPillText != null) {
            printerPillText.setOnClickListener(new CatalogClickListener(this, 2));
        }
        if (dismissLastButton != null) {
            dismissLastButton.setOnClickListener(new CatalogClickListener(this, 3));
        }
        if (copyButton != null) {
            copyButton.setOnClickListener(new CatalogClickListener(this, 4));
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(new CatalogClickListener(this, 5));
        }
        if (reprintButton != null) {
            reprintButton.setOnClickListener(new CatalogClickListener(this, 6));
        }

        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String packageInfoVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        // The router choice lives in the "pref" file, separate from the "settings" file used for
        // printer and branding.
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        selectedDeviceId = prefs.getString("device_id", "");
        selectedDeviceIdentity = prefs.getString("device_name", "");
        String role = prefs.getString("role", "");
        // Only admin roles see the settings button; the click listener is attached either way.
        boolean admin = CheckVoucherActivity.isAdminRole(role);

        if (openSettingsButton != null) {
            openSettingsButton.setVisibility(admin ? View.VISIBLE : View.GONE);
            openSettingsButton.setOnClickListener(new CatalogClickListener(this, 0));
        }

        if (!selectedDeviceIdentity.isEmpty() && routerNameText != null) {
            routerNameText.setText(selectedDeviceIdentity);
        }

        // Runs after selectedDeviceId is read, because loadLastPrinted compares the stored
        // record's device_id against it.
        updatePrinterPill();
        loadLastPrinted();

        // The write-storage result decides which set is requested: the full set when it is
        // missing, otherwise only the Bluetooth set when scan is missing.
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int blePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, storageAndBluetoothPermissions, 1);
        } else if (blePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, bluetoothPermissions, 1);
        }

        ConnectionDetector connectionDetector = new ConnectionDetector(this, (byte) 0);
        // Online: a blocking store load locks printing until endStoreLoad; the summary and the
        // template load in parallel, and the return skips the offline dialog.
        if (connectionDetector.isConnected()) {
            loadStore(true);
            loadTodaySummary();

            StringRequest templateRequest = new StringRequest(Request.Method.GET,
                    VOUCHER_TEMPLATE_URL,
                    new CatalogRefreshCallback(this, 2),
                    new RequestErrorListener(13));

            templateRequest.setTag(TAG_VOLLEY);
            VoucherHelper.addToRequestQueue(this, templateRequest, VoucherHelper.longTimeoutPolicy);
            return;
        }

        // Offline: only an error dialog is shown and no requests are sent; its close button is
        // handled by PrintVoucherDialogListener.
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
        errorDialogBuilder.setMessage(R.string.error_no_connection);
        errorDialogBuilder.setTitle(R.string.title_dialog_error);
        errorDialogBuilder.setNegativeButton(R.string.button_close, new PrintVoucherDialogListener(this, 0));
        errorDialogBuilder.create().show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        dismissProgress();
        CallbackAdapter.getInstance(this).getRequestQueue().cancelAll(TAG_VOLLEY);
        closeConnectionQuietly(printerConnection);
        printerConnection = null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action-bar up arrow simply finishes this activity.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The plan list and reprint follow the current printing state: a print or the first store
        // load still running keeps them locked.
        setPrinting(isPrinting);
        // Pill and card are reread from preferences on every resume, so a printer or record saved
        // while away shows up.
        updatePrinterPill();
        loadLastPrinted();

        ConnectionDetector connectionDetector = new ConnectionDetector(this, (byte) 0);
        if (connectionDetector.isConnected()) {
            // Non-blocking reload: storeLoading is left alone, so no lock is taken for this
            // request.
            loadStore(false);
            loadTodaySummary();
        }
    }

    /**
     * Only saleMode decides the banner colors, texts and action-bar title; views missing from the
     * layout are skipped, and it can be called again after the mode changes.
     */
    public final void applyMode() {
        boolean isStock = "stock".equals(saleMode);

        if (modeBannerCard != null) {
            modeBannerCard.setCardBackgroundColor(Color.parseColor(isStock ? "#EFF6FF" : "#ECFDF5"));
        }
        if (modeTitleText != null) {
            modeTitleText.setText(isStock ? R.string.pv_mode_banner_stock : R.string.pv_mode_banner_direct);
            modeTitleText.setTextColor(Color.parseColor(isStock ? "#1E3A8A" : "#14532D"));
        }
        if (modeSubText != null) {
            modeSubText.setText(isStock ? R.string.pv_mode_banner_stock_sub : R.string.pv_mode_banner_direct_sub);
            modeSubText.setTextColor(Color.parseColor(isStock ? "#1D4ED8" : "#166534"));
        }
        if (modeSwitchText != null) {
            modeSwitchText.setTextColor(Color.parseColor(isStock ? "#1E3A8A" : "#14532D"));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int titleRes = isStock ? R.string.pv_mode_stock_title : R.string.pv_mode_direct_title;
            String title = getString(titleRes);
            actionBar.setTitle(title);
        }
    }

    /**
     * Worked case: value "null" and an empty stored voucher_wifi_name give the fallback
     * "VoucherNet"; a non-empty stored value would win over the fallback.
     */
    public final String settingOrDefault(String value, String settingKey, String fallback) {
        if (value != null && !value.isEmpty() && !"null".equalsIgnoreCase(value)) {
            return value;
        }
        String stored = getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE).getString(settingKey, "");
        if (stored != null && !stored.isEmpty() && !"null".equalsIgnoreCase(stored)) {
            return stored;
        }
        return fallback;
    }

    /**
     * A non-empty printer_mac counts as a chosen printer, and a blank printer_name shows the
     * generic printer string. Only the stored choice is read; no connection is attempted.
     */
    public final void updatePrinterPill() {
        if (printerPillText == null) {
            return;
        }

        String mac = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("printer_mac", "");
        if (!mac.isEmpty()) {
            String name = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("printer_name", "");
            if (name == null || name.trim().isEmpty()) {
                name = getString(R.string.printer);
            }

            printerPillText.setText(getString(R.string.pv_printer_ready, name));
            printerPillText.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_pill_success));
            printerPillText.setTextColor(ContextCompat.getColor(this, R.color.success));
            return;
        }

        printerPillText.setText(R.string.pv_printer_not_set);
        printerPillText.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_pill_warning));
        printerPillText.setTextColor(ContextCompat.getColor(this, R.color.warning));
    }

    /**
     * The positive button goes to PrintVoucherDialogListener; the negative button only closes the
     * dialog.
     */
    public final void showPrinterChooser(int messageRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageRes);
        builder.setTitle(R.string.title_choose_printer);
        builder.setPositiveButton(R.string.choose_printer, new PrintVoucherDialogListener(this, 1));
        builder.setNegativeButton(R.string.button_close, null);
        builder.create().show();
    }

    /**
     * Plans are enabled only when idle and allowPrintWhenIdle is set, and the adapter is rebound
     * only when that value changes. The progress bar uses INVISIBLE, which keeps its space, and
     * reprint is disabled and dimmed to half alpha while printing.
     */
    public final void setPrinting(boolean printing) {
        isPrinting = printing;
        boolean printEnabled = false;
        if (progressBar != null) {
            progressBar.setVisibility(printing ? View.VISIBLE : View.INVISIBLE);
        }
        if (voucherAdapter != null) {
            if (!printing && allowPrintWhenIdle) {
                printEnabled = true;
            }
            if (voucherAdapter.printEnabled != printEnabled) {
                voucherAdapter.printEnabled = printEnabled;
                voucherAdapter.notifyDataSetChanged();
            }
        }
        if (reprintButton != null) {
            reprintButton.setEnabled(!printing);
            reprintButton.setAlpha(printing ? 0.5F : 1.0F);
        }
    }

    /** Releases the blocking store load's hold on printing; other store replies leave it as is. */
    public final void endStoreLoad() {
        // Without this check, the reply to a non-blocking load would clear a lock held by a print
        // that is still running.
        if (storeLoading) {
            storeLoading = false;
            setPrinting(false);
        }
    }

    /**
     * In blocking mode the lock and storeLoading are set before the request is queued. A 20-second
     * runnable is posted on the main looper, and both the success and error listeners receive the
     * handler and that runnable.
     */
    public final void loadStore(boolean showBlockingLoader) {
        if (showBlockingLoader) {
            storeLoading = true;
            setPrinting(true);
        }

        Handler timeoutHandler = new Handler(Looper.getMainLooper());
        ActionCallback timeoutRunnable = new ActionCallback(16, this);
        timeoutHandler.postDelayed(timeoutRunnable, 20000L);

        StringRequest storeRequest = new StringRequest(Request.Method.GET,
                STORE_URL,
                new CatalogResponseCallback(this, timeoutHandler, timeoutRunnable),
                new CatalogResponseCallback(this, timeoutHandler, timeoutRunnable));

        storeRequest.setTag(TAG_VOLLEY);
        VoucherHelper.addToRequestQueue(this, storeRequest, VoucherHelper.longTimeoutPolicy);
    }

    /**
     * Non-blocking request for today's transactions; it never touches the print lock.
     */
    public final void loadTodaySummary() {
        StringRequest todayRequest = new StringRequest(Request.Method.GET,
                TODAY_TRX_URL,
                new CatalogRefreshCallback(this, 0),
                new RequestErrorListener(12));

        todayRequest.setTag(TAG_VOLLEY);
        VoucherHelper.addToRequestQueue(this, todayRequest, VoucherHelper.longTimeoutPolicy);
    }

    /**
     * The card is hidden when there is no record or its username is empty; otherwise it shows the
     * code, a meta line built from plan name and price, and the saved time.
     */
    public final void refreshLastPrinted() {
        if (lastPrintedCard == null) {
            return;
        }
        if (lastPrintedJson == null) {
            lastPrintedCard.setVisibility(View.GONE);
            return;
        }

        String code = optStringOrEmpty(lastPrintedJson, "username");
        if (code.isEmpty()) {
            lastPrintedCard.setVisibility(View.GONE);
            return;
        }

        String planName = optStringOrEmpty(lastPrintedJson, "plan_name");
        String price = optStringOrEmpty(lastPrintedJson, "price");
        String printedAt = optStringOrEmpty(lastPrintedJson, "printed_at");

        if (lastCodeText != null) {
            lastCodeText.setText(code);
        }
        if (lastMetaText != null) {
            lastMetaText.setText(getString(R.string.pv_last_printed_meta, planName, price));
        }
        if (lastTimeText != null) {
            lastTimeText.setText(printedAt);
        }

        lastPrintedCard.setVisibility(View.VISIBLE);
    }

    /**
     * A record is hidden only when both device ids are non-empty and differ, so a record saved
     * without a router id shows for any router. A record that does not parse counts as none, and
     * both paths end in refreshLastPrinted.
     */
    public final void loadLastPrinted() {
        String stored = getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE).getString(PREF_LAST_PRINTED, "");
        if (stored != null && !stored.isEmpty()) {
            try {
                JSONObject saved = new JSONObject(stored);
                String deviceId = optStringOrEmpty(saved, "device_id");
                // A voucher saved for another router is not shown
                if (!selectedDeviceId.isEmpty() && !deviceId.isEmpty() && !selectedDeviceId.equals(deviceId)) {
                    lastPrintedJson = null;
                } else {
                    lastPrintedJson = saved;
                }
            } catch (JSONException jsonException) {
                lastPrintedJson = null;
            }
            refreshLastPrinted();
            return;
        }
        lastPrintedJson = null;
        refreshLastPrinted();
    }

    /**
     * Stores device_id so that loadLastPrinted can filter by router, and writes null print fields
     * as "" so the JSON array keeps all 13 positions. The edit is written with apply, which saves
     * in the background. On JSONException nothing changes.
     */
    public final void saveLastPrinted(String username, String planName, String price, String validity,
            String serviceName, String logo, String[] printParams) {
        try {
            JSONObject record = new JSONObject();
            record.put("device_id", selectedDeviceId);
            record.put("username", username);
            record.put("plan_name", planName);
            record.put("price", price);
            record.put("validity", validity);
            record.put("service_name", serviceName);
            record.put("logo_url", logo);
            record.put("printed_at", timeFormat.format(new Date()));
            JSONArray params = new JSONArray();
            for (String param : printParams) {
                if (param == null) {
                    param = "";
                }
                params.put(param);
            }
            record.put("print_params", params);
            lastPrintedJson = record;
            getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE).edit().putString(PREF_LAST_PRINTED, record.toString()).apply();
            refreshLastPrinted();
        } catch (JSONException ignored) {
        }
    }
}
