package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import id.cytenor.CheckVoucherActivity;

/**
 * Kind 0, the only kind built, needs a CheckVoucherActivity target.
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
