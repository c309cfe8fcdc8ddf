package app.ui;

import android.view.View;
import android.widget.TextView;

import app.voucher.VoucherHelper;

import id.cytenor.CheckVoucherActivity;

/**
 * Click actions for the voucher check screen, chosen by kind.
 */
public final class VoucherClickListener implements View.OnClickListener {
    public final int kind;
    public final CheckVoucherActivity activity;

    public VoucherClickListener(CheckVoucherActivity checkVoucherActivity, int kind) {
        this.kind = kind;
        this.activity = checkVoucherActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                TextView textView = this.activity.searchInput;
                if (textView != null) {
                    // Kind 0 clears the search text as well. Kind 2 below only hides the result
                    // card.
                    textView.setText("");
                }
                View resultCard = this.activity.resultCard;
                if (resultCard != null) {
                    resultCard.setVisibility(View.GONE);
                }
                this.activity.selectedUser = null;
                break;
            case 1:
                if (!this.activity.isBusy) {
                    HotspotUser hotspotUser1 = this.activity.selectedUser;
                    // Reprint needs both a selected user object and the hasSelectedUser flag, and
                    // never runs while the screen is busy.
                    if (hotspotUser1 != null && this.activity.hasSelectedUser) {
                        CheckVoucherActivity checkVoucherActivity = this.activity;
                        VoucherHelper.reprintVoucher(checkVoucherActivity, hotspotUser1.name, "", "check_voucher", new CallbackAdapter(14, this));
                    }
                }
                break;
            case 2:
                View linearLayout = this.activity.resultCard;
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.GONE);
                }
                this.activity.selectedUser = null;
                break;
            case 3:
                CheckVoucherActivity.submitSearch(this.activity);
                break;
            case 4:
                HotspotUser hotspotUser = this.activity.selectedUser;
                if (hotspotUser != null) {
                    CheckVoucherActivity.confirmToggleUser(this.activity, hotspotUser);
                }
                break;
            // Every kind above 4 means delete, and only when a user is selected.
            default:
                if (this.activity.selectedUser != null) {
                    CheckVoucherActivity.confirmDeleteUser(this.activity, this.activity.selectedUser);
                }
        }
    }
}
