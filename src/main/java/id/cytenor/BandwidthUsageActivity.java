package id.cytenor;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import app.ui.ActionClickListener;
import app.ui.BandwidthUsageCallback;
import app.ui.CallbackAdapter;
import app.ui.ChartValueFormatter;
import app.ui.DateSetListener;
import app.voucher.VoucherHelper;
import com.android.volley.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import network.ConnectionDetector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bandwidth used through the selected router's hotspot in a period (a chip, or a custom date range): the totals and
 * a bar chart of the total per hour, day or month, whose bars show their details when tapped.
 */
public class BandwidthUsageActivity extends AppCompatActivity {
    /** {value, chip label}. The value is sent as period=...; "custom" opens the date pickers instead. */
    public static final String[][] PERIOD_OPTIONS = {
            {"today", "Hari Ini"}, {"7d", "7 Hari"}, {"30d", "30 Hari"}, {"this_month", "Bulan Ini"},
            {"this_year", "Tahun Ini"}, {"custom", "Pilih Tanggal"}};
    public static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};
    public static final Locale LOCALE_ID = new Locale("id", "ID");
    public static final String TAG = "bandwidth_usage";

    /** The series items of the last reply ({t, dl, ul, total, sessions, online_peak}) and their axis labels. */
    public final ArrayList<JSONObject> seriesItems = new ArrayList<>();
    public final ArrayList<String> seriesLabels = new ArrayList<>();

    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public LinearLayout periodLayout;
    public TextView customRangeText;
    public TextView totalText;
    public TextView breakdownText;
    public TextView emptyText;
    public TextView chartSelectionText;
    public BarChart chart;

    public String selectedPeriod = "7d";
    /** The custom range as yyyy-MM-dd, set by DateSetListener. */
    public String customFrom = "";
    public String customTo = "";
    /** hour, day or month, as the reply gives it. */
    public String granularity = "day";
    /** Unit of the chart's y values: the bars are the totals in the largest unit that the biggest one reaches. */
    public String unitLabel = "B";
    public boolean loading = false;

    /** Bytes in 1024 steps: 1536 gives "1,5 KB" in an Indonesian locale. */
    public static String formatBytes(double bytes) {
        int unit = 0;
        while (bytes >= 1024 && unit < UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return formatNumber((float) bytes) + " " + UNITS[unit];
    }

    /** One decimal below 100 when there is a fraction, so 1.5 gives "1,5" (Indonesian) and 150.4 gives "150". */
    public static String formatNumber(float value) {
        return String.format(Locale.getDefault(), value < 100 && value != Math.round(value) ? "%.1f" : "%.0f", value);
    }

    /** Null for a null, empty or unparsable value. */
    public static Date parseDate(String value, String pattern) {
        if (value == null || value.isEmpty()) return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "2024-05-01", "2024-05-07" gives "1 Mei 2024 – 7 Mei 2024"; one day gives a single date. */
    public static String formatDateRange(String from, String to) {
        Date start = parseDate(from, "yyyy-MM-dd");
        Date end = parseDate(to, "yyyy-MM-dd");
        if (start == null || end == null) return from + " – " + to;
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", LOCALE_ID);
        return from.equals(to) ? format.format(start) : format.format(start) + " – " + format.format(end);
    }

    /** A series time: "yyyy-MM-dd HH:mm" per hour gives "13:00", "yyyy-MM-dd" per day "1 Mei", "yyyy-MM" "Mei 2024". */
    public static String formatDateLabel(String t, String granularity) {
        boolean hour = "hour".equals(granularity), month = "month".equals(granularity);
        Date date = parseDate(t, hour ? "yyyy-MM-dd HH:mm" : month ? "yyyy-MM" : "yyyy-MM-dd");
        return date == null ? t : new SimpleDateFormat(hour ? "HH:mm" : month ? "MMM yyyy" : "d MMM", LOCALE_ID).format(date);
    }

    /** A missing total falls back to dl plus ul, as in the chart's selection text. */
    public static double totalOf(JSONObject item) {
        return item.optDouble("total", item.optDouble("dl", 0) + item.optDouble("ul", 0));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bandwidth_usage);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        swipeRefresh = findViewById(R.id.swipeBandwidthUsage);
        progressBar = findViewById(R.id.progressBar);
        periodLayout = findViewById(R.id.layoutBwPeriods);
        customRangeText = findViewById(R.id.textBwCustomRange);
        totalText = findViewById(R.id.textBwTotal);
        breakdownText = findViewById(R.id.textBwBreakdown);
        emptyText = findViewById(R.id.textBwEmpty);
        chartSelectionText = findViewById(R.id.textBwChartSelection);
        chart = findViewById(R.id.chartBwUsage);

        swipeRefresh.setOnRefreshListener(new BandwidthUsageCallback(this));
        chart.getDescription().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisLeft().setValueFormatter(new ChartValueFormatter(this, 0));
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setGranularity(1f);
        chart.getXAxis().setValueFormatter(new ChartValueFormatter(this, 1));
        chart.setOnChartValueSelectedListener(new CallbackAdapter(18, this));

        // The chip chosen last time (ActionClickListener stores it); a custom range is never stored.
        String stored = getSharedPreferences("settings", MODE_PRIVATE).getString("bw_usage_period", selectedPeriod);
        float density = getResources().getDisplayMetrics().density;
        for (String[] option : PERIOD_OPTIONS) {
            if (option[0].equals(stored) && !"custom".equals(stored)) selectedPeriod = stored;
            TextView chip = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(Math.round(6 * density));
            chip.setLayoutParams(params);
            chip.setPadding(Math.round(12 * density), Math.round(5 * density), Math.round(12 * density), Math.round(5 * density));
            chip.setText(option[1]);
            chip.setTag(option[0]);
            chip.setOnClickListener(new ActionClickListener(this, 0, option[0]));
            periodLayout.addView(chip);
        }
        updateChipStates();
        loadUsage(true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CallbackAdapter.getInstance(this).getRequestQueue().cancelAll(TAG);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void updateChipStates() {
        for (int i = 0; i < periodLayout.getChildCount(); i++) {
            TextView chip = (TextView) periodLayout.getChildAt(i);
            boolean selected = selectedPeriod.equals(chip.getTag());
            chip.setBackgroundResource(selected ? R.drawable.bg_chip_period_active : R.drawable.bg_chip_period_inactive);
            chip.setTextColor(ContextCompat.getColor(this, selected ? R.color.white : R.color.text_secondary));
        }
        customRangeText.setVisibility("custom".equals(selectedPeriod) ? View.VISIBLE : View.GONE);
    }

    /** Opens on the last custom start date, or today; DateSetListener(0) then asks for the end date. */
    public final void showStartDatePicker() {
        Calendar today = Calendar.getInstance();
        Calendar initial = Calendar.getInstance();
        Date from = parseDate(customFrom, "yyyy-MM-dd");
        if (from != null) {
            initial.setTime(from);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DateSetListener(this, today, 0),
                initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(R.string.label_date_start);
        dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        dialog.show();
    }

    /**
     * Loads the usage of the selected period. A load still in flight is cancelled, so the reply always matches the
     * chips. The progress bar shows only when asked and the swipe indicator is not already spinning.
     */
    public final void loadUsage(boolean showLoader) {
        if (!new ConnectionDetector(this, (byte) 0).isConnected()) {
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.INVISIBLE);
            emptyText.setText(R.string.error_no_connection);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        if (loading) {
            CallbackAdapter.getInstance(this).getRequestQueue().cancelAll(TAG);
        }
        loading = true;
        if (showLoader && !swipeRefresh.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String query = "custom".equals(selectedPeriod) ? "from=" + customFrom + "&to=" + customTo : "period=" + selectedPeriod;
        BandwidthUsageCallback callback = new BandwidthUsageCallback(this);
        StringRequest request = new StringRequest(Request.Method.GET, "https://service.example/api/v1/bandwidth_usage?" + query, callback, callback);
        request.setTag(TAG);
        VoucherHelper.addToRequestQueue(this, request, VoucherHelper.retryPolicy);
    }

    /** Shows a reply's data: {granularity, series[], summary{dl, ul, total, sessions, online_peak}}. */
    public final void renderUsage(JSONObject data) {
        granularity = data.optString("granularity", "day");
        JSONArray series = data.optJSONArray("series");
        seriesItems.clear();
        seriesLabels.clear();
        double max = 0;
        for (int i = 0; series != null && i < series.length(); i++) {
            JSONObject item = series.optJSONObject(i);
            if (item == null) continue;
            seriesItems.add(item);
            seriesLabels.add(formatDateLabel(item.optString("t", ""), granularity));
            max = Math.max(max, totalOf(item));
        }
        double divisor = 1;
        int unit = 0;
        while (max / divisor >= 1024 && unit < UNITS.length - 1) {
            divisor *= 1024;
            unit++;
        }
        unitLabel = UNITS[unit];
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < seriesItems.size(); i++) {
            entries.add(new BarEntry(i, (float) (totalOf(seriesItems.get(i)) / divisor)));
        }
        BarDataSet set = new BarDataSet(entries, getString(R.string.bw_total));
        set.setColor(ContextCompat.getColor(this, R.color.accent));
        chart.setData(new BarData(set));
        chartSelectionText.setText(R.string.bw_chart_tap_hint);

        JSONObject summary = data.optJSONObject("summary");
        if (summary == null) {
            summary = new JSONObject();
        }
        double download = summary.optDouble("dl", 0);
        double upload = summary.optDouble("ul", 0);
        totalText.setText(formatBytes(summary.optDouble("total", download + upload)));
        breakdownText.setText(getString(R.string.bw_summary, formatBytes(download), formatBytes(upload),
                summary.optInt("sessions", 0), summary.optInt("online_peak", 0)));
        if (max > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setText(R.string.bw_empty);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
