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
                RouterLogActivity activity = (RouterLogActivity) owner;
                if (activity.limit != index) {
                    activity.limit = index;
                    activity.updateChipStyles();
                    activity.fetchLogs(true);
                }
                break;
            default:
                RouterSettingsActivity activity1 = (RouterSettingsActivity) owner;
                if (!activity1.busy) {
                    RouterSettingsActivity.setCodeLengthClamped(activity1, index);
                }
        }
    }
}
