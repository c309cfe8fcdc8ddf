/*
 * Forwards a click on a session row or its checkbox to ActiveSessionAdapter.toggleSelection with
 * the stored session key.
 */
package adapters;

import android.view.View;

public final class SelectionClickListener implements View.OnClickListener {
    public final int mode;
    public final ActiveSessionAdapter adapter;
    public final String sessionKey;

    public SelectionClickListener(ActiveSessionAdapter adapter, String sessionKey, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 (row) and every other mode, such as 1 (checkbox), run the same toggle, so the
        // mode never changes the outcome.
        switch (this.mode) {
            case 0:
                ActiveSessionAdapter.toggleSelection(this.adapter, this.sessionKey);
                return;
            default:
                ActiveSessionAdapter.toggleSelection(this.adapter, this.sessionKey);
                return;
        }
    }
}
