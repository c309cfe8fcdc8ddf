package app.ui;

/**
 * Immutable voucher plan of the store catalogue. toString returns title, so adapters that render
 * items through toString show the title.
 */
public final class ItemModel {
    public final int sharedUsers;
    public final boolean showSpeed;
    public final String id;
    public final String title;
    public final String price;
    public final String promo;
    public final String validity;
    public final String timebase;
    public final String uptimeLimit;
    public final String downloadRate;
    public final String uploadRate;
    public final String rateLimit;
    public final String transferLimit;

    public ItemModel(String id, String title, String price, String promo, String validity,
                     String timebase, String uptimeLimit, String downloadRate, String uploadRate, String rateLimit, String transferLimit, int sharedUsers, boolean showSpeed) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.promo = promo;
        // Only validity and the limit and rate fields turn null into an empty string. id, title,
        // price, promo and timebase are stored as given and may be null.
        this.validity = validity == null ? "" : validity;
        this.timebase = timebase;
        this.uptimeLimit = uptimeLimit == null ? "" : uptimeLimit;
        this.downloadRate = downloadRate == null ? "" : downloadRate;
        this.uploadRate = uploadRate == null ? "" : uploadRate;
        this.rateLimit = rateLimit == null ? "" : rateLimit;
        this.transferLimit = transferLimit == null ? "" : transferLimit;
        this.sharedUsers = sharedUsers;
        this.showSpeed = showSpeed;
    }

    @Override
    public final String toString() {
        return title;
    }
}
