/*
 * Handles the network replies, pull-to-refresh gestures and scroll checks for the active-session
 * list screen, with kind choosing which request an instance answers. A swipe asks the activity to
 * reload. A load reply rebuilds the activity's session list, the total count and the adapter's
 * selection, then has the activity redraw its empty and selection state. A kill reply clears the
 * selection and starts a fresh load. The reply and error handlers stop the loading indicators
 * before checking whether the activity is finishing, so a late reply still stops them.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.cytenor.ActiveSessionList;
import id.cytenor.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.ActiveSessionAdapter;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnChildScrollUpCallback;
import com.android.volley.VolleyError;
import app.voucher.VoucherHelper;

public final class ActiveSessionCallbacks implements Response.Listener<String>, ErrorListener, OnRefreshListener, OnChildScrollUpCallback {
   /**
    * Screen whose views, session list and adapter every callback reads and updates.
    */
   public final ActiveSessionList activity;
   /**
    * Picks the branch. In onResponse, 0 handles a kill reply and any other value a list load. In
    * onErrorResponse, 1 clears the loading state and shows an error dialog, and any other value
    * handles a failed list load.
    */
   public final int kind;

   public ActiveSessionCallbacks(ActiveSessionList activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override // RefreshListener
   public void onRefresh() {
      // A swipe reloads with false, the same argument used after a kill; the default-kind reply
      // and error handlers below stop the swipe indicator.
      this.activity.loadActiveSessions(false);
   }

   /**
    * Swipe refresh may start only when the list cannot scroll further up. A missing or non-visible
    * list allows it.
    */
   @Override // ChildScrollCallback
   public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
      ActiveSessionList activeList = this.activity;
      View listView = activeList.listView;
      // canScrollVertically(-1) asks whether content lies above the top; true lets the list scroll
      // instead of starting a refresh.
      return listView != null && listView.getVisibility() == View.VISIBLE && activeList.listView.canScrollVertically(-1);
   }

   @Override // ResponseListener
   public void onResponse(String response) {
      ActiveSessionList activity = this.activity;
      switch(this.kind) {
         case 0: {
            // response to killing the selected sessions
            // The loading state is cleared first, even when the activity is finishing.
            activity.setLoadingState(false, false);
            if (activity.isFinishing() || activity.isDestroyed()) {
               return;
            }

            try {
               JSONObject json = new JSONObject(response);
               // A missing or false success flag sends the server's message, or the generic
               // kill-failed text, to an error dialog and keeps the selection.
               if (json.optBoolean("success", false)) {
                  JSONObject data = json.optJSONObject("data");
                  int killed;
                  if (data != null) {
                     // A missing data object or killed count counts as zero, which shows the
                     // nothing-killed message instead of a count.
                     killed = data.optInt("killed", 0);
                  } else {
                     killed = 0;
                  }

                  String message;
                  if (killed > 0) {
                     message = activity.getString(R.string.as_kill_success, killed);
                  } else {
                     message = activity.getString(R.string.as_kill_none);
                  }

                  Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                  ActiveSessionAdapter adapter = activity.adapter;
                  // The selection is emptied before the adapter is notified and the list reloads,
                  // so killed rows cannot stay selected.
                  adapter.selectedKeys.clear();
                  adapter.notifyDataSetChanged();
                  adapter.notifyCountChanged();
                  activity.loadActiveSessions(false);
               } else {
                  VoucherHelper.showErrorDialog(activity, json.optString("message", activity.getString(R.string.as_kill_failed)));
               }
            } catch (JSONException e) {
                // An unparseable reply only shows the kill-failed toast; the selection and list
                // stay as they were.
                Toast.makeText(activity, R.string.as_kill_failed, Toast.LENGTH_SHORT).show();
            }
            return;
         }
         default: {
            // response to loading the session list
            View progressBar = activity.progressBar;
            ArrayList sessions = activity.sessions;
            // Both loading indicators stop on every response, before the finishing check.
            if (progressBar != null) {
               progressBar.setVisibility(View.GONE);
            }

            SwipeRefreshLayout swipeRefreshLayout = activity.swipeRefreshLayout;
            if (swipeRefreshLayout != null) {
               swipeRefreshLayout.setRefreshing(false);
            }

            if (!activity.isFinishing() && !activity.isDestroyed()) {
               try {
                  JSONObject json = new JSONObject(response);
                  // Only a successful reply with a data object changes anything; otherwise the old
                  // sessions, total and selection stay on screen.
                  if (json.optBoolean("success", false)) {
                     JSONObject data = json.optJSONObject("data");
                     if (data != null) {
                        JSONArray users = data.optJSONArray("users");
                        // The list is cleared in place and then refilled; a missing users array
                        // leaves it empty, and entries that are not objects are skipped.
                        sessions.clear();
                        if (users != null) {
                           for (int i = 0; i < users.length(); i++) {
                              JSONObject user = users.optJSONObject(i);
                              if (user != null) {
                                 sessions.add(user);
                              }
                           }
                        }

                        // The server total wins; without it the number of parsed rows is shown,
                        // e.g. three user objects and no total field display 3.
                        int total = data.optInt("total", sessions.size());
                        TextView totalText = activity.totalSessionsText;
                        if (totalText != null) {
                           totalText.setText(String.valueOf(total));
                        }

                        // keep only the selected keys that are still in the list
                        ActiveSessionAdapter adapter = activity.adapter;
                        Set selectedKeys = adapter.selectedKeys;
                        // Keys are checked against the rows of the adapter's session list, and the
                        // LinkedHashSet keeps them in row order; e.g. selected {a, b} with rows b
                        // and c leaves {b}.
                        if (!selectedKeys.isEmpty()) {
                           Set retained = new LinkedHashSet<>();
                           ArrayList adapterSessions = adapter.sessions;
                           int size = adapterSessions.size();
                           for (int i = 0; i < size; i++) {
                              String key = ActiveSessionAdapter.sessionKey((JSONObject) adapterSessions.get(i));
                              if (selectedKeys.contains(key)) {
                                 retained.add(key);
                              }
                           }

                           selectedKeys.clear();
                           selectedKeys.addAll(retained);
                        }

                        activity.adapter.notifyDataSetChanged();
                        activity.updateEmptyState();
                        // Gets the pruned selection count and the new row count.
                        activity.updateSelectionUi(activity.adapter.selectedKeys.size(), sessions.size());
                     }
                  }
               } catch (JSONException e) {
                  // A parse error is only logged; the indicators are already off, and the list and
                  // counts are left as before.
                  e.printStackTrace();
               }
            }
            return;
         }
      }
   }

   @Override // ErrorListener
   public void onErrorResponse(VolleyError error) {
      ActiveSessionList activity = this.activity;
      switch (kind) {
         case 1: {
            // The loading state is cleared before the finishing check, and the dialog text is
            // built from the Volley error.
            activity.setLoadingState(false, false);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
               VoucherHelper.showErrorDialog(activity, VoucherHelper.getErrorMessage(activity, error));
            }
            return;
         }
         default: {
            if (activity.progressBar != null) {
               activity.progressBar.setVisibility(View.GONE);
            }
   
            if (activity.swipeRefreshLayout != null) {
               activity.swipeRefreshLayout.setRefreshing(false);
            }
   
            if (!activity.isFinishing() && !activity.isDestroyed()) {
               // The total is reset to zero only when no sessions are held, so an earlier list
               // keeps its count after a failed refresh.
               if (activity.sessions.isEmpty() && activity.totalSessionsText != null) {
                  activity.totalSessionsText.setText(R.string.zero);
               }
   
               // A toast, not a dialog, reports the failure, and the empty state is redrawn first.
               activity.updateEmptyState();
               Toast.makeText(activity, VoucherHelper.getErrorMessage(activity, error), Toast.LENGTH_SHORT).show();
            }
            return;
         }
      }
   }
}
