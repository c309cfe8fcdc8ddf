/*
 * Click listener for the transaction-history date rows. Mode 0 opens the date picker with the flag
 * true, and any other mode opens it with false. Both hand the same TaskRunnable to showDatePicker.
 */
package app.ui;

import android.view.View;

import id.cytenor.TransactionHistoryActivity;

/**
 * Opens the date picker of the transaction history.
 */
public final class DateRowClickListener implements View.OnClickListener {
    public final int mode;
    public final TransactionHistoryActivity activity;
    public final TaskRunnable onDateSet;

    public DateRowClickListener(TransactionHistoryActivity activity, TaskRunnable onDateSet, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.onDateSet = onDateSet;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                TransactionHistoryActivity.showDatePicker(activity, true, onDateSet);
                break;

            default:
                TransactionHistoryActivity.showDatePicker(activity, false, onDateSet);
                break;
        }
    }
}
