package id.cytenor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import app.ui.ActionClickListener;
import app.ui.CallbackAdapter;
import app.ui.TimeAxisFormatter;
import app.ui.TrafficCallback;
import app.ui.TrafficValueFormatter;
import app.voucher.VoucherHelper;
import com.android.volley.Request;
import common.ActionRunnable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import network.ConnectionDetector;

import org.json.JSONObject;

/**
 * Live traffic of the selected router: one chip per interface and a chart of the chosen interface's Rx/Tx
 * rates. While the screen is in front, the list is fetched again every 2 s and each reply adds a sample.
 */
public class InterfaceTrafficActivity extends AppCompatActivity {
    /** The chart keeps the last 60 samples, two minutes at the refresh interval. */
    public static final int MAX_SAMPLES = 60;
    public static final long REFRESH_MS = 2000;
    public static final String TAG = "interface_traffic";

    /** The named interfaces of the last reply, with their current rates and byte counters. */
    public final ArrayList<JSONObject> interfaceList = new ArrayList<>();
    public final ArrayList<Entry> rxEntries = new ArrayList<>();
    public final ArrayList<Entry> txEntries = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TrafficValueFormatter rateFormatter = new TrafficValueFormatter();

    public ProgressBar progressBar;
    public TextView statusText;
    public LinearLayout chipsLayout;
    public TextView chipsMessageText;
    public TextView rxText;
    public TextView txText;
    public TextView totalText;
    public LineChart chart;

    public String selectedName = "";
    /** Wall-clock time of the chart's first sample; chart x values are seconds after it. */
    public long firstSampleTime;
    /**
     * False after a (re)load, an interface switch or a failed refresh. The next sample then starts the chart
     * over, so a gap is never drawn as a line.
     */
    public boolean initialized = false;
    public boolean resumed = false;

