/*
 * Formats chart axis and value text for a BandwidthUsageActivity in one of two ways, chosen by the
 * mode given at construction. Mode 0 prints an amount followed by the activity's unit label. Any
 * other mode treats the value as a position in the activity's series labels.
 */
package app.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;

import id.cytenor.BandwidthUsageActivity;

import java.util.ArrayList;

public final class ChartValueFormatter extends ValueFormatter {
    public final int mode;
    public final BandwidthUsageActivity activity;

    public ChartValueFormatter(BandwidthUsageActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final String getFormattedValue(float value) {
        switch (this.mode) {
            case 0:
                // Zero and negative amounts print as a bare "0" with no unit.
                if (value <= 0.0f) {
                    return "0";
                }
                return BandwidthUsageActivity.formatNumber(value) + " " + this.activity.unitLabel;
            default:
                // The value is rounded to the nearest index, so 2.4 picks label 2 and 2.6 picks
                // label 3. An index outside the list gives an empty label.
                int index = Math.round(value);
                ArrayList<String> labels = this.activity.seriesLabels;
                return (index < 0 || index >= labels.size()) ? "" : labels.get(index);
        }
    }
}
