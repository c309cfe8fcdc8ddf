/*
 * Lists router log entries fetched from the portal API, with search and topic filtering done on
 * the device. onCreate binds the views, sets up the list and listeners, shows the stored device
 * name, builds the topic chips and starts the first fetch. RouterLogCallback is both the
 * swipe-refresh listener and the response and error handler for each fetch. filterLogs copies
 * matching entries from logs into filteredLogs and then refreshes logAdapter and the count,
 * empty-state and retry views. Requests carry the tag "router_logs" so onDestroy can cancel any
 * still pending.
 */
package id.cytenor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.CallbackAdapter;
import app.ui.PayloadClickListener;
import app.ui.ListAdapter;
import app.ui.RouterClickListener;
import app.ui.RouterLogCallback;
import app.ui.RouterLogClickListener;
import app.ui.RouterLogEntry;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.voucher.VoucherHelper;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import network.ConnectionDetector;

import org.json.JSONObject;

import input.QuantityTextWatcher;

import com.android.volley.toolbox.StringRequest;

public class RouterLogActivity extends AppCompatActivity {

    /**
     * Holds the entries from the last fetch. Both lists are final, so they are cleared and
     * refilled in place rather than replaced.
     */
    public final ArrayList<RouterLogEntry> logs = new ArrayList<>();
    public final ArrayList<RouterLogEntry> filteredLogs = new ArrayList<>();
    /**
     * Labels for the chips drawn after the "all" chip. Nothing in this class adds to it, so a
     * first build draws only "all".
     */
    public final ArrayList<String> topics = new ArrayList<>();

    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public TextView routerNameText;
    public TextView countText;
    public EditText searchInput;
    public TextView clearSearchButton;
    public LinearLayout topicsLayout;
    public TextView limit100Chip;
    public TextView limit200Chip;
    public TextView limit500Chip;
    public View stateCard;
    public TextView stateMessageText;
    public Button retryButton;
    public RecyclerView logRecycler;

