/*
 * Holds the topics, time and message text views of one log row, found by id once so later binds
 * skip the lookup.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import id.cytenor.R;

import androidx.recyclerview.widget.RecyclerView;

public final class LogViewHolder extends RecyclerView.ViewHolder {
   public final TextView topicsText;
   public final TextView timeText;
   public final TextView messageText;

   public LogViewHolder(View view) {
      super(view);
      this.topicsText = view.findViewById(R.id.textLogTopics);
      this.timeText = view.findViewById(R.id.textLogTime);
      this.messageText = view.findViewById(R.id.textLogMessage);
   }
}
