/*
 * Handles the two date pickers of the custom bandwidth range in sequence. Mode 0 receives the
 * start date and opens the end-date picker with a new listener in mode 1 that carries that start
 * date. Mode 1 checks the pair and applies it to BandwidthUsageActivity. extra holds a Calendar in
 * mode 0 and the start date string in any other mode.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import id.cytenor.BandwidthUsageActivity;
import id.cytenor.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final int mode;
    public final BandwidthUsageActivity activity;
    public final Object extra;

    public DateSetListener(BandwidthUsageActivity activity, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int day) {
        switch (mode) {
            case 0: {
                Calendar calendar = (Calendar) extra;
                // DatePicker months start at 0, so month + 1 is formatted; picker month 0 becomes
                // "01".
                String fromDate = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                BandwidthUsageActivity activity = this.activity;
                Date date = BandwidthUsageActivity.parseDate(activity.customTo, "yyyy-MM-dd");
                Calendar initial;
                if (date == null) {
                    initial = null;
                } else {
                    initial = Calendar.getInstance();
                    initial.setTime(date);
                }
                // The end picker opens on the current customTo when it parses, otherwise on a copy
                // of the calendar passed in.
                if (initial == null) {
                    initial = (Calendar) calendar.clone();
                }
                DatePickerDialog dialog = new DatePickerDialog(activity, new DateSetListener(activity, fromDate, 1), initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
                dialog.setTitle(R.string.label_date_end);
                // The same calendar that was passed in also sets the latest date the end picker
                // allows.
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                dialog.show();
                return;
            }
            default: {
                String from = (String) extra;
                String to = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                // Plain string comparison orders these dates correctly because both use the
                // zero-padded yyyy-MM-dd form. An end equal to the start passes as a one-day
                // range.
                int comparison = to.compareTo(from);
                BandwidthUsageActivity activity = this.activity;
                // A reversed range only shows a toast; the previous custom range and period stay
                // unchanged.
                if (comparison < 0) {
                    Toast.makeText(activity, R.string.date_range_invalid, Toast.LENGTH_SHORT).show();
                } else {
                    activity.customFrom = from;
                    activity.customTo = to;
                    activity.selectedPeriod = "custom";
                    activity.customRangeText.setText(BandwidthUsageActivity.formatDateRange(from, to));
                    activity.updateChipStates();
                    activity.loadUsage(true);
                }
                return;
            }
        }
    }
}
