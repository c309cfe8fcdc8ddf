/*
 * Turns a tap on the password field's end icon into a show/hide toggle for the login password. On
 * finger-up inside the end padding, it flips the input type between hidden and visible password.
 * It then swaps the eye icon to match and puts the caret back where it was.
 */
package app.ui;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import id.cytenor.LoginActivity;
import id.cytenor.R;

/**
 * Kind 0 expects a LoginActivity target and the password EditText as the view; any other kind
 * consumes nothing.
 */
public final class TouchListener implements View.OnTouchListener {
   public final Object target;
   public final int kind;

   public TouchListener(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override 
   public final boolean onTouch(View view, MotionEvent event) {
      switch (kind) {
         case 0: {
            // a tap on the end drawable toggles password visibility
            if (event.getAction() == MotionEvent.ACTION_UP) {
               EditText loginPass = (EditText)view;
               // Index 2 of getCompoundDrawables is the right-hand drawable; without one, no tap
               // toggles.
               if (loginPass.getCompoundDrawables()[2] != null) {
                  // The hit area is the end padding strip: a width of 600 with compound end
                  // padding 72 accepts x from 528 up.
                  if (event.getX() >= loginPass.getWidth() - loginPass.getCompoundPaddingEnd()) {
                     LoginActivity loginAct = (LoginActivity)target;
                     if (loginAct.passwordField != null) {
                        // The caret position is saved because changing the input type can move it.
                        int cursorPos = loginAct.passwordField.getSelectionEnd();
                        if ((loginAct.passwordField.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                           loginAct.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                           loginAct.passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_key_24, 0, R.drawable.ic_eye_24, 0);
                        } else {
                           loginAct.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                           loginAct.passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_key_24, 0, R.drawable.ic_eye_off_24, 0);
                        }
                        if (cursorPos >= 0) {
                           loginAct.passwordField.setSelection(cursorPos);
                        }
                     }
                     // The tap is consumed even when passwordField is null.
                     return true;
                  }
               }   
            }   
            // Other touches return false, so the field keeps its normal focus and caret handling.
            return false;
         }
      }
      return false;
   }
}
