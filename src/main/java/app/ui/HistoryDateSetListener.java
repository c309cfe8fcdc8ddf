/*
 * Receives the date picked in the transaction history's date picker and formats it with the
 * activity's isoDateFormat. It stores the result as dateFrom or dateTo depending on isStart, then
 * runs onDone.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import id.cytenor.TransactionHistoryActivity;

import java.util.Calendar;

public final class HistoryDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final boolean isStart;
    public final TransactionHistoryActivity activity;
    public final TaskRunnable onDone;

    public HistoryDateSetListener(TransactionHistoryActivity activity, boolean isStart, TaskRunnable onDone) {
        this.activity = activity;
        this.isStart = isStart;
        this.onDone = onDone;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The month comes zero-based from DatePicker, which is the same base Calendar uses, so it
        // is passed through unchanged.
        calendar.set(year, month, dayOfMonth);
        String date = this.activity.isoDateFormat.format(calendar.getTime());
        if (this.isStart) {
            this.activity.dateFrom = date;
        } else {
            this.activity.dateTo = date;
        }
        // onDone runs after the field is written, so it sees the newly chosen date.
        this.onDone.run();
    }
}
