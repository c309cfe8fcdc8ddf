/*
 * Drives the voucher catalogue with the shadow printer from AppTestBase and the seeded router on
 * BackendServer. A print confirms a plan and has the server generate users, commented vc-direct or
 * vc-stock by mode. It then sends the receipt bytes, which collect in printed, and stores the last
 * print in the "settings" preferences. Tests cover both modes, quantity clamping, the last-printed
 * card, reprint from the preview, and the lock against a second print during a print or while the
 * catalogue loads. They also cover the refusals when sales are off, no printer is chosen, the
 * printer is unreachable or generation fails.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.voucher.CurrencyFormatter;
import app.voucher.VoucherPrinter;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The voucher catalogue, generating and printing vouchers, the Bluetooth printer. */
public class PrintVoucherTest extends AppTestBase {
    @Test
    public void catalogueListsPlansOfSelectedRouter() throws Exception {
        signIn(OWNER, "owner");
        Activity main = host.launch(MainActivity.class);
        main.findViewById(R.id.imageButtonPrintVoucher).performClick();
        // Chooses direct mode in the sale-mode chooser that the centre button opens.
        press(main.getString(R.string.sale_mode_direct));
        PrintVoucherRecyclerViewActivity a = (PrintVoucherRecyclerViewActivity) host.settle();
        // The seeded router offers four plans, and the first row is "3 Jam".
        assertEquals(a.getString(R.string.pv_catalog_title, 4), a.catalogTitleText.getText().toString());
        assertEquals("Hotspot-Pasar", a.routerNameText.getText().toString());
        assertEquals("3 Jam", ((TextView) row(a, 0).findViewById(R.id.itemTextViewPlanName)).getText().toString());
    }

    @Test
    public void templateAndLogoAreKeptForPrinting() throws Exception {
        PrintVoucherRecyclerViewActivity a = open(true);
        String logo = prefs("settings").getString("voucher_logo", "");
        assertEquals("WiFi Pasar Murah", a.wifiName);
        assertEquals("https://hotspot-portal.example/uploads/logo.png", logo);
        assertTrue(VoucherPrinter.getLogoImgTag(logo).startsWith("<img>1d7630")); // waits for the download
        // The downloaded logo is cached as a non-empty file in the app's files directory.
        assertTrue(new File(a.getFilesDir(), "voucher_logo.png").length() > 0);
    }

    @Test
    public void todaysSalesAreSummed() throws Exception {
        PrintVoucherRecyclerViewActivity a = open(true);
        // The seed sells three vouchers today: 3 Jam twice and Harian once.
        assertEquals(a.getString(R.string.pv_today_summary, 3, CurrencyFormatter.format(11000)), a.todaySummaryText.getText().toString());
    }

    @Test
    public void directPrintGeneratesPrintsAndOpensPreview() throws Exception {
        Activity preview = printFirstPlan(open(true));
        // The last print is kept as JSON under "last_printed_voucher_v1", holding the code and the
        // router.
        JSONObject last = new JSONObject(prefs("settings").getString("last_printed_voucher_v1", ""));
        String code = last.getString("username");
        assertEquals(ROUTER, last.getString("device_id"));
        // A direct sale marks the generated user with the "vc-direct" comment.
        assertEquals("vc-direct", user(code).getString("comment"));
        // With printed() as the message, a failed check shows the receipt text.
        assertTrue(printed(), printed().contains(code) && printed().contains("WiFi Pasar Murah"));
        assertEquals(preview.getString(R.string.code_label) + " : " + code, ((TextView) preview.findViewById(R.id.textViewUsername)).getText());
    }

    @Test
    public void stockPrintsChosenNumberAndCopiesCodes() throws Exception {
        PrintVoucherRecyclerViewActivity a = open(true);
        AlertDialog dialog = stockDialog(a);
        // The chip sets five and two minus taps bring it to three, so three vouchers are generated
        // and printed.
        dialog.findViewById(R.id.chipQty5).performClick();
        dialog.findViewById(R.id.btnQtyMinus).performClick();
        dialog.findViewById(R.id.btnQtyMinus).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to fifteen seconds for the result dialog that reports three of three.
        host.runUntil(() -> dialogTexts().contains(a.getString(R.string.pv_stock_result_msg, 3, 3)), 15_000);
        press(a.getString(R.string.pv_copy_all_codes));
        host.settle();
        // "Copy all codes" puts the codes on the clipboard, one per line.
        String[] codes = clipboard().split("\n");
        assertEquals(3, codes.length);
        for (String code : codes) assertTrue(user(code).getString("comment").equals("vc-stock") && printed().contains(code));
    }

