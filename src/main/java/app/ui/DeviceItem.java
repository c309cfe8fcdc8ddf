/*
 * Plain holder for one device row in DeviceListAdapter's list.
 */
package app.ui;

public final class DeviceItem {
    public String deviceId;
    public String deviceName;
    public boolean online;
    public boolean selected;
}
