/*
 * Backs a single-choice list in one of two forms picked by kind: kind 0 shows period options with
 * a label and an optional meta line, and any other kind shows Bluetooth devices by label and
 * address. The row at checkedPosition gets its radio button checked, and -1 leaves every row
 * unchecked; the caller sets checkedPosition and must redraw the list for the change to show.
 */
package adapters;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import app.voucher.VoucherHelper;

import id.cytenor.R;
import id.cytenor.TransactionHistoryActivity;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceAdapter extends BaseAdapter {
    public int checkedPosition = -1;
    public final Activity activity;
    public final List items;
    /**
     * 0 selects the period layout; any other value selects the printer layout.
     */
    public final int kind;

    public ChoiceAdapter(Activity activity, List items, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.items = items;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        switch (this.kind) {
            case 0:
                return this.items.size();
            default:
                // Kinds other than 0 require items to be an ArrayList, or this cast fails.
                return ((ArrayList) this.items).size();
        }
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        switch (this.kind) {
            case 0:
                return this.items.get(position);
            default:
                return ((ArrayList) this.items).get(position);
        }
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        switch (this.kind) {
            case 0:
                // Both kinds use the position as the id.
                return position;
            default:
                return position;
        }
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View view, ViewGroup parent) {
        switch (this.kind) {
            case 0:
                if (view == null) {
                    // With kind 0 the activity must be a TransactionHistoryActivity for this cast
                    // to succeed.
                    view = LayoutInflater.from((TransactionHistoryActivity) this.activity)
                            .inflate(R.layout.item_period_choice, parent, false);
                }
                // The period branch keeps no holder, so its views are looked up on every bind.
                PeriodOption periodOption = (PeriodOption) this.items.get(position);
                RadioButton radioButton = view.findViewById(R.id.radioPeriod);
                TextView labelView = view.findViewById(R.id.textViewPeriodLabel);
                TextView metaView = view.findViewById(R.id.textViewPeriodMeta);
                radioButton.setChecked(position == this.checkedPosition);
                String label = periodOption.label;
                // A null label shows as empty text.
                if (label == null) {
                    label = "";
                }
                labelView.setText(label);
                String meta = periodOption.meta;
                // Meta that is null or only whitespace hides the line; visibility is set in both
                // branches so a recycled row does not keep another option's state.
                if (meta == null || meta.trim().isEmpty()) {
                    metaView.setVisibility(View.GONE);
                } else {
                    metaView.setVisibility(View.VISIBLE);
                    metaView.setText(meta);
                }
                return view;
            default:
                PrinterRowHolder printerRowHolder;
                if (view == null) {
                    view = LayoutInflater.from(this.activity).inflate(R.layout.item_printer_choice, parent, false);
                    PrinterRowHolder createdHolder = new PrinterRowHolder();
                    createdHolder.radio = view.findViewById(R.id.radioPrinter);
                    createdHolder.name = view.findViewById(R.id.textViewDeviceName);
                    createdHolder.mac = view.findViewById(R.id.textViewDeviceMac);
                    createdHolder.badge = view.findViewById(R.id.textViewSelectedBadge);
                    // Because kind is fixed for each adapter, a recycled view here always carries
                    // this holder in its tag, so later binds skip the lookups.
                    view.setTag(createdHolder);
                    printerRowHolder = createdHolder;
                } else {
                    printerRowHolder = (PrinterRowHolder) view.getTag();
                }
                BluetoothDevice bluetoothDevice = (BluetoothDevice) ((ArrayList) this.items).get(position);
                printerRowHolder.name.setText(VoucherHelper.getDeviceLabel(bluetoothDevice));
                String address = bluetoothDevice.getAddress();
                // A null address is shown as empty text.
                if (address == null) {
                    address = "";
                }
                printerRowHolder.mac.setText(address);
                boolean checked = position == this.checkedPosition;
                printerRowHolder.radio.setChecked(checked);
                // The badge appears only on the checked row; others are set to GONE.
                printerRowHolder.badge.setVisibility(checked ? View.VISIBLE : View.GONE);
                return view;
        }
    }
}
