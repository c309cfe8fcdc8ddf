/*
 * Binds a list of ItemModel plans into PlanViewHolder cards: name, formatted price, an optional
 * promo tag, a row of spec pills for validity, speed, device limit and data quota, and a print
 * button. Each pill sets its own visibility from the plan's fields, and the pill container is then
 * hidden when none of them is visible. printEnabled is read at bind time to enable or fade the
 * button, so changing it takes effect only after the rows are rebound.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.ActionClickListener;
import app.ui.ItemModel;
import app.ui.CatalogRefreshCallback;

import app.voucher.CurrencyFormatter;

import id.cytenor.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.recyclerview.widget.RecyclerView;

public final class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements must be ItemModel; the list is used exactly as passed in.
     */
    public final ArrayList items;
    /**
     * Shared across all binds to format the integer price.
     */
    public final DecimalFormat priceFormat = CurrencyFormatter.create();

    public CatalogRefreshCallback catalogCallback;
    public boolean printEnabled = true;

    public PlanAdapter(ArrayList plans) {
        this.items = plans;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_item_list, parent, false);
        return new PlanViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlanViewHolder planHolder = (PlanViewHolder) holder;

        View itemView = planHolder.itemView;
        TextView itemTextViewPromoPlan = planHolder.itemTextViewPromoPlan;
        View itemButton = planHolder.itemButton;
        TextView itemPillSpeed = planHolder.itemPillSpeed;
        TextView itemPillValidity = planHolder.itemPillValidity;
        TextView itemPillQuota = planHolder.itemPillQuota;
        TextView itemPillDevices = planHolder.itemPillDevices;

        final Context ctx = itemView.getContext();
        final ItemModel item = (ItemModel) items.get(position);

        planHolder.itemTextViewPlanName.setText(item.title);

        String quota = item.transferLimit;
        String periodDay = item.validity;

        int price;
        try {
            // A null or non-integer price, such as "5000.00" or "", shows a price of 0.
            price = Integer.parseInt(item.price);
        } catch (NumberFormatException e) {
            price = 0;
        }
        planHolder.itemTextViewPrice.setText(priceFormat.format(price));

        // Promo badge
        if ("yes".equalsIgnoreCase(item.promo)) {
            // Only a promo value of "yes", in any case, shows the tag; setting GONE in the other
            // branch clears it on a recycled card.
            itemTextViewPromoPlan.setText(R.string.promo);
            itemTextViewPromoPlan.setVisibility(View.VISIBLE);
        } else {
            itemTextViewPromoPlan.setVisibility(View.GONE);
        }

        // ── Validitas ───────────────────────────────────────────────────────
        String durationStr = (periodDay.isEmpty() ? item.uptimeLimit : periodDay).trim();
        // An empty validity falls back to the uptime limit. Blank values and the literal "null" hide the
        // pill.
        if (!durationStr.isEmpty() && !"null".equalsIgnoreCase(durationStr)) {
            // Only a whole number followed by letters matches, with optional space between: "30d"
            // and "2 h" match, while "1h30m" and "1.5d" do not and are shown unchanged.
            Pattern p = Pattern.compile("^(\\d+)\\s*([a-zA-Z]+)$");
            Matcher mt = p.matcher(durationStr);
            if (mt.matches()) {
                int val = Integer.parseInt(mt.group(1));
                String unit = mt.group(2);
                // Uppercase "M" means months, and every other unit is compared in lowercase, so
                // "5m" is minutes and "30D" gives the days string with 30; an unknown unit such as
                // "days" keeps the text unchanged.
                durationStr = "M".equals(unit) ? ctx.getString(R.string.pv_dur_months, val) : switch (unit.toLowerCase(Locale.ROOT)) {
                    case "h" -> ctx.getString(R.string.pv_dur_hours, val);
                    case "d" -> ctx.getString(R.string.pv_dur_days, val);
                    case "w" -> ctx.getString(R.string.pv_dur_weeks, val);
                    case "m" -> ctx.getString(R.string.pv_dur_mins, val);
                    case "y" -> ctx.getString(R.string.pv_dur_years, val);
                    default -> durationStr;
                };
            }
        } else {
            // A validity of only spaces is not empty before trimming, so it does not fall back to
            // the uptime limit and the pill is hidden.
            durationStr = "";
        }
        if (!durationStr.isEmpty()) {
            itemPillValidity.setText(durationStr);
            itemPillValidity.setVisibility(View.VISIBLE);
        } else {
            itemPillValidity.setVisibility(View.GONE);
        }

        // ── Bandwidth / speed ───────────────────────────────────────────────
        String speedStr = "";
        // Speed is shown only for plans with showSpeed. An rx rate without a tx rate is ignored, and the
        // code falls back to the rate limit.
        if (item.showSpeed) {
            // downloadRate feeds the down arrow and uploadRate the up arrow, so "10M" and "2M"
            // give "↓10M / ↑2M".
            String txRate = item.downloadRate.trim();
            String rxRate = item.uploadRate.trim();
            if (!txRate.isEmpty() && !rxRate.isEmpty()) {
                speedStr = "↓" + txRate + " / ↑" + rxRate;
            } else if (!txRate.isEmpty()) {
                speedStr = "↓" + txRate;
            } else if (!item.rateLimit.trim().isEmpty()) {
                String bw = item.rateLimit.trim();
                // The rate limit is read as upload/download: "2M/10M" gives "↓10M / ↑2M". Any other
                // shape is shown as it is.
                String[] parts = bw.split("/");
                // An empty side, as in "/10M", or any split other than into exactly two parts, as
                // with "2M/" or "a/b/c", falls back to showing the raw value.
                if (parts.length == 2 && !parts[0].isEmpty() && !parts[1].isEmpty()) {
                    speedStr = "↓" + parts[1] + " / ↑" + parts[0]; // download / upload
                } else {
                    speedStr = bw;
                }
            }
        }
        if (!speedStr.isEmpty()) {
            itemPillSpeed.setText(speedStr);
            itemPillSpeed.setVisibility(View.VISIBLE);
        } else {
            itemPillSpeed.setVisibility(View.GONE);
        }

        // ── Jumlah device ───────────────────────────────────────────────────
        int devices = item.sharedUsers;
        // 0 shows the unlimited label, a positive count shows the numbered label, and a negative
        // value hides the pill.
        if (devices == 0) {
            itemPillDevices.setText(R.string.pv_devices_unlimited);
            itemPillDevices.setVisibility(View.VISIBLE);
        } else if (devices > 0) {
            itemPillDevices.setText(ctx.getString(R.string.pv_devices_count, devices));
            itemPillDevices.setVisibility(View.VISIBLE);
        } else {
            itemPillDevices.setVisibility(View.GONE);
        }

        // ── Kuota data (khusus voucher tipe volume) ─────────────────────────
        if ("volume".equalsIgnoreCase(item.timebase) && !quota.isEmpty()) {
            // Quota appears only for timebase "volume" with a non-empty transfer limit.
            itemPillQuota.setText(ctx.getString(R.string.pv_quota_label, quota));
            itemPillQuota.setVisibility(View.VISIBLE);
        } else {
            itemPillQuota.setVisibility(View.GONE);
        }

        // Reads the visibilities set just above, so it must stay after all four pill blocks.
        boolean hasAnySpec = itemPillValidity.getVisibility() == View.VISIBLE
                || itemPillSpeed.getVisibility() == View.VISIBLE
                || itemPillDevices.getVisibility() == View.VISIBLE
                || itemPillQuota.getVisibility() == View.VISIBLE;
        planHolder.scrollPlanSpecs.setVisibility(hasAnySpec ? View.VISIBLE : View.GONE);

        // A disabled button is also faded to half opacity; the click listener is attached either
        // way.
        itemButton.setEnabled(printEnabled);
        itemButton.setAlpha(printEnabled ? 1.0f : 0.5f);
        // The listener receives this adapter and the plan bound at this position.
        itemButton.setOnClickListener(new ActionClickListener(this, 2, item));
    }
}
