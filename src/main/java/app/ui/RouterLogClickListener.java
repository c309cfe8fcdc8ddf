/*
 * Handles two RouterLogActivity buttons, chosen by kind. Kind 0 empties the search input when that
 * view exists; every other kind reloads the logs through fetchLogs(true).
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import id.cytenor.RouterLogActivity;

public final class RouterLogClickListener implements View.OnClickListener {
    public final int kind;
    public final RouterLogActivity activity;

    public RouterLogClickListener(RouterLogActivity routerLogActivity, int kind) {
        this.kind = kind;
        this.activity = routerLogActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                TextView textView = this.activity.searchInput;
                if (textView != null) {
                    textView.setText("");
                }
                break;
            default:
                this.activity.fetchLogs(true);
        }
    }
}
