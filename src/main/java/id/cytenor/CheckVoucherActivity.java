/*
 * Looks up a single voucher by username for any signed-in role and, for owner, partner or
 * administrator roles, also lists hotspot users with filter chips, a text search, a summary line
 * and enable, disable and delete actions. onCreate reads the stored role, binds the views to
 * listener objects that are built with this activity, and for admins builds the chips and starts
 * the first list load. Every request goes through a shared queue with the tag "check_voucher", so
 * onDestroy can cancel them all at once. Parsed users go into allUsers, and applyFilters rebuilds
 * filteredUsers from allUsers, currentFilter and searchQuery. isLoading stops overlapping list
 * loads, and isBusy stops the confirm dialogs from opening.
 */
package id.cytenor;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import input.QuantityTextWatcher;

import network.ConnectionDetector;

import androidx.core.content.ContextCompat;

import app.ui.EditorSubmitListener;
import app.ui.ListAdapter;
import app.ui.HotspotUser;
import app.ui.CheckVoucherCallback;
import app.ui.PayloadClickListener;
import app.ui.VoucherClickListener;
import app.ui.CallbackAdapter;
import app.ui.CheckVoucherClickListener;
import app.ui.DialogButtonListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.voucher.VoucherHelper;
import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;

public class CheckVoucherActivity extends AppCompatActivity {

    /**
     * The order of this array is the order of the chips from left to right. Each key becomes a
     * chip's tag and is compared with currentFilter in applyFilters and updateFilterChips. "all"
     * gets the default label, and no filter test matches it, so it removes no users.
     */
    public static final String[] FILTER_KEYS = {"all", "regular", "online", "enabled", "disabled", "trial"};

    public EditText searchInput;
    public ImageButton checkButton;
    public ProgressBar progressBar;
    public View resultCard;
    public View resultCloseButton;
    public TextView resultStatus;
    public TextView resultDisabledBadge;
    public TextView resultProfile;
    public TextView resultRate;
    public TextView resultExpiry;
    public TextView resultOnline;
    public TextView resultUsage;
    public View resultActions;
    public TextView resultReprintButton;
    public TextView resultToggleButton;
    public TextView resultDeleteButton;

