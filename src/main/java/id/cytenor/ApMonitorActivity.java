/*
 * Shows a server-reported access point monitoring summary and a per-device list, refreshed by
 * swipe, by tapping the status pill and on every resume. fetchStatus checks the loading flag and
 * the connection, then queues a GET tagged "ap_monitor" whose response and error listeners are
 * ApMonitorCallback instances. bindStatus, given a JSON root object, rebuilds the header pills,
 * the counters and one inflated row per device. Reset dialogs open from the header button with a
 * null IP, or from a row with that row's IP and name. Views are looked up once in onCreate, and
 * each use of those fields is null-checked first.
 */
package id.cytenor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.android.volley.toolbox.StringRequest;

import app.ui.ApMonitorCallback;
import app.ui.CallbackAdapter;
import app.ui.DialogClickListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.voucher.VoucherHelper;
import com.android.volley.Request;

import network.ConnectionDetector;

public class ApMonitorActivity extends AppCompatActivity {

    public SwipeRefreshLayout refreshLayout;
    public ProgressBar progressBar;
    public TextView summaryStatusText;
    public TextView onlineCountText;
    public TextView subStatsText;
    public TextView lastReportText;
    public TextView listTitleText;
    public TextView resetAllButton;
    public View emptyCard;
    public TextView emptyText;
    public LinearLayout apListLayout;

    /**
     * Bound to the main looper, so runnables it runs, such as refreshTask, execute on the UI
     * thread where the views are touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True only between onResume and onPause; refreshTask checks it, so a refresh posted while the
     * screen is in the background does nothing.
     */
    public boolean resumed = false;
    /**
     * Set true by fetchStatus before a request is queued; while it stays true, further fetchStatus
     * calls return at once, so swipe, tap and resume cannot stack duplicate requests.
     */
    public boolean loading = false;
    /**
     * Gates both the reset-all button and each row's reset button in bindStatus.
     */
    public boolean resetEnabled = true;

    /**
     * Passed to DialogClickListener for the confirm button of the reset dialog.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Returns "" when the key is missing or JSON null (isNull covers both), or when the value is
     * the text "null" in any case; otherwise returns the trimmed string. Callers therefore only
     * need isEmpty() to test for absence.
     */
    public static String optStringClean(JSONObject json, String key) {
        if (json.isNull(key)) return "";
        String value = json.optString(key, "");
        if ("null".equalsIgnoreCase(value)) return "";
        return value.trim();
    }

    /**
     * Picks a unit by range, and negative input gives a dash. Minutes are rounded, so 90 gives "2
     * mnt" and 3599 gives "60 mnt". Hours and days drop the remainder, so 5400 gives "1 jam 30
     * mnt" and 90000 gives "1 hr 1 jam".
     */
    public static String formatDuration(long sec) {
        if (sec < 0) return "—";
        if (sec < 60) return sec + " dtk";
        if (sec < 3600) {
            long m = Math.round(sec / 60.0);
            return m + " mnt";
        }
        if (sec < 86400) {
            long h = sec / 3600;
            long m = (sec % 3600) / 60;
            return h + " jam " + m + " mnt";
        }
        long d = sec / 86400;
        long h = (sec % 86400) / 3600;
        return d + " hr " + h + " jam";
    }

