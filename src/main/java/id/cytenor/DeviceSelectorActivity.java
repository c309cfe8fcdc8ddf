/*
 * Lists devices and sends the chosen one to the server. onCreate binds the views, attaches the
 * adapter and listeners, then calls loadDevices, which queues a GET through VoucherHelper with
 * DeviceSelectorCallback instances as its success and error listeners. selectDevice puts the list
 * behind a loading overlay and queues a PostJsonRequest carrying the device id, and hideLoading
 * reverts that overlay. The helpers are static and take the activity as a parameter, so callback
 * and listener classes can drive the screen through them and through the public fields.
 */
package id.cytenor;

import listener.ListItemClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.ScreenClickListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.PostJsonRequest;
import app.ui.DeviceSelectorCallback;
import app.ui.DeviceSelectCallback;
import app.ui.DeviceItem;
import app.ui.DeviceListAdapter;
import app.ui.DialogClickAction;

import java.util.ArrayList;

import org.json.JSONObject;

import app.voucher.VoucherHelper;
import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;

public class DeviceSelectorActivity extends AppCompatActivity {

    public ListView listViewDevices;
    public LinearLayout layoutDeviceLoading;
    public ProgressBar progressBar;
    public TextView textViewSubtitle;
    public TextView textViewEmpty;

    /**
     * Declared final, so the reference never changes; code that fills or clears it must change
     * this one list in place.
     */
    public final ArrayList<DeviceItem> devices = new ArrayList<>();
    public DeviceListAdapter deviceAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_selector);

        progressBar = findViewById(R.id.progressBar);
        listViewDevices = findViewById(R.id.listViewDevices);
        layoutDeviceLoading = findViewById(R.id.layoutDeviceLoading);
        textViewSubtitle = findViewById(R.id.textViewDeviceSelectorSubtitle);
        textViewEmpty = findViewById(R.id.textViewDeviceEmpty);

        // The adapter is attached before loadDevices runs, so it already exists when the request's
        // listeners fire.
        deviceAdapter = new DeviceListAdapter(this);
        listViewDevices.setAdapter(deviceAdapter);
        listViewDevices.setOnItemClickListener(new ListItemClickListener(1, this));

        Button buttonLogout = findViewById(R.id.buttonLogout);
        buttonLogout.setOnClickListener(new ScreenClickListener(5, this));

        // A fetch starts on every creation, including recreation after a configuration change,
        // because savedInstanceState is never checked.
        loadDevices();
    }

    public final void loadDevices() {
        // Only the spinner is shown here, and the list stays enabled, unlike in selectDevice;
        // nothing in this method hides the spinner again.
        progressBar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(
            Request.Method.GET,
            "https://service.example/api/v1/devices",
            new DeviceSelectorCallback(this, 2),
            new DeviceSelectorCallback(this, 3)
        );

        VoucherHelper.addToRequestQueue(this, request, VoucherHelper.retryPolicy);
    }

    public static void showErrorDialog(DeviceSelectorActivity activity, String message) {
        // Showing a dialog on a finishing or destroyed activity fails for lack of a valid window,
        // so a call that arrives after the screen closes is ignored.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_dialog_error);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.button_reload, new DialogClickAction(2, activity));
        // A null listener means the close button only dismisses the dialog.
        builder.setNegativeButton(R.string.button_close, null);
        builder.show();
    }

    public static void goToMain(DeviceSelectorActivity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Finishing takes this screen off the back stack, so Back from MainActivity does not
        // return to the selector.
        activity.finish();
    }

    public static void selectDevice(DeviceSelectorActivity activity, String deviceId) {
        if (activity.layoutDeviceLoading != null) activity.layoutDeviceLoading.setVisibility(View.VISIBLE);
        if (activity.progressBar != null) activity.progressBar.setVisibility(View.VISIBLE);
        // Disabling the list stops a second pick while the post is in flight; each view is
        // null-checked so the call cannot crash if onCreate has not bound it yet.
        if (activity.listViewDevices != null) activity.listViewDevices.setEnabled(false);

        PostJsonRequest request = new PostJsonRequest(
            new DeviceSelectCallback(activity, deviceId),
            new DeviceSelectCallback(activity, deviceId),
            deviceId
        );
        VoucherHelper.addToRequestQueue(activity, request, VoucherHelper.retryPolicy);
    }

    /**
     * Undoes exactly the three changes made by selectDevice.
     */
    public static void hideLoading(DeviceSelectorActivity activity) {
        if (activity.layoutDeviceLoading != null) activity.layoutDeviceLoading.setVisibility(View.GONE);
        if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
        if (activity.listViewDevices != null) activity.listViewDevices.setEnabled(true);
    }

    public static String getJsonString(JSONObject object, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, and both give an
        // empty string.
        if (object.isNull(key)) return "";

        String value = object.optString(key, "");
        // A value stored as the text "null" in any case also counts as empty: {"name":"NULL"}
        // gives "", while {"name":"  Lab A "} gives "Lab A".
        if ("null".equalsIgnoreCase(value)) return "";
        return value.trim();
    }
}
