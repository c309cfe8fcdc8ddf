/*
 * Handles the CheckVoucherActivity buttons that clear the search, close the result card, search,
 * reprint, toggle or delete the selected hotspot user, with kind picking the action. Actions on a
 * user read activity.selectedUser and do nothing when it is null.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.voucher.VoucherHelper;

import id.cytenor.CheckVoucherActivity;

public final class VoucherClickListener implements View.OnClickListener {
    public final int kind;
    public final CheckVoucherActivity activity;

    public VoucherClickListener(CheckVoucherActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Clearing and closing both reset selectedUser, so later reprint, toggle or delete
                // clicks do nothing until a new user is selected.
                TextView searchInput = this.activity.searchInput;
                if (searchInput != null) {
                    searchInput.setText("");
                }
                View resultCard = this.activity.resultCard;
                if (resultCard != null) {
                    resultCard.setVisibility(View.GONE);
                }
                this.activity.selectedUser = null;
                break;
            case 1:
                if (!this.activity.isBusy) {
                    HotspotUser selected = this.activity.selectedUser;
                    // A reprint also requires the activity not to be busy and hasSelectedUser to
                    // be set. It sends the user's name with an empty transaction code.
                    if (selected != null && this.activity.hasSelectedUser) {
                        VoucherHelper.reprintVoucher(this.activity, selected.name, "", "check_voucher", new CallbackAdapter(14, this));
                    }
                }
                break;
            case 2:
                View card = this.activity.resultCard;
                if (card != null) {
                    card.setVisibility(View.GONE);
                }
                this.activity.selectedUser = null;
                break;
            case 3:
                CheckVoucherActivity.submitSearch(this.activity);
                break;
            case 4:
                HotspotUser user = this.activity.selectedUser;
                if (user != null) {
                    CheckVoucherActivity.confirmToggleUser(this.activity, user);
                }
                break;
            // Every kind above 4 deletes the selected user after confirmation.
            default:
                if (this.activity.selectedUser != null) {
                    CheckVoucherActivity.confirmDeleteUser(this.activity, this.activity.selectedUser);
                }
        }
    }
}
