/*
 * Shows a router status dashboard. onCreate binds the views, attaches pull-to-refresh and the
 * navigation rows, then either loads data or shows a no-connection dialog. loadRouterStatus sends
 * a tagged GET whose success and error both go to RouterStatusRefreshCallback, the same class that
 * handles swipe refreshes, and onDestroy cancels requests carrying that tag. The static
 * populateStatus reads one JSON object into the views. It uses optTrimmedString, formatBytes and
 * setTextSafe to normalise values and skip absent views, and stylePill and setUsageProgress to
 * colour pills and bars by threshold.
 */
package id.cytenor;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.ui.CallbackAdapter;
import app.ui.DialogClickAction;
import app.ui.RouterStatusRefreshCallback;
import app.ui.RouterStatusNavClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import network.ConnectionDetector;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import app.voucher.VoucherHelper;
import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;

public class RouterStatusActivity extends AppCompatActivity {

    /**
     * Each view field is assigned once in onCreate from findViewById, so it is null when the
     * layout has no view with that id; populateStatus and setUsageProgress test for null before
     * writing.
     */
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public ProgressBar progressCpu;
    public ProgressBar progressMemory;
    public ProgressBar progressStorage;

    public TextView routerStatusView;
    public TextView routerNameView;
    public TextView routerMetaView;
    public TextView uptimeView;
    public TextView latencyPillView;
    public TextView lastEventView;
    public TextView offlineNoticeView;
    public TextView cpuValueView;
    public TextView memoryView;
    public TextView storageView;
    public TextView rosVersionView;
    public TextView routerTypeView;
    public TextView architectureView;
    public TextView routerSerialView;
    public TextView ipAddressView;
    public TextView locationView;
    public TextView ssidView;
    public TextView latencyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_status);

        // The up arrow is enabled only when the theme supplies an action bar;
        // onOptionsItemSelected turns its click into finish().
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        swipeRefresh = findViewById(R.id.swipeRouterStatus);
        progressBar = findViewById(R.id.progressBar);
        progressCpu = findViewById(R.id.progressCpu);
        progressMemory = findViewById(R.id.progressMemory);
        progressStorage = findViewById(R.id.progressStorage);

        routerStatusView = findViewById(R.id.textViewRouterStatus);
        routerNameView = findViewById(R.id.textViewRouterName);
        routerMetaView = findViewById(R.id.textViewRouterMeta);
        uptimeView = findViewById(R.id.textViewUptime);
        latencyPillView = findViewById(R.id.textViewLatencyPill);
        lastEventView = findViewById(R.id.textViewLastEvent);
        offlineNoticeView = findViewById(R.id.textViewOfflineNotice);
        cpuValueView = findViewById(R.id.textViewCpuValue);
        memoryView = findViewById(R.id.textViewMemory);
        storageView = findViewById(R.id.textViewStorage);
        rosVersionView = findViewById(R.id.textViewRosVersion);
        routerTypeView = findViewById(R.id.textViewRouterType);
        architectureView = findViewById(R.id.textViewArchitecture);
        routerSerialView = findViewById(R.id.textViewRouterSN);
        ipAddressView = findViewById(R.id.textViewIpAddress);
        locationView = findViewById(R.id.textViewLocation);
        ssidView = findViewById(R.id.textViewSSID);
        latencyView = findViewById(R.id.textViewLatency);

        // RouterStatusRefreshCallback serves here as the refresh listener and again in
        // loadRouterStatus as both request listeners, so the swipe path and the network path share
        // one handler class.
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new RouterStatusRefreshCallback(this));
        }

        // Each navigation row gets its own RouterStatusNavClickListener, told apart only by its
        // integer; rows missing from the layout are skipped.
        View trafficRow = findViewById(R.id.rowTrafficInterface);
        if (trafficRow != null) {
            trafficRow.setOnClickListener(new RouterStatusNavClickListener(this, 0));
        }
        View bandwidthRow = findViewById(R.id.rowBandwidthUsage);
        if (bandwidthRow != null) {
            bandwidthRow.setOnClickListener(new RouterStatusNavClickListener(this, 1));
        }
        View apRow = findViewById(R.id.rowApMonitor);
        if (apRow != null) {
            apRow.setOnClickListener(new RouterStatusNavClickListener(this, 2));
        }

        View hotspotRow = findViewById(R.id.rowHotspotUsers);
        View hotspotDivider = findViewById(R.id.dividerHotspotUsers);
        View logRow = findViewById(R.id.rowRouterLog);
        View logDivider = findViewById(R.id.dividerRouterLog);
        View settingsRow = findViewById(R.id.rowRouterSettings);
        View settingsDivider = findViewById(R.id.dividerRouterSettings);
        // The role string comes from the pref file with an empty default. When isAdminRole rejects
        // it, the hotspot, log and settings rows and their dividers are set to GONE so they leave
        // no gap, and listeners 3 to 5 are never attached.
        boolean adminRole = CheckVoucherActivity.isAdminRole(getSharedPreferences("pref", MODE_PRIVATE).getString("role", ""));
        if (adminRole) {
            if (hotspotRow != null) {
                hotspotRow.setOnClickListener(new RouterStatusNavClickListener(this, 3));
            }
            if (logRow != null) {
                logRow.setOnClickListener(new RouterStatusNavClickListener(this, 4));
            }
            if (settingsRow != null) {
                settingsRow.setOnClickListener(new RouterStatusNavClickListener(this, 5));
            }
        } else {
            if (hotspotRow != null) {
                hotspotRow.setVisibility(View.GONE);
            }
            if (hotspotDivider != null) {
                hotspotDivider.setVisibility(View.GONE);
            }
            if (logRow != null) {
                logRow.setVisibility(View.GONE);
            }
            if (logDivider != null) {
                logDivider.setVisibility(View.GONE);
            }
            if (settingsRow != null) {
                settingsRow.setVisibility(View.GONE);
            }
            if (settingsDivider != null) {
                settingsDivider.setVisibility(View.GONE);
            }
        }

        // The status pill itself is clickable too, using index 6.
        if (routerStatusView != null) {
            routerStatusView.setOnClickListener(new RouterStatusNavClickListener(this, 6));
        }

        // The first load passes true so the centre progress bar appears; without a connection no
        // request is sent and the error dialog opens instead.
        if (new ConnectionDetector(this, (byte) 0).isConnected()) {
            loadRouterStatus(true);
        } else {
            showNoConnectionDialog();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling by the router_status tag set in loadRouterStatus drops any pending response,
        // so its callback does not run against this destroyed activity.
        CallbackAdapter.getInstance(this).getRequestQueue().cancelAll("router_status");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by onCreate and loadRouterStatus whenever the connectivity check fails.
     */
    public final void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_no_connection);
        builder.setTitle(R.string.title_dialog_error);
        builder.setNegativeButton(R.string.button_close, new DialogClickAction(5, this));
        builder.create().show();
    }

    /**
     * When offline, both the swipe spinner and the progress bar are reset before the dialog opens,
     * so neither keeps spinning over an error. showProgress only asks for the bar; it is still
     * skipped during a swipe refresh.
     */
    public final void loadRouterStatus(boolean showProgress) {
        if (!new ConnectionDetector(this, (byte) 0).isConnected()) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            showNoConnectionDialog();
            return;
        }

        // Show the progress bar only when the swipe indicator is not already refreshing.
        if (showProgress && progressBar != null && (swipeRefresh == null || !swipeRefresh.isRefreshing())) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Success and error both reach RouterStatusRefreshCallback bound to this activity; the tag
        // is what onDestroy cancels by, and the long timeout policy is handed to VoucherHelper
        // with the request.
        StringRequest request = new StringRequest(Request.Method.GET, "https://service.example/api/v1/devices/detail",
                new RouterStatusRefreshCallback(this),
                new RouterStatusRefreshCallback(this));
        request.setTag("router_status");
        VoucherHelper.addToRequestQueue(this, request, VoucherHelper.longTimeoutPolicy);
    }

    /**
     * Every read of root goes through isNull or an opt method, so absent keys yield defaults
     * rather than a JSONException, and the views show "-", a fallback string or are hidden.
     */
    public static void populateStatus(RouterStatusActivity activity, JSONObject root) {
        // router_online defaults to true, so a response without it is judged by connectivity
        // alone.
        boolean routerOnlineFlag = root.optBoolean("router_online", true);
        String routerError = optTrimmedString(root, "router_error");
        String connectivity = optTrimmedString(root, "connectivity");
        String identity = optTrimmedString(root, "identity");
        String deviceId = optTrimmedString(root, "device_id");
        String ipAddress = optTrimmedString(root, "ip_address");
        String location = optTrimmedString(root, "location_name");
        String uptime = optTrimmedString(root, "uptime");
        String version = optTrimmedString(root, "version");
        String board = optTrimmedString(root, "board");
        String architecture = optTrimmedString(root, "architecture");
        String cpuModel = optTrimmedString(root, "cpu_model");
        String lastConnectivity = optTrimmedString(root, "last_connectivity");
        boolean isOnline = routerOnlineFlag && "online".equalsIgnoreCase(connectivity);

        // Three outcomes: flag true with connectivity "online" in any case gives the connected
        // pill; flag false or connectivity "offline" gives disconnected; any other value, such as
        // "syncing", is shown as is on a neutral pill, or "-" when empty.
        if (activity.routerStatusView != null) {
            if (isOnline) {
                activity.stylePill(activity.routerStatusView, activity.getString(R.string.connected), R.drawable.bg_pill_success, R.color.success);
            } else if (!routerOnlineFlag || "offline".equalsIgnoreCase(connectivity)) {
                activity.stylePill(activity.routerStatusView, activity.getString(R.string.disconnected), R.drawable.bg_pill_danger, R.color.danger);
            } else {
                activity.stylePill(activity.routerStatusView, connectivity.isEmpty() ? "-" : connectivity, R.drawable.bg_pill_neutral, R.color.text_secondary);
            }
        }

        // The notice depends only on router_online, not on connectivity; a non-empty router_error
        // is passed into the reason variant of the cached-data message.
        if (activity.offlineNoticeView != null) {
            if (!routerOnlineFlag) {
                String offlineMessage = routerError.isEmpty() ?
                        activity.getString(R.string.rs_offline_cached) :
                        activity.getString(R.string.rs_offline_cached_reason, routerError);
                activity.offlineNoticeView.setText(offlineMessage);
                activity.offlineNoticeView.setVisibility(View.VISIBLE);
            } else {
                activity.offlineNoticeView.setVisibility(View.GONE);
            }
        }

        // Falls back to device_id; when both are empty the name view gets an empty string, since
        // setTextSafe only skips null.
        setTextSafe(activity.routerNameView, identity.isEmpty() ? deviceId : identity);

        // Joins whichever of device id, IP and location are non-empty, adding the separator only
        // once something precedes it; e.g. id R1 and location Lab with no IP give "R1 · Lab", and
        // all three empty give "-".
        StringBuilder meta = new StringBuilder();
        if (!deviceId.isEmpty()) {
            meta.append(deviceId);
        }
        if (!ipAddress.isEmpty()) {
            if (meta.length() > 0) meta.append(" · ");
            meta.append(ipAddress);
        }
        if (!location.isEmpty()) {
            if (meta.length() > 0) meta.append(" · ");
            meta.append(location);
        }
        setTextSafe(activity.routerMetaView, meta.length() > 0 ? meta.toString() : "-");

        setTextSafe(activity.uptimeView, uptime.isEmpty() ? "-" : uptime);

        // An empty latency falls back to the ping key; the result is reused for latencyView at the
        // end.
        String latency = optTrimmedString(root, "latency");
        if (latency.isEmpty()) {
            latency = optTrimmedString(root, "ping");
        }
        if (activity.latencyPillView != null) {
            // A literal "-" counts as no value and hides the pill.
            if (!latency.isEmpty() && !"-".equals(latency)) {
                // The colour comes from the numeric latency_ms, not from the displayed text: above
                // 400 is danger, above 150 up to 400 is warning, otherwise success. A missing or
                // null latency_ms becomes -1 and so shows success; e.g. 400 gives warning and 401
                // gives danger.
                long latencyMs = root.isNull("latency_ms") ? -1L : root.optLong("latency_ms", -1L);
                int textColor;
                int bgRes;
                if (latencyMs > 400L) {
                    textColor = R.color.danger;
                    bgRes = R.drawable.bg_pill_danger;
                } else if (latencyMs > 150L) {
                    textColor = R.color.warning;
                    bgRes = R.drawable.bg_pill_warning;
                } else {
                    textColor = R.color.success;
                    bgRes = R.drawable.bg_pill_success;
                }
                activity.stylePill(activity.latencyPillView, latency, bgRes, textColor);
                activity.latencyPillView.setVisibility(View.VISIBLE);
            } else {
                activity.latencyPillView.setVisibility(View.GONE);
            }
        }

        if (activity.lastEventView != null) {
            if (!lastConnectivity.isEmpty()) {
                String displayTime = lastConnectivity;
                try {
                    String inputFormat = "yyyy-MM-dd HH:mm:ss";
                    String outputFormat = "dd MMM yyyy HH:mm";
                    String trimmed = lastConnectivity.trim();
                    SimpleDateFormat fmt;
                    // Values ending in Z are read as UTC ISO timestamps, with milliseconds when a
                    // dot is present; any other value is read as "yyyy-MM-dd HH:mm:ss" in the
                    // device's default time zone.
                    if (trimmed.endsWith("Z")) {
                        inputFormat = trimmed.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'";
                        fmt = new SimpleDateFormat(inputFormat, Locale.US);
                        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                    } else {
                        fmt = new SimpleDateFormat(inputFormat, Locale.US);
                    }
                    Date parsed = fmt.parse(trimmed);
                    if (parsed != null) {
                        // Output uses Indonesian month names in the Asia/Jayapura zone (UTC+9),
                        // labelled WIT; e.g. a Z timestamp at 00:30 UTC is shown as 09:30 WIT.
                        SimpleDateFormat outputFmt = new SimpleDateFormat(outputFormat, new Locale("id", "ID"));
                        outputFmt.setTimeZone(TimeZone.getTimeZone("Asia/Jayapura"));
                        displayTime = outputFmt.format(parsed) + " WIT";
                    }
                } catch (Exception ignored) {
                    // fallback to raw string
                }
                // If parsing throws or returns null, displayTime still holds the raw string, so
                // the row shows something either way.
                activity.lastEventView.setText(activity.getString(R.string.rs_last_event, displayTime));
                activity.lastEventView.setVisibility(View.VISIBLE);
            } else {
                activity.lastEventView.setVisibility(View.GONE);
            }
        }

        // CPU
        int cpuLoad;
        // isNull is also true for a missing key, so the cpu string is the fallback both when
        // cpu_load is absent and when it is null. All non-digits are stripped before parsing, so
        // "12%" gives 12; a string with no digits, or one too long for an int, throws and yields
        // -1.
        if (root.isNull("cpu_load")) {
            String cpuStr = optTrimmedString(root, "cpu");
            if (cpuStr != null && !cpuStr.isEmpty()) {
                try {
                    String numericCpu = cpuStr.replaceAll("[^0-9]", "");
                    cpuLoad = Integer.parseInt(numericCpu);
                } catch (NumberFormatException e) {
                    cpuLoad = -1;
                }
            } else {
                cpuLoad = -1;
            }
        } else {
            // optInt returns -1 when cpu_load is present but not numeric.
            cpuLoad = root.optInt("cpu_load", -1);
        }
        // The core count adds a suffix only when positive; e.g. load 37 with 4 cores reads "37% ·
        // 4 core".
        int cpuCount = root.isNull("cpu_count") ? 0 : root.optInt("cpu_count", 0);
        // A negative load means unknown: the text is "-" and the bar drops to 0.
        if (cpuLoad >= 0) {
            String cpuDisplay = cpuLoad + "%";
            if (cpuCount > 0) {
                cpuDisplay = cpuDisplay + " · " + cpuCount + " core";
            }
            setTextSafe(activity.cpuValueView, cpuDisplay);
            activity.setUsageProgress(activity.progressCpu, cpuLoad);
        } else {
            setTextSafe(activity.cpuValueView, "-");
            activity.setUsageProgress(activity.progressCpu, 0);
        }

        // Memory
        int memoryPct = root.isNull("memory_pct") ? -1 : root.optInt("memory_pct", -1);
        long memoryTotal;
        long memoryUsed = -1L;
        // Without memory_total_bytes, the digits of the memory string are used as a byte count,
        // with the same stripping and -1 rule as the CPU fallback.
        if (root.isNull("memory_total_bytes")) {
            String memStr = optTrimmedString(root, "memory");
            if (memStr != null && !memStr.isEmpty()) {
                try {
                    String numericMem = memStr.replaceAll("[^0-9]", "");
                    memoryTotal = Long.parseLong(numericMem);
                } catch (NumberFormatException e) {
                    memoryTotal = -1L;
                }
            } else {
                memoryTotal = -1L;
            }
        } else {
            memoryTotal = root.optLong("memory_total_bytes", -1L);
        }
        // memoryUsed stays -1 unless memory_used_bytes is present and non-null.
        if (!root.isNull("memory_used_bytes")) {
            memoryUsed = root.optLong("memory_used_bytes", -1L);
        }
        // The percentage drives both text and bar. Bytes are appended only when the total is
        // positive, as used / total when used is known; e.g. pct 50, used 134217728 and total
        // 268435456 give "50% · 128.0 MB / 256.0 MB".
        if (memoryPct >= 0) {
            StringBuilder memBuilder = new StringBuilder();
            memBuilder.append(memoryPct).append("%");
            if (memoryUsed >= 0 && memoryTotal > 0) {
                memBuilder.append(" · ").append(formatBytes(memoryUsed)).append(" / ").append(formatBytes(memoryTotal));
            } else if (memoryTotal > 0) {
                memBuilder.append(" · ").append(formatBytes(memoryTotal));
            }
            setTextSafe(activity.memoryView, memBuilder.toString());
            activity.setUsageProgress(activity.progressMemory, memoryPct);
        } else {
            // Without a percentage the text falls back to the total alone or "-", and the bar is
            // reset to 0 so an earlier value does not linger after a refresh.
            setTextSafe(activity.memoryView, memoryTotal > 0 ? formatBytes(memoryTotal) : "-");
            activity.setUsageProgress(activity.progressMemory, 0);
        }

        // Storage
        int storagePct = root.isNull("storage_pct") ? -1 : root.optInt("storage_pct", -1);
        // Storage has no string fallback: each of the three values is -1 when missing or null, and
        // the formatting then follows the memory rules.
        long storageTotal = root.isNull("storage_total_bytes") ? -1L : root.optLong("storage_total_bytes", -1L);
        long storageUsed = root.isNull("storage_used_bytes") ? -1L : root.optLong("storage_used_bytes", -1L);
        if (storagePct >= 0) {
            StringBuilder storageBuilder = new StringBuilder();
            storageBuilder.append(storagePct).append("%");
            if (storageUsed >= 0 && storageTotal > 0) {
                storageBuilder.append(" · ").append(formatBytes(storageUsed)).append(" / ").append(formatBytes(storageTotal));
            } else if (storageTotal > 0) {
                storageBuilder.append(" · ").append(formatBytes(storageTotal));
            }
            setTextSafe(activity.storageView, storageBuilder.toString());
            activity.setUsageProgress(activity.progressStorage, storagePct);
        } else {
            setTextSafe(activity.storageView, storageTotal > 0 ? formatBytes(storageTotal) : "-");
            activity.setUsageProgress(activity.progressStorage, 0);
        }

        setTextSafe(activity.rosVersionView, version.isEmpty() ? "-" : version);
        setTextSafe(activity.routerTypeView, board.isEmpty() ? "-" : board);

        // Architecture and CPU model are joined the same way as the meta line, giving "-" only
        // when both are empty.
        StringBuilder archBuilder = new StringBuilder();
        if (!architecture.isEmpty()) {
            archBuilder.append(architecture);
        }
        if (!cpuModel.isEmpty()) {
            if (archBuilder.length() > 0) archBuilder.append(" · ");
            archBuilder.append(cpuModel);
        }
        setTextSafe(activity.architectureView, archBuilder.length() > 0 ? archBuilder.toString() : "-");

        setTextSafe(activity.routerSerialView, deviceId.isEmpty() ? "-" : deviceId);
        setTextSafe(activity.ipAddressView, ipAddress.isEmpty() ? "-" : ipAddress);
        // An unset location shows a dedicated string rather than "-".
        setTextSafe(activity.locationView, location.isEmpty() ? activity.getString(R.string.rs_location_unset) : location);

        // The SSID comes from the nested voucher_template object, preferring ssid over wifi_name;
        // if the object is absent or both are empty, the row shows "-".
        JSONObject voucherTemplate = root.optJSONObject("voucher_template");
        String ssid = "";
        if (voucherTemplate != null) {
            ssid = optTrimmedString(voucherTemplate, "ssid");
            if (ssid.isEmpty()) {
                ssid = optTrimmedString(voucherTemplate, "wifi_name");
            }
        }
        setTextSafe(activity.ssidView, ssid.isEmpty() ? "-" : ssid);
        setTextSafe(activity.latencyView, latency.isEmpty() ? "-" : latency);
    }

    /**
     * Divides by 1024 at each step and stops at the first unit below 1024. For example, 1023 gives
     * "1023 B", 1536 gives "2 KB" because KB has no decimals, 1572864 gives "1.5 MB" and
     * 1073741824 gives "1.00 GB". Locale.US keeps the decimal separator a dot, and negative input
     * returns "-".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 0) {
            return "-";
        }
        if (bytes < 1024) {
            return bytes + " B";
        }
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.0f KB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1f MB", mb);
        }
        double gb = mb / 1024.0;
        return String.format(Locale.US, "%.2f GB", gb);
    }

    /**
     * Never returns null: a missing key, JSON null, or the text "null" in any case all give "", so
     * callers can test isEmpty directly. optString turns non-string values such as numbers into
     * their text before trimming.
     */
    public static String optTrimmedString(JSONObject root, String key) {
        if (root.isNull(key)) {
            return "";
        }
        String value = root.optString(key, "");
        if ("null".equalsIgnoreCase(value)) {
            return "";
        }
        return value.trim();
    }

    /**
     * Skips a null view or value, but an empty string is still written and clears the view.
     */
    public static void setTextSafe(TextView view, String value) {
        if (view != null && value != null) {
            view.setText(value);
        }
    }

    /**
     * Does no null check on view; each caller in populateStatus tests the view first. The drawable
     * and colour ids are resolved against this activity.
     */
    public final void stylePill(TextView view, String text, int backgroundRes, int colorRes) {
        view.setText(text);
        view.setBackground(ContextCompat.getDrawable(this, backgroundRes));
        view.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * The percent is clamped to 0–100 before both the bar and the tint use it: 90 and above is
     * danger, 70 to 89 is warning, and below that is accent. For example, 120 shows a full danger
     * bar, 75 a warning bar and -5 an empty accent bar. The track is re-tinted hairline on each
     * call.
     */
    public final void setUsageProgress(ProgressBar progressBar, int percent) {
        if (progressBar == null) {
            return;
        }
        int clamped = Math.max(0, Math.min(100, percent));
        progressBar.setProgress(clamped);
        int tint;
        if (clamped >= 90) {
            tint = R.color.danger;
        } else if (clamped >= 70) {
            tint = R.color.warning;
        } else {
            tint = R.color.accent;
        }
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, tint)));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.hairline)));
    }

}
