/*
 * Shows a paged list of transactions filtered by period: all, one month, one year or a custom date
 * range. The filter and paging state sits in public fields on the activity (periodMode,
 * selectedMonth, selectedYear, dateFrom, dateTo, offset, reachedEnd, requesting), and separate
 * listener and callback objects are built with a reference to the activity. readPeriodExtra turns
 * an optional intent query into that state and loads the first page. applyPeriodMode changes the
 * filter, reloads and then opens the matching picker. loadTransactions builds the request URL from
 * the state and tags it so it can be cancelled. The meta maps filled from server JSON add counts
 * and amounts to picker options, and updateSummary writes the totals under the list.
 */
package id.cytenor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import callbacks.TransactionsResponseListener;

import app.ui.DialogShowListener;
import app.ui.DialogClickListener;
import app.ui.TaskRunnable;
import app.ui.HistoryPeriodListener;
import app.ui.DateRowClickListener;
import app.ui.TransactionDialogListener;
import app.ui.TransactionDismissListener;
import app.ui.HistoryDateSetListener;
import app.ui.HistoryCallback;
import app.ui.TransactionClickListener;
import app.ui.ScrollListener;
import app.ui.CallbackAdapter;

import adapters.HistoryAdapter;
import adapters.PeriodOption;
import adapters.ChoiceAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import network.ConnectionDetector;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import common.ActionCallback;
import com.android.volley.toolbox.StringRequest;

import app.voucher.VoucherHelper;
import app.voucher.CurrencyFormatter;
import com.android.volley.Request;

/**
 * The filter and paging state is kept in public fields. The chip, dialog and network listener
 * objects receive this activity in their constructors.
 */
