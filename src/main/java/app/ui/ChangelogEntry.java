/*
 * Holds one changelog release as fixed values: version, date, whether it is the latest release,
 * and a headline plus bullet list in both Indonesian and English.
 */
package app.ui;

/**
 * One release of the changelog, with Indonesian and English texts.
 */
public final class ChangelogEntry {
    public final String version;
    public final String date;
    public final boolean latest;
    public final String headlineId;
    public final String headlineEn;
    /**
     * The Id and En arrays are kept as passed, not copied, and serve as parallel texts for one
     * release.
     */
    public final String[] bulletsId;
    public final String[] bulletsEn;

    public ChangelogEntry(String version, String date, boolean latest, String headlineId, String headlineEn,
                          String[] bulletsId, String[] bulletsEn) {
        this.version = version;
        this.date = date;
        this.latest = latest;
        this.headlineId = headlineId;
        this.headlineEn = headlineEn;
        this.bulletsId = bulletsId;
        this.bulletsEn = bulletsEn;
    }
}
