package adapters;

/**
 * One choice of the month/year pickers: value is the query part ("month=2025-01", "year=2025"),
 * meta an optional count/amount line (null when none).
 */
public final class PeriodOption {
    public final String label;
    public final String value;
    public final String meta;

    public PeriodOption(String label, String value, String meta) {
        this.label = label;
        this.value = value;
        this.meta = meta;
    }
}
