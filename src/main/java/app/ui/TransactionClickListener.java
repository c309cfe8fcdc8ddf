/*
 * Handles clicks on the transaction history period controls. Modes 0 to 3 set that period through
 * the activity's static applyPeriodMode. Any other mode acts as the picker button and opens the
 * month, year or date-range picker that matches the activity's current periodMode.
 */
package app.ui;

import android.view.View;

import id.cytenor.TransactionHistoryActivity;

public final class TransactionClickListener implements View.OnClickListener {

    public final TransactionHistoryActivity activity;
    public final int mode;
    public TransactionClickListener(TransactionHistoryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        switch (this.mode) {
        case 0:
            {
            TransactionHistoryActivity.applyPeriodMode(this.activity, 0);
			return;
            }
        case 1:
            {
            TransactionHistoryActivity.applyPeriodMode(this.activity, 1);
			return;
            }
        case 2:
            {
            TransactionHistoryActivity.applyPeriodMode(this.activity, 2);
			return;
            }
        case 3:
            {
            TransactionHistoryActivity.applyPeriodMode(this.activity, 3);
			return;
            }
        default:
            {
            TransactionHistoryActivity activity = this.activity;
// The current periodMode is read at click time, not at construction. A periodMode of 0, or any
// value outside 1 to 3, opens nothing.
if (activity.periodMode == 1) {
                activity.showMonthPicker();
            } else if (activity.periodMode == 2) {
                activity.showYearPicker();
            } else if (activity.periodMode == 3) {
                activity.showDateRangeDialog();
            }
        
			return;
            }
        }
    }
}
