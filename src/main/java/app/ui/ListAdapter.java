/*
 * RecyclerView adapter that renders one of two lists read directly from its host activity. Mode 0
 * shows CheckVoucherActivity.filteredUsers as hotspot user rows, and every other mode shows
 * RouterLogActivity.filteredLogs as log rows. The adapter keeps no copy of the data, so the item
 * count and bindings read the host's filtered list at call time, and the host must notify the
 * adapter after changing that list. Row and button taps go to VoucherActionClickListener or
 * PayloadClickListener, which receive this adapter and the bound item.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.cytenor.CheckVoucherActivity;
import id.cytenor.R;
import id.cytenor.RouterLogActivity;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

/**
 * ListAdapter (item_hotspot_user / item_router_log).
 */
public final class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final int mode;
    /**
     * Must be a CheckVoucherActivity when mode is 0 and a RouterLogActivity otherwise; the casts
     * below throw ClassCastException on a mismatch.
     */
    public final AppCompatActivity host;

    public ListAdapter(AppCompatActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // Only mode 0 is checked; any other value, not just 1, is treated as the log list.
        switch (mode) {
            default:
                return ((RouterLogActivity) host).filteredLogs.size();
            case 0:
                return ((CheckVoucherActivity) host).filteredUsers.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (mode) {
            case 0: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.item_hotspot_user, parent, false);
                return new HuViewHolder(view);
            }
            default: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.item_router_log, parent, false);
                return new LogViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.mode) {
            case 0: {
                HuViewHolder binding = (HuViewHolder) holder;
                CheckVoucherActivity hostActivity = (CheckVoucherActivity) this.host;
                // position indexes the same filtered list that getItemCount measured.
                HotspotUser user = hostActivity.filteredUsers.get(position);
                TextView tvName = binding.textName;
                TextView tvComment = binding.textComment;
                View btnDelete = binding.buttonDelete;
                TextView btnToggle = binding.buttonToggle;
                tvName.setText(user.name);
                binding.textProfile.setText(user.profile);
                // Both branches set visibility because holders are recycled; setting only VISIBLE
                // would leave badges showing from an earlier user.
                binding.badgeTrial.setVisibility(user.trial ? View.VISIBLE : View.GONE);
                binding.badgeOnline.setVisibility(user.online ? View.VISIBLE : View.GONE);
                TextView pill = binding.badgeState;
                // The pill shows the current state, while the toggle button below offers the
                // opposite action.
                if (user.disabled) {
                    hostActivity.stylePill(pill, hostActivity.getString(R.string.hu_status_disabled), R.drawable.bg_pill_danger, R.color.danger);
                } else {
                    hostActivity.stylePill(pill, hostActivity.getString(R.string.hu_status_enabled), R.drawable.bg_pill_success, R.color.success);
                }
                StringBuilder meta = new StringBuilder();
                // Builds a line such as "Uptime 0s · ↓ x · ↑ y", with ↓ paired with bytesOut and ↑
                // with bytesIn; the address is appended only for an online user that has one.
                meta.append("Uptime ").append(user.uptime.isEmpty() ? "0s" : user.uptime);
                meta.append(" · ").append("↓ ").append(CheckVoucherActivity.formatBytes(user.bytesOut));
                meta.append(" · ").append("↑ ").append(CheckVoucherActivity.formatBytes(user.bytesIn));
                if (user.online && !user.address.isEmpty()) {
                    meta.append(" · ").append(user.address);
                }
                binding.textMeta.setText(meta.toString());
                if (!user.comment.isEmpty()) {
                    tvComment.setText(user.comment);
                    tvComment.setVisibility(View.VISIBLE);
                } else {
                    tvComment.setVisibility(View.GONE);
                }
                // Action codes passed to VoucherActionClickListener are 0 for the whole row, 1 for
                // toggle and 2 for delete.
                binding.itemView.setOnClickListener(new VoucherActionClickListener(this, user, 0));
                boolean isDefault = user.isDefault;
                View textDefaultHint = binding.textDefaultHint;
                // Default users get no toggle or delete; a recycled holder's hidden buttons may
                // keep an older listener, but they cannot be tapped while GONE.
                if (isDefault) {
                    textDefaultHint.setVisibility(View.VISIBLE);
                    btnToggle.setVisibility(View.GONE);
                    btnDelete.setVisibility(View.GONE);
                } else {
                    textDefaultHint.setVisibility(View.GONE);
                    btnToggle.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.VISIBLE);
                    if (user.disabled) {
                        hostActivity.stylePill(btnToggle, hostActivity.getString(R.string.hu_action_enable), R.drawable.bg_pill_success, R.color.success);
                    } else {
                        hostActivity.stylePill(btnToggle, hostActivity.getString(R.string.hu_action_disable), R.drawable.bg_pill_warning, R.color.warning);
                    }
                    btnToggle.setOnClickListener(new VoucherActionClickListener(this, user, 1));
                    btnDelete.setOnClickListener(new VoucherActionClickListener(this, user, 2));
                }
                return;
            }
            default: {
                LogViewHolder binding = (LogViewHolder) holder;
                RouterLogActivity hostActivity = (RouterLogActivity) this.host;
                RouterLogEntry entry = hostActivity.filteredLogs.get(position);
                TextView tvTopics = binding.topicsText;
                String topics = entry.topics;
                String message = entry.message;
                String time = entry.time;
                // Empty fields are shown as "-" rather than left blank.
                tvTopics.setText(topics.isEmpty() ? "-" : topics);
                binding.timeText.setText(time.isEmpty() ? "-" : time);
                binding.messageText.setText(message.isEmpty() ? "-" : message);
                // Locale.ROOT keeps the keyword match independent of the device language, whose
                // lowercasing rules can change letters such as I.
                String lower = topics.toLowerCase(java.util.Locale.ROOT);
                // Checks run in order and the first match wins, so a topic of "hotspot,error" gets
                // the danger style, not the accent style.
                if (lower.contains("critical") || lower.contains("error")) {
                    tvTopics.setBackgroundResource(R.drawable.bg_pill_danger);
                    tvTopics.setTextColor(ContextCompat.getColor(hostActivity, R.color.danger));
                } else if (lower.contains("warning")) {
                    tvTopics.setBackgroundResource(R.drawable.bg_pill_warning);
                    tvTopics.setTextColor(ContextCompat.getColor(hostActivity, R.color.warning));
                } else if (lower.contains("hotspot")) {
                    tvTopics.setBackgroundResource(R.drawable.bg_pill_accent);
                    tvTopics.setTextColor(ContextCompat.getColor(hostActivity, R.color.accent));
                } else if (lower.contains("dhcp") || lower.contains("wireless") || lower.contains("interface") || lower.contains("ppp")) {
                    tvTopics.setBackgroundResource(R.drawable.bg_pill_success);
                    tvTopics.setTextColor(ContextCompat.getColor(hostActivity, R.color.success));
                } else {
                    tvTopics.setBackgroundResource(R.drawable.bg_pill_neutral);
                    tvTopics.setTextColor(ContextCompat.getColor(hostActivity, R.color.text_secondary));
                }
                // Tapping a log row passes the entry to PayloadClickListener with code 4.
                binding.itemView.setOnClickListener(new PayloadClickListener(this, 4, entry));
                return;
            }
        }
    }
}
