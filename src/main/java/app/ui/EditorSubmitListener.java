package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import id.cytenor.CheckVoucherActivity;

/**
 * Kind 0 needs a CheckVoucherActivity target; any other kind needs a SearchView target, and every
 * action is consumed.
 */
public final class EditorSubmitListener implements TextView.OnEditorActionListener {
   public final KeyEvent.Callback target;
   public final int kind;

   public EditorSubmitListener(KeyEvent.Callback target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override 
   public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
      if (this.kind != 0) {
         ((SearchView)this.target).q();
         return true;
      }

      // only the search IME action or an Enter key press submits
      if (i != 3 && (keyEvent == null || keyEvent.getKeyCode() != 66 || keyEvent.getAction() != 0)) {
         // 3 is IME_ACTION_SEARCH, 66 is KEYCODE_ENTER and 0 is ACTION_DOWN, so the key-up of an
         // Enter press is left unconsumed.
         return false;
      }

      CheckVoucherActivity.submitSearch((CheckVoucherActivity)this.target);
      return true;
   }
}
