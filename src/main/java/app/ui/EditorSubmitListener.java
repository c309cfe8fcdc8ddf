package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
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
   public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
      // only the search IME action or an Enter key press submits
      if (actionId != EditorInfo.IME_ACTION_SEARCH && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER || keyEvent.getAction() != KeyEvent.ACTION_DOWN)) {
         // The key-up of an Enter press is left unconsumed.
         return false;
      }

      CheckVoucherActivity.submitSearch((CheckVoucherActivity)this.target);
      return true;
   }
}
