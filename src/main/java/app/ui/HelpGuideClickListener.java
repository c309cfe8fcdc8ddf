/*
 * Click listener for the help-guide screen. Mode 0 clears the search field; any other mode flips
 * the activity's allExpanded flag, applies it to every topic section and refreshes the toggle-all
 * label.
 */
package app.ui;

import android.view.View;

import id.cytenor.HelpGuideActivity;

/**
 * Click dispatcher for the help-guide screen.
 */
public final class HelpGuideClickListener implements View.OnClickListener {
    public final int mode;
    public final HelpGuideActivity activity;

    public HelpGuideClickListener(HelpGuideActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                activity.searchEdit.setText("");
                break;

            default:
                // The shared flag decides the new state, not each section's own state, so sections
                // toggled one by one are all forced the same way.
                activity.allExpanded = !activity.allExpanded;
                for (ExpandableSection controller : activity.topicControllers) {
                    controller.setExpanded(activity.allExpanded);
                }
                activity.updateToggleAllLabel();
                break;
        }
    }
}
