package app.ui;

/**
 * One hotspot user of the router (list row or voucher-check result). Strings start empty.
 */
public final class HotspotUser {
    public String id = "";
    public String name = "";
    public String profile = "";
    public String uptime = "";
    public String address = "";
    public String macAddress = "";
    public String comment = "";
    public boolean disabled;
    public boolean online;
    public boolean trial;
    public boolean isDefault;
    public boolean hasTransaction;
    public long bytesIn;
    public long bytesOut;
}
