/*
 * When the dialog is dismissed and rangeChanged is still false, the activity's from and to dates
 * go back to the values captured when this listener was built, and the period label is refreshed.
 */
package app.ui;

import android.content.DialogInterface;

import id.cytenor.TransactionHistoryActivity;

public final class TransactionDismissListener implements DialogInterface.OnDismissListener {
    public final String startDate;
    public final String endDate;
    public final TransactionHistoryActivity activity;

    public TransactionDismissListener(TransactionHistoryActivity activity, String startDate, String endDate) {
        this.activity = activity;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (!activity.rangeChanged) {
            activity.dateFrom = startDate;
            activity.dateTo = endDate;
            activity.updatePeriodLabel();
        }
    }
}
