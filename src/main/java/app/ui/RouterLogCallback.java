/*
 * Serves RouterLogActivity both as its pull-to-refresh listener and as the Volley callback for the
 * log request. A pull calls fetchLogs(false). A reply replaces the activity's logs and topics
 * lists in place, then rebuildTopics and filterLogs redraw the screen. Both reply paths first stop
 * the progress bar and the refresh spinner, and return without further UI work if the activity is
 * finishing or destroyed. Topics are ordered with a fixed list of known names first and the
 * server's other names after, and a selected topic that no longer appears is reset to empty.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.voucher.VoucherHelper;

import id.cytenor.R;
import id.cytenor.RouterLogActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class RouterLogCallback implements SwipeRefreshLayout.OnRefreshListener, Response.Listener<String>, Response.ErrorListener {
    public final RouterLogActivity activity;

    public RouterLogCallback(RouterLogActivity routerLogActivity) {
        this.activity = routerLogActivity;
    }

    @Override
    public void onRefresh() {
        this.activity.fetchLogs(false);
    }

    @Override
    public void onResponse(String response) {
        RouterLogActivity routerLogActivity = this.activity;
        ArrayList<RouterLogEntry> logs = routerLogActivity.logs;
        ArrayList<String> topics = routerLogActivity.topics;
        // The loading indicators are stopped before the lifecycle check so they stop in every
        // case.
        View view = routerLogActivity.progressBar;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        SwipeRefreshLayout swipeRefreshLayout = routerLogActivity.swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (routerLogActivity.isFinishing() || routerLogActivity.isDestroyed()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A failed reply shows the server's message, or the load-failed string, and keeps the
            // current lists.
            if (!json.optBoolean("success", false)) {
                routerLogActivity.showMessage(json.optString("message", routerLogActivity.getString(R.string.rl_load_failed)));
                return;
            }
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                String identity = RouterLogActivity.optTrimmedString(data, "identity");
                TextView textView = routerLogActivity.routerNameText;
                if (textView != null && !identity.isEmpty()) {
                    textView.setText(identity);
                }
                // total is taken from the server as sent, with 0 when it is missing; it is not
                // derived from the entries.
                routerLogActivity.totalCount = data.optInt("total", 0);
                // The lists are replaced only after success with data, so errors leave the earlier
                // logs on screen.
                logs.clear();
                JSONArray entries = data.optJSONArray("entries");
                if (entries != null) {
                    int i = 0;
                    // Elements that are not objects are skipped. For example, [obj, 5, obj] gives
                    // two entries.
                    do {
                        if (i >= entries.length()) {
                            break;
                        }
                        JSONObject entryJson = entries.optJSONObject(i);
                        if (entryJson != null) {
                            RouterLogActivity.optTrimmedString(entryJson, "id");
                            String entryTime = RouterLogActivity.optTrimmedString(entryJson, "time");
                            String entryTopics = RouterLogActivity.optTrimmedString(entryJson, "topics");
                            String entryMessage = RouterLogActivity.optTrimmedString(entryJson, "message");
                            RouterLogEntry entry = new RouterLogEntry(entryTime, entryTopics, entryMessage);
                            logs.add(entry);
                        }
                        ++i;
                    } while (true);
                }
                topics.clear();
                JSONArray topicArray = data.optJSONArray("topics");
                // Matching is case-insensitive but keeps the server's spelling. For example,
                // server topics ["info","Custom","ERROR"] give ["ERROR","info","Custom"]. Because
                // contains is case-sensitive, "info" and "INFO" would both be kept.
                List<String> knownOrder = Arrays.asList(new String[]{"hotspot", "error", "critical", "warning", "dhcp", "system", "wireless", "info"});
                ArrayList<String> serverTopics = new ArrayList<>();
                if (topicArray != null) {
                    for (int i = 0; i < topicArray.length(); ++i) {
                        String topic = topicArray.optString(i, "").trim();
                        // Blank entries and the literal "null" are dropped.
                        if (!topic.isEmpty() && !"null".equalsIgnoreCase(topic)) {
                            serverTopics.add(topic);
                        }
                    }
                }
                for(String topic : knownOrder) {
                    for(String item : serverTopics) {
                        if (item.equalsIgnoreCase(topic) && !topics.contains(item)) {
                            topics.add(item);
                        }
                    }
                }

                for(String item : serverTopics) {
                    if(!topics.contains(item)) {
                        topics.add(item);
                    }
                }
                // A selected topic that is not in the new list is reset to "", meaning no topic
                // filter.
                if (!routerLogActivity.selectedTopic.isEmpty()) {
                    String selected = routerLogActivity.selectedTopic;
                    Iterator<String> iterator = topics.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            routerLogActivity.selectedTopic = "";
                            break;
                        }
                        if (iterator.next().equalsIgnoreCase(selected)) {
                            break;
                        }
                    }
                }
                // Runs after the selection check so the chips and filtered list reflect any reset.
                routerLogActivity.rebuildTopics();
                RouterLogActivity.filterLogs(routerLogActivity);
                return;
            } else {
                // A reply without a data object counts as a failed load.
                routerLogActivity.showMessage(routerLogActivity.getString(R.string.rl_load_failed));
            }
        } catch (JSONException e) {
            routerLogActivity.showMessage(routerLogActivity.getString(R.string.rl_load_failed));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        RouterLogActivity routerLogActivity = this.activity;
        View view = routerLogActivity.progressBar;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        SwipeRefreshLayout swipeRefreshLayout = routerLogActivity.swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (routerLogActivity.isFinishing() || routerLogActivity.isDestroyed()) {
            return;
        }
        // Transport and HTTP errors show the message derived from the Volley error.
        routerLogActivity.showMessage(VoucherHelper.getErrorMessage(routerLogActivity, error));
    }

}
