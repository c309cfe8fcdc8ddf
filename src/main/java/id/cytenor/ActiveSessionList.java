/*
 * Shows the list of active sessions loaded by one tagged GET request and, for users whose stored
 * role passes CheckVoucherActivity.isAdminRole, lets them pick sessions and kill them after a
 * confirmation dialog. onCreate finds the views, builds the adapter over the sessions list, wires
 * the listener objects and starts the first load, or shows the empty state when offline. The
 * sessions list, adapter.selectedKeys and the isBusy flag together drive the selection bar,
 * select-all checkbox and kill button through setLoadingState, updateEmptyState and
 * updateSelectionUi. onDestroy cancels pending loads by the same tag that loadActiveSessions sets.
 */
package id.cytenor;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieDrawable;
import com.amrdeveloper.lottiedialog.LottieDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.ui.ActiveSessionCallbacks;
import app.ui.CallbackAdapter;
import app.ui.DialogDismissClickListener;
import app.ui.DialogShowListener;
import app.ui.KillSessionsClickListener;
import app.ui.SessionSelectClickListener;

import adapters.ActiveSessionAdapter;

import app.voucher.VoucherHelper;
import com.android.volley.Request;

import network.ConnectionDetector;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every view field is null-checked before each use in the methods below, so a layout without one
 * of these ids only skips that part of the UI.
 */
public class ActiveSessionList extends AppCompatActivity {

    public TextView totalSessionsText;
    public View selectionBar;
    public CheckBox selectAllCheckBox;
    public TextView selectionCountText;
    public View spacerSelectionBar;
    public TextView killSelectedButton;
    public ListView listView;
    public View emptyStateView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ActiveSessionAdapter adapter;

    /**
     * This same list object is handed to the ActiveSessionAdapter constructor, and its size is the
     * total that setLoadingState passes to updateSelectionUi.
     */
    public final ArrayList<JSONObject> sessions = new ArrayList<>();
    /**
     * Set once in onCreate from the stored role; while false, the selection bar stays hidden and
     * updateSelectionUi stops after setting its visibility.
     */
    public boolean canManage = false;
    /**
     * Written only by setLoadingState; updateSelectionUi reads it to keep the kill button disabled
     * while work runs.
     */
    public boolean isBusy = false;
    /**
     * Raised only around the programmatic setChecked call in updateSelectionUi and lowered right
     * after it.
     */
    public boolean ignoreCheckChanges = false;

    /**
     * Dialog konfirmasi kill: ikon question lottie, background pill
     * {@code bg_rounded_red} untuk aksi merah.
     * {@code killAll} = kill all.
     */
    public static void showKillConfirmDialog(ActiveSessionList activity, ArrayList<JSONObject> sessions, boolean killAll) {
        // A dialog can't be attached to a finishing or destroyed activity, and with no sessions
        // there is nothing to confirm, so both cases return without showing anything.
        if (sessions.isEmpty() || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        String title;
        String message;
        // killAll alone is not enough: with one session it falls to the single-session branch,
        // which names the user and MAC; three sessions with killAll false give the multi message
        // with 3.
        if (killAll && sessions.size() > 1) {
            title = activity.getString(R.string.as_confirm_kill_all_title);
            message = activity.getString(R.string.as_confirm_kill_all_msg, sessions.size());
        } else if (sessions.size() == 1) {
            JSONObject session = sessions.get(0);
            // The user name tries "user", then "username", each passed through clean, and shows
            // "-" when both are empty.
            String user = ActiveSessionAdapter.clean(session.optString("user", ""));
            if (user.isEmpty()) {
                user = ActiveSessionAdapter.clean(session.optString("username", ""));
            }
            if (user.isEmpty()) {
                user = "-";
            }
            // The MAC tries "address", then "mac_address", with the same "-" fallback.
            String mac = ActiveSessionAdapter.clean(session.optString("address", ""));
            if (mac.isEmpty()) {
                mac = ActiveSessionAdapter.clean(session.optString("mac_address", ""));
            }
            if (mac.isEmpty()) {
                mac = "-";
            }
            title = activity.getString(R.string.as_confirm_kill_title);
            message = activity.getString(R.string.as_confirm_kill_single_msg, user, mac);
        } else {
            title = activity.getString(R.string.as_confirm_kill_title);
            message = activity.getString(R.string.as_confirm_kill_multi_msg, sessions.size());
        }

        // Converts 18 dp to pixels, e.g. density 2.0 gives 36 px of left and right padding on both
        // pill buttons.
        final int pillHorizontalPadding = (int) (18 * activity.getResources().getDisplayMetrics().density);

        Button killButton = new Button(activity);
        // The label uses the same condition as the title, so "kill all" with a count appears only
        // when killAll is set and more than one session is listed.
        killButton.setText(killAll && sessions.size() > 1
                ? activity.getString(R.string.as_action_kill_all, sessions.size())
                : activity.getString(R.string.as_action_kill));
        killButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_rounded_red));
        killButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
        killButton.setPadding(pillHorizontalPadding, 0, pillHorizontalPadding, 0);
        killButton.setEnabled(true);

