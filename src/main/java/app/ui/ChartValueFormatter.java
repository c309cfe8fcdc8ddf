package app.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;

import id.cytenor.BandwidthUsageActivity;

import java.util.ArrayList;

public final class ChartValueFormatter extends ValueFormatter {
    public final int mode;
    public final BandwidthUsageActivity activity;

    public ChartValueFormatter(BandwidthUsageActivity bandwidthUsageActivity, int i8) {
        super();
        this.mode = i8;
        this.activity = bandwidthUsageActivity;
    }

    @Override
    public final String getFormattedValue(float f8) {
        switch (this.mode) {
            case 0:
                if (f8 <= 0.0f) {
                    return "0";
                }
                return BandwidthUsageActivity.formatNumber(f8) + " " + this.activity.unitLabel;
            default:
                int round = Math.round(f8);
                ArrayList arrayList = this.activity.seriesLabels;
                return (round < 0 || round >= arrayList.size()) ? "" : (String) arrayList.get(round);
        }
    }
}
