/*
 * Handles the confirm tap of the kill-sessions dialog: it closes the dialog, builds a JSON body
 * naming either all sessions or the selected ones, and posts it through JsonPostRequest to the
 * session kill endpoint. ActiveSessionList is shared state: its isBusy flag stops a second kill
 * while one runs, and setLoadingState(true, true) puts it into loading before the request is
 * queued. The outcome is handled by two ActiveSessionCallbacks, mode 0 as the success listener and
 * mode 1 as the error listener.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.amrdeveloper.lottiedialog.LottieDialog;

import adapters.ActiveSessionAdapter;

import app.voucher.VoucherHelper;

import id.cytenor.ActiveSessionList;
import id.cytenor.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KillSessionsClickListener implements View.OnClickListener {
    public final ActiveSessionList list;
    public final Button killButton;
    public final LottieDialog dialog;
    /**
     * Sessions picked in the list; they are only read when killAll is false.
     */
    public final ArrayList<JSONObject> sessions;
    public final boolean killAll;

    public KillSessionsClickListener(ActiveSessionList list, Button button, LottieDialog dialog, ArrayList<JSONObject> selected, boolean killAll) {
        this.list = list;
        this.killButton = button;
        this.dialog = dialog;
        this.sessions = selected;
        this.killAll = killAll;
    }

    @Override
    public final void onClick(View v) {
        // Disabled first so a second tap cannot fire while the dialog closes; on the busy return
        // it stays disabled.
        killButton.setEnabled(false);
        dialog.dismiss();
        if (this.list.isBusy) {
            return;
        }
        this.list.setLoadingState(true, true);
        JSONObject body = new JSONObject();
        try {
            // With killAll the body is just {"kill_all": true}, and the selected sessions are
            // ignored.
            if (this.killAll) {
                body.put("kill_all", true);
            } else {
                JSONArray ids = new JSONArray();
                JSONArray sessionArray = new JSONArray();
                for (JSONObject session : this.sessions) {
                    String id = ActiveSessionAdapter.clean(session.optString("id", ""));
                    String user = ActiveSessionAdapter.clean(session.optString("user", ""));
                    // Falls back to the username key when user is empty, so the session is named
                    // by whichever of the two fields it carries.
                    if (user.isEmpty()) {
                        user = ActiveSessionAdapter.clean(session.optString("username", ""));
                    }
                    String mac = ActiveSessionAdapter.clean(session.optString("mac_address", ""));
                    String address = ActiveSessionAdapter.clean(session.optString("address", ""));
                    // ids holds only non-empty ids, so it can be shorter than sessions; a session
                    // with no id is still sent by its user, MAC or address.
                    if (!id.isEmpty()) {
                        ids.put(id);
                    }
                    JSONObject entry = new JSONObject();
                    if (!id.isEmpty()) {
                        entry.put("id", id);
                    }
                    if (!user.isEmpty()) {
                        entry.put("user", user);
                    }
                    if (!mac.isEmpty()) {
                        entry.put("mac_address", mac);
                    }
                    if (!address.isEmpty()) {
                        entry.put("address", address);
                    }
                    // Added even when every field was empty, which gives {} for that session.
                    sessionArray.put(entry);
                }
                body.put("ids", ids);
                body.put("sessions", sessionArray);
            }
        } catch (JSONException e) {
            // A failed put undoes the loading state and returns without sending anything.
            this.list.setLoadingState(false, false);
            Toast.makeText(this.list, R.string.as_kill_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        JsonPostRequest req = new JsonPostRequest(new ActiveSessionCallbacks(this.list, 0), new ActiveSessionCallbacks(this.list, 1), body);
        req.setTag("active_sessions");
        VoucherHelper.addToRequestQueue(this.list, req, VoucherHelper.requestPolicy);
    }
}
