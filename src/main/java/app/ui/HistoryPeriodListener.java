/*
 * Item listener for the transaction-history period picker. Mode 0 applies the chosen month option
 * and any other mode the chosen year. Both then refresh the period label and reload the
 * transactions with true.
 */
package app.ui;

import android.content.DialogInterface;

import adapters.PeriodOption;
import id.cytenor.TransactionHistoryActivity;

/**
 * Applies the selected month/year from the period-picker dialog.
 */
public final class HistoryPeriodListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final TransactionHistoryActivity activity;

    public HistoryPeriodListener(TransactionHistoryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // which must be a valid index into monthOptions; the stored month is the option's
                // value from index 6 on.
                activity.selectedMonth = ((PeriodOption) activity.monthOptions.get(which)).value.substring(6);
                activity.updatePeriodLabel();
                activity.loadTransactions(true);
                break;

            default:
                activity.selectedYear = ((PeriodOption) activity.yearOptions.get(which)).value.substring(5);
                // A previous selection of at least 7 characters keeps its tail from index 5 as the
                // month; a shorter one falls back to "01".
                String month = activity.selectedMonth.length() >= 7 ? activity.selectedMonth.substring(5) : "01";
                activity.selectedMonth = activity.selectedYear + "-" + month;
                activity.updatePeriodLabel();
                activity.loadTransactions(true);
                break;
        }
    }
}