    /**
     * The T separator becomes a space, and everything from the first dot on is cut, which removes
     * fractional seconds and any Z after them; a Z still left at the end is then removed. A dot at
     * index 0 is not treated as a cut point. Input must be non-null.
     */
    public static String trimTimestamp(String iso) {
        String s = iso.trim().replace('T', ' ');
        int dot = s.indexOf('.');
        if (dot > 0) s = s.substring(0, dot);
        if (s.endsWith("Z")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * Uses the same ranges as formatDuration but shows a single unit with a "lalu" suffix.
     * Negative input gives "", and hours and days truncate, so 7199 gives "1 jam lalu".
     */
    public static String formatRelativeAge(long sec) {
        if (sec < 0) return "";
        if (sec < 60) return sec + " dtk lalu";
        if (sec < 3600) {
            long m = Math.round(sec / 60.0);
            return m + " mnt lalu";
        }
        if (sec < 86400) {
            long h = sec / 3600;
            return h + " jam lalu";
        }
        long d = sec / 86400;
        return d + " hr lalu";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_monitor);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Each lookup may yield null if the layout lacks the id; the listeners below are attached
        // only to views that exist.
        refreshLayout = findViewById(R.id.swipeApMonitor);
        progressBar = findViewById(R.id.progressBar);
        summaryStatusText = findViewById(R.id.textViewApSummaryStatus);
        onlineCountText = findViewById(R.id.textViewApOnlineCount);
        subStatsText = findViewById(R.id.textViewApSubStats);
        lastReportText = findViewById(R.id.textViewApLastReport);
        listTitleText = findViewById(R.id.textViewApListTitle);
        resetAllButton = findViewById(R.id.buttonApResetAll);
        emptyCard = findViewById(R.id.cardApEmpty);
        emptyText = findViewById(R.id.textViewApEmpty);
        apListLayout = findViewById(R.id.layoutApList);

        if (refreshLayout != null) {
            // A swipe already shows its own refresh indicator, so it passes false and the separate
            // progress bar stays hidden.
            refreshLayout.setOnRefreshListener(() -> fetchStatus(false));
        }
        if (summaryStatusText != null) {
            // Tapping the summary pill forces a reload that shows the progress bar.
            summaryStatusText.setOnClickListener(v -> fetchStatus(true));
        }
        if (resetAllButton != null) {
            resetAllButton.setOnClickListener(v -> {
                // A null IP and title select the reset-all wording in the dialog.
                showResetConfirmDialog(this, null, null);
            });
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops any pending refreshTask and cancels in-flight requests carrying the tag that
        // fetchStatus sets, so their listeners are not delivered to a destroyed activity.
        handler.removeCallbacks(refreshTask);
        CallbackAdapter.getInstance(this).getRequestQueue().cancelAll("ap_monitor");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        // Clearing the flag and removing the runnable work together: removal drops a queued post,
        // and the flag stops any post made after this point.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Each return to the foreground reloads with the progress bar, subject to the loading
        // guard.
        fetchStatus(true);
    }

    /**
     * Refreshes without the progress bar, and only while resumed; onPause and onDestroy remove it
     * from the handler.
     */
    public final Runnable refreshTask = () -> {
        if (resumed) fetchStatus(false);
    };

    /**
     * Does nothing while a load is in flight. When offline, it stops both progress indicators and
     * shows the connection error without setting loading. The progress bar appears only when
     * requested and refreshLayout.isRefreshing() is false.
     */
    public final void fetchStatus(boolean showSpinner) {
        if (loading) return;
        // The offline check comes before loading is set, so a failed attempt leaves the guard open
        // for the next try. Rows already listed stay in place while the empty card shows the
        // error.
        if (!new ConnectionDetector(this, (byte) 0).isConnected()) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            showEmptyMessage(getString(R.string.error_no_connection));
            return;
        }
        loading = true;
        if (showSpinner && progressBar != null
                && (refreshLayout == null || !refreshLayout.isRefreshing())) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The two ApMonitorCallback arguments are the success and error listeners, told apart by
        // the int.
        StringRequest request = new StringRequest(
                Request.Method.GET,
                "https://api.service.example/api/v1/ap_monitor",
                new ApMonitorCallback(this, 2),
                new ApMonitorCallback(this, 3));
        // The tag lets onDestroy cancel this request through cancelAll.
        request.setTag("ap_monitor");
        // Queued through VoucherHelper with its long-timeout retry policy.
        VoucherHelper.addToRequestQueue(this, request, VoucherHelper.longTimeoutPolicy);
    }

    /**
     * With a non-empty IP, the message names that device's title and IP; otherwise the generic
     * reset-all message is used. The confirm listener receives the IP, which is null for
     * reset-all, and the cancel button only closes the dialog.
     */
    public static void showResetConfirmDialog(ApMonitorActivity act, String ip, String title) {
        String body;
        if (ip != null && !ip.isEmpty()) {
            body = act.getString(R.string.ap_monitor_reset_single_msg, title, ip);
        } else {
            body = act.getString(R.string.ap_monitor_reset_confirm_msg);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.ap_monitor_reset_confirm_title);
        builder.setMessage(body);
        builder.setPositiveButton(R.string.button_yes, new DialogClickListener(act, DEFAULT_INDEX, ip));
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }

    /**
     * Reads every value with opt* defaults, so missing keys never throw: an absent summary means
     * all counts are 0, absent or null ages mean -1, and a missing interval becomes "2m". It fills
     * the header first and then rebuilds the list from scratch on each call; it edits views, so it
     * must run on the UI thread.
     */
    public static void bindStatus(ApMonitorActivity act, JSONObject root) {
        boolean enabled = root.optBoolean("enabled", false);
        String lastRep = optStringClean(root, "last_report_at");
        // isNull is checked first so a JSON null maps to -1; below, -1 means an unknown age.
        long ageSec = root.isNull("last_report_age_sec")
                ? -1 : root.optLong("last_report_age_sec", -1);
        String interval = optStringClean(root, "interval");
        if (interval.isEmpty()) interval = "2m";

        JSONObject summary = root.optJSONObject("summary");
        int total = summary != null ? summary.optInt("total", 0) : 0;
        int online = summary != null ? summary.optInt("up", 0) : 0;
        int down = summary != null ? summary.optInt("down", 0) : 0;
        int restarts = summary != null ? summary.optInt("restarts_24h", 0) : 0;
        int off24 = summary != null ? summary.optInt("offline_24h", 0) : 0;

        if (act.summaryStatusText != null) {
            // Precedence is disabled, then no report yet, then any down device, then all online.
            // For example, an enabled monitor with a report and down = 2 shows the danger pill
            // with the count 2.
            if (!enabled) {
                act.setPill(act.summaryStatusText, act.getString(R.string.ap_monitor_disabled),
                        R.drawable.bg_pill_neutral, R.color.text_secondary);
            } else if (lastRep.isEmpty()) {
                act.setPill(act.summaryStatusText, act.getString(R.string.ap_monitor_waiting),
                        R.drawable.bg_pill_warning, R.color.warning);
            } else if (down > 0) {
                act.setPill(act.summaryStatusText,
                        act.getString(R.string.ap_monitor_issue_count, down),
                        R.drawable.bg_pill_danger, R.color.danger);
            } else {
                act.setPill(act.summaryStatusText, act.getString(R.string.ap_monitor_online_all),
                        R.drawable.bg_pill_success, R.color.success);
            }
        }
        if (act.onlineCountText != null) {
            act.onlineCountText.setText(act.getString(R.string.ap_monitor_online_summary, online, total));
        }
        if (act.subStatsText != null) {
            act.subStatsText.setText(act.getString(R.string.ap_monitor_sub_stats, down, restarts, off24));
        }
        if (act.lastReportText != null) {
            if (!lastRep.isEmpty()) {
                // The relative age is preferred; when the server gives no age, the raw timestamp
                // text is shown instead.
                String ageLabel = ageSec >= 0 ? formatRelativeAge(ageSec) : lastRep;
                act.lastReportText.setText(act.getString(R.string.ap_monitor_last_report, ageLabel, interval));
                act.lastReportText.setVisibility(View.VISIBLE);
            } else {
                act.lastReportText.setVisibility(View.GONE);
            }
        }

        JSONArray aps = root.optJSONArray("aps");
        int listCount = aps != null ? aps.length() : 0;
        if (act.listTitleText != null) {
            act.listTitleText.setText(act.getString(R.string.ap_monitor_list_title, listCount));
        }
        if (act.resetAllButton != null) {
            // Hidden when nothing is listed or when resetEnabled is false.
            act.resetAllButton.setVisibility(act.resetEnabled && listCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (act.apListLayout == null) return;
        // Cleared before each bind so repeated refreshes do not append duplicate rows.
        act.apListLayout.removeAllViews();

        // With no devices, the empty card carries the message and the method returns; a disabled
        // monitor gets the disabled hint instead of the no-device text.
        if (!enabled && listCount == 0) {
            act.showEmptyMessage(act.getString(R.string.ap_monitor_disabled_hint));
            return;
        }
        if (listCount == 0) {
            act.showEmptyMessage(act.getString(R.string.ap_monitor_no_ap));
            return;
        }
        // When devices exist but monitoring is off, the card stays visible with the disabled hint
        // above the list; when monitoring is on, the card is hidden.
        if (act.emptyCard != null) {
            if (!enabled) {
                act.emptyCard.setVisibility(View.VISIBLE);
                if (act.emptyText != null) {
                    act.emptyText.setText(R.string.ap_monitor_disabled_hint);
                }
            } else {
                act.emptyCard.setVisibility(View.GONE);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(act);
        for (int i = 0; i < listCount; i++) {
            JSONObject ap = aps.optJSONObject(i);
            // Non-object entries are skipped, though they still count toward the title's total.
            if (ap == null) continue;
            // Inflated with attachToRoot false so its layout params come from apListLayout; the
            // row is added explicitly at the end of the loop.
            View row = inflater.inflate(R.layout.item_ap_monitor, act.apListLayout, false);

            String ip = optStringClean(ap, "ip");
            String apName = optStringClean(ap, "name");
            String status = optStringClean(ap, "status");
            // Any other status, including an empty one, falls through to the unknown pill.
            boolean up = "up".equalsIgnoreCase(status);
            boolean isDown = "down".equalsIgnoreCase(status);

            long uptimeSec = ap.isNull("uptime_sec") ? -1 : ap.optLong("uptime_sec", -1);
            String uptimeSince = optStringClean(ap, "uptime_since_at");
            long stateAge = ap.isNull("state_age_sec") ? -1 : ap.optLong("state_age_sec", -1);

            int rs24 = ap.optInt("restarts_24h", 0);
            int rs7d = ap.optInt("restarts_7d", 0);
            int off24h = ap.optInt("offline_24h", 0);
            int off7d = ap.optInt("offline_7d", 0);
            int totalRestarts = ap.optInt("restart_count_total", 0);

            String lastSeen = optStringClean(ap, "last_seen_at");
            long lastSeenAge = ap.isNull("last_seen_age_sec") ? -1 : ap.optLong("last_seen_age_sec", -1);
            double avgRtt = ap.isNull("avg_rtt_ms") ? 0 : ap.optDouble("avg_rtt_ms", 0);

            TextView textApName = row.findViewById(R.id.textApName);
            TextView textApIp = row.findViewById(R.id.textApIp);
            TextView textApStatus = row.findViewById(R.id.textApStatus);
            TextView textApUptime = row.findViewById(R.id.textApUptime);
            TextView textApRestartOffline = row.findViewById(R.id.textApRestartOffline);
            TextView textApLastSeen = row.findViewById(R.id.textApLastSeen);
            TextView btnReset = row.findViewById(R.id.buttonApResetSingle);

            // A device without a name is labelled by its IP.
            textApName.setText(apName.isEmpty() ? ip : apName);

            // With avg_rtt_ms 12.34 the line shows the IP, a separator and "12.3 ms"; Locale.US
            // keeps the decimal point a dot. A missing or null key shows the IP alone.
            if (!ap.isNull("avg_rtt_ms")) {
                textApIp.setText(String.format(Locale.US, "%s · %.1f ms", ip, avgRtt));
            } else {
                textApIp.setText(ip);
            }

            if (up) {
                act.setPill(textApStatus, act.getString(R.string.ap_monitor_status_up),
                        R.drawable.bg_pill_success, R.color.success);
            } else if (isDown) {
                act.setPill(textApStatus, act.getString(R.string.ap_monitor_status_down),
                        R.drawable.bg_pill_danger, R.color.danger);
            } else {
                act.setPill(textApStatus, act.getString(R.string.ap_monitor_status_unknown),
                        R.drawable.bg_pill_neutral, R.color.text_secondary);
            }

            // Uptime shows only for up devices with a known duration, plus the trimmed since-time
            // when one is given. It turns warning-coloured when uptime is under 30 minutes and
            // there was a restart in the last 24h, so 600 seconds with one restart shows "10 mnt"
            // in warning.
            if (up && uptimeSec >= 0) {
                String upLabel = formatDuration(uptimeSec);
                if (!uptimeSince.isEmpty()) {
                    upLabel += " (" + act.getString(R.string.ap_monitor_since,
                            trimTimestamp(uptimeSince)) + ")";
                }
                textApUptime.setText(upLabel);
                int upColor = uptimeSec < 30 * 60 && rs24 > 0
                        ? R.color.warning : R.color.success;
                textApUptime.setTextColor(ContextCompat.getColor(act, upColor));
            } else if (isDown && stateAge >= 0) {
                textApUptime.setText(act.getString(R.string.ap_monitor_down_for, formatDuration(stateAge)));
                textApUptime.setTextColor(ContextCompat.getColor(act, R.color.danger));
            } else {
                textApUptime.setText("—");
                textApUptime.setTextColor(ContextCompat.getColor(act, R.color.text_secondary));
            }

            // hasAlert also counts lifetime restarts, so a device with only restart_count_total
            // above zero gets a reset button while its badge shows the stable or "0×" text.
            boolean hasAlert = rs24 > 0 || rs7d > 0 || off24h > 0 || off7d > 0 || totalRestarts > 0;
            // For rs24 1, rs7d 3, off24h 0 and off7d 2 the text is "1× / 3× · 0× off (24j/7h)" in
            // danger colour, because rs24 > 0; with only 7-day counts the colour is warning.
            if (rs24 > 0 || rs7d > 0 || off24h > 0 || off7d > 0) {
                StringBuilder parts = new StringBuilder();
                parts.append(rs24).append("× / ").append(rs7d).append("×");
                if (off24h > 0 || off7d > 0) {
                    parts.append(" · ").append(off24h).append("× off");
                }
                parts.append(" (24j/7h)");
                textApRestartOffline.setText(parts.toString());
                int badgeColor = rs24 > 0 || off24h > 0 ? R.color.danger : R.color.warning;
                textApRestartOffline.setTextColor(ContextCompat.getColor(act, badgeColor));
            } else if (up) {
                textApRestartOffline.setText(R.string.ap_monitor_stable);
                textApRestartOffline.setTextColor(ContextCompat.getColor(act, R.color.success));
            } else {
                textApRestartOffline.setText("0×");
                textApRestartOffline.setTextColor(ContextCompat.getColor(act, R.color.text_secondary));
            }

            if (btnReset != null) {
                // A row needs an IP to get a reset button, because the dialog and its confirm
                // listener take it. ip and apName are per-iteration locals, so each row's lambda
                // keeps its own values.
                if (act.resetEnabled && hasAlert && !ip.isEmpty()) {
                    btnReset.setVisibility(View.VISIBLE);
                    btnReset.setOnClickListener(v -> showResetConfirmDialog(act, ip, apName));
                } else {
                    btnReset.setVisibility(View.GONE);
                }
            }

            // Shows the relative age followed by the trimmed timestamp when both are known,
            // otherwise only the timestamp, or the never-seen string when last_seen_at is absent.
            if (!lastSeen.isEmpty()) {
                String seenLabel = trimTimestamp(lastSeen);
                if (lastSeenAge >= 0) {
                    textApLastSeen.setText(formatRelativeAge(lastSeenAge) + " · " + seenLabel);
                } else {
                    textApLastSeen.setText(seenLabel);
                }
                textApLastSeen.setTextColor(ContextCompat.getColor(act, R.color.black_text));
            } else {
                textApLastSeen.setText(R.string.ap_monitor_never_seen);
                textApLastSeen.setTextColor(ContextCompat.getColor(act, R.color.text_secondary));
            }

            act.apListLayout.addView(row);
        }
    }

    /**
     * Resolves the background and colour through this activity's context, which is why it is an
     * instance method even when the static bindStatus calls it.
     */
    public final void setPill(TextView pill, String text, int bgRes, int textColorRes) {
        pill.setText(text);
        pill.setBackground(ContextCompat.getDrawable(this, bgRes));
        pill.setTextColor(ContextCompat.getColor(this, textColorRes));
    }

    /**
     * Only shows the card and does not hide apListLayout, so rows from an earlier bind stay
     * visible unless the caller cleared them.
     */
    public final void showEmptyMessage(String msg) {
        if (emptyCard != null) {
            emptyCard.setVisibility(View.VISIBLE);
        }
        if (emptyText != null) {
            emptyText.setText(msg);
        }
    }
}
