package app.voucher;

/**
 * An available app update, as /version/check reports it.
 */
public final class UpdateInfo {

    public final int versionCode;
    public final String versionName;
    /** A mandatory update cannot be postponed. */
    public final boolean mandatory;
    public final String releaseNotes;

    public UpdateInfo(int versionCode, String versionName, boolean mandatory, String releaseNotes) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.mandatory = mandatory;
        this.releaseNotes = releaseNotes;
    }
}
