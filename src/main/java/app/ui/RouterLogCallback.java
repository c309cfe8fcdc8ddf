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


/**
 * Handles the router log request: success, failure and the retry hook.
 */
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
    public void onResponse(String string) {
        RouterLogActivity routerLogActivity = this.activity;
        ArrayList<RouterLogEntry> arrayList = routerLogActivity.logs;
        ArrayList<String> arrayList2 = routerLogActivity.topics;
        // Loading indicators are stopped before the finishing check, so they stop even when the
        // result is discarded.
        View view = routerLogActivity.progressBar;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        SwipeRefreshLayout swipeRefreshLayout = routerLogActivity.swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Results that arrive after the screen closes are dropped, so no dialogs or list updates
        // reach a dead activity.
        if (routerLogActivity.isFinishing() || routerLogActivity.isDestroyed()) {
            return;
        }
        try {
            JSONObject object2 = new JSONObject(string);
            if (!object2.optBoolean("success", false)) {
                routerLogActivity.showMessage(object2.optString("message", routerLogActivity.getString(R.string.rl_load_failed)));
                return;
            }
            JSONObject object3 = object2.optJSONObject("data");
            if (object3 != null) {
                String identity = RouterLogActivity.optTrimmedString(object3, "identity");
                TextView textView = routerLogActivity.routerNameText;
                if (textView != null && !identity.isEmpty()) {
                    textView.setText(identity);
                }
                // A missing total becomes 0.
                routerLogActivity.totalCount = object3.optInt("total", 0);
                // The list is rebuilt from scratch on every load, and null array items are
                // skipped.
                arrayList.clear();
                JSONArray array = object3.optJSONArray("entries");
                if (array != null) {
                    int i = 0;
                    do {
                        if (i >= array.length()) {
                            break;
                        }
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            RouterLogActivity.optTrimmedString(object, "id");
                            String s = RouterLogActivity.optTrimmedString(object, "time");
                            String s2 = RouterLogActivity.optTrimmedString(object, "topics");
                            String s3 = RouterLogActivity.optTrimmedString(object, "message");
                            RouterLogEntry entry = new RouterLogEntry(s, s2, s3);
                            arrayList.add(entry);
                        }
                        ++i;
                    } while (true);
                }
                arrayList2.clear();
                JSONArray array2 = object3.optJSONArray("topics");
                // Known topics come first in this fixed order; the rest follow in server order.
                // For example, ["dhcp","custom","error"] becomes ["error","dhcp","custom"].
                List<String> asList = Arrays.asList(new String[]{"hotspot", "error", "critical", "warning", "dhcp", "system", "wireless", "info"});
                ArrayList<String> arrayList4 = new ArrayList<>();
                if (array2 != null) {
                    for (int i2 = 0; i2 < array2.length(); ++i2) {
                        String string2 = array2.optString(i2, "").trim();
                        // Blank values and the literal "null" are not topics.
                        if (!string2.isEmpty() && !"null".equalsIgnoreCase(string2)) {
                            arrayList4.add(string2);
                        }
                    }
                }
                for(String topic : asList) {
                    for(String item : arrayList4) {
                        // Priority is matched ignoring case, but duplicates are checked exactly.
                        // So "Error" and "error" would both be kept.
                        if (item.equalsIgnoreCase(topic) && !arrayList2.contains(item)) {
                            arrayList2.add(item);
                        }
                    }
                }

                for(String item : arrayList4) {
                    if(!arrayList2.contains(item)) {
                        arrayList2.add(item);
                    }
                }
                // A selected topic that no longer exists, compared ignoring case, is reset to ""
                // so the filter cannot hide every entry.
                if (!routerLogActivity.selectedTopic.isEmpty()) {
                    String s6 = routerLogActivity.selectedTopic;
                    Iterator<String> iterator5 = arrayList2.iterator();
                    while (true) {
                        if (!iterator5.hasNext()) {
                            routerLogActivity.selectedTopic = "";
                            break;
                        }
                        if (iterator5.next().equalsIgnoreCase(s6)) {
                            break;
                        }
                    }
                }
                // Chips are rebuilt before filtering so the filter uses the final selected topic.
                routerLogActivity.rebuildTopics();
                RouterLogActivity.filterLogs(routerLogActivity);
                return;
            } else {
                // A successful response without a data object is treated as a load failure.
                routerLogActivity.showMessage(routerLogActivity.getString(R.string.rl_load_failed));
            }
        } catch (JSONException e2) {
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
        routerLogActivity.showMessage(VoucherHelper.getErrorMessage(routerLogActivity, error));
    }

}
