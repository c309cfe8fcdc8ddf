/*
 * Click handler for RouterSettingsActivity whose action number picks one control. The actions are:
 * reset to default and save, save, toggle voucher sales, choose a character mode, draw a sample,
 * or step the code length down or up. It reads and writes the activity's fields directly, and
 * every action except the sample draw does nothing while busy is set. In this listener the code
 * settings reach the server only through saveVoucherCode in actions 0 and 1; the mode buttons
 * change only charMode and the UI.
 */
package app.ui;

import android.view.View;

import app.voucher.VoucherHelper;

import id.cytenor.RouterSettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class RouterSettingsClickListener implements View.OnClickListener {
    public final RouterSettingsActivity activity;
    /**
     * Action values are 0 reset and save, 1 save, 2 sales switch, 3 reset, 4 lower, 5 upper, 6
     * mixed, 7 sample and 8 shorter; any other value makes the code longer.
     */
    public final int action;

    public RouterSettingsClickListener(RouterSettingsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            // Reset restores defaultLength along with the default mode before saving, so the saved
            // length is the default too.
            case 0:
                if (!this.activity.busy) {
                    this.activity.charMode = "default";
                    this.activity.codeLength = this.activity.defaultLength;
                    this.activity.refreshModeUi(true);
                    RouterSettingsActivity.saveVoucherCode(this.activity);
                    return;
                }
                return;
            case 1:
                if (!this.activity.busy) {
                    RouterSettingsActivity.saveVoucherCode(this.activity);
                    return;
                }
                return;
            case 2:
                if (!this.activity.updatingSwitch && !this.activity.busy) {
                    // The switch has already flipped when the click arrives. The new state is
                    // shown at once, and previous is kept so VoucherSalesCallback can restore it
                    // if the request fails.
                    boolean checked = this.activity.voucherSalesSwitch.isChecked();
                    final boolean previous = this.activity.voucherSalesEnabled;
                    this.activity.voucherSalesEnabled = checked;
                    this.activity.updateSalesStatus();
                    this.activity.setLoading(true, true);
                    JSONObject body = new JSONObject();
                    try {
                        body.put("enabled", checked);
                        // A reason is sent only when disabling sales.
                        if (!checked) {
                            body.put("reason", "Maintenance / perbaikan");
                        }
                    } catch (JSONException e) {
                    }
                    // One callback class serves both outcomes, and each instance holds the same
                    // previous value.
                    JsonPostRequest req = new JsonPostRequest(new VoucherSalesCallback(this.activity, previous), new VoucherSalesCallback(this.activity, previous), body);
                    req.setTag("router_settings");
                    VoucherHelper.addToRequestQueue(this.activity, req, VoucherHelper.requestPolicy);
                    return;
                }
                return;
            case 3:
                if (!this.activity.busy) {
                    this.activity.charMode = "default";
                    this.activity.codeLength = this.activity.defaultLength;
                    this.activity.refreshModeUi(true);
                    return;
                }
                return;
            case 4:
                if (!this.activity.busy) {
                    this.activity.charMode = "lower";
                    this.activity.refreshModeUi(true);
                    return;
                }
                return;
            case 5:
                if (!this.activity.busy) {
                    this.activity.charMode = "upper";
                    this.activity.refreshModeUi(true);
                    return;
                }
                return;
            case 6:
                if (!this.activity.busy) {
                    this.activity.charMode = "mixed";
                    this.activity.refreshModeUi(true);
                    return;
                }
                return;
            case 7:
                // Not guarded by busy, unlike the other actions.
                this.activity.generateSample();
                return;
            case 8:
                if (!this.activity.busy) {
                    // Range limits are left to setCodeLengthClamped; for example, codeLength 8
                    // requests 7 here, and the default branch requests 9.
                    RouterSettingsActivity.setCodeLengthClamped(this.activity, this.activity.codeLength - 1);
                    return;
                }
                return;
            default:
                if (!this.activity.busy) {
                    RouterSettingsActivity.setCodeLengthClamped(this.activity, this.activity.codeLength + 1);
                    return;
                }
                return;
        }
    }
}
