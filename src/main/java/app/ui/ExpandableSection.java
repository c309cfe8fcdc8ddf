/*
 * Keeps a detail view and its arrow icon in step with an expanded flag.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

public final class ExpandableSection {
    public final View view;
    public final ImageView arrow;
    public boolean expanded;

    public ExpandableSection(View view, ImageView arrow, boolean expanded) {
        this.view = view;
        this.arrow = arrow;
        this.expanded = expanded;
    }

    /**
     * Collapsing uses GONE, so the hidden view takes no layout space, and the arrow turns to 90
     * degrees when expanded and back to 0 when collapsed.
     */
    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;

        // Collapse/expand detail
        this.view.setVisibility(this.expanded ? View.VISIBLE : View.GONE);

        // Rotate arrow
        this.arrow.setRotation(this.expanded ? 90 : 0);
    }
}
