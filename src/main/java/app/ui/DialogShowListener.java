/*
 * Styles a dialog once it is shown: kind 0 makes its background transparent, and any other kind
 * applies the app's dialog theme.
 */
package app.ui;

import android.content.DialogInterface;

import app.voucher.VoucherHelper;

public final class DialogShowListener implements DialogInterface.OnShowListener {
   public final int kind;

    public DialogShowListener(int kind) {
      this.kind = kind;
   }

   @Override 
   public final void onShow(DialogInterface dialogInterface) {
      switch(this.kind) {
         case 0:
            VoucherHelper.makeDialogBackgroundTransparent(dialogInterface);
            break;
         default:
            VoucherHelper.applyDialogTheme(dialogInterface);
      }
   }
}
