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
                TransactionHistoryActivity.showDatePicker(activity, true, listener);
                break;

            default:
                TransactionHistoryActivity.showDatePicker(activity, false, listener);
                break;
        }
    }
}
