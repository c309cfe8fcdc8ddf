package app.voucher;

/**
 * The in-memory side of the voucher logo cache: the decoded logo that VoucherPrinter keeps as
 * printer raster data. The file side is VoucherHelper.deleteCachedLogo.
 */
public abstract class LogoCache {

    /** Drops the logo held in memory, so the next print loads it again. */
    public static void clear() {
        VoucherPrinter.reset();
    }
}
