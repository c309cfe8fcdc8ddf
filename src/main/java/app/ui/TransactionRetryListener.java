package app.ui;

import android.view.View;

import id.cytenor.TransactionHistoryActivity;

/**
 * Opens the date picker of the transaction history.
 */
public final class TransactionRetryListener implements View.OnClickListener {
    public final int mode;
    public final TransactionHistoryActivity activity;
    public final TaskRunnable listener;

    /**
     * mode 0 passes true to showDatePicker and any other mode passes false. The same TaskRunnable
     * is handed on unchanged.
     */
    public TransactionRetryListener(TransactionHistoryActivity activity, TaskRunnable listener, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                TaskRunnable resetRunnable = listener;
                TransactionHistoryActivity.showDatePicker(activity, true, resetRunnable);
                break;

            default:
                TaskRunnable updateRunnable = listener;
                TransactionHistoryActivity.showDatePicker(activity, false, updateRunnable);
                break;
        }
    }
}
