package app.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import id.cytenor.RouterLogActivity;
import id.cytenor.RouterSettingsActivity;

public final class RouterClickListener implements View.OnClickListener {

    public final int mode;
    public final AppCompatActivity owner;
    public final int value;

    public RouterClickListener(AppCompatActivity owner, int value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        // In mode 0, tapping the chip that is already selected does nothing, so logs are fetched
        // again only on a real change. Other modes pass value on as a code length and ignore taps
        // while busy.
        switch (mode) {
            case 0:
                RouterLogActivity logActivity = (RouterLogActivity) owner;
                if (logActivity.limit != value) {
                    logActivity.limit = value;
                    logActivity.updateChipStyles();
                    logActivity.fetchLogs(true);
                }
                break;
            default:
                RouterSettingsActivity settingsActivity = (RouterSettingsActivity) owner;
                if (!settingsActivity.busy) {
                    RouterSettingsActivity.setCodeLengthClamped(settingsActivity, value);
                }
        }
    }
}
