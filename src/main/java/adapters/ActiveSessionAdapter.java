/*
 * Renders active session JSON objects as list rows showing user, device name, address and MAC,
 * plan and time left, uptime and a status badge, and runs a multi-select mode keyed by a string
 * built from each session. Row and checkbox clicks go through SelectionClickListener into
 * toggleSelection, which flips a key in selectedKeys, redraws the list and reports counts through
 * notifyCountChanged. getView reads selectionMode, busy and selectedKeys on every bind, so a
 * caller that changes those fields must call notifyDataSetChanged for the rows to show it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.ActiveSessionCallbacks;
import app.ui.PayloadClickListener;

import app.voucher.VoucherHelper;

import id.cytenor.ActiveSessionList;
import id.cytenor.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ActiveSessionAdapter extends BaseAdapter {
    /**
     * Optional; while null, count changes are not reported anywhere.
     */
    public ActiveSessionCallbacks countListener;
    public final ActiveSessionList activity;
    /**
     * Never null after construction, because a null argument is replaced with an empty list;
     * getView reads each element as a JSONObject.
     */
    public final ArrayList sessions;
    /**
     * Holds keys from sessionKey rather than positions, so a selection follows the session and not
     * its row index; sessions with equal keys are selected together.
     */
    public final LinkedHashSet selectedKeys = new LinkedHashSet();
    public boolean selectionMode = false;
    /**
     * While true, toggles are ignored and the checkbox and kill button are disabled.
     */
    public boolean busy = false;

    public ActiveSessionAdapter(ActiveSessionList activity, ArrayList sessions) {
        this.activity = activity;
        this.sessions = sessions == null ? new ArrayList() : sessions;
    }

    /**
     * Does nothing outside selection mode or while busy; otherwise it adds the key if absent or
     * removes it if present, then redraws every row and pushes the new counts.
     */
    public static void toggleSelection(ActiveSessionAdapter adapter, String key) {
        LinkedHashSet selectedKeys = adapter.selectedKeys;
        if (!adapter.selectionMode || adapter.busy) {
            return;
        }
        if (selectedKeys.contains(key)) {
            selectedKeys.remove(key);
        } else {
            selectedKeys.add(key);
        }
        adapter.notifyDataSetChanged();
        adapter.notifyCountChanged();
    }

    /**
     * Null, blank or the text "null" in any case becomes "", and anything else is returned
     * trimmed: "  NULL " gives "" and " ab " gives "ab".
     */
    public static String clean(String value) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        if (!trimmed.isEmpty() && !"null".equalsIgnoreCase(trimmed)) {
            return trimmed;
        }
        return "";
    }

    /**
     * Uses "id:" plus the id when one is present; otherwise it joins user, mac and address with
     * "|", each taking its alternate field name when the first is empty. With no id and only user
     * "u1" the key is "u1||"; a null session gives "", and a session with none of these fields
     * gives "||".
     */
    public static String sessionKey(JSONObject session) {
        if (session == null) {
            return "";
        }
        String id = clean(session.optString("id", ""));
        if (!id.isEmpty()) {
            return "id:" + id;
        }
        String user = clean(session.optString("user", ""));
        if (user.isEmpty()) {
            user = clean(session.optString("username", ""));
        }
        String mac = clean(session.optString("mac_address", ""));
        if (mac.isEmpty()) {
            mac = clean(session.optString("mac", ""));
        }
        String address = clean(session.optString("address", ""));
        if (address.isEmpty()) {
            address = clean(session.optString("ip_address", ""));
        }
        return user + "|" + mac + "|" + address;
    }

    /**
     * Adds up every number-and-unit pair that find() locates and skips any text between them, so
     * "1d2h3m" gives 86400 + 7200 + 180 = 93780 seconds; an empty string gives 0.
     */
    public static long parseDurationSeconds(String duration) {
        if (duration.isEmpty()) {
            return 0L;
        }
        Matcher matcher = Pattern.compile("(\\d+)([wdhms])").matcher(duration);
        long total = 0;
        while (matcher.find()) {
            long amount = Long.parseLong(matcher.group(1));
            long unitSeconds;
            // The pattern admits only w, d, h, m and s, so every match reaches one of the unit
            // cases.
            switch (matcher.group(2).charAt(0)) {
                case 'd':
                    unitSeconds = 86400L;
                    break;
                case 'h':
                    unitSeconds = 3600L;
                    break;
                case 'm':
                    unitSeconds = 60L;
                    break;
                case 's':
                    unitSeconds = 1L;
                    break;
                case 'w':
                    unitSeconds = 604800L;
                    break;
                default:
                    continue;
            }
            total += amount * unitSeconds;
        }
        return total;
    }

    /**
     * Passes the selected count and the total session count to the listener's activity.
     */
    public final void notifyCountChanged() {
        if (this.countListener != null) {
            this.countListener.activity.updateSelectionUi(this.selectedKeys.size(), this.sessions.size());
        }
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.sessions.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        return this.sessions.get(position);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View view, ViewGroup parent) {
        Context activity = this.activity;
        // A recycled row is rebound in full below: each per-row view state is set on every call so
        // that no value carries over from another session.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.active_session_list_view, parent, false);
        }
        JSONObject session = (JSONObject) this.sessions.get(position);
        String key = sessionKey(session);
        // A row appears selected only in selection mode, even when its key is still in
        // selectedKeys.
        boolean selected = this.selectionMode && this.selectedKeys.contains(key);
        View rowContainer = view.findViewById(R.id.rowContainer);
        CheckBox checkBox = view.findViewById(R.id.checkBoxSelect);
        TextView userNameView = view.findViewById(R.id.textViewUserName);
        TextView userDeviceView = view.findViewById(R.id.textViewUserDevice);
        TextView badgeView = view.findViewById(R.id.textViewBadge);
        TextView userInfoView = view.findViewById(R.id.textViewUserInfo);
        TextView userPlanView = view.findViewById(R.id.textViewUserPlan);
        TextView userUptimeView = view.findViewById(R.id.textViewUserUptime);
        TextView killButton = view.findViewById(R.id.buttonRowKill);
        String user = clean(session.optString("user", ""));
        if (user.isEmpty()) {
            user = clean(session.optString("username", ""));
        }
        // The dash is only for display; sessionKey still treats this user as empty.
        if (user.isEmpty()) {
            user = "-";
        }
        String address = clean(session.optString("address", ""));
        if (address.isEmpty()) {
            address = clean(session.optString("ip_address", ""));
        }
        String mac = clean(session.optString("mac_address", ""));
        if (mac.isEmpty()) {
            mac = clean(session.optString("mac", ""));
        }
        String hostname = clean(session.optString("hostname", ""));
        String profile = clean(session.optString("profile", ""));
        String uptime = clean(session.optString("uptime", ""));
        String timeLeft = clean(session.optString("session_time_left", ""));
        String idleTime = clean(session.optString("idle_time", ""));
        userNameView.setText(user);
        if (userDeviceView != null) {
            userDeviceView.setText(hostname);
            userDeviceView.setVisibility(hostname.isEmpty() ? View.GONE : View.VISIBLE);
        }
        // The bullet separator is added only when both parts exist, so a row with a MAC but no
        // address shows just the MAC.
        StringBuilder infoText = new StringBuilder(address);
        if (!mac.isEmpty()) {
            if (infoText.length() > 0) {
                infoText.append("  •  ");
            }
            infoText.append(mac);
        }
        userInfoView.setText(infoText.toString());
        StringBuilder planText = new StringBuilder(profile);
        if (!timeLeft.isEmpty()) {
            if (planText.length() > 0) {
                planText.append("  •  ");
            }
            planText.append(activity.getString(R.string.time_left));
            planText.append(" ");
            // The lookahead puts a space after each unit group that is followed by a digit, so
            // "1h30m15s" displays as "1h 30m 15s" with no trailing space.
            planText.append(timeLeft.isEmpty() ? "" : timeLeft.replaceAll("(\\d+[wdhms])(?=\\d)", "$1 "));
        }
        userPlanView.setText(planText.toString());
        String uptimeText = uptime.isEmpty() ? "" : uptime.replaceAll("(\\d+[wdhms])(?=\\d)", "$1 ");
        userUptimeView.setText(uptimeText);
        // INVISIBLE keeps the row height when there is no uptime.
        userUptimeView.setVisibility(uptime.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        long uptimeSeconds = parseDurationSeconds(uptime);
        long idleSeconds = parseDurationSeconds(idleTime);
        long timeLeftSeconds = parseDurationSeconds(timeLeft);
        String badgeText;
        int badgeBackground;
        // Time left of 1 to 600 seconds takes priority and gives R.string.badge_hampir_habis in
        // red; otherwise idle of 300 seconds or more gives orange, then uptime under 300 seconds
        // gives green, and anything else gives blue. For example uptime "10m" with idle "6m" and
        // no time left is orange, while time left "9m" (540 s) is red whatever the idle time.
        if (timeLeftSeconds <= 0 || timeLeftSeconds > 600) {
            if (idleSeconds >= 300) {
                badgeText = activity.getString(R.string.badge_idle);
                badgeBackground = R.drawable.bg_rounded_orange;
            } else if (uptimeSeconds < 300) {
                badgeText = activity.getString(R.string.badge_baru);
                badgeBackground = R.drawable.bg_rounded_green;
            } else {
                badgeText = activity.getString(R.string.badge_aktif);
                badgeBackground = R.drawable.bg_rounded_blue;
            }
        } else {
            badgeText = activity.getString(R.string.badge_hampir_habis);
            badgeBackground = R.drawable.bg_rounded_red;
        }
        badgeView.setText(badgeText);
        VoucherHelper.applyStatusBadge(badgeView, badgeBackground);
        // rowContainer, checkBox, killButton and userDeviceView are null-checked, so a layout
        // lacking any of them still binds.
        if (rowContainer != null) {
            rowContainer.setBackground(ContextCompat.getDrawable(activity, selected ? R.drawable.bg_row_selected : R.drawable.bg_rounded_white));
            if (this.selectionMode) {
                rowContainer.setOnClickListener(new SelectionClickListener(this, key, 0));
            } else {
                rowContainer.setOnClickListener(null);
                // Setting a click listener makes a view clickable, so clearing the listener alone
                // would leave the row clickable from an earlier selection-mode bind.
                rowContainer.setClickable(false);
            }
        }
        if (checkBox != null) {
            checkBox.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
            // The change listener is cleared before setChecked so the programmatic state cannot
            // trigger one; selection changes go through the click listener, and the redraw in
            // toggleSelection then sets the checked state from selectedKeys.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selected);
            checkBox.setEnabled(!this.busy);
            checkBox.setOnClickListener(new SelectionClickListener(this, key, 1));
        }
        if (killButton != null) {
            killButton.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
            killButton.setEnabled(!this.busy);
            // Besides being disabled, the button is faded to 0.45 opacity while busy.
            killButton.setAlpha(this.busy ? 0.45f : 1.0f);
            // This listener receives the whole session object rather than its key.
            killButton.setOnClickListener(new PayloadClickListener(this, 6, session));
        }
        return view;
    }
}
