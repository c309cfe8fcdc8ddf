/*
 * Adapts the activity's devices list to rows of item_device_selector. It reads that list on every
 * call rather than keeping a copy. getView reuses recycled rows through a RowViews tag and fills
 * in the name, the id and a coloured online status.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import id.cytenor.DeviceSelectorActivity;
import id.cytenor.R;

public final class DeviceListAdapter extends BaseAdapter {
    public final DeviceSelectorActivity activity;

    public DeviceListAdapter(DeviceSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Count and items come straight from the activity's list, so changes there show once the
        // adapter redraws.
        return this.activity.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.activity.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row;
        // A new row is inflated and its three text views are cached in the tag; a recycled row
        // reuses that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_device_selector, parent, false);
            row = new RowViews();
            row.titleView = convertView.findViewById(R.id.textViewDeviceName);
            row.subtitleView = convertView.findViewById(R.id.textViewDeviceId);
            row.valueView = convertView.findViewById(R.id.textViewDeviceStatus);
            convertView.setTag(row);
        } else {
            row = (RowViews) convertView.getTag();
        }
        // Elements are cast to DeviceItem, so the list must hold only DeviceItem objects.
        DeviceItem device = (DeviceItem) activity.devices.get(position);
        // An empty name falls back to the id, and a selected device gets a check mark; for
        // example, name "" with id "dev1" shows "dev1  ✔".
        String title = device.deviceName.isEmpty() ? device.deviceId : device.deviceName;
        if (device.selected) title = title + "  ✔";
        row.titleView.setText(title);
        row.subtitleView.setText(device.deviceId);
        if (device.online) {
            row.valueView.setText(R.string.online);
            row.valueView.setTextColor(activity.getResources().getColor(R.color.green_bold));
        } else {
            row.valueView.setText(R.string.offline);
            row.valueView.setTextColor(activity.getResources().getColor(R.color.red));
        }
        return convertView;
    }
}
