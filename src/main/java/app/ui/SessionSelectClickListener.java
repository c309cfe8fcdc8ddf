/*
 * Handles two controls on ActiveSessionList. Mode 0 is the select-all checkbox, which fills or
 * empties the adapter's selectedKeys. Any other mode is the kill button, which gathers the
 * selected sessions and opens the kill confirmation dialog. Selection is tracked by sessionKey, so
 * the adapter's key set, not the rows themselves, records what is picked.
 */
package app.ui;

import android.view.View;

import adapters.ActiveSessionAdapter;

import id.cytenor.ActiveSessionList;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SessionSelectClickListener implements View.OnClickListener {
    public final ActiveSessionList list;
    public final int mode;

    public SessionSelectClickListener(ActiveSessionList list, int mode) {
        this.mode = mode;
        this.list = list;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                if (!this.list.ignoreCheckChanges && !this.list.isBusy) {
                    // By the time onClick runs the checkbox has already toggled, so isChecked
                    // gives the new state.
                    boolean shouldSelectAll = this.list.selectAllCheckBox.isChecked();
                    ActiveSessionAdapter adapter = this.list.adapter;
                    if (shouldSelectAll) {
                        // Cleared before refilling, so keys of sessions no longer listed are
                        // dropped.
                        adapter.selectedKeys.clear();
                        for (JSONObject session : (ArrayList<JSONObject>) adapter.sessions) {
                            adapter.selectedKeys.add(ActiveSessionAdapter.sessionKey(session));
                        }
                        adapter.notifyDataSetChanged();
                        adapter.notifyCountChanged();
                    } else {
                        adapter.selectedKeys.clear();
                        adapter.notifyDataSetChanged();
                        adapter.notifyCountChanged();
                    }
                    return;
                }
                return;
            default:
                if (!this.list.isBusy && this.list.canManage) {
                    ActiveSessionAdapter adapter = this.list.adapter;
                    final ArrayList<JSONObject> selected = new ArrayList<>();
                    // Walks the session list rather than the key set, so selected keeps list order
                    // and ignores stale keys.
                    for (JSONObject session : (ArrayList<JSONObject>) adapter.sessions) {
                        if (adapter.selectedKeys.contains(ActiveSessionAdapter.sessionKey(session))) {
                            selected.add(session);
                        }
                    }
                    // With nothing selected the tap does nothing.
                    if (!selected.isEmpty()) {
                        // killAll is true when every listed session is selected, e.g. 3 of 3;
                        // keys of sessions no longer listed do not count.
                        final boolean killAll = !adapter.sessions.isEmpty() && selected.size() == adapter.sessions.size();
                        ActiveSessionList.showKillConfirmDialog(this.list, selected, killAll);
                    }
                }
                return;
        }
    }
}
