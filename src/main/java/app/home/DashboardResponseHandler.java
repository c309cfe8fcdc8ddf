/*
 * Turns string responses from the server into home screen text, with the constructor's type
 * choosing the branch: 0 shows device details, 1 sums today's paid transactions, and any other
 * value shows the dashboard counters. Each branch stops if the fragment has no activity. It then
 * parses the JSON and acts only when "success" is true, writing into views it looks up in the
 * activity and skipping any view that is absent. A JSONException is printed and the views keep
 * their previous values. A failed request of any type marks the server as down on the fragment
 * instead.
 */
package app.home;

import android.view.View;
import android.widget.TextView;

import id.cytenor.R;
import id.cytenor.ui.home.HomeFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.voucher.VoucherHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DashboardResponseHandler implements Response.Listener<String>, Response.ErrorListener {

    public final HomeFragment target;
    /**
     * Fixed for the life of the handler, so one instance always parses one response shape; a
     * handler needs a separate instance per request kind.
     */
    public final int type;

    public DashboardResponseHandler(HomeFragment fragment, int type) {
        this.target = fragment;
        this.type = type;
    }

    @Override
    public void onResponse(String response) {
        switch (type) {
            case 0: {
                // device information
                HomeFragment fragment = target;
                // The response can arrive after the fragment is detached, when getActivity() is
                // null and the findViewById calls below would throw.
                if (fragment.getActivity() == null) return;
                try {
                    JSONObject root = new JSONObject(response);
                    // A missing or false "success" flag changes nothing on screen.
                    if (root.optBoolean("success", false)) {
                        JSONObject data = root.optJSONObject("data");
                        if (data != null) {
                            // Name and id are only written when non-empty, so a blank field keeps
                            // whatever text the view already shows.
                            String deviceName = HomeFragment.optNonEmptyString(data, "identity");
                            String deviceId = HomeFragment.optNonEmptyString(data, "device_id");
                            JSONObject deviceSpec = data.optJSONObject("device_spec");
                            String deviceBoardName = HomeFragment.optNonEmptyString(data, "board");
                            // The top-level "board" field wins; device_spec.board_name is only
                            // read when it is empty and device_spec exists.
                            if (deviceBoardName.isEmpty() && deviceSpec != null) {
                                deviceBoardName = HomeFragment.optNonEmptyString(deviceSpec, "board_name");
                            }
                            String deviceRosVersion = HomeFragment.optNonEmptyString(data, "version");
                            if (deviceRosVersion.isEmpty() && deviceSpec != null) {
                                deviceRosVersion = HomeFragment.optNonEmptyString(deviceSpec, "version");
                            }

                            TextView textViewDeviceName = fragment.getActivity().findViewById(R.id.textViewDeviceName);
                            TextView textViewDeviceId = fragment.getActivity().findViewById(R.id.textViewDeviceId);
                            View layoutDeviceMeta = fragment.getActivity().findViewById(R.id.layoutDeviceMeta);
                            TextView textViewDeviceBoard = fragment.getActivity().findViewById(R.id.textViewDeviceBoard);
                            TextView textViewDeviceRosVersion = fragment.getActivity().findViewById(R.id.textViewDeviceRosVersion);

                            if (textViewDeviceName != null && !deviceName.isEmpty()) {
                                textViewDeviceName.setText(deviceName);
                            }
                            if (textViewDeviceId != null && !deviceId.isEmpty()) {
                                textViewDeviceId.setText(deviceId);
                            }
                            // These two flags drive both the individual views and the shared meta
                            // layout below.
                            boolean hasBoard = !deviceBoardName.isEmpty();
                            boolean hasRosVersion = !deviceRosVersion.isEmpty();

                            if (textViewDeviceBoard != null) {
                                if (hasBoard) {
                                    textViewDeviceBoard.setText(deviceBoardName);
                                    textViewDeviceBoard.setVisibility(View.VISIBLE);
                                } else {
                                    textViewDeviceBoard.setVisibility(View.GONE);
                                }
                            }
                            if (textViewDeviceRosVersion != null) {
                                if (hasRosVersion) {
                                    // The check is case-insensitive under Locale.ROOT, so a value
                                    // already carrying the prefix in any case is kept as is, while
                                    // a bare value such as "x" becomes the prefix, a space and
                                    // "x".
                                    if (!deviceRosVersion.toLowerCase(Locale.ROOT).startsWith("routeros")) {
                                        deviceRosVersion = "RouterOS " + deviceRosVersion;
                                    }
                                    textViewDeviceRosVersion.setText(deviceRosVersion);
                                    textViewDeviceRosVersion.setVisibility(View.VISIBLE);
                                } else {
                                    textViewDeviceRosVersion.setVisibility(View.GONE);
                                }
                            }
                            if (layoutDeviceMeta != null) {
                                // The meta layout is hidden only when both board and version are
                                // empty.
                                layoutDeviceMeta.setVisibility(hasBoard || hasRosVersion ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            case 1: {
                // sum of today's paid transactions
                HomeFragment fragment = target;
                if (fragment.getActivity() == null) return;
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.optBoolean("success", false)) {
                        JSONArray data = root.optJSONArray("data");
                        // Read once per response, so all transactions are compared against the
                        // same day.
                        String currentDate = VoucherHelper.getCurrentDate();
                        double todayTotalSales = 0;

                        if (data != null) {
                            for (int index = 0; index < data.length(); index++) {
                                JSONObject trx = data.optJSONObject(index);
                                // Entries that are not JSON objects are skipped rather than
                                // failing the whole sum.
                                if (trx == null) continue;

                                // The literal is on the left and the comparison ignores case, so
                                // "PAID" counts and a missing status does not.
                                if ("paid".equalsIgnoreCase(trx.optString("status", ""))) {
                                    String createdAt = trx.optString("created_at", "");
                                    Date parsedDate = VoucherHelper.parseIsoDate(createdAt);
                                    String transactionDate;
                                    // When ISO parsing fails, the first ten characters of the
                                    // trimmed raw text are taken as the date; text shorter than
                                    // ten characters gives an empty date.
                                    if (parsedDate == null) {
                                        String trimmed = createdAt == null ? "" : createdAt.trim();
                                        transactionDate = trimmed.length() >= 10 ? trimmed.substring(0, 10) : "";
                                    } else {
                                        // SimpleDateFormat uses the device's default time zone, so
                                        // a parsed timestamp is bucketed by local day.
                                        transactionDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(parsedDate);
                                    }

                                    // Two paid transactions on the current date with totals 15000
                                    // and 5000 give 20000; a paid one from another day adds
                                    // nothing.
                                    if (currentDate.equals(transactionDate)) {
                                        // A missing or non-numeric total adds 0.
                                        todayTotalSales += trx.optDouble("total", 0);
                                    }
                                }
                            }
                        }

                        TextView textViewVoucherSoldToday = fragment.getActivity().findViewById(R.id.textViewVoucherSoldToday);
                        if (textViewVoucherSoldToday != null) {
                            // Written even when nothing matched, so the view is reset to the
                            // formatted zero.
                            textViewVoucherSoldToday.setText(fragment.numberFormat.format(todayTotalSales));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            default: {
                // dashboard counters
                HomeFragment fragment = target;
                if (fragment.getActivity() == null) return;
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.optBoolean("success", false)) {
                        JSONObject data = root.optJSONObject("data");
                        if (data != null) {
                            // Missing counters default to 0, so the views show "0" rather than
                            // keeping old numbers.
                            int activeSessions = data.optInt("active_hotspot", 0);
                            int transactionsToday = data.optInt("transaction_today", 0);

                            TextView textViewTotalActiveSession = fragment.getActivity().findViewById(R.id.textViewTotalActiveSession);
                            TextView textViewCountVoucherSoldToday = fragment.getActivity().findViewById(R.id.textViewCountVoucherSoldToday);
                            if (textViewTotalActiveSession != null) {
                                textViewTotalActiveSession.setText(String.valueOf(activeSessions));
                            }
                            if (textViewCountVoucherSoldToday != null) {
                                textViewCountVoucherSoldToday.setText(String.valueOf(transactionsToday));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any request failure, whatever its type, flips the status pill to down and leaves the
        // other views unchanged.
        target.setServerStatus(R.string.server_status_down, R.drawable.bg_pill_danger, R.color.danger);
    }
}
