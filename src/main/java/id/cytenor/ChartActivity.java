/*
 * Fetches transactions over the network and shows a rupiah total plus a bar chart for five
 * periods: today and yesterday by hour, the previous and current month by day, and the current
 * year by month. `onCreate` starts the request only when `ConnectionDetector` reports a
 * connection; otherwise it shows an error dialog. `loadTransactions` shows the progress bar and
 * queues a GET with `ChartCallback` instances as both listeners. The static `populateCharts` takes
 * parallel lists of creation times in epoch milliseconds and amounts. It computes each period's
 * half-open bounds and calls `bindBarChart`, which buckets amounts into slots by a `Calendar`
 * field.
 */
package id.cytenor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import app.ui.ChartCallback;
import app.ui.DialogClickAction;

import network.ConnectionDetector;

import androidx.core.content.ContextCompat;

import app.voucher.CurrencyFormatter;
import app.voucher.VoucherHelper;
import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChartActivity extends AppCompatActivity {

    /**
     * Indonesian locale used for the day and month names in period titles and month-axis labels.
     */
    public final Locale localeID = new Locale("id", "ID");
    public final DecimalFormat formatRupiah = CurrencyFormatter.create();

    /**
     * Public so code outside the activity can reach it; this class only ever makes it visible.
     */
    public ProgressBar progressBar;

    /**
     * `createdAtList` and `amountList` must be index-aligned and of equal length, since
     * `bindBarChart` reads both with the same index. Each chart covers `[from, to)` in the
     * device's default time zone.
     */
    public static void populateCharts(ChartActivity activity, ArrayList<Long> createdAtList, ArrayList<Double> amountList) {
        // A single snapshot of "now" is the base for every period, so all the boundaries agree
        // with each other.
        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", activity.localeID);
        DateFormat monthFormat = new SimpleDateFormat("MMM yyyy", activity.localeID);

        // Populate today / yesterday / previous month / this month / this year charts
        final int DAY = Calendar.DAY_OF_MONTH;
        final int HOUR = Calendar.HOUR_OF_DAY;
        long fromDateToDay = dayStartMillis(calendar, 0);
        long toDateToDay = dayStartMillis(calendar, 1);
        // With `HOUR_OF_DAY` and offset 0, the slot is the hour itself, 0 to 23.
        activity.bindBarChart(createdAtList, amountList, fromDateToDay, toDateToDay, HOUR, 0,
                R.id.txtViewTitlePeriodToday, R.id.txtViewTitleAmountTodayTransaction,
                R.id.barChartTodayTransaction, dateFormat.format(calendar.getTime()));

        long fromDateToYesterday = dayStartMillis(calendar, -1);
        // Yesterday ends exactly where today starts, so no transaction lands in both charts.
        long toDateToYesterday = fromDateToDay;
        activity.bindBarChart(createdAtList, amountList, fromDateToYesterday, toDateToYesterday, HOUR, 0,
                R.id.txtViewTitlePeriodYesterday, R.id.txtViewTitleAmountYesterdayTransaction,
                R.id.barChartYesterdayTransaction, dateFormat.format(new Date(fromDateToYesterday)));

        long fromDateToPreviousMonth = monthStartMillis(calendar, -1);
        long toDateToPreviousMonth = monthStartMillis(calendar, 0);
        // With `DAY_OF_MONTH` and offset 1, day 1 maps to slot 0 and day 31 to slot 30.
        activity.bindBarChart(createdAtList, amountList, fromDateToPreviousMonth, toDateToPreviousMonth, DAY, 1,
                R.id.txtViewTitlePeriodMonthPrevious, R.id.txtViewTitleAmountMonthPreviousTransaction,
                R.id.barChartMonthPreviousTransaction, monthFormat.format(new Date(fromDateToPreviousMonth)));

        long fromDateToMonth = monthStartMillis(calendar, 0);
        long toDateToMonth = monthStartMillis(calendar, 1);
        activity.bindBarChart(createdAtList, amountList, fromDateToMonth, toDateToMonth, DAY, 1,
                R.id.txtViewTitlePeriodMonth, R.id.txtViewTitleAmountMonthTransaction,
                R.id.barChartMonthTransaction, monthFormat.format(new Date(fromDateToMonth)));

        // Cloned so that truncating to January 1st does not disturb the shared calendar used for
        // the year label.
        Calendar startOfYear = (Calendar) calendar.clone();
        startOfYear.set(Calendar.MONTH, Calendar.JANUARY);
        startOfYear.set(Calendar.DAY_OF_MONTH, 1);
        startOfYear.set(Calendar.HOUR_OF_DAY, 0);
        startOfYear.set(Calendar.MINUTE, 0);
        startOfYear.set(Calendar.SECOND, 0);
        startOfYear.set(Calendar.MILLISECOND, 0);
        long fromDateToYear = startOfYear.getTimeInMillis();
        // The upper bound is exclusive, so adding 1 ms still counts a transaction stamped at this
        // exact millisecond; later timestamps are excluded. `MONTH` is zero-based, so January goes
        // in slot 0.
        long toDateToYear = System.currentTimeMillis() + 1L;
        activity.bindBarChart(createdAtList, amountList, fromDateToYear, toDateToYear, Calendar.MONTH, 0,
                R.id.txtViewTitlePeriodYear, R.id.txtViewTitleAmountYearTransaction,
                R.id.barChartYearTransaction, String.valueOf(calendar.get(Calendar.YEAR)));
    }

    /**
     * Truncates a copy to midnight and then adds whole days; the caller's calendar is unchanged.
     * `add` rolls across months and years, e.g. 1 March with offset -1 gives midnight of the last
     * day of February.
     */
    public static long dayStartMillis(Calendar calendar, int dayOffset) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, dayOffset);
        return c.getTimeInMillis();
    }

    /**
     * The day is set to 1 before adding months, so the result is always a month's first midnight.
     * For example, 31 January with offset 1 gives 1 February.
     */
    public static long monthStartMillis(Calendar calendar, int monthOffset) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, monthOffset);
        return c.getTimeInMillis();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);

        // Check Internet Connection
        ConnectionDetector connectionDetector = new ConnectionDetector(this, (byte) 0);
        // The request is issued only when a connection is reported; otherwise only the error
        // dialog appears and the charts stay unfilled.
        if (connectionDetector.isConnected()) {
            loadTransactions();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.error_no_connection);
            builder.setTitle(R.string.title_dialog_error);
            builder.setPositiveButton(
                    R.string.button_close,
                    new DialogClickAction(1, this)
            );
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Respond to a click on the "Up" arrow button in the app bar
        if (id == android.R.id.home) {
            // Up starts `MainActivity` explicitly and closes this screen. The event still falls
            // through to the superclass, whose result is returned.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public final void loadTransactions() {
        // The progress bar is shown before the request is queued.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Build the transactions request.
        StringRequest jsonRequest = new StringRequest(
                Request.Method.GET,
                "https://api.example/api/v1/transactions",
                new ChartCallback(this),
                new ChartCallback(this)
        );

        // Add the request to the RequestQueue.
        VoucherHelper.addToRequestQueue(this, jsonRequest, VoucherHelper.longTimeoutPolicy);
    }

    /**
     * The 32 slots cover days 0–30, hours 0–23 and months 0–11; points that fall outside the range
     * or outside the slots are skipped. Bars run from slot 0 to the highest filled slot. For
     * example, sales at 09 and 14 produce 15 bars labelled 00–14, and no sales produce a single
     * zero bar.
     */
    public final void bindBarChart(ArrayList<Long> createdAtList, ArrayList<Double> amountList, long fromMillis, long toMillis, int field, int fieldOffset, int textViewPeriodId, int textViewAmountTransactionId, int barChartId, String periodLabel) {
        double[] sums = new double[32];
        Calendar cal = Calendar.getInstance();
        double totalAmount = 0;
        boolean hasEntries = false;
        int maxSlot = 0;
        for (int i = 0; i < createdAtList.size(); i++) {
            long millis = createdAtList.get(i);
            // This is the half-open range check shared by all five periods.
            if (millis < fromMillis || millis >= toMillis) continue;
            cal.setTimeInMillis(millis);
            int slot = cal.get(field) - fieldOffset;
            // This guard keeps an unexpected field value or offset from indexing past `sums`.
            if (slot < 0 || slot >= sums.length) continue;
            sums[slot] += amountList.get(i);
            totalAmount += amountList.get(i);
            if (slot > maxSlot) maxSlot = slot;
            hasEntries = true;
        }

        TextView txtPeriod = findViewById(textViewPeriodId);
        // The period and total views are optional; the total is shown even when the chart view is
        // absent.
        if (txtPeriod != null) txtPeriod.setText(periodLabel);
        TextView txtAmount = findViewById(textViewAmountTransactionId);
        if (txtAmount != null) txtAmount.setText(formatRupiah.format(totalAmount));

        BarChart barChart = findViewById(barChartId);
        // Without a chart view the method stops after setting the texts.
        if (barChart == null) return;

        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        int count = hasEntries ? maxSlot + 1 : 1;
        for (int i = 0; i < count; i++) {
            entries.add(new BarEntry(i, (float) sums[i]));
            int actual = i + fieldOffset;
            String label;
            if (field == Calendar.MONTH) {
                Calendar monthCalendar = Calendar.getInstance();
                // Setting day 1 before the month stops overflow; for example, on the 31st, setting
                // February would otherwise roll over to March.
                monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                monthCalendar.set(Calendar.MONTH, actual);
                label = new SimpleDateFormat("MMM", localeID).format(monthCalendar.getTime());
            } else if (field != Calendar.HOUR_OF_DAY) {
                label = String.valueOf(actual);
            } else {
                // Hours are zero-padded with `Locale.US`, e.g. 7 becomes "07".
                label = String.format(Locale.US, "%02d", actual);
            }
            labels.add(label);
        }

        BarDataSet barDataSet = new BarDataSet(entries, getString(R.string.transaction_in_rupiah));
        // The bar colour comes from the theme's accent attribute, so it follows the active theme.
        int barColor = VoucherHelper.resolveThemeColor(this, R.attr.tkAccent);
        int textColor = ContextCompat.getColor(this, R.color.text_secondary);
        int hairline = ContextCompat.getColor(this, R.color.hairline);
        barDataSet.setColor(barColor);
        barDataSet.setHighLightColor(ContextCompat.getColor(this, R.color.purple));
        barDataSet.setValueTextSize(9f);
        barDataSet.setValueTextColor(textColor);

        BarData barData = new BarData(barDataSet);
        barChart.setData(barData);
        barChart.getDescription().setText(getString(R.string.app_copyright));
        barChart.animateXY(100, 500);
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getAxisLeft().setGridColor(hairline);
        barChart.getAxisLeft().setTextColor(textColor);
        // Pins the value axis at zero so the bar heights compare correctly.
        barChart.getAxisLeft().setAxisMinimum(0f);
        barChart.getLegend().setEnabled(false);
        barChart.getDescription().setTextColor(textColor);
        barChart.setDrawBorders(false);

        XAxis xAxis = barChart.getXAxis();
        // Maps each integer x index to its label. Granularity 1 keeps the axis from labelling
        // fractional positions between bars.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(false);
        xAxis.setLabelRotationAngle(45f);
        xAxis.setTextSize(9f);
        xAxis.setTextColor(textColor);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        // Extra bottom space leaves room for the 45° rotated labels.
        barChart.setExtraBottomOffset(30f);
        // Forces a redraw with the new data and styling.
        barChart.invalidate();
    }
}
