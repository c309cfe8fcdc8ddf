/*
 * Routes a click to one of three behaviours chosen by kind: 0 handles a bandwidth-period chip, 1
 * selects a traffic interface, and any other value starts printing a voucher plan. target and
 * payload are cast to the types that branch expects, so a listener built with a mismatched kind
 * throws ClassCastException on its first click. The print branch passes a chain of guards: the
 * adapter is enabled, a callback is present, the activity is idle and alive, sales are allowed and
 * a printer is chosen. It then opens either a quantity dialog in stock mode or a print
 * confirmation dialog, and the listeners of that dialog carry the request further.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.voucher.VoucherHelper;
import adapters.PlanAdapter;
import input.QuantityTextWatcher;

import com.airbnb.lottie.LottieDrawable;
import com.amrdeveloper.lottiedialog.LottieDialog;

import id.cytenor.BandwidthUsageActivity;
import id.cytenor.InterfaceTrafficActivity;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.R;

import java.text.NumberFormat;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick, and so decides which types target and payload are cast to.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActionClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                BandwidthUsageActivity activity = (BandwidthUsageActivity) target;
                // payload must not be null here: "custom".equals accepts null, but the next test
                // calls period.equals on it.
                String period = (String) payload;
                if ("custom".equals(period)) {
                    // Mode Custom Range membuka date picker
                    activity.showStartDatePicker();
                } else if (period.equals(activity.selectedPeriod)) {
                    // Tapping the period that is already selected leaves the preference and chips
                    // as they are and only reloads, passing false instead of true.
                    activity.loadUsage(false);
                } else {
                    // The field is set first, so the preference write, chip refresh and reload
                    // that follow all run with the new period already stored.
                    activity.selectedPeriod = period;
                    // Simpan preferensi periode
                    activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
                            .edit()
                            .putString("bw_usage_period", period)
                            .apply();
                    activity.updateChipStates();
                    activity.loadUsage(true);
                }
                return;
            }
            case 1: {
                InterfaceTrafficActivity activity = (InterfaceTrafficActivity) target;
                String name = (String) payload;
                activity.selectInterface(name);
                return;
            }
            default: {
                // The enable flag is read from the adapter, and the activity is reached through
                // the adapter's catalog callback, so a click while that callback is null does
                // nothing.
                PlanAdapter planAdapter = (PlanAdapter) target;
                ItemModel item = (ItemModel) payload;
                // Abaikan klik saat adapter dinonaktifkan.
                if (!planAdapter.printEnabled) return;
                CatalogRefreshCallback callback = planAdapter.catalogCallback;
                if (callback == null) return;
                PrintVoucherRecyclerViewActivity activity = callback.activity;
                NumberFormat priceFormat = activity.priceFormat;

                // Clicks during a running print or on a closing screen are dropped with no
                // message, so no dialog is opened on an activity that is going away.
                if (activity.isPrinting || activity.isFinishing() || activity.isDestroyed()) return;
                // Unlike the guards above, a disabled sale is explained to the user with an error
                // dialog.
                if (!activity.allowPrintWhenIdle) {
                    VoucherHelper.showErrorDialog(activity, activity.getString(R.string.pv_sales_disabled_desc));
                    return;
                }
                SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
                // A missing printer_mac key reads as "", so a missing value and an empty stored
                // value both open the printer chooser.
                String printerMac = prefs.getString("printer_mac", "");
                // Printer belum dipilih.
                if (printerMac.isEmpty()) {
                    activity.showPrinterChooser(R.string.message_printer_not_selected);
                    return;
                }

                // Bersihkan prefix "Voucher"/"Voucer" + spasi dari title
                String rawTitle = item.title;
                // The match is case-insensitive and needs whitespace after the word. For example,
                // "Voucher 1 Hari" and "voucer 1 Hari" both become "1 Hari", while "Voucher1"
                // stays unchanged.
                String rawName = (rawTitle != null ? rawTitle.trim() : "").replaceFirst("(?i)^vouch?er\\s+", "");
                if (rawName.isEmpty()) rawName = (rawTitle != null ? rawTitle.trim() : "");
                String planName = rawName;
                int price;
                try {
                    // A null or non-numeric price gives 0, and that 0 is then formatted and
                    // shown.
                    price = Integer.parseInt(item.price);
                } catch (NumberFormatException e) {
                    price = 0;
                }
                // priceText is used only by the confirmation message; the stock dialog formats
                // price again itself.
                String priceText = priceFormat.format(price);

                // Mode stok: pilih jumlah lembar untuk paket ini.
                if ("stock".equals(activity.saleMode)) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // Inflated without a parent view, because setView below attaches it to the
                    // dialog.
                    View stockView = inflater.inflate(R.layout.dialog_stock_quantity, null);
                    TextView textStockPlanInfo = stockView.findViewById(R.id.textStockPlanInfo);
                    EditText editStockQty = stockView.findViewById(R.id.editStockQty);
                    TextView textStockTotal = stockView.findViewById(R.id.textStockTotal);
                    Button buttonMin = stockView.findViewById(R.id.btnQtyMinus);
                    Button buttonPlus = stockView.findViewById(R.id.btnQtyPlus);
                    View chip1 = stockView.findViewById(R.id.chipQty1);
                    View chip5 = stockView.findViewById(R.id.chipQty5);
                    View chip10 = stockView.findViewById(R.id.chipQty10);
                    View chip20 = stockView.findViewById(R.id.chipQty20);
                    textStockPlanInfo.setText(planName + " · " + priceFormat.format(price));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setTitle(R.string.pv_stock_dialog_title);
                    builder.setView(stockView);
                    builder.setNegativeButton(R.string.button_cancel, null);
                    // The positive label starts formatted with a count of 1, and no click listener
                    // is given to the button here.
                    builder.setPositiveButton(activity.getString(R.string.pv_stock_print_btn, 1),
                            null);
                    AlertDialog dialog = builder.create();
                    StockLabelUpdater labelUpdater = new StockLabelUpdater(activity, editStockQty, textStockTotal, price, dialog);
                    // The four preset chips share one listener instance in mode 0, while minus and
                    // plus get their own instances in modes 1 and 2; every one of them is given
                    // editStockQty.
                    QuantityClickListener clickListener = new QuantityClickListener(editStockQty, 0);
                    chip1.setOnClickListener(clickListener);
                    chip5.setOnClickListener(clickListener);
                    chip10.setOnClickListener(clickListener);
                    chip20.setOnClickListener(clickListener);
                    buttonMin.setOnClickListener(new QuantityClickListener(editStockQty, 1));
                    buttonPlus.setOnClickListener(new QuantityClickListener(editStockQty, 2));
                    // Text changes go through a mode-3 watcher to the same labelUpdater that the
                    // show listener also receives.
                    editStockQty.addTextChangedListener(new QuantityTextWatcher(3, labelUpdater));
                    // The show listener must be set before show() to run for this showing; it is
                    // the only part of the dialog given the item.
                    dialog.setOnShowListener(new StockDialogShowListener(activity, labelUpdater, dialog, editStockQty, item));
                    dialog.show();
                    return;
                }
                // Mode biasa: konfirmasi cetak.
                String confirmText = activity.getResources().getString(R.string.pv_confirm_print_msg, planName, priceText);
                float density = activity.getResources().getDisplayMetrics().density;
                // Converts 18 density-independent pixels to whole pixels by truncation: density
                // 2.0 gives 36 px and density 1.5 gives 27 px.
                int padding = (int) (density * 18.0f);
                Button saveBtn = new Button(activity);
                saveBtn.setText(R.string.ok_print);
                saveBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_rounded));
                saveBtn.setTextColor(ContextCompat.getColor(activity, R.color.white));
                saveBtn.setPadding(padding, 0, padding, 0);
                saveBtn.setEnabled(true);

                Button cancelBtn = new Button(activity);
                cancelBtn.setText(R.string.button_cancel);
                cancelBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_button_secondary));
                cancelBtn.setTextColor(ContextCompat.getColor(activity, R.color.black_text));
                cancelBtn.setPadding(padding, 0, padding, 0);
                cancelBtn.setEnabled(true);

                // Buttons are added in the order cancel, the button from
                // VoucherHelper.createHiddenButton, then save. The dialog is cancelable, so it can
                // also close without either button.
                LottieDialog confirmDialog = new LottieDialog(activity)
                        .setAnimation(R.raw.question_icon)
                        .setAnimationRepeatCount(LottieDrawable.INFINITE)
                        .setAutoPlayAnimation(true)
                        .setTitle(activity.getString(R.string.pv_confirm_print_title))
                        .setTitleColor(R.color.black_text)
                        .setMessage(confirmText)
                        .setMessageColor(R.color.black_text)
                        .setCancelable(true)
                        .addActionButton(cancelBtn)
                        .addActionButton(VoucherHelper.createHiddenButton(activity))
                        .addActionButton(saveBtn)
                        .setDialogWidth(VoucherHelper.getDialogWidth(activity))
                        .setOnShowListener(new DialogShowListener(0));

                // The button listeners are attached after the dialog is built because they need
                // the confirmDialog reference.
                saveBtn.setOnClickListener(new DirectPrintConfirmListener(activity, saveBtn, confirmDialog, item));
                // Cancel closes the dialog through a mode-2 DialogDismissClickListener that holds
                // confirmDialog.
                cancelBtn.setOnClickListener(new DialogDismissClickListener(confirmDialog, 2));
                confirmDialog.show();

                return;
            }
        }
    }
}
