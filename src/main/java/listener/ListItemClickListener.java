/*
 * Passes the deviceId of a tapped device row to DeviceSelectorActivity.selectDevice.
 */
package listener;

import android.view.View;
import android.widget.AdapterView;

import app.ui.DeviceItem;

import id.cytenor.DeviceSelectorActivity;

/**
 * Kind 1: a device row was tapped; sends the select request for that device.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final DeviceSelectorActivity activity;

    /**
     * The kind argument is not stored.
     */
    public ListItemClickListener(int kind, DeviceSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceItem item = (DeviceItem) parent.getItemAtPosition(position);
        // Rows with no item, a null id or an empty id send nothing.
        if (item != null && item.deviceId != null && !item.deviceId.isEmpty()) {
            DeviceSelectorActivity.selectDevice(this.activity, item.deviceId);
        }
    }
}
