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
import app.ui.TransactionRetryListener;
import app.ui.TransactionDialogListener;
import app.ui.TransactionDismissListener;
import app.ui.HistoryDateSetListener;
import app.ui.HistoryCallback;
import app.ui.TransactionClickListener;
import app.ui.ScrollListener;
import app.ui.CallbackAdapter;

import adapters.HistoryHolder;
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

public class TransactionHistoryActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE;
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
    public HistoryHolder adapter;
    public boolean loaded = false;
    public final ArrayList monthOptions = new ArrayList();
    public final ArrayList yearOptions = new ArrayList();
    public final HashMap monthMeta = new HashMap();
    public final HashMap yearMeta = new HashMap();
    public int minYear = 0;
    public int periodMode = FILTER_ALL;
    public String selectedMonth = "";
    public String selectedYear = "";
    public String dateFrom = "";
    public String dateTo = "";
    public String cachedToday = "";
    public int offset = 0;
    public boolean reachedEnd = false;
    public boolean requesting = false;
    public boolean periodQueryHandled = false;
    /**
     * Key formats use Locale.US so digits and month numbers stay fixed for parsing and for the
     * API. The display formats follow the device locale.
     */
    public final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    public final SimpleDateFormat monthKeyFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
    public final SimpleDateFormat monthLabelFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(id.cytenor.R.layout.activity_transaction_history);
        ActionBar actionBarHelperVar = getSupportActionBar();
        if (actionBarHelperVar != null) {
            actionBarHelperVar.setDisplayHomeAsUpEnabled(true);
        }
        this.progressBar = (ProgressBar) findViewById(id.cytenor.R.id.progressBar);
        this.listView = (ListView) findViewById(id.cytenor.R.id.listViewTransactionHistory);
        this.emptyView = (TextView) findViewById(id.cytenor.R.id.textViewHistoryEmpty);
        this.summaryView = (TextView) findViewById(id.cytenor.R.id.textViewHistorySummary);
        this.averageView = (TextView) findViewById(id.cytenor.R.id.textViewHistoryAverage);
        this.periodValueView = (TextView) findViewById(id.cytenor.R.id.textViewPeriodValue);
        this.periodSelector = (LinearLayout) findViewById(id.cytenor.R.id.layoutPeriodSelector);
        this.allChip = (TextView) findViewById(id.cytenor.R.id.chipFilterAll);
        this.monthChip = (TextView) findViewById(id.cytenor.R.id.chipFilterMonth);
        this.yearChip = (TextView) findViewById(id.cytenor.R.id.chipFilterYear);
        this.customChip = (TextView) findViewById(id.cytenor.R.id.chipFilterCustom);
        this.adapter = new HistoryHolder(this);
        this.adapter.callback = new HistoryCallback(this, 0);    
        this.listView.setAdapter(this.adapter);
        this.allChip.setOnClickListener(new TransactionClickListener(this, 0));
        this.monthChip.setOnClickListener(new TransactionClickListener(this, 1));
        this.yearChip.setOnClickListener(new TransactionClickListener(this, 2));
        this.customChip.setOnClickListener(new TransactionClickListener(this, 3));
        this.periodSelector.setOnClickListener(new TransactionClickListener(this, 4));
        this.listView.setOnScrollListener(new ScrollListener(0, this));
        // Draws the chips for the initial All mode, which also hides the period selector, before
        // any data arrives.
        updateChips();
        // Offline, defaults and the period extra are applied here directly. When connected, this
        // method only requests the period list.
        if (!new ConnectionDetector(this, (byte) 0).isConnected()) {
            ensureDefaults();
            readPeriodExtra();
            return;
        }
        VoucherHelper.addToRequestQueue(this, new StringRequest(Request.Method.GET, "https://app.example/api/v1/transactions/periods", new HistoryCallback(this, 2), new HistoryCallback(this, 3)), VoucherHelper.longTimeoutPolicy);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CallbackAdapter.getInstance(this).createLoader().cancelAll("txn_history");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public final void ensureDefaults() {
        // Today is fetched once and reused, so all relative periods are computed from the same
        // date. currentDate() still asks again while the cache is empty.
        if (this.cachedToday.isEmpty()) {
            this.cachedToday = VoucherHelper.getCurrentDate();
        }
        if (this.minYear == 0) {
            String currentYear = currentYear();
            int intValue = currentYear.isEmpty() ? 0 : Integer.parseInt(currentYear);
            // The year picker reaches back at least one year before the current one: a current
            // year Y gives Y-1. If the year is unknown (0), minYear stays 0.
            this.minYear = intValue > 1 ? intValue - 1 : intValue;
        }
    }

    public final String currentDate() {
        return this.cachedToday.isEmpty() ? VoucherHelper.getCurrentDate() : this.cachedToday;
    }

    public final String currentMonth() {
        String currentDate = currentDate();
        // Expects yyyy-MM-dd: the first 7 characters are the month key and the first 4 the year.
        // Shorter input gives "".
        return currentDate.length() >= 7 ? currentDate.substring(0, 7) : "";
    }

    public final String currentYear() {
        String currentDate = currentDate();
        return currentDate.length() >= 4 ? currentDate.substring(0, 4) : "";
    }

    /**
     * Unparsable input is returned unchanged and not shifted.
     */
    public final String shiftDate(String str, int i) {
        Date parseIsoDate = parseIsoDate(str);
        if (parseIsoDate == null) {
            return str;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(parseIsoDate);
        // add() carries across month and year ends, so shifting the first day of a year by -1
        // gives the last day of the previous year.
        instance.add(Calendar.DAY_OF_YEAR, i);
        return this.isoDateFormat.format(instance.getTime());
    }

    public final Date parseIsoDate(String str) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day rolls over instead of
            // failing.
            return this.isoDateFormat.parse(str.trim());
        } catch (ParseException unused) {
            return null;
        }
    }

    public final String formatDisplayDate(String str) {
        Date parseIsoDate = parseIsoDate(str);
        // Unparsable dates are shown as they are.
        return parseIsoDate == null ? str : this.displayDateFormat.format(parseIsoDate);
    }

    public final void updateChips() {
        setChipActive(this.allChip, this.periodMode == FILTER_ALL);
        setChipActive(this.monthChip, this.periodMode == FILTER_MONTH);
        setChipActive(this.yearChip, this.periodMode == FILTER_YEAR);
        setChipActive(this.customChip, this.periodMode == FILTER_CUSTOM);
        // The period selector is hidden only in All mode, where there is nothing to choose.
        this.periodSelector.setVisibility(this.periodMode == FILTER_ALL ? View.GONE : View.VISIBLE);
        updatePeriodLabel();
    }

    public final void setChipActive(TextView textView, boolean z) {
        textView.setBackgroundResource(z ? R.drawable.bg_chip_period_active : R.drawable.bg_chip_period_inactive);
        textView.setTextColor(ContextCompat.getColor(this, z ? R.color.white : R.color.black_text));
    }

    public final void updatePeriodLabel() {
        String format;
        int i = this.periodMode;
        if (i == FILTER_MONTH) {
            String label = selectedMonth;
            Iterator it = this.monthOptions.iterator();
            while (true) {
                if (!it.hasNext()) {
                    Date date = null;
                    if (label != null && !label.trim().isEmpty()) {
                        try {
                            date = this.monthKeyFormat.parse(label.trim());
                        } catch (ParseException unused) {
                        }
                    }
                    format = date == null ? label : this.monthLabelFormat.format(date);
                    break;
                } else {
                    PeriodOption periodOption = (PeriodOption) it.next();
                    // Option values carry the "month=" prefix. A matching option supplies its
                    // label. Otherwise the yyyy-MM key is formatted as a full month name, or shown
                    // raw if it does not parse. monthOptions stays empty until the month picker
                    // has been opened once.
                    if (periodOption.value.equals("month=" + label)) {
                        format = periodOption.label;
                        break;
                    }
                }
            }
        } else if (i == FILTER_YEAR) {
            format = getString(R.string.period_year_label, selectedYear);
        } else if (i != FILTER_CUSTOM) {
            return;
        } else if (this.dateFrom.isEmpty() || this.dateTo.isEmpty()) {
            // A dash is shown until both ends of the custom range are set.
            format = "-";
        } else {
            format = getString(R.string.date_range_label, formatDisplayDate(this.dateFrom), formatDisplayDate(this.dateTo));
        }
        this.periodValueView.setText(format);
    }

    // Applies the optional "period_query" extra once, then loads the first page.
    public final void readPeriodExtra() {
        if (this.periodQueryHandled) {
            return;
        }
        this.periodQueryHandled = true;
        String stringExtra = getIntent().getStringExtra("period_query");
        if (stringExtra != null && !stringExtra.trim().isEmpty()) {
            String trim = stringExtra.trim();
            if (trim.startsWith("month=")) {
                this.periodMode = FILTER_MONTH;
                selectedMonth = trim.substring("month=".length()).trim();
            } else if (trim.startsWith("year=")) {
                this.periodMode = FILTER_YEAR;
                this.selectedYear = trim.substring("year=".length()).trim();
            } else if (trim.startsWith("from=")) {
                this.periodMode = FILTER_CUSTOM;
                this.dateFrom = extractQueryParam(trim, "from");
                this.dateTo = extractQueryParam(trim, "to");
                // A range query without "to" runs up to today.
                if (this.dateTo.isEmpty()) {
                    this.dateTo = currentDate();
                }
            } else if (trim.startsWith("period=")) {
                // Period names are matched case-insensitively and accept an Indonesian alias. An
                // unrecognised name falls back to All.
                String lowerCase = trim.substring("period=".length()).trim().toLowerCase(Locale.US);
                if ("all".equals(lowerCase) || "semua".equals(lowerCase)) {
                    this.periodMode = FILTER_ALL;
                } else if ("this_month".equals(lowerCase) || "bulan_ini".equals(lowerCase)) {
                    this.periodMode = FILTER_MONTH;
                    selectedMonth = currentMonth();
                } else if ("last_month".equals(lowerCase) || "bulan_lalu".equals(lowerCase)) {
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
                        Calendar instance = Calendar.getInstance();
                        instance.setTime(date);
                        // Subtracting one month from January gives December of the previous year.
                        // If the month key fails to parse, the current month is kept unchanged.
                        instance.add(Calendar.MONTH, -1);
                        currentMonth = this.monthKeyFormat.format(instance.getTime());
                    }
                    selectedMonth = currentMonth;
                } else if ("this_year".equals(lowerCase) || "tahun_ini".equals(lowerCase)) {
                    this.periodMode = FILTER_YEAR;
                    this.selectedYear = currentYear();
                } else if ("last_year".equals(lowerCase) || "tahun_lalu".equals(lowerCase)) {
                    this.periodMode = FILTER_YEAR;
                    int intValue = currentYear().isEmpty() ? 0 : Integer.parseInt(currentYear());
                    // An unknown current year leaves this empty, and the year fallback below then
                    // fills in the current year instead of last year.
                    this.selectedYear = intValue > 0 ? String.valueOf(intValue - 1) : "";
                } else if ("today".equals(lowerCase) || "hari_ini".equals(lowerCase)) {
                    this.periodMode = FILTER_CUSTOM;
                    this.dateFrom = currentDate();
                    this.dateTo = currentDate();
                } else if ("yesterday".equals(lowerCase) || "kemarin".equals(lowerCase)) {
                    this.periodMode = FILTER_CUSTOM;
                    String shiftDate = shiftDate(currentDate(), -1);
                    this.dateTo = shiftDate;
                    this.dateFrom = shiftDate;
                } else if ("7d".equals(lowerCase)) {
                    this.periodMode = FILTER_CUSTOM;
                    String currentDate = currentDate();
                    this.dateTo = currentDate;
                    // The range includes both ends, so -6 spans seven days ending today, and the
                    // 30d branch's -29 spans thirty.
                    this.dateFrom = shiftDate(currentDate, -6);
                } else if ("30d".equals(lowerCase)) {
                    this.periodMode = FILTER_CUSTOM;
                    String currentDate2 = currentDate();
                    this.dateTo = currentDate2;
                    this.dateFrom = shiftDate(currentDate2, -29);
                } else {
                    this.periodMode = FILTER_ALL;
                }
            } else {
                this.periodMode = FILTER_ALL;
            }
            // Any month or year branch that produced an empty value falls back to the current
            // month or year, so the request never sends an empty month or year.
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
        loadTransactions(true);
    }

    public final void loadTransactions(boolean z) {
        // Only one request runs at a time. A next page (z false) asked for while a page is loading
        // is dropped; a reset (z true) cancels the request out, whose rows belong to the old period.
        if (this.requesting) {
            if (!z) {
                return;
            }
            CallbackAdapter.getInstance(this).createLoader().cancelAll("txn_history");
        }
        this.requesting = true;
        // No connection: report the error instead of sending a request.
        if (!new ConnectionDetector(this, (byte) 0).isConnected()) {
            this.requesting = false;
            if (VoucherHelper.isServerOrNetworkError(null)) {
                VoucherHelper.showServerDownDialog(this, null, new ActionCallback(21, this), null);
                return;
            } else {
                VoucherHelper.showErrorDialog(this, VoucherHelper.getErrorMessage(this, null));
                return;
            }
        }
        // A reset starts again from offset 0 and clears reachedEnd. Without a reset, the stored
        // offset is sent as it is, and this method never advances it.
        if (z) {
            this.offset = 0;
            this.reachedEnd = false;
            setProgressVisible(true);
        }
        String str;
        int i = this.periodMode;
        if (i == FILTER_MONTH) {
            // Values are escaped with Uri.encode, so a stray '&' or space in a selection cannot
            // add or split query parameters.
            str = "month=" + Uri.encode(this.selectedMonth);
        } else if (i == FILTER_YEAR) {
            str = "year=" + Uri.encode(this.selectedYear);
        } else if (i == FILTER_CUSTOM) {
            str = "from=" + Uri.encode(this.dateFrom) + "&to=" + Uri.encode(this.dateTo);
        } else {
            str = "period=all";
        }
        // Each request asks for up to 100 rows, newest first.
        String str2 = "https://app.example/api/v1/transactions?" + str + "&limit=100&offset=" + this.offset + "&order=desc";
        VoucherHelper.addToRequestQueue(this, new StringRequest(Request.Method.GET, str2, new TransactionsResponseListener(this, z), new HistoryCallback(this, 1)).setTag("txn_history"), VoucherHelper.longTimeoutPolicy);
    }

    public final void setProgressVisible(boolean z) {
        ProgressBar progressBarVar = this.progressBar;
        if (progressBarVar != null) {
            // INVISIBLE keeps the bar's layout space, so the views around it do not move.
            progressBarVar.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void showMonthPicker() {
        int intValue;
        this.monthOptions.clear();
        String str = this.selectedMonth;
        if (str.isEmpty()) {
            str = currentMonth();
        }
        if (str == null || str.length() < 4) {
            intValue = 0;
        } else {
            try {
                intValue = Integer.parseInt(str.substring(0, 4));
            } catch (NumberFormatException unused) {
                intValue = 0;
            }
        }
        if (intValue <= 0) {
            String currentYear = currentYear();
            intValue = currentYear.isEmpty() ? 0 : Integer.parseInt(currentYear);
        }
        Calendar instance = Calendar.getInstance();
        // Always builds all twelve months of the selected year, January to December. An unparsable
        // selection falls back to the current year.
        for (int i = 1; i <= 12; i++) {
            instance.set(intValue, i - 1, 1, 0, 0, 0);
            // Clearing the milliseconds, together with the zeroed time above, makes each instance
            // exactly the start of the month.
            instance.set(Calendar.MILLISECOND, 0);
            String format = this.monthKeyFormat.format(instance.getTime());
            this.monthOptions.add(new PeriodOption(this.monthLabelFormat.format(instance.getTime()), "month=" + format, (String) this.monthMeta.get(format)));
        }
        if (this.monthOptions.isEmpty()) {
            VoucherHelper.showInfoDialog(this, getString(R.string.message_period_unavailable));
            return;
        }
        showOptionDialog(R.string.title_choose_month, this.monthOptions, "month=" + this.selectedMonth, new HistoryPeriodListener(this, 0));
    }

    public final void showYearPicker() {
        this.yearOptions.clear();
        String currentYear = currentYear();
        int intValue = currentYear.isEmpty() ? 0 : Integer.parseInt(currentYear);
        if (intValue > 0) {
            int i = this.minYear;
            // If minYear is unset or later than the current year, only the current year is
            // offered. Years are listed newest first: with minYear Y-2 the options are Y, Y-1,
            // Y-2.
            if (i <= 0 || i > intValue) {
                i = intValue;
            }
            while (intValue >= i) {
                String valueOf = String.valueOf(intValue);
                this.yearOptions.add(new PeriodOption(getString(R.string.period_year_label, valueOf), "year=" + valueOf, (String) this.yearMeta.get(valueOf)));
                intValue--;
            }
        }
        if (this.yearOptions.isEmpty()) {
            VoucherHelper.showInfoDialog(this, getString(R.string.message_period_unavailable));
            return;
        }
        showOptionDialog(R.string.title_choose_year, this.yearOptions, "year=" + this.selectedYear, new HistoryPeriodListener(this, 1));
    }

    public final void showOptionDialog(int i, ArrayList arrayList, String str, DialogInterface.OnClickListener onClickListener) {
        ChoiceAdapter choiceAdapter = new ChoiceAdapter(this, arrayList, 0);
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            // Pre-checks the row whose value equals the current selection. If none matches, this
            // method sets no row.
            if (((PeriodOption) arrayList.get(i2)).value.equals(str)) {
                choiceAdapter.checkedPosition = i2;
                choiceAdapter.notifyDataSetChanged();
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(VoucherHelper.createTitleView(this, i));
        builder.setAdapter(choiceAdapter, new DialogClickListener(choiceAdapter, onClickListener));
        builder.setNegativeButton(R.string.button_close, null);
        Dialog create = builder.create();
        VoucherHelper.setRoundedDialogBackground(create);
        create.setOnShowListener(new DialogShowListener(1));
        create.show();
    }

    public boolean rangeChanged = false;

    public final void showDateRangeDialog() {
        // Same 30-day default as applyPeriodMode, so the dialog never opens with an empty end.
        if (this.dateFrom.isEmpty() || this.dateTo.isEmpty()) {
            this.dateTo = currentDate();
            this.dateFrom = shiftDate(this.dateTo, -29);
        }
        // These are the values from when the dialog opened. The dismiss listener receives them,
        // not later edits.
        String from = dateFrom;
        String to = dateTo;
        this.rangeChanged = false;

        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_date_range, null);
        TextView textViewStart = (TextView) inflate.findViewById(R.id.textViewDateStart);
        TextView textViewEnd = (TextView) inflate.findViewById(R.id.textViewDateEnd);
        textViewStart.setText(formatDisplayDate(this.dateFrom));
        textViewEnd.setText(formatDisplayDate(this.dateTo));

        TaskRunnable primaryDismissAction = new TaskRunnable(this, textViewStart, textViewEnd,1);
        inflate.findViewById(R.id.rowDateStart).setOnClickListener(new TransactionRetryListener(this, primaryDismissAction, 0));
        inflate.findViewById(R.id.rowDateEnd).setOnClickListener(new TransactionRetryListener(this, primaryDismissAction, 1));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(VoucherHelper.createTitleView(this, R.string.title_choose_date_range));
        builder.setView(inflate);
        builder.setPositiveButton(R.string.button_show, null);
        builder.setNegativeButton(R.string.button_close, null);
        AlertDialog create = builder.create();
        VoucherHelper.setRoundedDialogBackground(create);
        create.setOnShowListener(new TransactionDialogListener(this, create));
        create.setOnDismissListener(new TransactionDismissListener(this, from, to));
        create.show();
    }

    public static String extractQueryParam(String str, String str2) {
        // The first "key=" match wins. Because "=" is part of the match, "to" does not match
        // "tox=". The value is trimmed but not URL-decoded, and an absent key gives "". For
        // example, "from=a&to=b" with key "to" gives "b".
        for (String str3 : str.split("&")) 
            if (str3.startsWith(str2 + "=")) {
                return str3.substring(str2.length() + 1).trim();
            }
        return "";
    }

    /**
     * Sets the mode and reloads at once with the existing or default selection, then opens the
     * matching picker. The list is refreshed before the user chooses anything.
     */
    public static void applyPeriodMode(final TransactionHistoryActivity transactionHistoryActivity, int i) {
        transactionHistoryActivity.periodMode = i;
        transactionHistoryActivity.updateChips();
        if (i == FILTER_ALL) {
            transactionHistoryActivity.loadTransactions(true);
            return;
        }
        if (i == FILTER_MONTH) {
            if (transactionHistoryActivity.selectedMonth.isEmpty()) {
                transactionHistoryActivity.selectedMonth = transactionHistoryActivity.currentMonth();
            }
            transactionHistoryActivity.updatePeriodLabel();
            transactionHistoryActivity.loadTransactions(true);
            transactionHistoryActivity.showMonthPicker();
            return;
        }
        if (i == FILTER_YEAR) {
            if (transactionHistoryActivity.selectedYear.isEmpty()) {
                transactionHistoryActivity.selectedYear = transactionHistoryActivity.currentYear();
            }
            transactionHistoryActivity.updatePeriodLabel();
            transactionHistoryActivity.loadTransactions(true);
            transactionHistoryActivity.showYearPicker();
            return;
        }
        // A custom range with either end missing defaults to the last 30 days, ending today.
        if (transactionHistoryActivity.dateFrom.isEmpty() || transactionHistoryActivity.dateTo.isEmpty()) {
            transactionHistoryActivity.dateTo = transactionHistoryActivity.currentDate();
            transactionHistoryActivity.dateFrom = transactionHistoryActivity.shiftDate(transactionHistoryActivity.dateTo, -29);
        }
        transactionHistoryActivity.updatePeriodLabel();
        transactionHistoryActivity.loadTransactions(true);
        transactionHistoryActivity.showDateRangeDialog();
    }

    public static void showDatePicker(TransactionHistoryActivity transactionHistoryActivity, boolean z, TaskRunnable runnable) {
        // z picks which end of the range is being edited. An unparsable date opens the picker on
        // today.
        Date parseIsoDate = transactionHistoryActivity.parseIsoDate(z ? transactionHistoryActivity.dateFrom : transactionHistoryActivity.dateTo);
        Calendar instance = Calendar.getInstance();
        if (parseIsoDate != null) {
            instance.setTime(parseIsoDate);
        }
        // MONTH is 0-based, which is what DatePickerDialog expects.
        new DatePickerDialog(transactionHistoryActivity, new HistoryDateSetListener(transactionHistoryActivity, z, runnable), instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void fillMonthMeta(TransactionHistoryActivity transactionHistoryActivity, JSONArray jSONArray) {
        if (jSONArray != null) {
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    // Entries are keyed by the trimmed "value"; entries without one are skipped. A
                    // later duplicate key overwrites the earlier one. A count of zero or less adds
                    // nothing but does not remove an earlier entry for that key.
                    String trim = optJSONObject.optString("value", "").trim();
                    if (!trim.isEmpty()) {
                        int count = optJSONObject.optInt("transactions", 0);
                        double amount = optJSONObject.optDouble("amount", 0.0d);
                        String meta;
                        if (count <= 0) {
                            meta = null;
                        } else {
                            meta = transactionHistoryActivity.getString(R.string.period_option_meta, Integer.valueOf(count), CurrencyFormatter.format(amount));
                        }
                        if (meta != null) {
                            transactionHistoryActivity.monthMeta.put(trim, meta);
                        }
                    }
                }
            }
        }
    }

    public static void fillYearMeta(TransactionHistoryActivity transactionHistoryActivity, JSONArray jSONArray) {
        if (jSONArray != null) {
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    String trim = optJSONObject.optString("value", "").trim();
                    if (!trim.isEmpty()) {
                        int count = optJSONObject.optInt("transactions", 0);
                        double amount = optJSONObject.optDouble("amount", 0.0d);
                        String meta;
                        if (count <= 0) {
                            meta = null;
                        } else {
                            meta = transactionHistoryActivity.getString(R.string.period_option_meta, Integer.valueOf(count), CurrencyFormatter.format(amount));
                        }
                        if (meta != null) {
                            transactionHistoryActivity.yearMeta.put(trim, meta);
                        }
                        // minYear only moves down, to the earliest numeric year the server lists.
                        // Non-numeric values are skipped.
                        try {
                            int parseInt = Integer.parseInt(trim);
                            int i2 = transactionHistoryActivity.minYear;
                            if (i2 == 0 || parseInt < i2) {
                                transactionHistoryActivity.minYear = parseInt;
                            }
                        } catch (NumberFormatException unused) {
                        }
                    }
                }
            }
        }
    }

    public static void updateSummary(final TransactionHistoryActivity transactionHistoryActivity, JSONObject jSONObject, JSONObject jSONObject2, double d, boolean z) {
        // The shown item count is used unless the server supplies a total.
        int size = transactionHistoryActivity.adapter.items.size();
        if (jSONObject != null) {
            size = jSONObject.optInt("total_transactions", size);
            double optDouble = jSONObject.optDouble("total_amount", 0.0d);
            double optDouble2 = jSONObject.optDouble("avg_amount", 0.0d);
            int optInt = jSONObject.optInt("total_quantity", 0);
            String g = transactionHistoryActivity.getString(R.string.history_summary, Integer.valueOf(size), CurrencyFormatter.format(optDouble));
            transactionHistoryActivity.summaryView.setText(g);

            // The average line is hidden when there are no transactions.
            if (size <= 0) {
               transactionHistoryActivity.averageView.setText("");
               transactionHistoryActivity.averageView.setVisibility(View.GONE);
            } else {
               transactionHistoryActivity.averageView.setVisibility(View.VISIBLE);
               String f = transactionHistoryActivity.getString(R.string.history_summary_avg, CurrencyFormatter.format(optDouble2));
               StringBuilder sb3 = new StringBuilder(f);
               if (optInt > 0) {
                  // The quantity is appended after a middle-dot separator only when it is
                  // positive.
                  sb3.append("  \u00B7  ");
                  sb3.append(transactionHistoryActivity.getString(R.string.history_summary_quantity, Integer.valueOf(optInt)));
               }
               String j = sb3.toString();
               transactionHistoryActivity.averageView.setText(j);
            }
        } else {
           // Without a summary object, fall back to the paging total and the given amount.
           if (jSONObject2 != null) {
              size = jSONObject2.optInt("total", transactionHistoryActivity.adapter.items.size());
           }
        // In this fallback path, averageView is only changed when the count is zero or less, or
        // when z is set.
        if(size <= 0){
           transactionHistoryActivity.averageView.setText("");
           transactionHistoryActivity.averageView.setVisibility(View.GONE);
        }

        // When z is false and no summary object came back, summaryView keeps its previous text.
        // When z is set, the count is shown with amount d.
        if(z)
           {
           String g = transactionHistoryActivity.getString(R.string.history_summary, Integer.valueOf(size), CurrencyFormatter.format(d));
            transactionHistoryActivity.summaryView.setText(g);
            transactionHistoryActivity.averageView.setText("");
           }
        }
    }
}
