/*
 * Opens one of the transaction-menu screens from TransactionFragment, choosing the activity class
 * by kind and starting it with the fragment's context.
 */
package app.transaction;

import android.content.Intent;
import android.view.View;

import id.cytenor.ChartActivity;
import id.cytenor.TransactionActivity;
import id.cytenor.TransactionHistoryActivity;
import id.cytenor.ui.transaction.TransactionFragment;

/**
 * Buttons of the transaction menu: 0 sales summary, 1 charts, 2 history.
 */
public final class TransactionClickListener implements View.OnClickListener {
    public final TransactionFragment fragment;
    public final int kind;

    public TransactionClickListener(TransactionFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Class<?> screen;
        switch (this.kind) {
            case 0:
                screen = TransactionActivity.class;
                break;
            case 1:
                screen = ChartActivity.class;
                break;
            // Any kind other than 0 or 1, not only 2, opens the history screen.
            default:
                screen = TransactionHistoryActivity.class;
        }
        // requireContext throws if the fragment is detached at click time.
        this.fragment.startActivity(new Intent(this.fragment.requireContext(), screen));
    }
}
