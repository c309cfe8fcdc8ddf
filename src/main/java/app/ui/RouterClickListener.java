package app.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import id.cytenor.RouterLogActivity;
import id.cytenor.RouterSettingsActivity;

public final class RouterClickListener implements View.OnClickListener {

    public final int mode;
    public final AppCompatActivity owner;
    public final int index;

    public RouterClickListener(AppCompatActivity owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // In mode 0, tapping the chip that is already selected does nothing, so logs are fetched
        // again only on a real change. Other modes pass index on as a code length and ignore taps
        // while busy.
        switch (mode) {
            case 0:
                RouterLogActivity logActivity = (RouterLogActivity) owner;
                if (logActivity.limit != index) {
                    logActivity.limit = index;
                    logActivity.updateChipStyles();
                    logActivity.fetchLogs(true);
                }
                break;
            default:
                RouterSettingsActivity settingsActivity = (RouterSettingsActivity) owner;
                if (!settingsActivity.busy) {
                    RouterSettingsActivity.setCodeLengthClamped(settingsActivity, index);
                }
        }
    }
}
