/*
 * Caches the views of one plan card so that PlanAdapter can rebind them without repeating the
 * lookups.
 */
package adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import id.cytenor.R;

import androidx.recyclerview.widget.RecyclerView;

public final class PlanViewHolder extends RecyclerView.ViewHolder {

    public final TextView itemTextViewPlanName;
    public final TextView itemTextViewPrice;
    public final TextView itemTextViewPromoPlan;
    public final View scrollPlanSpecs;
    /**
     * The text and visibility of each pill are set again on every bind.
     */
    public final TextView itemPillValidity;
    public final TextView itemPillSpeed;
    public final TextView itemPillDevices;
    public final TextView itemPillQuota;
    /**
     * Declared as a Button here, while PlanAdapter reads it as a plain View for enabling, fading
     * and clicks.
     */
    public final Button itemButton;

    /**
     * Each lookup runs once, when onCreateViewHolder creates the holder; each of these ids must
     * exist in the layout, since the adapter uses the fields without null checks.
     */
    public PlanViewHolder(View itemView) {
        super(itemView);

        itemTextViewPlanName = itemView.findViewById(R.id.itemTextViewPlanName);
        itemTextViewPrice = itemView.findViewById(R.id.itemTextViewPrice);
        itemTextViewPromoPlan = itemView.findViewById(R.id.itemTextViewPromoPlan);

        // ── Spec pills ──────────────────────────────────────────────────────
        // VISIBLE kalau ada minimal 1 pill tampil, GONE kalau semua pillnya GONE.
        scrollPlanSpecs = itemView.findViewById(R.id.scrollPlanSpecs);
        itemPillValidity = itemView.findViewById(R.id.itemPillValidity);
        itemPillSpeed = itemView.findViewById(R.id.itemPillSpeed);
        itemPillDevices = itemView.findViewById(R.id.itemPillDevices);
        itemPillQuota = itemView.findViewById(R.id.itemPillQuota);

        itemButton = itemView.findViewById(R.id.itemButton);
    }
}
