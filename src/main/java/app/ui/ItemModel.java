package app.ui;

/**
 * Immutable row model. toString returns title, so adapters that render items through toString show
 * the title.
 */
public final class ItemModel {
    public final int count;
    public final boolean flagged;
    public final String id;
    public final String title;
    public final String subtitle;
    public final String detail;
    public final String extraOne;
    public final String value;
    public final String extraTwo;
    public final String extraThree;
    public final String extraFour;
    public final String extraFive;
    public final String extraSix;

    public ItemModel(String id, String title, String subtitle, String detail, String extraOne,
                     String value, String extraTwo, String extraThree, String extraFour, String extraFive, String extraSix, int count, boolean flagged) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        // Only the six extra fields turn null into an empty string. id, title, subtitle, detail
        // and value are stored as given and may be null.
        this.extraOne = extraOne == null ? "" : extraOne;
        this.value = value;
        this.extraTwo = extraTwo == null ? "" : extraTwo;
        this.extraThree = extraThree == null ? "" : extraThree;
        this.extraFour = extraFour == null ? "" : extraFour;
        this.extraFive = extraFive == null ? "" : extraFive;
        this.extraSix = extraSix == null ? "" : extraSix;
        this.count = count;
        this.flagged = flagged;
    }

    @Override
    public final String toString() {
        return title;
    }
}
