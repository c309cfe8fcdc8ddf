/*
 * Requests the next page of transactions in TransactionHistoryActivity while the list is scrolled;
 * only kind 0 has any behaviour, and the scroll-state callback does nothing.
 */
package app.ui;

import android.widget.AbsListView;

import id.cytenor.TransactionHistoryActivity;

public final class ScrollListener implements AbsListView.OnScrollListener {
    public final int kind;
    public final Object owner;

    public ScrollListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        switch (this.kind) {
            case 0:
                // Loads only when no request is running, the owner's reachedEnd flag is set, the
                // list is non-empty and the last item is visible. For example, first 40 plus 10
                // visible reaches a total of 50.
                if (!((TransactionHistoryActivity)this.owner).requesting && ((TransactionHistoryActivity)this.owner).reachedEnd && totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    ((TransactionHistoryActivity)this.owner).loadTransactions(false);
                }
                break;
        }
    }

    @Override  // android.widget.AbsListView$OnScrollListener
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (this.kind) {
            case 0: {
                break;
            }
        }
    }
}
