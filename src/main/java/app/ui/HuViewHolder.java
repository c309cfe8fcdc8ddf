/*
 * Holds ten text views of one list row, each found by id once in the constructor so the adapter
 * can reuse them without further lookups. A view missing from the layout leaves its field null.
 * The toggle and delete controls are typed as TextView, so any TextView subclass, such as a
 * Button, fits.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import id.cytenor.R;

import androidx.recyclerview.widget.RecyclerView;

public final class HuViewHolder extends RecyclerView.ViewHolder {
   public final TextView textName;
   public final TextView textProfile;
   public final TextView badgeTrial;
   public final TextView badgeOnline;
   public final TextView badgeState;
   public final TextView textMeta;
   public final TextView textComment;
   public final TextView textDefaultHint;
   public final TextView buttonToggle;
   public final TextView buttonDelete;

   public HuViewHolder(View view) {
      super(view);
      this.textName = view.findViewById(R.id.textHuName);
      this.textProfile = view.findViewById(R.id.textHuProfile);
      this.badgeTrial = view.findViewById(R.id.textHuBadgeTrial);
      this.badgeOnline = view.findViewById(R.id.textHuBadgeOnline);
      this.badgeState = view.findViewById(R.id.textHuBadgeState);
      this.textMeta = view.findViewById(R.id.textHuMeta);
      this.textComment = view.findViewById(R.id.textHuComment);
      this.textDefaultHint = view.findViewById(R.id.textHuDefaultHint);
      this.buttonToggle = view.findViewById(R.id.buttonHuToggle);
      this.buttonDelete = view.findViewById(R.id.buttonHuDelete);
   }
}