    public ListAdapter logAdapter;
    /**
     * An empty value means no topic filter; comparisons ignore case.
     */
    public String selectedTopic = "";
    /**
     * Starts at 200 to match the chip highlighted first, and is sent as the limit query parameter.
     */
    public int limit = 200;
    /**
     * Shown in the count pill as the larger of this value and logs.size().
     */
    public int totalCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_log);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Order matters: views must be bound before the recycler and listeners use them.
        bindViews();
        setupRecycler();
        setupInteractions();

        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        String deviceIdentity = prefs.getString("device_name", "");
        if (routerNameText != null && !deviceIdentity.isEmpty()) {
            routerNameText.setText(deviceIdentity);
        }

        rebuildTopics();
        fetchLogs(true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling by the tag set in fetchLogs stops Volley from delivering responses to a
        // destroyed activity.
        CallbackAdapter.getInstance(this).getRequestQueue().cancelAll("router_logs");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the other screens, up navigation here only finishes and reports the event as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindViews() {
        swipeRefresh = findViewById(R.id.swipeRouterLog);
        progressBar = findViewById(R.id.progressBar);
        routerNameText = findViewById(R.id.textLogRouterName);
        countText = findViewById(R.id.textLogCountPill);
        searchInput = findViewById(R.id.editLogSearch);
        clearSearchButton = findViewById(R.id.btnLogClearSearch);
        topicsLayout = findViewById(R.id.layoutLogTopics);
        limit100Chip = findViewById(R.id.chipLimit100);
        limit200Chip = findViewById(R.id.chipLimit200);
        limit500Chip = findViewById(R.id.chipLimit500);
        stateCard = findViewById(R.id.cardLogState);
        stateMessageText = findViewById(R.id.textLogStateMessage);
        retryButton = findViewById(R.id.btnLogRetry);
        logRecycler = findViewById(R.id.recyclerRouterLog);
    }

    /**
     * logRecycler is used without a null check, so the layout must contain recyclerRouterLog.
     */
    private void setupRecycler() {
        logAdapter = new ListAdapter(this, 1);
        logRecycler.setLayoutManager(new LinearLayoutManager(this));
        logRecycler.setAdapter(logAdapter);
    }

    private void setupInteractions() {
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new RouterLogCallback(this));
        }

        if (searchInput != null) {
            searchInput.addTextChangedListener(new QuantityTextWatcher(4, this));
        }

        if (clearSearchButton != null) {
            clearSearchButton.setOnClickListener(new RouterLogClickListener(this, 0));
        }

        if (limit100Chip != null) {
            // Each limit chip carries its own value; 0 is passed as a second argument to
            // RouterClickListener.
            limit100Chip.setOnClickListener(new RouterClickListener(this, 100, 0));
        }
        if (limit200Chip != null) {
            limit200Chip.setOnClickListener(new RouterClickListener(this, 200, 0));
        }
        if (limit500Chip != null) {
            limit500Chip.setOnClickListener(new RouterClickListener(this, 500, 0));
        }
        // Draws the initial highlight, which is the 200 chip.
        updateChipStyles();

        if (retryButton != null) {
            retryButton.setOnClickListener(new RouterLogClickListener(this, 1));
        }
    }

    /**
     * A limit of 100, 200 or 500 highlights exactly one chip; any other value highlights none.
     */
    public final void updateChipStyles() {
        styleChip(limit100Chip, limit == 100);
        styleChip(limit200Chip, limit == 200);
        styleChip(limit500Chip, limit == 500);
    }

    public final void styleChip(TextView chip, boolean selected) {
        if (chip == null) {
            return;
        }
        chip.setBackgroundResource(selected ? R.drawable.bg_chip_period_active : R.drawable.bg_chip_period_inactive);
        chip.setTextColor(ContextCompat.getColor(this, selected ? R.color.white : R.color.text_secondary));
    }

    /**
     * When offline, it stops both progress indicators and shows the no-internet message, and no
     * request is made. Otherwise the progress bar appears only when asked for and the swipe
     * spinner is not already running, so two indicators never show together.
     */
    public final void fetchLogs(boolean showProgress) {
        if (!new ConnectionDetector(this, (byte) 0).isConnected()) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            showMessage(getString(R.string.rl_no_internet));
            return;
        }

        if (showProgress && progressBar != null && (swipeRefresh == null || !swipeRefresh.isRefreshing())) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // For example, limit 500 gives the query "?limit=500".
        String url = "https://hotspot-portal.example/api/v1/logs?limit=" + limit;
        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new RouterLogCallback(this),
                new RouterLogCallback(this));
        request.setTag("router_logs");
        VoucherHelper.addToRequestQueue(this, request, VoucherHelper.retryPolicy);
    }

    /**
     * Returns "" for a missing key or JSON null, and also for the literal text "null" in any case.
     * Any other value is trimmed, so " ether1 " becomes "ether1".
     */
    public static String optTrimmedString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return "";
        }
        String value = json.optString(key, "");
        return "null".equalsIgnoreCase(value) ? "" : value.trim();
    }

    /**
     * Removes every chip, then adds the "all" chip with an empty topic, which is highlighted while
     * selectedTopic is empty.
     */
    public final void rebuildTopics() {
        if (topicsLayout == null) {
            return;
        }

        topicsLayout.removeAllViews();
        addTopicChip(getString(R.string.rl_topic_all), "");
        for (String topic : topics) {
            addTopicChip(topic, topic);
        }
    }

    public final void addTopicChip(String label, String topic) {
        TextView chip = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin and padding values are in dp and converted with the screen density.
        params.setMarginEnd(dpToPx(6));
        chip.setLayoutParams(params);
        chip.setPadding(dpToPx(12), dpToPx(5), dpToPx(12), dpToPx(5));
        chip.setText(label);
        chip.setTextSize(12);
        chip.setTypeface(null, android.graphics.Typeface.BOLD);
        styleChip(chip, selectedTopic.equalsIgnoreCase(topic));
        // The click listener carries this chip's topic string; the "all" chip carries "".
        chip.setOnClickListener(new PayloadClickListener(this, 3, topic));
        topicsLayout.addView(chip);
    }

    //// Method untuk memeriksa isi dari filter
    public static void filterLogs(RouterLogActivity routerLogActivity) {
        List<RouterLogEntry> logs = routerLogActivity.logs;
        ArrayList<RouterLogEntry> filteredLogs = routerLogActivity.filteredLogs;
        String query = routerLogActivity.searchInput != null && routerLogActivity.searchInput.getText() != null ? 
                routerLogActivity.searchInput.getText().toString().trim().toLowerCase(Locale.ROOT) : "";
        String topic = routerLogActivity.selectedTopic.toLowerCase(Locale.ROOT);
        filteredLogs.clear();
        for (RouterLogEntry logEntry : logs) {
            if (!topic.isEmpty() && !logEntry.topics.toLowerCase(Locale.ROOT).contains(topic)) {
                continue;
            }
            if (!query.isEmpty()) {
                if (!logEntry.message.toLowerCase(Locale.ROOT).contains(query) 
                        && !logEntry.topics.toLowerCase(Locale.ROOT).contains(query) 
                        && !logEntry.time.toLowerCase(Locale.ROOT).contains(query)) {
                    continue;
                }
            }
            filteredLogs.add(logEntry);
        }
        routerLogActivity.logAdapter.notifyDataSetChanged();
        if (routerLogActivity.countText != null) {
            // The larger value is used so the pill never shows a total below the loaded count. For
            // example, totalCount 0 with 200 loaded gives 200.
            int total = Math.max(routerLogActivity.totalCount, logs.size());
            
            routerLogActivity.countText.setText(routerLogActivity.getString(R.string.rl_count_pill, filteredLogs.size(), total));
        }
        // An empty result here comes from filtering, so retry is hidden. The message tells apart
        // nothing loaded from everything filtered out.
        if (filteredLogs.isEmpty()) {
            if (routerLogActivity.logRecycler != null) {
                routerLogActivity.logRecycler.setVisibility(View.GONE);
            }
            if (routerLogActivity.stateCard != null) {
                routerLogActivity.stateCard.setVisibility(View.VISIBLE);
            }
            if (routerLogActivity.retryButton != null) {
                routerLogActivity.retryButton.setVisibility(View.GONE);
            }
            if (routerLogActivity.stateMessageText != null) {
                
                routerLogActivity.stateMessageText.setText(logs.isEmpty() ? routerLogActivity.getString(R.string.rl_empty) : routerLogActivity.getString(R.string.rl_empty_filter));
            }
        } else {
            if (routerLogActivity.stateCard != null) {
                routerLogActivity.stateCard.setVisibility(View.GONE);
            }
            if (routerLogActivity.logRecycler != null) {
                routerLogActivity.logRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With nothing loaded, the message goes in the state card along with a retry button. Otherwise
     * a toast is used so the current list stays visible.
     */
    public final void showMessage(String message) {
        if (logs.isEmpty()) {
            if (logRecycler != null) {
                logRecycler.setVisibility(View.GONE);
            }
            if (stateCard != null) {
                stateCard.setVisibility(View.VISIBLE);
            }
            if (stateMessageText != null) {
                stateMessageText.setText(message);
            }
            if (retryButton != null) {
                retryButton.setVisibility(View.VISIBLE);
            }
            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public final int dpToPx(int dp) {
        // For example, 6 dp at density 2.75 is 16.5, which rounds to 17 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
