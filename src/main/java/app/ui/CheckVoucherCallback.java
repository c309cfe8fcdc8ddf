/*
 * Routes Volley results, errors and swipe-refresh events for the voucher-check screen back into
 * CheckVoucherActivity, reading and writing its public fields and calling its static helpers
 * directly. Each instance is bound to one activity and one integer mode, both fixed at
 * construction, and the mode alone picks the branch that runs. Successful responses are parsed as
 * JSON envelopes with "success", "message" and "data" keys. Every response and error branch hides
 * the progress bar first. It then returns early if the activity is finishing or destroyed, so no
 * dialog or result view is touched on a dead screen.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.voucher.VoucherHelper;
import id.cytenor.CheckVoucherActivity;
import id.cytenor.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared callback for CheckVoucherActivity. The mode picks the branch: onResponse treats mode 1
 * as the users-list load and every other mode as a single voucher lookup, while onErrorResponse
 * handles modes 0, 2 and 3 and falls through to the default for any other value.
 */
public final class CheckVoucherCallback implements Response.ErrorListener, Response.Listener<String>,
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback {

    public final CheckVoucherActivity activity;
    /**
     * Read only in the two switch statements; onRefresh and canChildScrollUp behave the same for
     * every mode.
     */
    public final int mode;
    public CheckVoucherCallback(CheckVoucherActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {

            CheckVoucherActivity activity = this.activity;
// Only admins reload the list. For everyone else the spinner is stopped at once, so a pull gesture
// does not leave the refresh indicator running forever.
if (activity.isAdmin) {
                    activity.loadHotspotUsers(false);
                } else {
                    activity.swipeRefresh.setRefreshing(false);
                }
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {

            CheckVoucherActivity activity = this.activity;
// Returning true makes SwipeRefreshLayout let the list scroll up instead of starting a refresh.
// When the recycler is null or not visible this returns false, so a pull always triggers
// onRefresh.
return activity.usersRecycler != null
                    && activity.usersRecycler.getVisibility() == View.VISIBLE
                    && activity.usersRecycler.canScrollVertically(-1);
    }

    @Override
    public void onResponse(String response) {

        switch (this.mode) {
        case 1:
            {
            CheckVoucherActivity activity = this.activity;
// The loading flag and both indicators are reset before the finishing check, so they are cleared
// even when the activity is going away.
activity.isLoading = false;
                if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
                if (activity.swipeRefresh != null) activity.swipeRefresh.setRefreshing(false);
                if (activity.isFinishing() || activity.isDestroyed()) return;
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing "success" key counts as failure because the default is false.
                    if (json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        // A success response without a "data" object leaves the current list as it
                        // is and shows no message.
                        if (data != null) {
                            CheckVoucherActivity.parseUsers(activity, data);
                        }
                    } else {
                        // The server's own "message" is preferred; the hu_load_failed string is
                        // used only when that key is absent.
                        activity.showEmptyMessage(json.optString("message", activity.getString(R.string.hu_load_failed)));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported in the empty-state area, not in a dialog.
                    activity.showEmptyMessage(activity.getString(R.string.volley_error_parse));
                }
            
                return;
            }
        default:
            {
            CheckVoucherActivity activity = this.activity;
if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
                // Unlike mode 1, this lookup branch does not touch isLoading or swipeRefresh.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                try {
                    JSONObject json = new JSONObject(response);
                    // On failure a dialog is shown and the method returns before the result card
                    // is made visible, so the card keeps whatever it showed before.
                    if (!json.optBoolean("success", false)) {
                        VoucherHelper.showErrorDialog(activity, json.optString("message", activity.getString(R.string.message_load_error)));
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
            
                    // The card is shown for both the found and the not-found outcome below.
                    if (activity.resultCard != null) activity.resultCard.setVisibility(View.VISIBLE);
            
                    // A missing "data" object or found=false clears the selection, so later
                    // actions cannot act on a stale user. It hides the disabled badge and the
                    // action row, sets a red status badge, and passes empty text to setTextOrHide
                    // for all five detail lines.
                    if (data == null || !data.optBoolean("found", false)) {
                        // User tidak ditemukan
                        activity.selectedUser = null;
                        activity.hasSelectedUser = false;
                        if (activity.resultDisabledBadge != null) activity.resultDisabledBadge.setVisibility(View.GONE);
                        if (activity.resultActions != null) activity.resultActions.setVisibility(View.GONE);
                        String msg = activity.getString(R.string.voucher_not_found);
                        activity.resultStatus.setText(msg);
                        VoucherHelper.applyStatusBadge(activity.resultStatus, R.drawable.bg_rounded_red);
                        CheckVoucherActivity.setTextOrHide(activity.resultProfile, "");
                        CheckVoucherActivity.setTextOrHide(activity.resultRate, "");
                        CheckVoucherActivity.setTextOrHide(activity.resultExpiry, "");
                        CheckVoucherActivity.setTextOrHide(activity.resultOnline, "");
                        CheckVoucherActivity.setTextOrHide(activity.resultUsage, "");
                        return;
                    }
            
                    // Parse response dari API
                    final String username    = data.optString("username", "-");
                    // A missing router_online field counts as online, because the default is true.
                    final boolean routerOnline = data.optBoolean("router_online", true);
                    // Any of these section objects may be null. The uses below guard against that,
                    // except isVoucherExpired, which receives limit and traffic exactly as they
                    // are.
                    final JSONObject user    = data.optJSONObject("user");
                    final JSONObject limit   = data.optJSONObject("limit_status");
                    final JSONObject masa    = data.optJSONObject("masa_aktif");
                    final JSONObject usage   = data.optJSONObject("usage");
                    final JSONObject traffic = data.optJSONObject("cumulative");
            
                    final boolean disabled      = user != null && user.optBoolean("disabled", false);
                    // A user is treated as the default one either by the is_default flag or by the
                    // username "default-trial", compared case-insensitively.
                    final boolean defaultUser   = (user != null && user.optBoolean("is_default", false))
                                                || "default-trial".equalsIgnoreCase(username);
            
                    final String profile        = user != null ? CheckVoucherActivity.optCleanString(user, "profile") : "";
                    final boolean isOnline      = usage != null && usage.optBoolean("online", false);
                    final String limitStatusStr = limit != null ? CheckVoucherActivity.optCleanString(limit, "status") : "";
                    final String serverLabel    = limit != null ? CheckVoucherActivity.optCleanString(limit, "label") : "";
                    final boolean masaHabis     = masa != null && masa.optBoolean("habis", false);
                    // Time is treated as used up if either the helper says so or the server status
                    // string is habis_waktu.
                    final boolean waktuHabis    = CheckVoucherActivity.isVoucherExpired(limit, traffic)
                                                || "habis_waktu".equalsIgnoreCase(limitStatusStr);
                    final boolean kuotaHabis    = "habis_kuota".equalsIgnoreCase(limitStatusStr);
            
                    // True only when cumulative data exists and at least one of uptime seconds,
                    // bytes_in or bytes_out is positive. Example: bytes_in 0 and bytes_out 512
                    // gives true.
                    final boolean hasUsage = traffic != null && (
                            CheckVoucherActivity.parseUptimeSeconds(CheckVoucherActivity.optCleanString(traffic, "uptime")) > 0
                            || traffic.optLong("bytes_in", 0) > 0
                            || traffic.optLong("bytes_out", 0) > 0);
            
                    // Logika status badge
                    String badge;
                    int badgeBackground;
                    boolean showDisabledBadge = false;
            
                    // The checks run in priority order: disabled alone, then masa habis, then
                    // waktu habis, then kuota habis, and finally the active state. Disabled
                    // becomes the main badge only when no expiry condition holds; otherwise the
                    // expiry badge wins and disabled is shown as a second badge. Example:
                    // disabled=true and masaHabis=true gives badge_masa_aktif_habis on red with
                    // showDisabledBadge=true.
                    if (disabled && !masaHabis && !waktuHabis && !kuotaHabis) {
                        // Voucher dinonaktifkan dan belum ada masalah lain
                        badge = activity.getString(R.string.hu_status_disabled);
                        badgeBackground = R.drawable.bg_rounded_red;
                    } else if (masaHabis) {
                        // Masa aktif sudah habis
                        badge = activity.getString(R.string.badge_masa_aktif_habis);
                        badgeBackground = R.drawable.bg_rounded_red;
                        showDisabledBadge = disabled; // tampilkan badge "Disabled" tambahan jika juga disabled
                    } else if (waktuHabis) {
                        // Waktu sesi habis
                        badge = activity.getString(R.string.badge_sesi_habis);
                        badgeBackground = R.drawable.bg_rounded_orange;
                        showDisabledBadge = disabled;
                    } else if (kuotaHabis) {
                        // Kuota habis
                        badge = activity.getString(R.string.badge_kuota_habis);
                        badgeBackground = R.drawable.bg_rounded_orange;
                        showDisabledBadge = disabled;
                    } else {
                        // Status aktif
                        badgeBackground = R.drawable.bg_rounded_green;
                        // Within the active state the order is: online, then any recorded usage,
                        // then the server label. An empty label or "-" falls back to the
                        // badge_siap_dipakai string.
                        if (isOnline) {
                            badge = activity.getString(R.string.online);
                        } else if (hasUsage) {
                            badge = activity.getString(R.string.badge_aktif);
                        } else if (serverLabel.isEmpty() || "-".equals(serverLabel)) {
                            badge = activity.getString(R.string.badge_siap_dipakai);
                        } else {
                            // Otherwise the server's label text is shown exactly as received.
                            badge = serverLabel;
                        }
                    }
            
                    // Terapkan badge utama
                    activity.resultStatus.setText(badge);
                    VoucherHelper.applyStatusBadge(activity.resultStatus, badgeBackground);
            
                    // Badge "Disabled" tambahan (hanya jika relevan)
                    if (activity.resultDisabledBadge != null) {
                        activity.resultDisabledBadge.setVisibility(showDisabledBadge ? View.VISIBLE : View.GONE);
                    }
            
                    // Username dan profile
                    CheckVoucherActivity.setTextOrHide(activity.resultProfile, activity.getString(R.string.username_label) + ": " + username
                        + (profile.isEmpty() ? "" : "  •  " + profile));
            
                    // Rate / speed
                    StringBuilder rateText = new StringBuilder();
                    // Builds "rate: X  •  timeout: Y". The separator is added only when both parts
                    // exist. With no profile object the text stays empty.
                    JSONObject limitProfile = limit != null ? limit.optJSONObject("profile") : null;
                    if (limitProfile != null) {
                        String rate    = CheckVoucherActivity.optCleanString(limitProfile, "rate_limit");
                        String timeout = CheckVoucherActivity.optCleanString(limitProfile, "session_timeout");
                        if (!rate.isEmpty()) rateText.append(activity.getString(R.string.label_rate)).append(": ").append(rate);
                        if (!timeout.isEmpty()) {
                            if (rateText.length() > 0) rateText.append("  •  ");
                            rateText.append(activity.getString(R.string.label_timeout)).append(": ").append(timeout);
                        }
                    }
                    CheckVoucherActivity.setTextOrHide(activity.resultRate, rateText.toString());
            
                    // Masa aktif / expiry
                    StringBuilder expiryText = new StringBuilder();
                    // The expiry line joins masaStr and the formatted expiryAt. The percentage is
                    // appended only when some text already exists, so pct alone never shows.
                    // Example: both strings empty with pct 40 gives an empty line.
                    if (masa != null) {
                        String masaStr   = CheckVoucherActivity.optCleanString(masa, "masaStr");
                        String expiryAt  = CheckVoucherActivity.optCleanString(masa, "expiryAt");
                        int masaPct      = masa.optInt("pct", 0);
                        if (!masaStr.isEmpty()) {
                            expiryText.append(activity.getString(R.string.label_masa_aktif)).append(": ").append(masaStr);
                        }
                        if (!expiryAt.isEmpty()) {
                            if (expiryText.length() > 0) expiryText.append("  •  ");
                            expiryText.append(activity.getString(R.string.label_expired)).append(": ");
                            // Coba format tanggal ISO ke "dd MMM yyyy HH:mm"
                            String displayDate = expiryAt;
                            try {
                                // Only strings of at least 19 characters are parsed.
                                // SimpleDateFormat.parse reads from the start and ignores trailing
                                // text such as fractional seconds or a zone suffix, and it
                                // interprets the time in the device's default time zone. Any
                                // failure leaves the raw string in displayDate.
                                if (expiryAt.length() >= 19) {
                                    SimpleDateFormat parseSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                                    java.util.Date dt = parseSdf.parse(expiryAt);
                                    // The output uses Indonesian-locale month abbreviations,
                                    // whatever the device language.
                                    SimpleDateFormat outSdf = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("id", "ID"));
                                    displayDate = outSdf.format(dt);
                                }
                            } catch (Exception ignored) {}
                            expiryText.append(displayDate);
                        }
                        if (expiryText.length() > 0) {
                            // The percent comes from masa.optInt("pct", 0), so a missing value
                            // shows as 0%.
                            expiryText.append("  •  ").append(masaPct).append("%");
                        }
                    }
                    CheckVoucherActivity.setTextOrHide(activity.resultExpiry, expiryText.toString());
            
                    // Status online / offline
                    StringBuilder onlineText = new StringBuilder();
                    // The online line always has at least its label and online or offline state,
                    // so resultOnline never receives empty text.
                    onlineText.append(activity.getString(R.string.label_online)).append(": ")
                              .append(isOnline ? activity.getString(R.string.online) : activity.getString(R.string.offline));
                    // Address, hostname, uptime and time-left details are added only while the
                    // user is online; empty fields are skipped.
                    if (isOnline && usage != null) {
                        String addr   = CheckVoucherActivity.optCleanString(usage, "address");
                        String host   = CheckVoucherActivity.optCleanString(usage, "hostname");
                        String uptime = CheckVoucherActivity.optCleanString(usage, "uptime");
                        String left   = CheckVoucherActivity.optCleanString(usage, "session_time_left");
                        if (!addr.isEmpty())   onlineText.append("  •  ").append(addr);
                        if (!host.isEmpty())   onlineText.append("  •  ").append(host);
                        if (!uptime.isEmpty()) onlineText.append("  •  ").append(activity.getString(R.string.label_uptime)).append(" ").append(uptime);
                        if (!left.isEmpty())   onlineText.append("  •  ").append(activity.getString(R.string.time_left)).append(" ").append(left);
                    }
                    CheckVoucherActivity.setTextOrHide(activity.resultOnline, onlineText.toString());
            
                    // Cumulative usage
                    StringBuilder usageText = new StringBuilder();
                    // Without a cumulative object the usage line stays empty.
                    if (traffic != null) {
                        String cumUptime  = CheckVoucherActivity.optCleanString(traffic, "uptime");
                        long bytesIn      = traffic.optLong("bytes_in", 0);
                        long bytesOut     = traffic.optLong("bytes_out", 0);
                        if (!cumUptime.isEmpty()) usageText.append(activity.getString(R.string.label_usage)).append(": ").append(cumUptime);
                        // The byte part appears when either counter is positive. Example: bytes_in
                        // 0 and bytes_out 2048 still adds it.
                        if (bytesIn > 0 || bytesOut > 0) {
                            if (usageText.length() > 0) usageText.append("  •  ");
                            // The down arrow shows bytes_out and the up arrow shows bytes_in.
                            usageText.append("↓ ").append(CheckVoucherActivity.formatBytes(bytesOut))
                                     .append("  ↑ ").append(CheckVoucherActivity.formatBytes(bytesIn));
                        }
                    }
                    CheckVoucherActivity.setTextOrHide(activity.resultUsage, usageText.toString());
            
                    // Simpan user yang ditemukan
                    HotspotUser foundUser = new HotspotUser();
                    // The id is empty when the response has no user object.
                    foundUser.id   = user != null ? CheckVoucherActivity.optCleanString(user, "id") : "";
                    foundUser.name = username;
                    // An empty profile is stored as "-".
                    foundUser.profile = profile.isEmpty() ? "-" : profile;
                    foundUser.disabled  = disabled;
                    foundUser.online       = isOnline;
                    foundUser.isDefault  = defaultUser;
                    foundUser.hasTransaction = user != null && user.optBoolean("has_transaction", false);
            
                    // selectedUser is set even for default, disabled or expired vouchers.
                    // hasSelectedUser is true only when none of those apply. Example: a
                    // default-trial user gets a non-null selectedUser but hasSelectedUser=false.
                    activity.selectedUser = foundUser;
                    activity.hasSelectedUser = !defaultUser && !disabled && !masaHabis && !waktuHabis && !kuotaHabis;
                    // Runs last, after both selection fields are set, because it receives the
                    // router flag alongside the selection just stored.
                    activity.updateResultActions(routerOnline);
            
                } catch (JSONException e) {
                    // JSON errors in this branch are only logged; no dialog or message is shown.
                    e.printStackTrace();
                }
            
                return;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        switch (this.mode) {
        case 0:
            {
            CheckVoucherActivity activity = this.activity;
// Mode 0 hides the progress bar and shows the text from VoucherHelper.getErrorMessage in a dialog.
if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
                if (activity.isFinishing() || activity.isDestroyed()) return;
                VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
            
                return;
            }
        case 2:
            {
            CheckVoucherActivity activity = this.activity;
// Mode 2 mirrors the mode 1 cleanup: the loading flag and both indicators are reset before the
// finishing check.
activity.isLoading = false;
                if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
                if (activity.swipeRefresh != null) activity.swipeRefresh.setRefreshing(false);
                if (activity.isFinishing() || activity.isDestroyed()) return;
                String message = VoucherHelper.getErrorMessage(activity, error);
                // The total pill is restyled with the short failure text and danger colours, but
                // only if it exists.
                if (activity.totalPill != null) activity.stylePill(activity.totalPill, activity.getString(R.string.traffic_failed_short), R.drawable.bg_pill_danger, R.color.danger);
                // With no users loaded the error fills the empty state. Otherwise the list already
                // shown is kept and the error appears as a short toast.
                if (activity.allUsers.isEmpty()) {
                    activity.showEmptyMessage(message);
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            
                return;
            }
        case 3:
            {
            CheckVoucherActivity activity = this.activity;
// isBusy is cleared before the finishing check, so it resets even on a closing activity.
activity.isBusy = false;
                if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
                if (activity.isFinishing() || activity.isDestroyed()) return;
                VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
            
                return;
            }
        default:
            {
            CheckVoucherActivity activity = this.activity;
// Same steps as mode 3: clear isBusy, hide the progress bar, then show the error dialog.
activity.isBusy = false;
                if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
                if (activity.isFinishing() || activity.isDestroyed()) return;
                VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
            
                return;
            }
        }
    }
}