    public View manageUsersLayout;
    public View filterChipsScroll;
    public TextView topCardTitle;
    public TextView totalPill;
    public TextView statsText;
    public View clearSearchButton;
    public LinearLayout filterChipsLayout;
    public TextView listTitle;
    public View emptyCard;
    public TextView emptyText;
    public RecyclerView usersRecycler;
    public ListAdapter userAdapter;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Set once in onCreate. It decides whether pull-to-refresh, the user list, the chips and the
     * toggle and delete buttons are set up at all.
     */
    public boolean isAdmin = false;
    /**
     * Read by updateResultActions. The reprint button shows only when hasSelectedUser is true and
     * this is non-null.
     */
    public HotspotUser selectedUser = null;
    public boolean hasSelectedUser = false;
    /**
     * Both lists are cleared and refilled, never reassigned. Any holder of the reference therefore
     * keeps seeing the current contents.
     */
    public final ArrayList<HotspotUser> allUsers = new ArrayList<>();
    public final ArrayList<HotspotUser> filteredUsers = new ArrayList<>();
    /**
     * Should hold one of FILTER_KEYS. A chip is highlighted only when its tag equals this value.
     */
    public String currentFilter = "all";
    /**
     * Empty means no text filter. Matching lower-cases only the user fields, so a query with
     * capitals matches only if it is lower-cased before it is stored here.
     */
    public String searchQuery = "";
    /**
     * While true, loadHotspotUsers returns at once, which also covers pull-to-refresh.
     */
    public boolean isLoading = false;
    public boolean isBusy = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_voucher);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The role comes from the private preferences file "pref". A missing role reads as "",
        // which isAdminRole treats as not an admin.
        isAdmin = isAdminRole(getSharedPreferences("pref", Context.MODE_PRIVATE).getString("role", ""));
        swipeRefresh = findViewById(R.id.swipeCheckVoucher);
        searchInput = findViewById(R.id.editTextVoucher);
        checkButton = findViewById(R.id.buttonCheckVoucher);
        progressBar = findViewById(R.id.progressBar);
        resultCard = findViewById(R.id.cardResult);
        resultCloseButton = findViewById(R.id.buttonResultClose);
        resultStatus = findViewById(R.id.textViewResultStatus);
        resultDisabledBadge = findViewById(R.id.textViewResultDisabledBadge);
        resultProfile = findViewById(R.id.textViewResultProfile);
        resultRate = findViewById(R.id.textViewResultRate);
        resultExpiry = findViewById(R.id.textViewResultMasaAktif);
        resultOnline = findViewById(R.id.textViewResultOnline);
        resultUsage = findViewById(R.id.textViewResultUsage);
        resultActions = findViewById(R.id.layoutResultActions);
        resultReprintButton = findViewById(R.id.buttonResultReprint);
        resultToggleButton = findViewById(R.id.buttonResultToggle);
        resultDeleteButton = findViewById(R.id.buttonResultDelete);
        // The reprint listener is attached for every role. The toggle and delete listeners are
        // attached only in the admin branch below.
        if (resultReprintButton != null) {
            resultReprintButton.setOnClickListener(new VoucherClickListener(this, 1));
        }

        manageUsersLayout = findViewById(R.id.layoutManageHotspotUsers);
        filterChipsScroll = findViewById(R.id.scrollHuFilterChips);
        topCardTitle = findViewById(R.id.textViewTopCardTitle);
        totalPill = findViewById(R.id.textViewHuTotalPill);
        statsText = findViewById(R.id.textViewHuStats);
        clearSearchButton = findViewById(R.id.buttonHuClearSearch);
        filterChipsLayout = findViewById(R.id.layoutHuFilterChips);
        listTitle = findViewById(R.id.textViewHuListTitle);
        emptyCard = findViewById(R.id.cardHuEmpty);
        emptyText = findViewById(R.id.textViewHuEmpty);
        usersRecycler = findViewById(R.id.recyclerHotspotUsers);

        if (resultCloseButton != null) {
            resultCloseButton.setOnClickListener(new VoucherClickListener(this, 2));
        }
        // The layout must contain this button, because it is used here without the null check the
        // other views get.
        checkButton.setOnClickListener(new VoucherClickListener(this, 3));
        if (searchInput != null) {
            searchInput.setOnEditorActionListener(new EditorSubmitListener(this, 0));
        }
        if (swipeRefresh != null) {
            // Only admins can pull to refresh, and loadHotspotUsers would return early for anyone
            // else anyway.
            swipeRefresh.setEnabled(isAdmin);
            swipeRefresh.setOnChildScrollUpCallback(new CheckVoucherCallback(this, 5));
            swipeRefresh.setOnRefreshListener(new CheckVoucherCallback(this, 6));
        }
        if (searchInput != null) {
            searchInput.addTextChangedListener(new QuantityTextWatcher(1, this));
        }
        if (clearSearchButton != null) {
            clearSearchButton.setOnClickListener(new VoucherClickListener(this, 0));
        }

        // Admin branch: shows the list-management views, wires the user actions and builds one
        // chip for each filter key.
        if (isAdmin) {
            if (topCardTitle != null) {
                topCardTitle.setText(R.string.hotspot_users);
            }
            if (totalPill != null) {
                totalPill.setVisibility(View.VISIBLE);
            }
            if (statsText != null) {
                statsText.setVisibility(View.VISIBLE);
            }
            if (filterChipsScroll != null) {
                filterChipsScroll.setVisibility(View.VISIBLE);
            }
            if (manageUsersLayout != null) {
                manageUsersLayout.setVisibility(View.VISIBLE);
            }
            if (resultToggleButton != null) {
                resultToggleButton.setOnClickListener(new VoucherClickListener(this, 4));
            }
            if (resultDeleteButton != null) {
                resultDeleteButton.setOnClickListener(new VoucherClickListener(this, 5));
            }
            userAdapter = new ListAdapter(this, 0);
            if (usersRecycler != null) {
                usersRecycler.setLayoutManager(new LinearLayoutManager(this));
                usersRecycler.setAdapter(userAdapter);
            }

            if (filterChipsLayout != null) {
                // Clears the container so its children are exactly the generated chips, which
                // updateFilterChips then walks by index.
                filterChipsLayout.removeAllViews();
                float density = getResources().getDisplayMetrics().density;
                for (int index = 0; index < FILTER_KEYS.length; index++) {
                    String key = FILTER_KEYS[index];
                    TextView textView = new TextView(this);
                    switch (key) {
                        case "regular":
                            textView.setText(getString(R.string.hu_filter_voucher));
                            break;
                        case "online":
                            textView.setText(getString(R.string.hu_filter_online));
                            break;
                        case "enabled":
                            textView.setText(getString(R.string.hu_filter_enabled));
                            break;
                        case "disabled":
                            textView.setText(getString(R.string.hu_filter_disabled));
                            break;
                        case "trial":
                            textView.setText(getString(R.string.hu_filter_trial));
                            break;
                        default:
                            textView.setText(getString(R.string.filter_all));
                            break;
                    }
                    textView.setTag(key);
                    textView.setSingleLine(true);
                    textView.setGravity(Gravity.CENTER);
                    // getDimension already returns pixels scaled for the screen, so the size is
                    // set in px units to avoid scaling it a second time.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small));
                    // Converts dp to px with truncation. At density 2.0, 14 dp becomes 28 px and 7
                    // dp becomes 14 px; at 1.5, 7 dp gives 10.5, which truncates to 10.
                    int horizontalPadding = (int) (14.0f * density);
                    int verticalPadding = (int) (7.0f * density);
                    textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMarginEnd((int) (8.0f * density));
                    // Each chip's listener is built with that chip's own key.
                    textView.setOnClickListener(new PayloadClickListener(this, 0, key));
                    filterChipsLayout.addView(textView, layoutParams);
                }
                // Runs after every chip exists, so the chip for the initial filter "all" starts
                // highlighted.
                updateFilterChips();
            }
            // The first load passes true so the progress bar shows, since no pull-to-refresh
            // spinner is running yet.
            loadHotspotUsers(true);
        } else {
            // Non-admins get only the single-voucher lookup: just the title and the input hint
            // change.
            if (topCardTitle != null) {
                topCardTitle.setText(R.string.username_voucher);
            }
            if (searchInput != null) {
                searchInput.setHint(R.string.username_voucher_hint);
            }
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
        // Cancels both the voucher lookup and the list load, because both use this tag. Volley
        // does not deliver responses for cancelled requests, so no callback reaches the destroyed
        // activity.
        CallbackAdapter.getInstance(this).getRequestQueue().cancelAll("check_voucher");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Trims the field before checking it. Blank or whitespace-only input sets an error on the
     * field and sends no request.
     */
    public static void submitSearch(CheckVoucherActivity checkVoucherActivity) {
        String query = checkVoucherActivity.searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            checkVoucherActivity.searchInput.setError(checkVoucherActivity.getString(R.string.cannot_be_empty));
        } else {
            checkVoucherActivity.checkVoucher(query);
        }
    }

    /**
     * Repeats the emptiness guard because callers other than submitSearch can reach this method
     * directly.
     */
    public final void checkVoucher(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Uri.encode escapes reserved characters, so the username cannot break the query
        // parameter. For example, "a b&c" becomes "a%20b%26c".
        String encodedQuery = Uri.encode(query.trim());
        String url = "https://hotspot.example/api/v1/voucher_check?username=" + encodedQuery;
        // Success and error go to two callbacks built with different codes. Hiding the progress
        // bar is left to them.
        StringRequest request = new StringRequest(Request.Method.GET, url, new CheckVoucherCallback(this, 7), new CheckVoucherCallback(this, 0));
        request.setTag("check_voucher");
        VoucherHelper.addToRequestQueue(this, request, VoucherHelper.longTimeoutPolicy);
    }

    /**
     * The match ignores case, so "Owner" and "ADMINISTRATOR" both count. An empty or null role
     * gives false, since equalsIgnoreCase returns false for null.
     */
    public static boolean isAdminRole(String role) {
        return "owner".equalsIgnoreCase(role)
                || "partner".equalsIgnoreCase(role)
                || "administrator".equalsIgnoreCase(role);
    }

    public final void loadHotspotUsers(boolean showProgress) {
        // Non-admins never load the list. A second call while a load is in flight is dropped
        // rather than queued.
        if (!isAdmin || isLoading) {
            return;
        }
        // When offline, both spinners are stopped and a message shows instead of a request.
        // isLoading stays false, so a later retry can go ahead.
        if (!new ConnectionDetector(this, (byte) 0).isConnected()) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            showEmptyMessage(getString(R.string.error_no_connection));
            return;
        }

        isLoading = true;
        if (showProgress && progressBar != null) {
            // Shows the progress bar only when the pull-to-refresh spinner is not already running,
            // so the two indicators never appear together.
            if (swipeRefresh == null || !swipeRefresh.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        StringRequest request = new StringRequest(Request.Method.GET, "https://hotspot.example/api/v1/hotspot_users", new CheckVoucherCallback(this, 1), new CheckVoucherCallback(this, 2));
        request.setTag("check_voucher");
        VoucherHelper.addToRequestQueue(this, request, VoucherHelper.longTimeoutPolicy);
    }

    /**
     * Clears allUsers first, so each response replaces the list instead of adding to it. A missing
     * "users" array leaves the list empty, and entries that are not objects are skipped. The
     * summary then counts all users and applyFilters works out the visible subset.
     */
    public static void parseUsers(CheckVoucherActivity checkVoucherActivity, JSONObject response) {
        checkVoucherActivity.allUsers.clear();
        JSONArray usersJson = response.optJSONArray("users");
        if (usersJson != null) {
            int index = 0;
            while (index < usersJson.length()) {
                JSONObject userJson = usersJson.optJSONObject(index);
                if (userJson != null) {
                    HotspotUser hotspotUser = new HotspotUser();
                    hotspotUser.id = optCleanString(userJson, "id");
                    hotspotUser.name = optCleanString(userJson, "name");
                    hotspotUser.profile = optCleanString(userJson, "profile");
                    // An empty or absent profile is shown as "-" so the row and the delete message
                    // never show a blank.
                    if (hotspotUser.profile.isEmpty()) {
                        hotspotUser.profile = "-";
                    }
                    // Missing flags default to false, so a user with no flags counts as enabled,
                    // offline, not a trial and not default.
                    hotspotUser.disabled = userJson.optBoolean("disabled", false);
                    hotspotUser.online = userJson.optBoolean("online", false);
                    hotspotUser.trial = userJson.optBoolean("is_trial", false);
                    hotspotUser.isDefault = userJson.optBoolean("is_default", false);
                    hotspotUser.hasTransaction = userJson.optBoolean("has_transaction", false);
                    hotspotUser.uptime = optCleanString(userJson, "uptime");
                    hotspotUser.address = optCleanString(userJson, "address");
                    hotspotUser.macAddress = optCleanString(userJson, "mac_address");
                    hotspotUser.comment = optCleanString(userJson, "comment");
                    hotspotUser.bytesIn = userJson.optLong("bytes_in", 0L);
                    hotspotUser.bytesOut = userJson.optLong("bytes_out", 0L);
                    checkVoucherActivity.allUsers.add(hotspotUser);
                }
                index++;
            }
        }
        checkVoucherActivity.updateSummary();
        checkVoucherActivity.applyFilters();
    }

    /**
     * Each chip key removes the users that fail its test. For example, "regular" keeps non-trial
     * users and "disabled" keeps only disabled ones. The text search then applies on top of the
     * chosen chip.
     */
    public final void applyFilters() {
        filteredUsers.clear();
        for (HotspotUser sourceUser : allUsers) {
            if ("regular".equals(currentFilter) && sourceUser.trial) {
                continue;
            }
            if ("online".equals(currentFilter) && !sourceUser.online) {
                continue;
            }
            if ("enabled".equals(currentFilter) && sourceUser.disabled) {
                continue;
            }
            if ("disabled".equals(currentFilter) && !sourceUser.disabled) {
                continue;
            }
            if ("trial".equals(currentFilter) && !sourceUser.trial) {
                continue;
            }
            if (!searchQuery.isEmpty()) {
                // The fields are joined with spaces so a query cannot match across a field
                // boundary unless it contains a space. For example, name "ab" and profile "cd"
                // give "ab cd …", which "bc" does not match.
                String haystack = (sourceUser.name + " " + sourceUser.profile + " " + sourceUser.comment + " " + sourceUser.macAddress + " " + sourceUser.address).toLowerCase(Locale.ROOT);
                if (!haystack.contains(searchQuery)) {
                    continue;
                }
            }
            filteredUsers.add(sourceUser);
        }

        if (listTitle != null) {
            // The title shows the filtered count, not the total, which updateSummary shows in the
            // pill.
            listTitle.setText(getString(R.string.hu_list_title, filteredUsers.size()));
        }
        if (userAdapter != null) {
            userAdapter.notifyDataSetChanged();
        }
        // The two messages tell apart a list with no users at all and a list whose users the
        // current filter or search removed.
        if (filteredUsers.isEmpty()) {
            showEmptyMessage(allUsers.isEmpty()
                    ? getString(R.string.hu_empty)
                    : getString(R.string.hu_empty_filter));
            if (usersRecycler != null) {
                usersRecycler.setVisibility(View.GONE);
            }
            return;
        }

        // Reached only when at least one user matches, so the empty card is hidden and the list
        // shown.
        if (emptyCard != null) {
            emptyCard.setVisibility(View.GONE);
        }
        if (usersRecycler != null) {
            usersRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * JSONObject.isNull is true both for an explicit JSON null and for a missing key, so either
     * gives "". The literal string "null", in any case, also gives "". Other values are trimmed,
     * so " 12 " becomes "12", and a number such as 5 becomes "5".
     */
    public static String optCleanString(JSONObject json, String key) {
        if (!json.isNull(key)) {
            String value = json.optString(key, "");
            if (!"null".equalsIgnoreCase(value)) {
                return value.trim();
            }
        }
        return "";
    }

    public static void confirmToggleUser(CheckVoucherActivity checkVoucherActivity, HotspotUser hotspotUser) {
        // Does nothing while another action is busy, for a null user, and for default users, which
        // cannot be toggled.
        if (checkVoucherActivity.isBusy || hotspotUser == null || hotspotUser.isDefault) {
            return;
        }
        // The action is the opposite of the current state: a disabled user is offered enable, and
        // an enabled user is offered disable.
        boolean enable = hotspotUser.disabled;
        String title = checkVoucherActivity.getString(enable
                ? R.string.hu_confirm_enable_title
                : R.string.hu_confirm_disable_title);
        String message;
        if (enable) {
            message = checkVoucherActivity.getString(R.string.hu_confirm_enable_msg, hotspotUser.name);
        } else if (hotspotUser.online) {
            message = checkVoucherActivity.getString(R.string.hu_confirm_disable_online_msg, hotspotUser.name);
        } else {
            message = checkVoucherActivity.getString(R.string.hu_confirm_disable_msg, hotspotUser.name);
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(checkVoucherActivity);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        // The listener receives the negation of enable, so that flag is true when the user is
        // currently enabled.
        alertBuilder.setPositiveButton(enable ? R.string.hu_action_enable : R.string.hu_action_disable, new CheckVoucherClickListener(hotspotUser, checkVoucherActivity, !enable));
        // A null listener means Cancel only closes the dialog.
        alertBuilder.setNegativeButton(R.string.button_cancel, null);
        alertBuilder.show();
    }

    public static void confirmDeleteUser(CheckVoucherActivity checkVoucherActivity, HotspotUser hotspotUser) {
        // Uses the same guards as the toggle: nothing happens while busy, for a null user or for a
        // default user.
        if (checkVoucherActivity.isBusy || hotspotUser == null || hotspotUser.isDefault) {
            return;
        }
        String message = checkVoucherActivity.getString(R.string.hu_confirm_delete_msg, hotspotUser.name, hotspotUser.profile);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(checkVoucherActivity);
        alertBuilder.setTitle(R.string.hu_confirm_delete_title);
        alertBuilder.setMessage(message);

        CheckBox checkBox = null;
        // The checkbox and hint are added only for users with a transaction. Otherwise checkBox
        // stays null and that null reaches DialogButtonListener.
        if (hotspotUser.hasTransaction) {
            float density = checkVoucherActivity.getResources().getDisplayMetrics().density;
            LinearLayout linearLayout = new LinearLayout(checkVoucherActivity);
            // Vertical, so the hint sits below the checkbox.
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            int horizontalPadding = (int) (22.0f * density);
            linearLayout.setPadding(horizontalPadding, (int) (8.0f * density), horizontalPadding, (int) (4.0f * density));

            checkBox = new CheckBox(checkVoucherActivity);
            checkBox.setText(R.string.hu_cancel_txn_checkbox);
            // Starts unchecked, so deleting does nothing extra to the transaction unless the user
            // opts in.
            checkBox.setChecked(false);
            checkBox.setTextColor(ContextCompat.getColor(checkVoucherActivity, R.color.black_text));
            linearLayout.addView(checkBox);

            TextView textView = new TextView(checkVoucherActivity);
            textView.setText(R.string.hu_cancel_txn_hint);
            textView.setTextColor(ContextCompat.getColor(checkVoucherActivity, R.color.text_secondary));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, checkVoucherActivity.getResources().getDimension(R.dimen.small));
            // The 32 dp left padding indents the hint so it lines up under the checkbox label
            // rather than under the box.
            textView.setPadding((int) (32.0f * density), (int) (2.0f * density), 0, 0);
            linearLayout.addView(textView);

            alertBuilder.setView(linearLayout);
        }

        // The listener gets the checkbox itself rather than its state, so it can read the final
        // choice when the button is pressed.
        alertBuilder.setPositiveButton(R.string.hu_action_delete, new DialogButtonListener(checkVoucherActivity, checkBox, hotspotUser));
        alertBuilder.setNegativeButton(R.string.button_cancel, null);
        alertBuilder.show();
    }

    /**
     * Only shows the card and sets its text. Hiding the list is left to the caller, as
     * applyFilters does.
     */
    public final void showEmptyMessage(String message) {
        if (emptyCard != null) {
            emptyCard.setVisibility(View.VISIBLE);
        }
        if (emptyText != null) {
            emptyText.setText(message);
        }
    }

    /**
     * Must be called after currentFilter changes. Only TextView children are styled, and at most
     * one chip, the one whose tag equals currentFilter, gets the active background, white text and
     * bold type.
     */
    public final void updateFilterChips() {
        if (filterChipsLayout == null) {
            return;
        }
        int activeTextColor = ContextCompat.getColor(this, R.color.white);
        int inactiveTextColor = ContextCompat.getColor(this, R.color.black_text);
        for (int index = 0; index < filterChipsLayout.getChildCount(); index++) {
            View childView = filterChipsLayout.getChildAt(index);
            if (childView instanceof TextView) {
                TextView textView = (TextView) childView;
                boolean active = currentFilter.equals(textView.getTag());
                textView.setBackgroundResource(active
                        ? R.drawable.bg_chip_period_active
                        : R.drawable.bg_chip_period_inactive);
                textView.setTextColor(active ? activeTextColor : inactiveTextColor);
                textView.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
    }

    /**
     * A null view is ignored. Text that is empty or only whitespace clears the view and removes it
     * from layout with GONE, so it leaves no blank gap.
     */
    public static void setTextOrHide(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (text.trim().isEmpty()) {
            textView.setText("");
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Two groups of actions. Reprint needs a selected user. Toggle and delete need an admin, a
     * reachable router and a selected user that is not default. For example, an admin with
     * routerOnline false and a selected user sees the row with reprint only.
     */
    public final void updateResultActions(boolean routerOnline) {
        if (resultActions == null) {
            return;
        }
        boolean voucherActionsVisible = hasSelectedUser && selectedUser != null;
        boolean hotspotActionsVisible = isAdmin && routerOnline && selectedUser != null && !selectedUser.isDefault;
        if (voucherActionsVisible || hotspotActionsVisible) {
            resultActions.setVisibility(View.VISIBLE);
        } else {
            // Returns before the badge is touched, so the disabled badge keeps its previous
            // visibility when the whole row is hidden.
            resultActions.setVisibility(View.GONE);
            return;
        }
        if (resultReprintButton != null) {
            resultReprintButton.setVisibility(voucherActionsVisible ? View.VISIBLE : View.GONE);
        }
        if (resultDisabledBadge != null && selectedUser != null) {
            resultDisabledBadge.setVisibility(selectedUser.disabled ? View.VISIBLE : View.GONE);
        }
        if (resultToggleButton != null) {
            resultToggleButton.setVisibility(hotspotActionsVisible ? View.VISIBLE : View.GONE);
            if (hotspotActionsVisible) {
                // A disabled user gets an "enable" pill in success colours, and an enabled user
                // gets a "disable" pill in warning colours.
                if (selectedUser.disabled) {
                    stylePill(resultToggleButton, getString(R.string.hu_action_enable), R.drawable.bg_pill_success, R.color.success);
                } else {
                    stylePill(resultToggleButton, getString(R.string.hu_action_disable), R.drawable.bg_pill_warning, R.color.warning);
                }
            }
        }
        if (resultDeleteButton != null) {
            resultDeleteButton.setVisibility(hotspotActionsVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every user counts as either enabled or disabled, so those two always add up to the total.
     * Online and trial are counted on their own and can overlap. For example, three users (one
     * disabled, two online, one of them a trial) give enabled 2, disabled 1, online 2, trial 1.
     */
    public final void updateSummary() {
        int totalCount = allUsers.size();
        int enabledCount = 0;
        int disabledCount = 0;
        int onlineCount = 0;
        int trialCount = 0;
        for (HotspotUser hotspotUser : allUsers) {
            if (hotspotUser.disabled) {
                disabledCount++;
            } else {
                enabledCount++;
            }
            if (hotspotUser.online) {
                onlineCount++;
            }
            if (hotspotUser.trial) {
                trialCount++;
            }
        }
        if (totalPill != null) {
            stylePill(totalPill, getString(R.string.hu_total_pill, totalCount), R.drawable.bg_pill_accent, R.color.accent);
        }
        if (statsText != null) {
            statsText.setText(getString(R.string.hu_summary_stats, enabledCount, disabledCount, onlineCount, trialCount));
        }
    }

    /**
     * The drawable and colour are looked up again on each call, so the same pill can switch
     * styles, as the toggle button does.
     */
    public final void stylePill(TextView textView, String text, int backgroundResId, int colorResId) {
        textView.setText(text);
        textView.setBackground(ContextCompat.getDrawable(this, backgroundResId));
        textView.setTextColor(ContextCompat.getColor(this, colorResId));
    }

    // Sums durations written as e.g. "1d2h3m4s" into seconds.
    public static long parseUptimeSeconds(String uptime) {
        // A null or empty string gives 0 without running the regex.
        if (uptime == null || uptime.isEmpty()) {
            return 0L;
        }
        long totalSeconds = 0L;
        // Only digit runs followed by d, h, m or s count. Other characters are skipped, and the
        // units can come in any order or repeat. For example, "1d2h3m4s" gives 86400 + 7200 + 180
        // + 4 = 93784, and "1h1h" gives 7200.
        Matcher matcher = Pattern.compile("(\\d+)([dhms])").matcher(uptime);
        while (matcher.find()) {
            long amount = Long.parseLong(matcher.group(1));
            char unit = matcher.group(2).charAt(0);
            // No default case is needed, because the regex admits only these four unit letters.
            switch (unit) {
                case 'd':
                    totalSeconds += amount * 86400L;
                    break;
                case 'h':
                    totalSeconds += amount * 3600L;
                    break;
                case 'm':
                    totalSeconds += amount * 60L;
                    break;
                case 's':
                    totalSeconds += amount;
                    break;
            }
        }
        return totalSeconds;
    }

    public static String formatBytes(long bytes) {
        // Zero and negative sizes both print as "0 B".
        if (bytes <= 0L) {
            return "0 B";
        }
        if (bytes < 1024L) {
            return bytes + " B";
        }
        // Each step divides by 1024. For example, 1536 bytes prints as "1.5 KB", and 5368709120
        // bytes prints as "5.00 GB". Locale.US keeps the decimal point a dot on every device.
        double kb = bytes / 1024.0;
        if (kb < 1024.0) {
            return String.format(Locale.US, "%.1f KB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024.0) {
            return String.format(Locale.US, "%.1f MB", mb);
        }
        return String.format(Locale.US, "%.2f GB", mb / 1024.0);
    }

    // Expired when the time quota is used up, or when a "none" status voucher has reached its uptime limit.
    public static boolean isVoucherExpired(JSONObject infoJson, JSONObject hotspotUserJson) {
        // Without voucher info the voucher is treated as not expired.
        if (infoJson == null) {
            return false;
        }
        String status = infoJson.optString("status", "");
        JSONObject expiredTimeJson = infoJson.optJSONObject("time");
        // A true "habis" flag inside "time" means expired whatever the status is.
        if (expiredTimeJson != null && expiredTimeJson.optBoolean("habis", false)) {
            return true;
        }
        if (!"none".equals(status)) {
            return false;
        }
        // A missing hotspot user object counts as uptime 0, so it can reach a limit only if that
        // limit is also 0, which the last check rules out.
        long uptimeSeconds = parseUptimeSeconds(hotspotUserJson != null ? hotspotUserJson.optString("uptime", "") : "");
        long uptimeLimitSeconds = parseUptimeSeconds(infoJson.optString("uptimeLimit", ""));
        // A limit of 0, whether missing or unparseable, never expires the voucher. For example,
        // uptime "2h" against limit "1h30m" compares 7200 with 5400 and returns true.
        return uptimeLimitSeconds > 0L && uptimeSeconds >= uptimeLimitSeconds;
    }
}