        Button cancelButton = new Button(activity);
        cancelButton.setText(R.string.button_cancel);
        cancelButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_button_secondary));
        cancelButton.setTextColor(ContextCompat.getColor(activity, R.color.black_text));
        cancelButton.setPadding(pillHorizontalPadding, 0, pillHorizontalPadding, 0);
        cancelButton.setEnabled(true);

        // Buttons are added in the order cancel, hidden button, kill.
        LottieDialog dialog = new LottieDialog(activity)
                .setAnimation(R.raw.question_icon)
                .setAnimationRepeatCount(LottieDrawable.INFINITE)
                .setAutoPlayAnimation(true)
                .setTitle(title)
                .setTitleColor(R.color.black_text)
                .setMessage(message)
                .setMessageColor(R.color.black_text)
                .setCancelable(true)
                .addActionButton(cancelButton)
                .addActionButton(VoucherHelper.createHiddenButton(activity))
                .addActionButton(killButton)
                .setDialogWidth(VoucherHelper.getDialogWidth(activity))
                .setOnShowListener(new DialogShowListener(0));

        // The click listeners are attached only now because they take the built dialog as an
        // argument.
        killButton.setOnClickListener(new KillSessionsClickListener(activity, killButton, dialog, sessions, killAll));
        cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 0));

        dialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_session_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The role comes from the "pref" preferences under "role", with an empty string when it
        // was never stored.
        boolean hasManageRole = CheckVoucherActivity.isAdminRole(
                getSharedPreferences("pref", MODE_PRIVATE).getString("role", ""));
        canManage = hasManageRole;

        progressBar = findViewById(R.id.progressBar);
        swipeRefreshLayout = findViewById(R.id.swipeActiveSessions);
        totalSessionsText = findViewById(R.id.textViewTotalActiveSession);
        selectionBar = findViewById(R.id.cardActiveSelectionBar);
        selectAllCheckBox = findViewById(R.id.checkBoxSelectAll);
        selectionCountText = findViewById(R.id.textViewSelectionCount);
        spacerSelectionBar = findViewById(R.id.spacerSelectionBar);
        killSelectedButton = findViewById(R.id.buttonKillSelected);
        listView = findViewById(R.id.listView);
        emptyStateView = findViewById(R.id.cardNoActiveSession);

        // Selection mode follows the role; for other users any selected keys are cleared before
        // the list is first drawn.
        adapter = new ActiveSessionAdapter(this, sessions);
        adapter.selectionMode = hasManageRole;
        if (!hasManageRole) {
            adapter.selectedKeys.clear();
        }
        adapter.notifyDataSetChanged();
        adapter.countListener = new ActiveSessionCallbacks(this, 2);

        if (listView != null) {
            listView.setAdapter(adapter);
        }
        if (swipeRefreshLayout != null) {
            // Both swipe callbacks use ActiveSessionCallbacks, told apart only by the number
            // passed in.
            swipeRefreshLayout.setOnChildScrollUpCallback(new ActiveSessionCallbacks(this, 3));
            swipeRefreshLayout.setOnRefreshListener(new ActiveSessionCallbacks(this, 4));
        }
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setOnClickListener(new SessionSelectClickListener(this, 0));
        }
        if (killSelectedButton != null) {
            killSelectedButton.setOnClickListener(new SessionSelectClickListener(this, 1));
        }

        // Starts from zero selected of zero total, which hides the selection bar until sessions
        // arrive.
        updateSelectionUi(0, 0);

        // When offline, no request is sent; the total shows zero and the empty card is shown
        // straight away.
        if (new ConnectionDetector(this, (byte) 0).isConnected()) {
            loadActiveSessions(true);
        } else {
            if (totalSessionsText != null) {
                totalSessionsText.setText(R.string.zero);
            }
            updateEmptyState();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        VoucherHelper.verifySession(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Uses the same "active_sessions" tag that loadActiveSessions puts on its request, so
        // requests still in the queue are cancelled with the activity.
        CallbackAdapter.getInstance(this).getRequestQueue().cancelAll("active_sessions");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void loadActiveSessions(boolean showProgress) {
        // The progress bar is only shown here, never hidden; hiding is left to the code that
        // handles the result.
        if (showProgress && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Volley's StringRequest takes the success listener before the error listener, so code 5
        // receives the response body and code 6 receives the failure.
        StringRequest request = new StringRequest(
                Request.Method.GET,
                "https://sessions.example/api/v1/users_active_list",
                new ActiveSessionCallbacks(this, 5),
                new ActiveSessionCallbacks(this, 6));
        request.setTag("active_sessions");
        // Sent through VoucherHelper with its longTimeoutPolicy rather than the queue's default
        // policy.
        VoucherHelper.addToRequestQueue(this, request, VoucherHelper.longTimeoutPolicy);
    }

    /**
     * Segel pekerjaan: selama {@code loading} true tombol dimatikan dan setiap
     * baris
     * disegel via {@code adapter.busy}.
     * <p>
     * {@code animate} = progress bar tampil saat kerja berjalan; saat selesai
     * progress bar selalu disembunyikan.
     */
    public final void setLoadingState(boolean loading, boolean animate) {
        isBusy = loading;
        // With animate true the bar follows loading; with animate false it is never shown, only
        // hidden when loading ends, e.g. (false, false) hides it and (true, false) leaves it
        // unchanged.
        if (progressBar != null && animate) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        } else if (progressBar != null && !loading) {
            progressBar.setVisibility(View.GONE);
        }
        // The adapter is redrawn only when its busy flag actually changes, which avoids rebinding
        // every row on repeated calls with the same state.
        if (adapter != null && adapter.busy != loading) {
            adapter.busy = loading;
            adapter.notifyDataSetChanged();
        }
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setEnabled(!loading);
        }
        // Recomputed after isBusy changes so the kill button's enabled state and alpha match the
        // new state.
        updateSelectionUi(adapter != null ? adapter.selectedKeys.size() : 0, sessions.size());
    }

    public final void updateEmptyState() {
        // An empty list shows the empty card and hides the list; the selection bar also needs
        // canManage to appear.
        boolean empty = sessions.isEmpty();
        if (emptyStateView != null) {
            emptyStateView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
        if (selectionBar != null) {
            selectionBar.setVisibility(canManage && !empty ? View.VISIBLE : View.GONE);
        }
    }

    public final void updateSelectionUi(int selectedCount, int totalCount) {
        if (selectionBar != null) {
            // Visibility is set before the canManage return, so users without the role still have
            // the bar hidden.
            selectionBar.setVisibility(canManage && totalCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (!canManage) {
            return;
        }

        // Zero sessions never count as all selected, so 0 of 0 leaves the checkbox unchecked.
        boolean allSelected = totalCount > 0 && selectedCount == totalCount;
        if (selectAllCheckBox != null) {
            ignoreCheckChanges = true;
            selectAllCheckBox.setChecked(allSelected);
            ignoreCheckChanges = false;
        }

        if (selectionCountText != null && spacerSelectionBar != null) {
            // The count text and the spacer take turns: one is visible while the other is gone.
            if (selectedCount > 0) {
                selectionCountText.setText(getString(R.string.as_selected_count, selectedCount));
                selectionCountText.setVisibility(View.VISIBLE);
                spacerSelectionBar.setVisibility(View.GONE);
            } else {
                selectionCountText.setVisibility(View.GONE);
                spacerSelectionBar.setVisibility(View.VISIBLE);
            }
        }

        if (killSelectedButton != null) {
            // A disabled button is also faded to 45% opacity, so it looks disabled while busy or
            // when nothing is selected.
            boolean enabled = !isBusy && selectedCount > 0;
            killSelectedButton.setEnabled(enabled);
            killSelectedButton.setAlpha(enabled ? 1f : 0.45f);
            // Labels work out as: 3 of 3 selected gives the kill-all label with 3; 1 of 1 is
            // excluded by totalCount > 1 and gives the count label with 1; 0 selected gives the
            // plain kill label.
            if (allSelected && totalCount > 1) {
                killSelectedButton.setText(getString(R.string.as_action_kill_all, selectedCount));
            } else if (selectedCount > 0) {
                killSelectedButton.setText(getString(R.string.as_action_kill_count, selectedCount));
            } else {
                killSelectedButton.setText(R.string.as_action_kill);
            }
        }
    }
}
