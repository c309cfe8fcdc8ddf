package app.voucher;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Rupiah amounts with Indonesian grouping and the "Rp" prefix, for example 12500 gives
 * "Rp 12.500". Fractions are rounded away.
 */
public abstract class CurrencyFormatter {

    /** A new format each call, since DecimalFormat is not thread-safe. */
    public static DecimalFormat create() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(VoucherPrinter.INDONESIAN_LOCALE);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return new DecimalFormat("'Rp '#,##0", symbols);
    }

    public static String format(double amount) {
        return create().format(amount);
    }
}
