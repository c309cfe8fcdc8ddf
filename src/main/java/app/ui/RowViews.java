package app.ui;

import android.widget.TextView;

/** Holds the three TextViews of a row. */
public final class RowViews {
        /**
         * All three fields stay null until the owning row assigns them.
         */
        public TextView titleView;
        public TextView subtitleView;
        public TextView valueView;
    }
