/*
 * Shows the transaction history as list rows, one for each JSON object in items, which the adapter
 * reads directly for its count, items and positions. getView inflates the row layout only when no
 * recycled view is given, then fills the code, date, amount and status from the row's JSON. It
 * also wires the reprint button to a PayloadClickListener of kind 7 that carries that row.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ui.PayloadClickListener;
import app.ui.HistoryCallback;
import app.voucher.CurrencyFormatter;
import app.voucher.VoucherHelper;

import id.cytenor.R;
import id.cytenor.TransactionHistoryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Rows of the transaction history (the /transactions data objects). Each row's reprint button is
 * PayloadClickListener kind 7, which reads callback.
 */
public final class HistoryAdapter extends BaseAdapter {
    public final TransactionHistoryActivity activity;
    public HistoryCallback callback;
    public final ArrayList<JSONObject> items = new ArrayList<>();
    /**
     * The Indonesian locale gives Indonesian month abbreviations, so a parsed date prints as day,
     * short month, year and 24-hour time, for example "05 Jan 2025 14:30".
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("id", "ID"));

    public HistoryAdapter(TransactionHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is only the position, so ids shift whenever items is reordered or changed.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // A recycled view still holds the previous row's texts and listener, so every field and
        // the button listener are set again below.
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.item_transaction_history, parent, false);
        }
        JSONObject row = this.items.get(position);
        // The code column shows user and falls back to transaction_code when user is missing or
        // empty.
        String code = row.optString("user", "");
        ((TextView) view.findViewById(R.id.textHistoryCode)).setText(code.isEmpty() ? row.optString("transaction_code", "") : code);
        // An unparsable created_at is shown as sent.
        String createdAt = row.optString("created_at", "");
        Date date = VoucherHelper.parseIsoDate(createdAt);
        ((TextView) view.findViewById(R.id.textHistoryDate)).setText(date != null ? this.dateFormat.format(date) : createdAt);
        ((TextView) view.findViewById(R.id.textHistoryAmount)).setText(CurrencyFormatter.format(row.optDouble("total", 0.0d)));
        ((TextView) view.findViewById(R.id.textHistoryStatus)).setText(row.optString("status", ""));
        // The listener receives the row object itself, so the reprint acts on this row's
        // transaction data.
        view.findViewById(R.id.buttonHistoryReprint).setOnClickListener(new PayloadClickListener(this, 7, row));
        return view;
    }
}