public class TransactionHistoryActivity extends AppCompatActivity {
    /**
     * These are the values of periodMode. The chip listeners in onCreate are created with the same
     * numbers 0 to 3, in the same order, and loadTransactions maps each mode to its own query
     * prefix.
     */
    private static final int FILTER_ALL = 0;
    private static final int FILTER_MONTH = 1;
    private static final int FILTER_YEAR = 2;
    private static final int FILTER_CUSTOM = 3;
    public ListView listView;
    public TextView emptyView;
    public TextView summaryView;
    public TextView averageView;
    public TextView periodValueView;
    public LinearLayout periodSelector;
    public TextView allChip;
    public TextView monthChip;
    public TextView yearChip;
    public TextView customChip;
    public ProgressBar progressBar;
    public HistoryAdapter adapter;
    public boolean loading = false;
    /**
     * The pickers clear and rebuild these lists each time they open. Until the month picker has
     * opened once, updatePeriodLabel finds no matching option and falls back to formatting the
     * month key itself.
     */
    public final ArrayList monthOptions = new ArrayList();
    public final ArrayList yearOptions = new ArrayList();
    /**
     * Maps a period key, as sent in the server's "value" field, to a ready-made meta line. The
     * month picker looks up keys in yyyy-MM form and the year picker uses the plain year text, so
     * a server key in any other form is never shown.
     */
    public final HashMap monthMeta = new HashMap();
    public final HashMap yearMeta = new HashMap();
    /**
     * Zero means "not set yet". fillYearMeta lowers it to the oldest year the server reports, and
     * ensureDefaults only fills it while it is still zero. This makes the order of those two calls
     * matter. The value is the lower bound of the year picker.
     */
    public int minYear = 0;
    public int periodMode = FILTER_ALL;
    public String selectedMonth = "";
    public String selectedYear = "";
    public String dateFrom = "";
    public String dateTo = "";
    /**
     * Stays empty until ensureDefaults runs. Until then, currentDate asks VoucherHelper again on
     * every call. The substring and parsing code below assumes the text starts with yyyy-MM-dd.
     */
    public String cachedToday = "";
    /**
     * A reset load sets this back to zero and it is always appended to the request URL as the
     * paging position. A reset load also clears reachedEnd.
     */
    public int offset = 0;
    public boolean reachedEnd = false;
    public boolean requesting = false;
    /**
     * Makes readPeriodExtra run only once per activity instance, however many times it is called.
     */
    public boolean periodQueryHandled = false;
    /**
     * The ISO and month-key formats use Locale.US so the digits in URLs and map keys do not depend
     * on the device language. The two display formats use the device locale.
     */
    public final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    public final SimpleDateFormat monthKeyFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
    public final SimpleDateFormat monthLabelFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view looked up below must exist in this layout, because the chip and selector
        // views are used without null checks.
        setContentView(R.layout.activity_transaction_history);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.progressBar = findViewById(R.id.progressBar);
        this.listView = findViewById(R.id.listViewTransactionHistory);
        this.emptyView = findViewById(R.id.textViewHistoryEmpty);
        this.summaryView = findViewById(R.id.textViewHistorySummary);
        this.averageView = findViewById(R.id.textViewHistoryAverage);
        this.periodValueView = findViewById(R.id.textViewPeriodValue);
        this.periodSelector = findViewById(R.id.layoutPeriodSelector);
        this.allChip = findViewById(R.id.chipFilterAll);
        this.monthChip = findViewById(R.id.chipFilterMonth);
        this.yearChip = findViewById(R.id.chipFilterYear);
        this.customChip = findViewById(R.id.chipFilterCustom);
        this.adapter = new HistoryAdapter(this);
        this.adapter.callback = new HistoryCallback(this, 0);    
        this.listView.setAdapter(this.adapter);
        // The chips pass 0 to 3, matching the FILTER_ constants, and the period selector row
        // passes 4.
        this.allChip.setOnClickListener(new TransactionClickListener(this, 0));
        this.monthChip.setOnClickListener(new TransactionClickListener(this, 1));
        this.yearChip.setOnClickListener(new TransactionClickListener(this, 2));
        this.customChip.setOnClickListener(new TransactionClickListener(this, 3));
        this.periodSelector.setOnClickListener(new TransactionClickListener(this, 4));
        this.listView.setOnScrollListener(new ScrollListener(0, this));
        // periodMode starts as FILTER_ALL, so this first call marks the All chip active and hides
        // the period selector.
        updateChips();
        // With no connection, the defaults and the intent query are applied at once. The load that
        // readPeriodExtra then starts ends in loadTransactions' offline error dialog. In the
        // online path, this method calls neither of them.
        if (!new ConnectionDetector(this, (byte) 0).isConnected()) {
            ensureDefaults();
            readPeriodExtra();
            return;
        }
        // This periods request is sent without the "txn_history" tag, so the cancelAll calls by
        // that tag do not touch it.
        VoucherHelper.addToRequestQueue(this, new StringRequest(Request.Method.GET, "https://app.example/api/v1/transactions/periods", new HistoryCallback(this, 2), new HistoryCallback(this, 3)), VoucherHelper.longTimeoutPolicy);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels by the tag that loadTransactions puts on each of its list requests.
        CallbackAdapter.getInstance(this).getRequestQueue().cancelAll("txn_history");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action-bar Up arrow closes the screen instead of being passed to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Fills the cached date once and sets a starting minYear of one year before the current year,
     * so the year picker offers at least two years. If fillYearMeta has already set minYear, it is
     * left alone.
     */
    public final void ensureDefaults() {
        if (this.cachedToday.isEmpty()) {
            this.cachedToday = VoucherHelper.getCurrentDate();
        }
        if (this.minYear == 0) {
            String currentYear = currentYear();
            int year = currentYear.isEmpty() ? 0 : Integer.parseInt(currentYear);
            // The year > 1 check keeps year 1 from becoming 0, which would read as "not set"
            // again. A current year of 1 stays 1.
            this.minYear = year > 1 ? year - 1 : year;
        }
    }

    public final String currentDate() {
        return this.cachedToday.isEmpty() ? VoucherHelper.getCurrentDate() : this.cachedToday;
    }

    /**
     * The first seven characters give the yyyy-MM month key. A date shorter than that gives an
     * empty string, which callers treat as "no month".
     */
    public final String currentMonth() {
        String currentDate = currentDate();
        return currentDate.length() >= 7 ? currentDate.substring(0, 7) : "";
    }

    public final String currentYear() {
        String currentDate = currentDate();
        return currentDate.length() >= 4 ? currentDate.substring(0, 4) : "";
    }