    @Test
    public void quantityOutsideOneToFiftyIsClamped() throws Exception {
        PrintVoucherRecyclerViewActivity a = open(true);
        int users = users().length();
        AlertDialog dialog = stockDialog(a);
        ((EditText) dialog.findViewById(R.id.editStockQty)).setText("80");
        // Typing 80 and pressing plus clamps the quantity to the upper limit of 50, which the
        // print button shows.
        dialog.findViewById(R.id.btnQtyPlus).performClick();
        assertEquals(a.getString(R.string.pv_stock_print_btn, 50), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ((EditText) dialog.findViewById(R.id.editStockQty)).setText("0");
        // Zero is raised to the lower limit of one, so exactly one user is added.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> dialogTexts().contains(a.getString(R.string.pv_stock_result_msg, 1, 1)), 10_000);
        assertEquals(users + 1, users().length());
    }

    @Test
    public void modeSwitchTogglesDirectAndStock() throws Exception {
        PrintVoucherRecyclerViewActivity a = open(true);
        // Each tap on the switch flips between stock and direct mode, so two taps return to
        // direct.
        a.modeSwitchText.performClick();
        assertEquals(a.getString(R.string.pv_mode_banner_stock), a.modeTitleText.getText().toString());
        a.modeSwitchText.performClick();
        assertEquals(a.getString(R.string.pv_mode_direct_title), a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void lastPrintedCanBeCopiedSharedReprintedAndDismissed() throws Exception {
        JSONArray params = new JSONArray();
        // Seeds a last print for the signed-in router, with thirteen print parameters, before the
        // screen opens, so its card shows on launch.
        for (String p : new String[]{"3 Jam", "Rp 3.000", "kode42", "kode42", "1 Hari", "", "", "WiFi Uji", "", "", "WiFi Uji", "", ""}) params.put(p);
        prefs("settings").edit().putString("last_printed_voucher_v1", new JSONObject().put("device_id", ROUTER).put("username", "kode42")
                .put("plan_name", "3 Jam").put("price", "Rp 3.000").put("print_params", params).toString()).commit();
        PrintVoucherRecyclerViewActivity a = open(true);
        assertEquals("kode42", a.lastCodeText.getText().toString());
        a.copyButton.performClick();
        assertEquals("kode42", clipboard());
        a.shareButton.performClick();
        // Sharing starts a chooser whose EXTRA_INTENT holds the text being shared.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Kode: kode42"));
        a.reprintButton.performClick();
        // The reprint counts as finished when its success toast appears.
        host.runUntil(() -> a.getString(R.string.pv_reprint_success).equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertTrue(printed().contains("kode42") && printed().contains(a.getString(R.string.reprint_receipt_tag)));
        a.dismissLastButton.performClick();
        assertEquals(View.GONE, a.lastPrintedCard.getVisibility());
        // Dismissing hides the card and deletes the saved print.
        assertFalse(prefs("settings").contains("last_printed_voucher_v1"));
    }

    @Test
    public void printerPillAndAdminSettingsButtonOpenTheirScreens() throws Exception {
        PrintVoucherRecyclerViewActivity a = open(true);
        assertEquals(a.getString(R.string.pv_printer_ready, "RPP02N"), a.printerPillText.getText().toString());
        a.printerPillText.performClick();
        assertTrue(host.settle() instanceof PrinterActivity);
        // Closing the printer screen returns to the catalogue for the next check.
        host.top().finish();
        host.settle();
        assertEquals(View.VISIBLE, a.openSettingsButton.getVisibility());
        a.openSettingsButton.performClick();
        assertTrue(host.settle() instanceof RouterSettingsActivity);
    }

    @Test
    public void previewReprintsTheVoucher() throws Exception {
        PrintVoucherPreviewActivity preview = printFirstPlan(open(true));
        ShadowBluetoothDevice.reset(); // the printed voucher's connection closes its socket
        // Pairing again gives a fresh socket and reader. printed keeps the earlier output, so the
        // check looks for the reprint tag that only a reprint adds.
        pairPrinter(true);
        preview.buttonReprint.performClick();
        host.runUntil(() -> preview.textViewReprintTag.getVisibility() == View.VISIBLE, 10_000);
        assertTrue(printed().contains(preview.getString(R.string.reprint_receipt_tag)) && printed().contains(preview.username));
    }

    @Test
    public void previewReprintsOnAndroid11WithoutTheNewBluetoothRights() throws Exception {
        PrintVoucherPreviewActivity preview = printFirstPlan(open(true));
        ShadowBluetoothDevice.reset();
        pairPrinter(true);
        // Android 11 has no CONNECT or SCAN permissions. Denying them and lowering SDK_INT to R
        // makes the app print with the older Bluetooth right.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            preview.buttonReprint.performClick();
            host.runUntil(() -> preview.textViewReprintTag.getVisibility() == View.VISIBLE, 10_000);
        } finally {
            // SDK_INT is a static field shared by every test in the JVM, so it is restored even
            // when the print fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(printed().contains(preview.getString(R.string.reprint_receipt_tag)));
    }

    @Test
    public void printingStaysLockedWhileTheCatalogueLoadsAndWhileAPrintRuns() throws Exception {
        signIn(OWNER, "owner");
        pairPrinter(true);
        ActivityController<PrintVoucherRecyclerViewActivity> screen;
        synchronized (server) { // the backend answers once the screen has resumed
            screen = Robolectric.buildActivity(PrintVoucherRecyclerViewActivity.class).setup();
            // Printing stays locked until the catalogue arrives.
            assertTrue(screen.get().isPrinting);
        }
        PrintVoucherRecyclerViewActivity a = screen.get();
        host.settle();
        // Once the reply lands, the lock is released.
        assertFalse(a.isPrinting);
        tapPrint(a);
        screen.pause().resume(); // the seller comes back while the voucher prints
        boolean[] unlocked = {false};
        // Records any moment before the preview opens when the lock was off, since the pause and
        // resume must not release it mid print.
        host.runUntil(() -> {
            boolean done = host.top() instanceof PrintVoucherPreviewActivity;
            unlocked[0] |= !done && !a.isPrinting;
            return done;
        }, 10_000);
        assertFalse(unlocked[0]);
    }

    @Test
    public void printerIsChosenFromPairedDevices() throws Exception {
        pairPrinter(false);
        PrinterActivity a = (PrinterActivity) host.launch(PrinterActivity.class);
        a.findViewById(R.id.buttonChoosePrinter).performClick();
        chooseFirst();
        // Choosing the first paired device saves its name.
        assertEquals("RPP02N", prefs("settings").getString("printer_name", ""));
        // Robolectric's remote device knows only its address, where a phone knows the paired name.
        assertEquals(PRINTER_MAC, a.selectedPrinterText.getText().toString());
    }

    @Test
    public void testReceiptPrintsTemplateName() throws Exception {
        pairPrinter(true);
        // The WiFi name from the template must appear on the test receipt.
        prefs("settings").edit().putString("voucher_wifi_name", "WiFi Pasar Murah").commit();
        Activity a = host.launch(PrinterActivity.class);
        a.findViewById(R.id.imageButtonTesPrinter).performClick();
        press(a.getString(R.string.ok_print));
        // "WORKING WELL" is part of the test receipt, and its arrival shows the print reached the
        // socket.
        host.runUntil(() -> printed().contains("WORKING WELL"), 5000);
        assertTrue(printed().contains("WiFi Pasar Murah"));
    }

    @Test
    public void bluetoothScreenShowsAndChangesPairedPrinter() throws Exception {
        pairPrinter(false);
        BluetoothActivity a = (BluetoothActivity) host.launch(BluetoothActivity.class);
        // The screen shows the paired printer's name from the bonded devices.
        assertEquals("RPP02N", a.deviceText.getText().toString());
        a.deviceText.performClick();
        chooseFirst();
        assertEquals(PRINTER_MAC, prefs("settings").getString("printer_mac", ""));
    }

    @Test
    public void salesDisabledBlocksPrinting() throws Exception {
        // Turning voucher sales off for the router disables the print buttons.
        server.devices.getJSONObject(0).getJSONObject("voucher_sales").put("enabled", false);
        PrintVoucherRecyclerViewActivity a = open(true);
        assertEquals(View.VISIBLE, a.salesDisabledCard.getVisibility());
        View button = row(a, 0).findViewById(R.id.itemButton);
        assertFalse(button.isEnabled());
        button.performClick();
        // A disabled button ignores the click, so no confirm dialog appears.
        assertTrue(dialogTexts().isEmpty());
    }

    @Test
    public void noPrinterChosenOffersPrinterScreen() throws Exception {
        PrintVoucherRecyclerViewActivity a = open(false);
        // With no printer chosen, the print button leads to a dialog that offers the printer
        // screen.
        row(a, 0).findViewById(R.id.itemButton).performClick();
        assertTrue(dialogTexts().contains(a.getString(R.string.message_printer_not_selected)));
        press(a.getString(R.string.choose_printer));
        assertTrue(host.settle() instanceof PrinterActivity);
    }

    @Test
    public void unreachablePrinterGeneratesNothing() throws Exception {
        PrintVoucherRecyclerViewActivity a = open(true);
        // Closing the socket first makes the printer unreachable, and the user count shows that
        // nothing was generated.
        socket.close();
        int users = users().length();
        tapPrint(a);
        host.runUntil(() -> dialogTexts().contains(a.getString(R.string.message_printer_unreachable)), 5000);
        assertEquals(users, users().length());
        // The lock is released after the failure.
        assertFalse(a.isPrinting);
    }

    @Test
    public void failedGenerateShowsWhyAndReleasesPrinter() throws Exception {
        PrintVoucherRecyclerViewActivity a = open(true);
        // An offline router makes the server refuse to generate, and the dialog shows the server's
        // reason.
        server.devices.getJSONObject(0).put("online", false);
        tapPrint(a);
        host.runUntil(() -> dialogTexts().contains("Router Hotspot-Pasar sedang offline"), 5000);
        ShadowBluetoothDevice.reset(); // the released printer's socket is closed
        pairPrinter(true);
        // With no tokens the server refuses the session, which is the second failure path.
        server.tokens.clear();
        tapPrint(a);
        host.runUntil(() -> dialogTexts().contains("Sesi tidak valid, silakan login kembali"), 5000);
        assertFalse(a.isPrinting);
        // Neither failure sent anything to the printer.
        assertEquals("", printed());
    }

    /**
     * Signs in as the owner, pairs the printer, selected or not, and opens the catalogue.
     */
    PrintVoucherRecyclerViewActivity open(boolean printerChosen) throws IOException {
        signIn(OWNER, "owner");
        pairPrinter(printerChosen);
        return (PrintVoucherRecyclerViewActivity) host.launch(PrintVoucherRecyclerViewActivity.class);
    }

    /** Prints the first plan as a user does: its print button, then OK in the confirm. */
    static void tapPrint(PrintVoucherRecyclerViewActivity a) {
        row(a, 0).findViewById(R.id.itemButton).performClick();
        press(a.getString(R.string.ok_print));
    }

    PrintVoucherPreviewActivity printFirstPlan(PrintVoucherRecyclerViewActivity a) {
        tapPrint(a);
        // Waits up to ten seconds for the preview that follows a finished print.
        return (PrintVoucherPreviewActivity) host.runUntil(() -> host.top() instanceof PrintVoucherPreviewActivity, 10_000);
    }

    AlertDialog stockDialog(PrintVoucherRecyclerViewActivity a) {
        // Switches to stock mode and opens the quantity dialog of the second plan.
        a.modeSwitchText.performClick();
        row(a, 1).findViewById(R.id.itemButton).performClick();
        host.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String clipboard() {
        ClipboardManager c = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Returns the text of the first clip item, and fails if nothing has been copied.
        return c.getPrimaryClip().getItemAt(0).getText().toString();
    }

    JSONArray users() throws Exception {
        return server.devices.getJSONObject(0).getJSONArray("users");
    }

    JSONObject user(String name) throws Exception {
        // Unlike a lookup that returns null, a missing user fails the test here.
        for (int i = 0; i < users().length(); i++) if (users().getJSONObject(i).getString("name").equals(name)) return users().getJSONObject(i);
        throw new AssertionError("no user " + name);
    }

    void chooseFirst() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a view, so one is made from the adapter for position 0, the first
        // paired device.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host.settle();
    }

    static View row(PrintVoucherRecyclerViewActivity a, int position) {
        // Forces a layout pass so the view holder at the position exists; without it the lookup
        // returns null.
        a.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        a.recyclerView.layout(0, 0, 1080, 4000);
        return a.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
