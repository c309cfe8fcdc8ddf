/*
 * Shows transaction counts and sales totals for six reporting periods and turns them into
 * printable summary text. On creation, when a connection is available, each period gets its own
 * GET request. That request's success callback receives the period's label text and view ids. Each
 * period's card is made clickable with that period's query. loadAllPeriods instead fires all six
 * requests at once into shared result arrays, and the static builders turn those arrays into
 * marked-up receipt text. PERIODS, PERIOD_LABEL_IDS and the labels built in buildSummaryText share
 * one index order, so an array filled by period index lines up with its title and date label.
 */
package id.cytenor;

import android.content.Context;
import tasks.SessionTask;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import app.ui.ScreenClickListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.PayloadClickListener;
import app.ui.DialogClickAction;
import callbacks.RequestErrorListener;
import app.ui.TransactionCountCallback;
import app.ui.TransactionSummaryCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import network.ConnectionDetector;

import app.voucher.CurrencyFormatter;
import app.voucher.VoucherHelper;
import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;

public class TransactionActivity extends AppCompatActivity {


    /**
     * Period keys sent as the query value; index i here must match index i of PERIOD_LABEL_IDS and
     * of the counts and revenues arrays.
     */
    public static final String[] PERIODS  = {"yesterday", "today", "7d", "last_month", "this_month", "this_year"};
    /**
     * Title resources in the same order as PERIODS: yesterday first, then today, then the
     * seven-day, previous-month, current-month and current-year titles.
     */
    public static final int[] PERIOD_LABEL_IDS = {
            R.string.yesterday_transaction,
            R.string.today_transaction,
            R.string.week_transaction,
            R.string.month_previous_transaction,
            R.string.month_transaction,
            R.string.year_transaction
    };

    /**
     * Used by buildSummaryText to render each period's revenue.
     */
    public final DecimalFormat moneyFormat = CurrencyFormatter.create();

    /**
     * findViewById yields null when the layout lacks this id, which is why loadAllPeriods checks
     * it before use.
     */
    public ProgressBar progressBar;

    public final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd-MMM-yyyy", new Locale("id", "ID"));
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", new Locale("id", "ID"));

