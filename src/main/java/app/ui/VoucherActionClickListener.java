/*
 * Forwards a click on a voucher row's control to the check-voucher screen that hosts the owning
 * adapter. Kind 0 checks the voucher by name, kind 1 asks to confirm toggling the user, and any
 * other kind asks to confirm deleting it.
 */
package app.ui;

import android.view.View;

import id.cytenor.CheckVoucherActivity;

public final class VoucherActionClickListener implements View.OnClickListener {
   public final HotspotUser voucher;
   public final int kind;
   public final ListAdapter owner;

   public VoucherActionClickListener(ListAdapter listAdapter, HotspotUser user, int kind) {
      this.kind = kind;
      this.owner = listAdapter;
      this.voucher = user;
   }

   @Override 
   public final void onClick(View view) {
      ListAdapter adapter = this.owner;
      switch(this.kind) {
         case 0:
            ((CheckVoucherActivity)adapter.host).checkVoucher(voucher.name);
            break;
         case 1:
            CheckVoucherActivity.confirmToggleUser((CheckVoucherActivity)adapter.host, voucher);
            break;
         default:
            CheckVoucherActivity.confirmDeleteUser((CheckVoucherActivity)adapter.host, voucher);
      }
   }
}
