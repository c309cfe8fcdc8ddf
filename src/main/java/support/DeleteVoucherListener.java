/*
 * Does nothing unless ToggleVoucherListener.succeeded accepts the reply, so a rejected delete
 * leaves the card, the selection and the list as they were.
 */
package support;

import android.view.View;
import android.widget.Toast;

import app.ui.HotspotUser;

import base.ToggleVoucherListener;

import com.android.volley.Response;

import id.cytenor.CheckVoucherActivity;
import id.cytenor.R;

/**
 * Kind 7: reply of the hotspot-user delete. On success the result card of that user closes and the
 * user list reloads.
 */
public final class DeleteVoucherListener implements Response.Listener<String> {
    public final CheckVoucherActivity activity;
    public final HotspotUser voucher;

    /**
     * The kind and the flag are not stored.
     */
    public DeleteVoucherListener(CheckVoucherActivity activity, HotspotUser voucher, int kind, boolean unused) {
        this.activity = activity;
        this.voucher = voucher;
    }

    @Override
    public final void onResponse(String response) {
        if (!ToggleVoucherListener.succeeded(activity, response)) return;
        // Users are matched by name, so a card open for another user stays open while the list
        // reloads.
        if (activity.selectedUser != null && activity.selectedUser.name.equals(this.voucher.name)) {
            if (activity.resultCard != null) activity.resultCard.setVisibility(View.GONE);
            activity.selectedUser = null;
            activity.hasSelectedUser = false;
        }
        Toast.makeText(activity, activity.getString(R.string.hu_deleted_toast, this.voucher.name), Toast.LENGTH_SHORT).show();
        activity.loadHotspotUsers(false);
    }
}