    public final Runnable refreshTask = () -> {
        if (resumed) fetchInterfaces(0);
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interface_traffic);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.textTrafficStatus);
        chipsLayout = findViewById(R.id.layoutTrafficInterfaces);
        chipsMessageText = findViewById(R.id.textTrafficChipsMessage);
        rxText = findViewById(R.id.textTrafficRx);
        txText = findViewById(R.id.textTrafficTx);
        totalText = findViewById(R.id.textTrafficTotal);
        chart = findViewById(R.id.chartTraffic);

        chart.getDescription().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisLeft().setValueFormatter(rateFormatter);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setValueFormatter(new TimeAxisFormatter(this, new SimpleDateFormat("HH:mm:ss", Locale.getDefault())));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        loadInterfaces();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        // Drops the pending refresh and retries, and the request in flight, so nothing polls in the background.
        handler.removeCallbacksAndMessages(null);
        CallbackAdapter.getInstance(this).getRequestQueue().cancelAll(TAG);
    }

    /** (Re)loads the interface list; also ActionRunnable(11)'s retry after an offline router or a failed load. */
    public final void loadInterfaces() {
        handler.removeCallbacks(refreshTask);
        initialized = false;
        if (!new ConnectionDetector(this, (byte) 0).isConnected()) {
            progressBar.setVisibility(View.GONE);
            setStatus(R.string.traffic_disconnected, R.drawable.bg_pill_danger, R.color.danger);
            showChipsMessage(getString(R.string.error_no_connection));
            handler.postDelayed(new ActionRunnable(11, this), 4000);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        fetchInterfaces(1);
    }

    /** Mode 1 is a load and mode 0 a refresh; TrafficCallback handles both replies alike and their errors apart. */
    public final void fetchInterfaces(int mode) {
        TrafficCallback callback = new TrafficCallback(this, mode);
        StringRequest request = new StringRequest(Request.Method.GET, "https://service.example/api/v1/interfaces", callback, callback);
        request.setTag(TAG);
        VoucherHelper.addToRequestQueue(this, request, VoucherHelper.shortTimeoutPolicy);
    }

    public final void scheduleRefresh(long delayMs) {
        handler.removeCallbacks(refreshTask);
        if (resumed) {
            handler.postDelayed(refreshTask, delayMs);
        }
    }

    public final void setStatus(int textRes, int bgRes, int colorRes) {
        statusText.setText(textRes);
        statusText.setBackground(ContextCompat.getDrawable(this, bgRes));
        statusText.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    /** Stops refreshing: TrafficCallback schedules nothing after an error it shows here. */
    public final void showError(String message) {
        setStatus(R.string.traffic_failed_short, R.drawable.bg_pill_danger, R.color.danger);
        showChipsMessage(message);
    }

    /** The message takes the place of the interface chips. */
    public final void showChipsMessage(String message) {
        chipsLayout.setVisibility(View.GONE);
        chipsMessageText.setText(message);
        chipsMessageText.setVisibility(View.VISIBLE);
    }

    /** One chip per interface of interfaceList, "name · comment" when the router gives a comment. */
    public final void buildInterfaceChips() {
        chipsMessageText.setVisibility(View.GONE);
        chipsLayout.setVisibility(View.VISIBLE);
        chipsLayout.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (JSONObject item : interfaceList) {
            String name = item.optString("name", "");
            String comment = item.optString("comment", "");
            TextView chip = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(Math.round(6 * density));
            chip.setLayoutParams(params);
            chip.setPadding(Math.round(12 * density), Math.round(5 * density), Math.round(12 * density), Math.round(5 * density));
            chip.setText(comment.isEmpty() ? name : name + " · " + comment);
            chip.setTag(name);
            chip.setOnClickListener(new ActionClickListener(this, 1, name));
            chipsLayout.addView(chip);
        }
    }

    /** The interface chosen before when the reply still has it, otherwise the first one. */
    public final String resolveSelectedName() {
        for (JSONObject item : interfaceList) {
            if (item.optString("name", "").equals(selectedName)) return selectedName;
        }
        return interfaceList.get(0).optString("name", "");
    }

    /**
     * Marks the interface's chip and adds its current rates to the chart, then schedules the next refresh. Called
     * for every reply and when a chip is tapped; another interface starts the chart over.
     */
    public final void selectInterface(String name) {
        if (!name.equals(selectedName)) {
            selectedName = name;
            initialized = false;
        }
        for (int i = 0; i < chipsLayout.getChildCount(); i++) {
            TextView chip = (TextView) chipsLayout.getChildAt(i);
            boolean selected = name.equals(chip.getTag());
            chip.setBackgroundResource(selected ? R.drawable.bg_chip_period_active : R.drawable.bg_chip_period_inactive);
            chip.setTextColor(ContextCompat.getColor(this, selected ? R.color.white : R.color.text_secondary));
        }
        JSONObject item = null;
        for (JSONObject candidate : interfaceList) {
            if (name.equals(candidate.optString("name", ""))) item = candidate;
        }
        if (item == null) return;

        long now = System.currentTimeMillis();
        if (!initialized) {
            initialized = true;
            firstSampleTime = now;
            rxEntries.clear();
            txEntries.clear();
        }
        float x = (now - firstSampleTime) / 1000f;
        float rx = (float) item.optDouble("rx_bps", 0);
        float tx = (float) item.optDouble("tx_bps", 0);
        rxEntries.add(new Entry(x, rx));
        txEntries.add(new Entry(x, tx));
        if (rxEntries.size() > MAX_SAMPLES) {
            rxEntries.remove(0);
            txEntries.remove(0);
        }
        LineDataSet rxSet = new LineDataSet(rxEntries, "Rx");
        rxSet.setColor(ContextCompat.getColor(this, R.color.success));
        LineDataSet txSet = new LineDataSet(txEntries, "Tx");
        txSet.setColor(ContextCompat.getColor(this, R.color.accent));
        chart.setData(new LineData(rxSet, txSet));

        rxText.setText(getString(R.string.traffic_rx, rateFormatter.getFormattedValue(rx)));
        txText.setText(getString(R.string.traffic_tx, rateFormatter.getFormattedValue(tx)));
        totalText.setText(getString(R.string.traffic_total,
                BandwidthUsageActivity.formatBytes(item.optDouble("rx_byte", 0)),
                BandwidthUsageActivity.formatBytes(item.optDouble("tx_byte", 0))));
        setStatus(R.string.traffic_live, R.drawable.bg_pill_success, R.color.success);
        scheduleRefresh(REFRESH_MS);
    }
}
