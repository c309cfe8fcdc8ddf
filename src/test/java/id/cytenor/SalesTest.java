/*
 * Covers the sales screens reached from MainActivity's transaction tab. These are the period
 * summary in TransactionActivity and its print, the paged and filtered history in
 * TransactionHistoryActivity with voucher reprint, and the hourly bar charts in ChartActivity.
 * Tests sign in and launch a screen through host. They then tap views or dialog buttons and call
 * host.settle() so that requests and activity starts finish before they check views, toasts,
 * dialogs or printed() output. Several expected numbers rest on the first router's two seeded
 * sales from yesterday, Rp 10.000 at 10:05 and Rp 3.000 at 19:20.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.voucher.CurrencyFormatter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Transactions tab, the sales summary and its print, the history with its filters and reprint, the charts. */
public class SalesTest extends AppTestBase {

    @Test
    public void transactionsTabOpensItsThreeScreens() {
        signIn(OWNER, "owner");
        MainActivity main = (MainActivity) host.launch(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_transaction);
        host.settle();
        int[] buttons = {R.id.imageButtonTransaction, R.id.imageButtonChart, R.id.imageButtonHistory};
        Class<?>[] screens = {TransactionActivity.class, ChartActivity.class, TransactionHistoryActivity.class};
        // Each button must open its own screen; finishing that screen and settling returns to
        // main, so the next button is found there.
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            Activity screen = host.settle();
            assertEquals(screens[i], screen.getClass());
            screen.finish();
            host.settle();
        }
    }

    @Test
    public void summaryShowsEachPeriod() {
        signIn(OWNER, "owner");
        TransactionActivity screen = (TransactionActivity) host.launch(TransactionActivity.class);
        // The seed sold 2 vouchers yesterday: Rp 10.000 and Rp 3.000.
        assertEquals("2", text(screen, R.id.textViewYesterdayTransaction));
        // Compared through the screen's own moneyFormat, so the currency style does not matter:
        // 10000 + 3000 = 13000.
        assertEquals(screen.moneyFormat.format(13000), text(screen, R.id.textViewYesterdaySales));
        assertEquals("3", text(screen, R.id.textViewTodayTransaction));
    }

    @Test
    public void anEmptyPeriodOpensAnEmptyList() throws Exception {
        signIn(OWNER, "owner");
        // Selects the second router, which has no sales today, before the summary loads.
        server.accounts.getJSONObject(0).put("selected_device", "HB3R8T1W6Z");
        TransactionActivity summary = (TransactionActivity) host.launch(TransactionActivity.class);
        assertEquals("0", text(summary, R.id.textViewTodayTransaction));
        View card = summary.findViewById(R.id.txtViewTodayPeriod);
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        TransactionHistoryActivity history = (TransactionHistoryActivity) host.settle();
        assertEquals(View.VISIBLE, history.emptyView.getVisibility());
        // The history summary for an empty period formats count 0 and CurrencyFormatter.format(0).
        assertEquals(history.getString(R.string.history_summary, 0, CurrencyFormatter.format(0)), history.summaryView.getText().toString());
    }

    @Test
    public void printsTheSummary() throws Exception {
        signIn(OWNER, "owner");
        // A paired printer is set up before launch so that the print button has somewhere to send.
        pairPrinter(true);
        TransactionActivity screen = (TransactionActivity) host.launch(TransactionActivity.class);
        screen.findViewById(R.id.imageButtonPrintTransaction).performClick();
        press(screen.getString(R.string.ok_print));
        host.settle();
        // Advancing the looper 500 ms runs the print's delayed steps, and runUntil then polls up
        // to 5000 ms for output.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        host.runUntil(() -> printed().length() > 0, 5000);
        String out = printed();
        assertTrue(out, out.contains(screen.getString(R.string.transaction_summary)));
        // Yesterday comes first: 2 vouchers.
        String line = out.substring(out.indexOf("Total Voucher"), out.indexOf('\n', out.indexOf("Total Voucher")));
        assertTrue(line, line.endsWith(" 2"));
    }

    @Test
    public void aFailedPeriodStopsThePrint() throws Exception {
        signIn(OWNER, "owner");
        pairPrinter(true);
        TransactionActivity screen = (TransactionActivity) host.launch(TransactionActivity.class);
        // Every period request now fails; the first failure cancels the print.
        server.stop();
        screen.findViewById(R.id.imageButtonPrintTransaction).performClick();
        press(screen.getString(R.string.ok_print));
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        host.settle();
        // Nothing is printed, the progress bar is set INVISIBLE rather than GONE, and a dialog
        // shows the no-connection message.
        assertEquals("", printed());
        assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());
        assertTrue(dialogTexts().toString(), dialogTexts().contains(screen.getString(R.string.error_no_connection)));
    }

    @Test
    public void historyPagesAndFiltersByYear() throws Exception {
        signIn(OWNER, "owner");
        JSONArray sold = server.devices.getJSONObject(0).getJSONArray("transactions");
        String sale = sold.getJSONObject(0).toString();
        // Clones the first sale 110 times with new ids, so the history runs past one page of 100.
        for (int i = 0; i < 110; i++) sold.put(new JSONObject(sale).put("id", 1000 + i));
        int total = sold.length();
        TransactionHistoryActivity history = (TransactionHistoryActivity) host.launch(TransactionHistoryActivity.class);
        // The first page holds 100 rows; selecting row 99 reaches the end and loads the next page,
        // after which all rows are present.
        assertEquals(100, history.adapter.getCount());
        history.listView.setSelection(99);
        host.settle();
        assertEquals(total, history.adapter.getCount());

        history.yearChip.performClick();
        // Item 1 of the year picker is taken as last year, so year is computed to match.
        int year = LocalDate.now().getYear() - 1;
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 1, 1); // while the chip's own reload is out
        // The count must match the year picked last, not the result of the chip's earlier reload;
        // the expected number is counted from the seeded sales with yearOf.
        host.settle();
        int inYear = 0;
        for (int i = 0; i < sold.length(); i++) if (yearOf(sold.getJSONObject(i)) == year) inYear++;
        assertEquals(inYear, history.adapter.getCount());
        assertEquals(history.getString(R.string.period_year_label, String.valueOf(year)), history.periodValueView.getText().toString());
    }

    @Test
    public void customRangeEndingBeforeItsStartIsRefused() {
        signIn(OWNER, "owner");
        TransactionHistoryActivity history = (TransactionHistoryActivity) host.launch(TransactionHistoryActivity.class);
        history.customChip.performClick();
        host.settle();
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        // Keeps the start date to prove that a refused range leaves it unchanged.
        String from = history.dateFrom;
        range.findViewById(R.id.rowDateEnd).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so this picks 1 January 2020 as the end, before the start.
        picker.updateDate(2020, 0, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        // Confirming the invalid range shows a toast and keeps the dialog open.
        range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(history.getString(R.string.date_range_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(range.isShowing());
        assertEquals(from, history.dateFrom);
    }

    @Test
    public void reprintsAVoucherFromTheHistory() throws Exception {
        signIn(OWNER, "owner");
        pairPrinter(true);
        TransactionHistoryActivity history = (TransactionHistoryActivity) host.launch(TransactionHistoryActivity.class);
        // The user field of the first row is the voucher code expected in the reprint output.
        String code = history.adapter.items.get(0).getString("user");
        reprintRow(history, 0);
        // The reprint finishes in the background, so the test waits up to 10 s for a toast.
        host.runUntil(() -> ShadowToast.shownToastCount() > 0, 10_000);
        assertEquals(history.getString(R.string.pv_reprint_success), ShadowToast.getTextOfLatestToast());
        assertTrue(printed().contains(code));
    }

    @Test
    public void aVoucherThatCannotBeReprintedShowsWhy() throws Exception {
        signIn(OWNER, "owner");
        pairPrinter(true);
        TransactionHistoryActivity history = (TransactionHistoryActivity) host.launch(TransactionHistoryActivity.class);
        // Meanwhile the sale is cancelled (its voucher deleted).
        String code = history.adapter.items.get(0).getString("transaction_code");
        JSONArray sold = server.devices.getJSONObject(0).getJSONArray("transactions");
        // Marks every server sale with that code as cancelled after the list has loaded, so the
        // row on screen still offers reprint.
        for (int i = 0; i < sold.length(); i++) if (code.equals(sold.getJSONObject(i).getString("transaction_code"))) sold.getJSONObject(i).put("status", "cancelled");
        reprintRow(history, 0);
        host.settle();
        assertEquals("", printed());
        // loading must be reset after the refusal, and the dialog names both the code and the
        // router.
        assertFalse(history.loading);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Voucher " + code + " tidak terjual di router Hotspot-Pasar"));
    }

    @Test
    public void chartsShowSalesByHour() {
        signIn(OWNER, "owner");
        ChartActivity charts = (ChartActivity) host.launch(ChartActivity.class);
        assertEquals(charts.formatRupiah.format(13000), text(charts, R.id.txtViewTitleAmountYesterdayTransaction));
        BarDataSet bars = ((BarChart) charts.findViewById(R.id.barChartYesterdayTransaction)).getData().getDataSetByIndex(0);
        // Sales at 10:05 and 19:20: bars for hours 00 to 19.
        assertEquals(20, bars.getEntryCount());
        // The entry index is the hour: index 10 carries 10000 and index 19 carries 3000.
        assertEquals(10000f, bars.getEntryForIndex(10).getY(), 0f);
        assertEquals(3000f, bars.getEntryForIndex(19).getY(), 0f);
    }

    private void reprintRow(TransactionHistoryActivity history, int position) {
        // Builds a fresh row view for position, taps its reprint button, then confirms with the
        // yes button through press.
        history.adapter.getView(position, null, history.listView).findViewById(R.id.buttonHistoryReprint).performClick();
        press(history.getString(R.string.button_yes));
    }

    private static int yearOf(JSONObject sale) {
        // created holds epoch seconds, and a missing value counts as epoch 0; the year is taken in
        // the system zone.
        return Instant.ofEpochSecond(sale.optLong("created")).atZone(ZoneId.systemDefault()).getYear();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