    private final SimpleDateFormat displayDateTime = new SimpleDateFormat("dd-MMM-yyyy HH:mm", new Locale("id","ID"));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);

        String appVersion = "";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ConnectionDetector connectionDetector = new ConnectionDetector(TransactionActivity.this, (byte) 0);
        if (connectionDetector.isConnected()) {

            updatePeriodLabels();

            // Click payloads carry the full "period=..." query fragment, unlike the bare keys in
            // PERIODS; the week card has no period label view, so it is reached through its
            // transaction count view instead.
            bindPeriodClick("period=today", R.id.txtViewTodayPeriod);
            bindPeriodClick("period=yesterday", R.id.txtViewYesterdayPeriod);
            bindPeriodClick("period=7d", R.id.textViewWeekTransaction);
            bindPeriodClick("period=last_month", R.id.txtViewMonthPreviousPeriod);
            bindPeriodClick("period=this_month", R.id.txtViewMonthPeriod);
            bindPeriodClick("period=this_year", R.id.txtViewYearPeriod);

        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(TransactionActivity.this);
            alertBuilder.setMessage(R.string.error_no_connection);
            alertBuilder.setTitle(R.string.title_dialog_error);
            alertBuilder.setPositiveButton(R.string.button_close, new DialogClickAction(6, this));
            alertBuilder.create().show();
        }

        View button = findViewById(R.id.imageButtonPrintTransaction);

        button.setOnClickListener(new ScreenClickListener(10, this));

        // Runs after the connectivity branch, so summary requests are queued whether or not the
        // device is online; when online, updatePeriodLabels has then run twice during creation.
        updatePeriodLabels();
    }

    public final void updatePeriodLabels() {
        // These label formats follow the device locale, unlike the Indonesian-locale fields above.
        SimpleDateFormat dateLabel = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        SimpleDateFormat monthLabel = new SimpleDateFormat("MMM yyyy", Locale.getDefault());

        Date now = new Date();
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar previousMonth = Calendar.getInstance();
        previousMonth.setTime(now);
        // Moving to the first day before subtracting a month keeps the arithmetic on a day every
        // month has; only month and year are shown, so from any January day this yields December
        // of the previous year.
        previousMonth.set(Calendar.DAY_OF_MONTH, 1);
        previousMonth.add(Calendar.MONTH, -1);
        Calendar yearStart = Calendar.getInstance();
        yearStart.setTime(now);
        yearStart.set(Calendar.DAY_OF_MONTH, 1);
        // Only the year of yearStart is read below, so these day and month resets do not change
        // the label.
        yearStart.set(Calendar.MONTH, Calendar.JANUARY);

        fetchSummary("today", dateLabel.format(now),
                R.id.txtViewTodayPeriod, R.id.textViewTodayTransaction, R.id.textViewTodaySales);
        fetchSummary("yesterday", dateLabel.format(yesterday.getTime()),
                R.id.txtViewYesterdayPeriod, R.id.textViewYesterdayTransaction, R.id.textViewYesterdaySales);
        // The seven-day card gets no label text and -1 in place of a label view id.
        fetchSummary("7d", null,
                -1, R.id.textViewWeekTransaction, R.id.textViewWeekSales);
        fetchSummary("last_month", monthLabel.format(previousMonth.getTime()),
                R.id.txtViewMonthPreviousPeriod, R.id.textViewMonthPreviousTransaction, R.id.textViewMonthPreviousSales);
        fetchSummary("this_month", monthLabel.format(now),
                R.id.txtViewMonthPeriod, R.id.textViewMonthTransaction, R.id.textViewMonthSales);
        fetchSummary("this_year", String.valueOf(yearStart.get(Calendar.YEAR)),
                R.id.txtViewYearPeriod, R.id.textViewYearTransaction, R.id.textViewYearSales);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home button in the action bar clicked; open the main activity.
                this.startActivity(new Intent(this, MainActivity.class));

                break;
        }

        // The base class still runs after the home case, so its return value is what the caller
        // receives.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends clicks on the CardView enclosing summaryViewId to a PayloadClickListener carrying the
     * period string.
     */
    public final void bindPeriodClick(String period, int summaryViewId) {
        View summaryView = findViewById(summaryViewId);
        View cardView = summaryView;
        // Walk up to the enclosing card
        while (cardView != null && !(cardView instanceof CardView)) {
            cardView = (View) cardView.getParent();
        }
        if (cardView == null) {
            return;
        }
        cardView.setOnClickListener(new PayloadClickListener(this, 5, period));
    }

    /**
     * periodLabelText may be null and periodLabelId -1, as for the seven-day period; both are
     * passed through to the success callback unchanged, and errors go to a RequestErrorListener.
     */
    public final void fetchSummary(String period, String periodLabelText, int periodLabelId,
                              int transactionViewId, int salesViewId) {
        String url = "https://cytenor.id/api/v1/transactions?period=" + period + "&limit=1";
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new TransactionSummaryCallback(this, periodLabelId, periodLabelText, transactionViewId, salesViewId),
                new RequestErrorListener(16, this)
        );
        VoucherHelper.addToRequestQueue(this, request, VoucherHelper.longTimeoutPolicy);
    }

    /**
     * Requests all six periods in parallel, storing results by period index so they line up
     * whichever response arrives first.
     */
    public final void loadAllPeriods() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        final int[] counts = new int[PERIODS.length];
        final double[] revenues = new double[PERIODS.length];
        // One-element arrays act as mutable cells: every callback receives the same reference, so
        // a change made by one is seen by the others; remaining starts at the number of periods,
        // six.
        final boolean[] failed = {false};
        final int[] remaining = {PERIODS.length};

        for (int i = 0; i < PERIODS.length; i++) {
            String url = "https://cytenor.id/api/v1/transactions?period=" + PERIODS[i] + "&limit=1";
            StringRequest request = new StringRequest(
                    Request.Method.GET,
                    url,
                    new TransactionCountCallback(this, failed, counts, i, revenues, remaining),
                    new SessionTask(this, failed, 11, false)
            );
            VoucherHelper.addToRequestQueue(this, request, VoucherHelper.longTimeoutPolicy);
        }
    }

    /**
     * Builds the two header lines of the printed summary: the stored wifi name, falling back to a
     * fixed name when the stored value is blank or absent, then the summary title.
     */
    public static String buildSummaryHeader(TransactionActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String wifiName = prefs.getString("voucher_wifi_name", "").trim();

        if (wifiName.isEmpty()) {
            wifiName = "CyteNor";
        }
        // The initial value is always replaced: names of up to 16 characters use the big size and
        // longer ones the tall size, so a 20-character name is printed tall.
        String txtSize = "medium";
        if (wifiName.length() <= 16) {
            txtSize = "big";
        } else {
            txtSize = "tall";
        }

        String summaryTitle = activity.getString(R.string.transaction_summary);

        String header = "";

        // Only the title line carries the [C] alignment tag; the name line has none.
        header = "<font size='"+txtSize+"'>"+wifiName+"</font>\n";
        header +="[C]<font size='medium'>"+summaryTitle+"</font>\n";

        return header;
    }

    /**
     * Produces one four-line block per period: bold title, indented date range, voucher count and
     * formatted sales, with [L] and [R] placing text left and right. counts and revenues must
     * follow PERIODS order and hold at least six entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String buildSummaryText(TransactionActivity activity, int[] counts, double[] revenues) {
        Locale locale = Locale.getDefault();
        Calendar now = Calendar.getInstance();
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar sevenDays = (Calendar) now.clone();
        // Going back six days gives a seven-day range that includes today.
        sevenDays.add(Calendar.DAY_OF_YEAR, -6);
        Calendar lastMonth = (Calendar) now.clone();
        // Calendar.add clamps the day of month, so from the 31st it lands on the last day of the
        // shorter previous month and the month name stays correct.
        lastMonth.add(Calendar.MONTH, -1);

        String yesterdayLabel = new SimpleDateFormat("dd MMM yyyy", locale).format(yesterday.getTime());
        String todayLabel = new SimpleDateFormat("dd MMM yyyy", locale).format(now.getTime());

        // Inside one month the start shows only its day, so on the 10th the label reads 04-10
        // followed by month and year; across a month boundary both ends show day and month, such
        // as 28 of the previous month to 03 of this month, with no year.
        boolean shortRange = (sevenDays.get(Calendar.MONTH) == now.get(Calendar.MONTH))
                && (sevenDays.get(Calendar.YEAR) == now.get(Calendar.YEAR));

        String weekLabel = new SimpleDateFormat(
                shortRange ? "dd" : "dd MMM",
                locale).format(sevenDays.getTime())
                + "-"
                + new SimpleDateFormat(
                shortRange ? "dd MMM yyyy" : "dd MMM",
                locale).format(now.getTime());

        String lastMonthLabel = new SimpleDateFormat("MMM yyyy", locale).format(lastMonth.getTime());
        String thisMonthLabel = new SimpleDateFormat("MMM yyyy", locale).format(now.getTime());
        String yearLabel = String.valueOf(now.get(Calendar.YEAR));

        // This order matches PERIOD_LABEL_IDS and PERIODS, with yesterday before today.
        String[] labels = new String[]{
                yesterdayLabel,
                todayLabel,
                weekLabel,
                lastMonthLabel,
                thisMonthLabel,
                yearLabel
        };

        StringBuilder summary = new StringBuilder();

        for (int i = 0; i < labels.length; i++) {
            summary.append("[L]<b>")
                    .append(activity.getString(PERIOD_LABEL_IDS[i]))
                    .append("</b>\n")
                    .append("[L]  ")
                    .append(labels[i])
                    .append("\n")
                    .append("[L]")
                    .append(activity.getString(R.string.total_voucher))
                    .append("[R]")
                    .append(counts[i])
                    .append("\n")
                    .append("[L]")
                    .append(activity.getString(R.string.total_sales))
                    .append("[R]")
                    .append(activity.moneyFormat.format(revenues[i]))
                    .append("\n");
        }

        return summary.toString();
    }

}