    /**
     * Moves an ISO date by a number of days. Text that cannot be parsed comes back unchanged, so
     * callers still get a string and never null.
     */
    public final String shiftDate(String isoDate, int days) {
        Date date = parseIsoDate(isoDate);
        if (date == null) {
            return isoDate;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // add() carries across month and year ends, so shifting the first day of a year by -1
        // gives the last day of the previous year.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return this.isoDateFormat.format(calendar.getTime());
    }

    /**
     * Returns null for null, blank or unparsable text. Default SimpleDateFormat parsing is
     * lenient: a day of 32 rolls into the next month instead of failing, and text after a valid
     * date prefix is ignored.
     */
    public final Date parseIsoDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return this.isoDateFormat.parse(text.trim());
        } catch (ParseException unused) {
            return null;
        }
    }

    /**
     * Falls back to the raw input, so an unparsable stored date still shows as typed.
     */
    public final String formatDisplayDate(String isoDate) {
        Date date = parseIsoDate(isoDate);
        return date == null ? isoDate : this.displayDateFormat.format(date);
    }

    /**
     * Because periodMode holds a single value, exactly one chip is styled active. The period row
     * is hidden only for All.
     */
    public final void updateChips() {
        setChipActive(this.allChip, this.periodMode == FILTER_ALL);
        setChipActive(this.monthChip, this.periodMode == FILTER_MONTH);
        setChipActive(this.yearChip, this.periodMode == FILTER_YEAR);
        setChipActive(this.customChip, this.periodMode == FILTER_CUSTOM);
        this.periodSelector.setVisibility(this.periodMode == FILTER_ALL ? View.GONE : View.VISIBLE);
        updatePeriodLabel();
    }

    /**
     * Active chips get the active background with white text. Inactive chips get the inactive
     * background with black text.
     */
    public final void setChipActive(TextView chip, boolean active) {
        chip.setBackgroundResource(active ? R.drawable.bg_chip_period_active : R.drawable.bg_chip_period_inactive);
        chip.setTextColor(ContextCompat.getColor(this, active ? R.color.white : R.color.black_text));
    }

    /**
     * Month mode first looks for a loaded option whose value equals "month=" plus the key and uses
     * its label. If none matches, it parses the key and shows the month name and year, and if
     * parsing fails it shows the raw key. Year mode uses the year string resource. Custom mode
     * shows "-" until both ends are set. All mode returns without touching the view, which
     * updateChips has already hidden.
     */
    public final void updatePeriodLabel() {
        String label;
        int mode = this.periodMode;
        if (mode == FILTER_MONTH) {
            String monthKey = selectedMonth;
            Iterator it = this.monthOptions.iterator();
            while (true) {
                if (!it.hasNext()) {
                    Date date = null;
                    if (monthKey != null && !monthKey.trim().isEmpty()) {
                        try {
                            date = this.monthKeyFormat.parse(monthKey.trim());
                        } catch (ParseException unused) {
                        }
                    }
                    // A key that fails to parse, including an empty one, is shown exactly as
                    // stored.
                    label = date == null ? monthKey : this.monthLabelFormat.format(date);
                    break;
                } else {
                    PeriodOption periodOption = (PeriodOption) it.next();
                    if (periodOption.value.equals("month=" + monthKey)) {
                        label = periodOption.label;
                        break;
                    }
                }
            }
        } else if (mode == FILTER_YEAR) {
            label = getString(R.string.period_year_label, selectedYear);
        } else if (mode != FILTER_CUSTOM) {
            return;
        } else if (this.dateFrom.isEmpty() || this.dateTo.isEmpty()) {
            label = "-";
        } else {
            label = getString(R.string.date_range_label, formatDisplayDate(this.dateFrom), formatDisplayDate(this.dateTo));
        }
        this.periodValueView.setText(label);
    }

    // Applies the optional "period_query" extra once, then loads the first page.
    public final void readPeriodExtra() {
        if (this.periodQueryHandled) {
            return;
        }
        this.periodQueryHandled = true;
        // getStringExtra returns null when the intent has no such extra. That case and a blank
        // value both fall through to All.
        String periodQuery = getIntent().getStringExtra("period_query");
        if (periodQuery != null && !periodQuery.trim().isEmpty()) {
            String query = periodQuery.trim();
            // The prefixes are checked in order and only at the start of the text. For "month=M",
            // the trimmed rest M becomes the selected month without any checks.
            if (query.startsWith("month=")) {
                this.periodMode = FILTER_MONTH;
                selectedMonth = query.substring("month=".length()).trim();
            } else if (query.startsWith("year=")) {
                this.periodMode = FILTER_YEAR;
                this.selectedYear = query.substring("year=".length()).trim();
            } else if (query.startsWith("from=")) {
                this.periodMode = FILTER_CUSTOM;
                this.dateFrom = extractQueryParam(query, "from");
                this.dateTo = extractQueryParam(query, "to");
                if (this.dateTo.isEmpty()) {
                    this.dateTo = currentDate();
                }
            } else if (query.startsWith("period=")) {
                // Lower-casing with Locale.US makes the keywords case-insensitive whatever the
                // device language. Each branch accepts a second spelling of the same keyword.
                String period = query.substring("period=".length()).trim().toLowerCase(Locale.US);
                if ("all".equals(period) || "semua".equals(period)) {
                    this.periodMode = FILTER_ALL;
                } else if ("this_month".equals(period) || "bulan_ini".equals(period)) {
                    this.periodMode = FILTER_MONTH;
                    selectedMonth = currentMonth();
                } else if ("last_month".equals(period) || "bulan_lalu".equals(period)) {
                    this.periodMode = FILTER_MONTH;
                    String currentMonth = currentMonth();
                    Date date = null;
                    if (!currentMonth.trim().isEmpty()) {
                        try {
                            date = this.monthKeyFormat.parse(currentMonth.trim());
                        } catch (ParseException unused) {
                        }
                    }
                    if (date != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Subtracting one month from January gives December of the previous year.
                        // If the month key fails to parse, the current month is kept unchanged.
                        calendar.add(Calendar.MONTH, -1);
                        currentMonth = this.monthKeyFormat.format(calendar.getTime());
                    }
                    selectedMonth = currentMonth;
                } else if ("this_year".equals(period) || "tahun_ini".equals(period)) {
                    this.periodMode = FILTER_YEAR;
                    this.selectedYear = currentYear();
                } else if ("last_year".equals(period) || "tahun_lalu".equals(period)) {
                    this.periodMode = FILTER_YEAR;
                    int year = currentYear().isEmpty() ? 0 : Integer.parseInt(currentYear());
                    // The year > 0 check stops an empty current year from producing -1. In that
                    // case selectedYear stays empty, and the fill-in below can only copy the same
                    // empty year.
                    this.selectedYear = year > 0 ? String.valueOf(year - 1) : "";
                } else if ("today".equals(period) || "hari_ini".equals(period)) {
                    this.periodMode = FILTER_CUSTOM;
                    this.dateFrom = currentDate();
                    this.dateTo = currentDate();
                } else if ("yesterday".equals(period) || "kemarin".equals(period)) {
                    this.periodMode = FILTER_CUSTOM;
                    // Both ends are set to the same day, giving a one-day range.
                    String yesterday = shiftDate(currentDate(), -1);
                    this.dateTo = yesterday;
                    this.dateFrom = yesterday;
                } else if ("7d".equals(period)) {
                    this.periodMode = FILTER_CUSTOM;
                    String currentDate = currentDate();
                    this.dateTo = currentDate;
                    // Going back six days and including today gives seven days in all.
                    this.dateFrom = shiftDate(currentDate, -6);
                } else if ("30d".equals(period)) {
                    this.periodMode = FILTER_CUSTOM;
                    String currentDate = currentDate();
                    this.dateTo = currentDate;
                    // Going back 29 days and including today gives thirty days, the same default
                    // range used by applyPeriodMode and showDateRangeDialog.
                    this.dateFrom = shiftDate(currentDate, -29);
                } else {
                    // An unknown period keyword falls back to All rather than failing.
                    this.periodMode = FILTER_ALL;
                }
            } else {
                // A query with none of the known prefixes also shows All.
                this.periodMode = FILTER_ALL;
            }
            // Covers an empty value, such as "month=" with nothing after it, by falling back to
            // the current month or year.
            if (this.periodMode == FILTER_MONTH && this.selectedMonth.isEmpty()) {
                this.selectedMonth = currentMonth();
            }
            if (this.periodMode == FILTER_YEAR && this.selectedYear.isEmpty()) {
                this.selectedYear = currentYear();
            }
            updateChips();
        } else {
            this.periodMode = FILTER_ALL;
            updateChips();
        }
        // Runs on every first call, even when there is no extra, so the list always gets its first
        // page here.
        loadTransactions(true);
    }

    public final void loadTransactions(boolean reset) {
        // Only one request runs at a time. A next page (reset false) asked for while a page is loading
        // is dropped; a reset (reset true) cancels the request out, whose rows belong to the old period.
        if (this.requesting) {
            if (!reset) {
                return;
            }
            CallbackAdapter.getInstance(this).getRequestQueue().cancelAll("txn_history");
        }
        // The flag is set before the connection check and cleared again on the offline path, so an
        // offline attempt does not block later loads.
        this.requesting = true;
        // No connection: report the error instead of sending a request.
        if (!new ConnectionDetector(this, (byte) 0).isConnected()) {
            this.requesting = false;
            // Which of the two dialogs appears depends on how VoucherHelper classifies a null
            // error, since no Volley error exists here.
            if (VoucherHelper.isServerOrNetworkError(null)) {
                VoucherHelper.showServerDownDialog(this, null, new ActionCallback(21, this), null);
                return;
            } else {
                VoucherHelper.showErrorDialog(this, VoucherHelper.getErrorMessage(this, null));
                return;
            }
        }
        // Only a reset goes back to the first page and shows the progress bar. Next-page loads
        // keep the current offset and show no progress bar.
        if (reset) {
            this.offset = 0;
            this.reachedEnd = false;
            setProgressVisible(true);
        }
        String query;
        int mode = this.periodMode;
        // Uri.encode escapes the stored values, so a hand-written intent query cannot add extra
        // parameters to the URL.
        if (mode == FILTER_MONTH) {
            query = "month=" + Uri.encode(this.selectedMonth);
        } else if (mode == FILTER_YEAR) {
            query = "year=" + Uri.encode(this.selectedYear);
        } else if (mode == FILTER_CUSTOM) {
            query = "from=" + Uri.encode(this.dateFrom) + "&to=" + Uri.encode(this.dateTo);
        } else {
            query = "period=all";
        }
        // Pages hold 100 rows, newest first, starting at the current offset.
        String url = "https://app.example/api/v1/transactions?" + query + "&limit=100&offset=" + this.offset + "&order=desc";
        // The reset flag goes to the response listener. The tag lets a later reset and onDestroy
        // cancel this request.
        VoucherHelper.addToRequestQueue(this, new StringRequest(Request.Method.GET, url, new TransactionsResponseListener(this, reset), new HistoryCallback(this, 1)).setTag("txn_history"), VoucherHelper.longTimeoutPolicy);
    }

    public final void setProgressVisible(boolean visible) {
        if (this.progressBar != null) {
            // INVISIBLE keeps the bar's layout space, unlike GONE, so hiding it does not move the
            // list.
            this.progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Builds the twelve months, January to December, of the year of the selected month, or of the
     * current month when none is selected. Each option's meta line comes from monthMeta under its
     * yyyy-MM key.
     */
    public final void showMonthPicker() {
        int year;
        this.monthOptions.clear();
        String month = this.selectedMonth;
        if (month.isEmpty()) {
            month = currentMonth();
        }
        if (month == null || month.length() < 4) {
            year = 0;
        } else {
            try {
                year = Integer.parseInt(month.substring(0, 4));
            } catch (NumberFormatException unused) {
                year = 0;
            }
        }
        // A month key without a numeric four-digit start gives year 0 here, so the picker uses the
        // current year instead.
        if (year <= 0) {
            String currentYear = currentYear();
            year = currentYear.isEmpty() ? 0 : Integer.parseInt(currentYear);
        }
        Calendar calendar = Calendar.getInstance();
        for (int i = 1; i <= 12; i++) {
            // Calendar months are 0-based, so loop index i maps to month i - 1. Day 1 keeps every
            // month valid, which a day of 31 would not.
            calendar.set(year, i - 1, 1, 0, 0, 0);
            // Clearing the milliseconds, together with the zeroed time above, makes each instance
            // exactly the start of the month.
            calendar.set(Calendar.MILLISECOND, 0);
            String monthKey = this.monthKeyFormat.format(calendar.getTime());
            this.monthOptions.add(new PeriodOption(this.monthLabelFormat.format(calendar.getTime()), "month=" + monthKey, (String) this.monthMeta.get(monthKey)));
        }
        if (this.monthOptions.isEmpty()) {
            VoucherHelper.showInfoDialog(this, getString(R.string.message_period_unavailable));
            return;
        }
        // The option to tick is matched against "month=" plus selectedMonth. An empty selection
        // matches nothing, so no option is ticked.
        showOptionDialog(R.string.title_choose_month, this.monthOptions, "month=" + this.selectedMonth, new HistoryPeriodListener(this, 0));
    }

    /**
     * Lists years newest first, from the current year down to minYear. For example, if minYear is
     * two below the current year, three options appear.
     */
    public final void showYearPicker() {
        this.yearOptions.clear();
        String currentYear = currentYear();
        int year = currentYear.isEmpty() ? 0 : Integer.parseInt(currentYear);
        if (year > 0) {
            int firstYear = this.minYear;
            // An unset minYear, or one later than the current year, leaves only the current year.
            if (firstYear <= 0 || firstYear > year) {
                firstYear = year;
            }
            while (year >= firstYear) {
                String yearText = String.valueOf(year);
                this.yearOptions.add(new PeriodOption(getString(R.string.period_year_label, yearText), "year=" + yearText, (String) this.yearMeta.get(yearText)));
                year--;
            }
        }
        // The list is empty only when the current year cannot be read.
        if (this.yearOptions.isEmpty()) {
            VoucherHelper.showInfoDialog(this, getString(R.string.message_period_unavailable));
            return;
        }
        showOptionDialog(R.string.title_choose_year, this.yearOptions, "year=" + this.selectedYear, new HistoryPeriodListener(this, 1));
    }

    /**
     * Ticks the option whose value equals selectedValue. If none matches, the adapter keeps its
     * default checked position. The chosen listener is wrapped together with the adapter in
     * DialogClickListener.
     */
    public final void showOptionDialog(int titleId, ArrayList options, String selectedValue, DialogInterface.OnClickListener listener) {
        ChoiceAdapter choiceAdapter = new ChoiceAdapter(this, options, 0);
        for (int i = 0; i < options.size(); i++) {
            if (((PeriodOption) options.get(i)).value.equals(selectedValue)) {
                choiceAdapter.checkedPosition = i;
                choiceAdapter.notifyDataSetChanged();
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(VoucherHelper.createTitleView(this, titleId));
        builder.setAdapter(choiceAdapter, new DialogClickListener(choiceAdapter, listener));
        // A null listener on the negative button simply closes the dialog.
        builder.setNegativeButton(R.string.button_close, null);
        Dialog dialog = builder.create();
        VoucherHelper.setRoundedDialogBackground(dialog);
        dialog.setOnShowListener(new DialogShowListener(1));
        dialog.show();
    }

    /**
     * Reset to false each time the date-range dialog opens.
     */
    public boolean rangeChanged = false;

    /**
     * With either end missing, the dialog opens on the last thirty days, today included.
     */
    public final void showDateRangeDialog() {
        if (this.dateFrom.isEmpty() || this.dateTo.isEmpty()) {
            this.dateTo = currentDate();
            this.dateFrom = shiftDate(this.dateTo, -29);
        }
        // Copies of the range taken before any edits are handed to the dismiss listener.
        String from = dateFrom;
        String to = dateTo;
        this.rangeChanged = false;

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_date_range, null);
        TextView textViewStart = dialogView.findViewById(R.id.textViewDateStart);
        TextView textViewEnd = dialogView.findViewById(R.id.textViewDateEnd);
        textViewStart.setText(formatDisplayDate(this.dateFrom));
        textViewEnd.setText(formatDisplayDate(this.dateTo));

        // One runnable holding both label views is shared by both rows, so either row's picker can
        // refresh both labels.
        TaskRunnable updateDateLabels = new TaskRunnable(this, textViewStart, textViewEnd,1);
        dialogView.findViewById(R.id.rowDateStart).setOnClickListener(new DateRowClickListener(this, updateDateLabels, 0));
        dialogView.findViewById(R.id.rowDateEnd).setOnClickListener(new DateRowClickListener(this, updateDateLabels, 1));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(VoucherHelper.createTitleView(this, R.string.title_choose_date_range));
        builder.setView(dialogView);
        // The Show button is created with a null listener. The dialog itself is handed to
        // TransactionDialogListener when it is shown.
        builder.setPositiveButton(R.string.button_show, null);
        builder.setNegativeButton(R.string.button_close, null);
        AlertDialog dialog = builder.create();
        VoucherHelper.setRoundedDialogBackground(dialog);
        dialog.setOnShowListener(new TransactionDialogListener(this, dialog));
        dialog.setOnDismissListener(new TransactionDismissListener(this, from, to));
        dialog.show();
    }

    /**
     * Returns the trimmed value of the first pair whose name is key, or an empty string. The "="
     * is appended before matching, so key "to" does not match "total=". For "from=A&to=B", key
     * "to" gives "B". Values are not URL-decoded.
     */
    public static String extractQueryParam(String query, String key) {
        for (String param : query.split("&")) 
            if (param.startsWith(key + "=")) {
                return param.substring(key.length() + 1).trim();
            }
        return "";
    }

    /**
     * Sets the mode, fills any missing default, reloads the first page at once and then opens the
     * matching picker. The list therefore shows the default period even if the picker is closed
     * without a choice.
     */
    public static void applyPeriodMode(final TransactionHistoryActivity transactionHistoryActivity, int mode) {
        transactionHistoryActivity.periodMode = mode;
        transactionHistoryActivity.updateChips();
        if (mode == FILTER_ALL) {
            transactionHistoryActivity.loadTransactions(true);
            return;
        }
        if (mode == FILTER_MONTH) {
            if (transactionHistoryActivity.selectedMonth.isEmpty()) {
                transactionHistoryActivity.selectedMonth = transactionHistoryActivity.currentMonth();
            }
            // updateChips has already drawn the label from the possibly empty selection, so the
            // label is drawn again after the default is filled in.
            transactionHistoryActivity.updatePeriodLabel();
            transactionHistoryActivity.loadTransactions(true);
            transactionHistoryActivity.showMonthPicker();
            return;
        }
        if (mode == FILTER_YEAR) {
            if (transactionHistoryActivity.selectedYear.isEmpty()) {
                transactionHistoryActivity.selectedYear = transactionHistoryActivity.currentYear();
            }
            transactionHistoryActivity.updatePeriodLabel();
            transactionHistoryActivity.loadTransactions(true);
            transactionHistoryActivity.showYearPicker();
            return;
        }
        // The custom range defaults to the last thirty days here, so showDateRangeDialog finds
        // both ends set and keeps them.
        if (transactionHistoryActivity.dateFrom.isEmpty() || transactionHistoryActivity.dateTo.isEmpty()) {
            transactionHistoryActivity.dateTo = transactionHistoryActivity.currentDate();
            transactionHistoryActivity.dateFrom = transactionHistoryActivity.shiftDate(transactionHistoryActivity.dateTo, -29);
        }
        transactionHistoryActivity.updatePeriodLabel();
        transactionHistoryActivity.loadTransactions(true);
        transactionHistoryActivity.showDateRangeDialog();
    }

    public static void showDatePicker(TransactionHistoryActivity transactionHistoryActivity, boolean isStart, TaskRunnable runnable) {
        // isStart picks which end of the range is being edited. An unparsable date opens the picker on
        // today.
        Date date = transactionHistoryActivity.parseIsoDate(isStart ? transactionHistoryActivity.dateFrom : transactionHistoryActivity.dateTo);
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // MONTH is 0-based, which is what DatePickerDialog expects.
        new DatePickerDialog(transactionHistoryActivity, new HistoryDateSetListener(transactionHistoryActivity, isStart, runnable), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * For each JSON object with a non-blank "value", a meta line with the count and formatted
     * amount is stored, but only when the count is above zero. Zero-count entries store nothing
     * and do not remove an earlier entry. Non-object elements are skipped. A repeated key
     * overwrites the earlier text.
     */
    public static void fillMonthMeta(TransactionHistoryActivity transactionHistoryActivity, JSONArray months) {
        if (months != null) {
            for (int i = 0; i < months.length(); i++) {
                JSONObject entry = months.optJSONObject(i);
                if (entry != null) {
                    String key = entry.optString("value", "").trim();
                    if (!key.isEmpty()) {
                        int count = entry.optInt("transactions", 0);
                        double amount = entry.optDouble("amount", 0.0d);
                        String meta;
                        if (count <= 0) {
                            meta = null;
                        } else {
                            meta = transactionHistoryActivity.getString(R.string.period_option_meta, count, CurrencyFormatter.format(amount));
                        }
                        if (meta != null) {
                            transactionHistoryActivity.monthMeta.put(key, meta);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like fillMonthMeta for years, and also lowers minYear to the smallest numeric key.
     * Zero-count years count too. For example, keys for the current year and three years back set
     * minYear three years back, unless it is already lower. Non-numeric keys are ignored for
     * minYear.
     */
    public static void fillYearMeta(TransactionHistoryActivity transactionHistoryActivity, JSONArray years) {
        if (years != null) {
            for (int i = 0; i < years.length(); i++) {
                JSONObject entry = years.optJSONObject(i);
                if (entry != null) {
                    String key = entry.optString("value", "").trim();
                    if (!key.isEmpty()) {
                        int count = entry.optInt("transactions", 0);
                        double amount = entry.optDouble("amount", 0.0d);
                        String meta;
                        if (count <= 0) {
                            meta = null;
                        } else {
                            meta = transactionHistoryActivity.getString(R.string.period_option_meta, count, CurrencyFormatter.format(amount));
                        }
                        if (meta != null) {
                            transactionHistoryActivity.yearMeta.put(key, meta);
                        }
                        try {
                            int year = Integer.parseInt(key);
                            int minYear = transactionHistoryActivity.minYear;
                            if (minYear == 0 || year < minYear) {
                                transactionHistoryActivity.minYear = year;
                            }
                        } catch (NumberFormatException unused) {
                        }
                    }
                }
            }
        }
    }

    /**
     * With a summary object, the server's total count, amount, average and quantity are shown. A
     * missing count falls back to the number of rows the adapter holds. Without one, the count
     * comes from meta's "total", or from the adapter again, and the amount comes from
     * loadedAmount.
     */
    public static void updateSummary(final TransactionHistoryActivity transactionHistoryActivity, JSONObject summary, JSONObject meta, double loadedAmount, boolean showLoadedTotal) {
        int size = transactionHistoryActivity.adapter.items.size();
        if (summary != null) {
            // For example, a summary with no "total_transactions" and 40 loaded rows shows a count
            // of 40.
            size = summary.optInt("total_transactions", size);
            double totalAmount = summary.optDouble("total_amount", 0.0d);
            double averageAmount = summary.optDouble("avg_amount", 0.0d);
            int totalQuantity = summary.optInt("total_quantity", 0);
            String summaryText = transactionHistoryActivity.getString(R.string.history_summary, size, CurrencyFormatter.format(totalAmount));
            transactionHistoryActivity.summaryView.setText(summaryText);

            // The average line appears only for a positive count. A missing "avg_amount" is shown
            // as zero.
            if (size <= 0) {
               transactionHistoryActivity.averageView.setText("");
               transactionHistoryActivity.averageView.setVisibility(View.GONE);
            } else {
               transactionHistoryActivity.averageView.setVisibility(View.VISIBLE);
               String average = transactionHistoryActivity.getString(R.string.history_summary_avg, CurrencyFormatter.format(averageAmount));
               StringBuilder averageLine = new StringBuilder(average);
               // The quantity is added after a spaced middle dot, and only when it is above zero.
               if (totalQuantity > 0) {
                  averageLine.append("  \u00B7  ");
                  averageLine.append(transactionHistoryActivity.getString(R.string.history_summary_quantity, totalQuantity));
               }
               String averageText = averageLine.toString();
               transactionHistoryActivity.averageView.setText(averageText);
            }
        } else {
           // Without a summary object, fall back to the paging total and the given amount.
           if (meta != null) {
              // With no meta either, the count stays at the number of loaded rows.
              size = meta.optInt("total", transactionHistoryActivity.adapter.items.size());
           }
        // In this fallback path, averageView is only changed when the count is zero or less, or
        // when showLoadedTotal is set.
        if(size <= 0){
           transactionHistoryActivity.averageView.setText("");
           transactionHistoryActivity.averageView.setVisibility(View.GONE);
        }

        // When showLoadedTotal is false and no summary object came back, summaryView keeps its previous text.
        // When showLoadedTotal is set, the count is shown with amount loadedAmount.
        if(showLoadedTotal)
           {
           String summaryText = transactionHistoryActivity.getString(R.string.history_summary, size, CurrencyFormatter.format(loadedAmount));
            transactionHistoryActivity.summaryView.setText(summaryText);
            transactionHistoryActivity.averageView.setText("");
           }
        }
    }
}
