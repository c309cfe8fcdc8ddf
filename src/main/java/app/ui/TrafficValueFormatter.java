/*
 * Turns chart values into compact decimal-thousand labels: under 1000 as whole numbers, then K, M
 * or G. Example: 999,600 gives "1000K", and 1,500,000 gives "1.5M".
 */
package app.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

public final class TrafficValueFormatter extends ValueFormatter {
        @Override
        public final String getFormattedValue(float v) {
            if (v < 1000) return String.format(Locale.getDefault(), "%.0f", (double) v);
            if (v < 1_000_000.0) return String.format(Locale.getDefault(), "%.0fK", v / 1_000.0);
            if (v < 1_000_000_000.0) return String.format(Locale.getDefault(), "%.1fM", v / 1_000_000.0);
            return String.format(Locale.getDefault(), "%.1fG", v / 1_000_000_000.0);
        }
    }
