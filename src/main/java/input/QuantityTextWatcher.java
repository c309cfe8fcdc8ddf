/*
 * Passes each finished edit of a search or quantity field to the screen chosen by kind; target
 * must be of the type that kind casts it to. Only afterTextChanged acts, and the other two
 * callbacks do nothing. Kinds 1 and 4 use the trimmed text, kind 2 the text as typed, and kind 3
 * ignores the text and reruns its updater.
 */
package input;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.ui.StockLabelUpdater;

import id.cytenor.CheckVoucherActivity;
import id.cytenor.HelpGuideActivity;
import id.cytenor.RouterLogActivity;

import java.util.Locale;

/**
 * Merged search/quantity watcher: 1 hotspot users, 2 help topics, 3 stock quantity, 4 router log.
 */
public final class QuantityTextWatcher implements TextWatcher {
    /**
     * Any value other than 1, 2 or 3 takes the router-log branch.
     */
    public final int kind;
    public final Object target;

    public QuantityTextWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Trimming makes a field of only spaces count as empty, so "  " hides the clear button in
        // kinds 1 and 4.
        String text = editable.toString().trim();
        switch (this.kind) {
            case 1: {
                // applyFilters expects the query in lower case.
                CheckVoucherActivity activity = (CheckVoucherActivity) this.target;
                activity.searchQuery = text.toLowerCase(Locale.ROOT);
                showWhenText(activity.clearSearchButton, text);
                activity.applyFilters();
                return;
            }
            case 2: {
                // filterTopics takes the query as typed, untrimmed.
                HelpGuideActivity activity = (HelpGuideActivity) this.target;
                // Kind 2 tests the raw text, so spaces alone keep its clear button visible.
                showWhenText(activity.searchClearButton, editable.toString());
                activity.filterTopics(editable.toString());
                return;
            }
            case 3:
                ((StockLabelUpdater) this.target).run();
                return;
            default: {
                // 4: filterLogs reads the search field itself.
                RouterLogActivity activity = (RouterLogActivity) this.target;
                showWhenText(activity.clearSearchButton, text);
                RouterLogActivity.filterLogs(activity);
            }
        }
    }

    /**
     * A null button is skipped, so filtering still runs on a layout without one.
     */
    private static void showWhenText(View clearButton, String text) {
        if (clearButton != null) clearButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
