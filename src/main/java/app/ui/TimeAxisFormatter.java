package app.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;

import id.cytenor.InterfaceTrafficActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Chart x values are seconds after the first sample. They are shown as wall-clock times.
 */
public final class TimeAxisFormatter extends ValueFormatter {
    public final InterfaceTrafficActivity activity;
    public final SimpleDateFormat dateFormat;

    public TimeAxisFormatter(InterfaceTrafficActivity activity, SimpleDateFormat dateFormat) {
        this.activity = activity;
        this.dateFormat = dateFormat;
    }

    @Override
    public final String getFormattedValue(float seconds) {
        // For example, seconds = 90.5 gives firstSampleTime + 90500 ms. The product is computed in
        // float, so very large offsets lose sub-second precision.
        return this.dateFormat.format(new Date(this.activity.firstSampleTime + ((long)(seconds * 1000.0f))));
    }
}
