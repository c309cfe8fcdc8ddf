package app.ui;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import app.popup.DismissRunnable;
import app.popup.PopupHolder;

import id.cytenor.LoginActivity;
import id.cytenor.R;

/**
 * Kind 0 expects a LoginActivity target and the password EditText as the view; any other kind
 * expects a PopupHolder target.
 */
public final class TouchListener implements View.OnTouchListener {
   public final Object target;
   public final int kind;

   public TouchListener(int i, Object obj) {
      this.kind = i;
      this.target = obj;
   }

   @Override 
   public final boolean onTouch(View view, MotionEvent event) {
      switch (kind) {
         case 0: {
            // a tap on the end drawable toggles password visibility
            if (event.getAction() == 1) {
               EditText loginPass = (EditText)view;
               // Index 2 is the right drawable. Touch x counts from the left edge, so with width
               // 600 and compound padding end 96, a tap at x ≥ 504 hits the icon.
               if (loginPass.getCompoundDrawables()[2] != null) {
                  if (event.getX() >= loginPass.getWidth() - loginPass.getCompoundPaddingEnd()) {
                     LoginActivity loginAct = (LoginActivity)target;
                     if (loginAct.passwordField != null) {
                        int cursorPos = loginAct.passwordField.getSelectionEnd();
                        // 144 is the visible-password variation. 129 is text plus password (1 +
                        // 128), and 145 is text plus visible password (1 + 144).
                        if ((loginAct.passwordField.getInputType() & 144) == 144) {
                           loginAct.passwordField.setInputType(129);
                           loginAct.passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_key_24, 0, R.drawable.ic_eye_24, 0);
                        } else {
                           loginAct.passwordField.setInputType(145);
                           loginAct.passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_key_24, 0, R.drawable.ic_eye_off_24, 0);
                        }
                        if (cursorPos >= 0) {
                           loginAct.passwordField.setSelection(cursorPos);
                        }
                     }
                     // Only the icon tap is consumed; every other touch returns false so the field
                     // handles it.
                     return true;
                  }
               }   
            }   
            return false;
         }
         default: {
           PopupHolder popHolder = (PopupHolder)target;
           DismissRunnable dismiss;
           dismiss = popHolder.dismissRunnable;
           Handler handler;
           handler = popHolder.handler;
           PopupWindow popWindow;
           popWindow = popHolder.popupWindow;
           int action = event.getAction();
           int cursorX = (int)event.getX();
           int cursorY = (int)event.getY();
           boolean inside = false;
           if (action == 0) {
              if (popWindow != null && popWindow.isShowing()) {
                 inside = true;
              }
              // a press inside the shown popup schedules the runnable
              if (inside && cursorX >= 0
                 && cursorX < popWindow.getWidth()
                 && cursorY >= 0
                 && cursorY < popWindow.getHeight()) {
                    // An up event (action 1) within 250 ms removes the callback, so the runnable
                    // runs only when a press inside lasts at least 250 ms.
                    handler.postDelayed(dismiss, 250L);
              }   
           } else if (action == 1) {
              handler.removeCallbacks(dismiss);
           }
           // Events are never consumed, so the view still receives them.
           return false;
         }
      }
      
   }
}
