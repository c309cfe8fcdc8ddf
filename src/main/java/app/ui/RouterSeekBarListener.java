/*
 * Turns user drags on the code-length seek bar into a clamped length on the router settings
 * screen; touch start and stop do nothing.
 */
package app.ui;

import android.widget.SeekBar;

import id.cytenor.RouterSettingsActivity;

public final class RouterSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   public final RouterSettingsActivity activity;

   public RouterSeekBarListener(RouterSettingsActivity routerSettingsActivity) {
      this.activity = routerSettingsActivity;
   }

   @Override 
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress set from code arrives with fromUser false and is ignored.
      if (fromUser) {
         RouterSettingsActivity routerSettingsActivity = this.activity;
         // ignore changes made while the activity updates the bar itself
         if (!routerSettingsActivity.updatingSeekBar) {
            // Progress is an offset from minLength: minLength 4 and progress 6 ask for length 10,
            // which the activity then clamps.
            RouterSettingsActivity.setCodeLengthClamped(routerSettingsActivity, routerSettingsActivity.minLength + progress);
         }
      }
   }

   @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
   }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
