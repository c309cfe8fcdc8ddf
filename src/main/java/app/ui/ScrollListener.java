package app.ui;

import android.widget.AbsListView;
import android.widget.PopupWindow;

import id.cytenor.TransactionHistoryActivity;

import popup.DismissRunnable;
import popup.PopupHolder;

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
                // Loads more when the last row is visible, the list is not empty, no request is in
                // flight and reachedEnd is set.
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
            default: {
                PopupHolder popupHolder = (PopupHolder)this.owner;
                DismissRunnable dismissRunnable = popupHolder.dismissRunnable;
                PopupWindow popupWindow = popupHolder.popupWindow;
                // State 1 is SCROLL_STATE_TOUCH_SCROLL. The popup is dismissed when the user
                // starts dragging, unless its input mode is INPUT_METHOD_NOT_NEEDED or it has no
                // content.
                if (scrollState == 1 && popupWindow.getInputMethodMode() != 2 && popupWindow.getContentView() != null) {
                    // The queued dismiss is cancelled and run now, so it runs once here and not
                    // again later.
                    popupHolder.handler.removeCallbacks(dismissRunnable);
                    dismissRunnable.run();
                }
                break;
            }
        }
    }
}
