/*
 * Home dashboard showing the session user's name and initial, the app version from the "pref"
 * preferences, the current date and the server status, and requesting device, quick-stat and
 * transaction data from the portal API. onCreateView builds the screen and checks server status.
 * When a connection exists, it also wires the menu click listeners and sends the three data
 * requests; offline it shows an error dialog instead. Each response goes to a
 * DashboardResponseHandler built with its own int code. onResume verifies the session, reloads the
 * data and posts refreshTask on a main-thread handler for 10 seconds later, and onPause and
 * onDestroyView remove it again.
 */
package id.cytenor.ui.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.home.DashboardResponseHandler;
import app.home.HomeViewModel;
import app.home.MenuClickListener;
import app.ui.DialogClickAction;
import app.voucher.CurrencyFormatter;
import app.voucher.VoucherHelper;

import common.ActionCallback;

import network.ConnectionDetector;

import callbacks.RequestErrorListener;
import com.android.volley.Request;

import id.cytenor.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import tasks.SessionTask;

public class HomeFragment extends Fragment {

    /**
     * Uses the Indonesian locale, so the day and month names come out in Indonesian. The pattern
     * is full day name, two-digit day, short month name, then four-digit year.
     */
    public final SimpleDateFormat dateFormat;
    public final DecimalFormat numberFormat;
    /**
     * Time in milliseconds of the last server status check; 0 makes the next loadDashboardData
     * check at once.
     */
    public long lastServerCheck;
    /**
     * Bound to the main looper, so refreshTask runs on the UI thread.
     */
    public final Handler handler;
    public final ActionCallback refreshTask;

    public HomeFragment() {
        Locale locale = new Locale("id", "ID");
        dateFormat = new SimpleDateFormat("EEEE, dd-MMM-yyyy", locale);
        new SimpleDateFormat("HH:mm:ss", locale);
        numberFormat = CurrencyFormatter.create();
        lastServerCheck = 0;
        handler = new Handler(Looper.getMainLooper());
        refreshTask = new ActionCallback(28, this);
    }

    /**
     * Turns every empty form into "": a missing key or JSON null (both make isNull true), a blank
     * value, the text "null" in any case, or a lone dash. For example, " - " trims to "-" and
     * returns "", while " Router A " returns "Router A".
     */
    public static String optNonEmptyString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return "";
        }
        String value = json.optString(key, "").trim();
        if (value.isEmpty() || "null".equalsIgnoreCase(value) || "-".equals(value)) {
            return "";
        }
        return value;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            VoucherHelper.verifySession(activity);
        }
        // Resetting the timestamp makes the load below check server status again, even if
        // onCreateView has just done so.
        lastServerCheck = 0;
        loadDashboardData();
        // Removing first keeps repeated resumes from stacking more than one pending refreshTask.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 10000);
    }

    public final void loadDashboardData() {
        // Returns when the fragment is detached or has no view, since requireContext below throws
        // when detached.
        if (getActivity() == null || getView() == null) {
            return;
        }
        // The three requests are queued with the application context and run side by side, so
        // their responses may arrive in any order.
        StringRequest devicesRequest = new StringRequest(Request.Method.GET, "https://portal.example/api/v1/devices/detail",
                new DashboardResponseHandler(this, 0), new RequestErrorListener(24));
        VoucherHelper.addToRequestQueue(requireContext().getApplicationContext(), devicesRequest, VoucherHelper.longTimeoutPolicy);

        StringRequest quickStatsRequest = new StringRequest(Request.Method.GET, "https://portal.example/api/v1/quick_stats",
                new DashboardResponseHandler(this, 2), new RequestErrorListener(26));
        VoucherHelper.addToRequestQueue(requireContext().getApplicationContext(), quickStatsRequest, VoucherHelper.longTimeoutPolicy);

        StringRequest transactionsRequest = new StringRequest(Request.Method.GET, "https://portal.example/api/v1/transactions",
                new DashboardResponseHandler(this, 1), new RequestErrorListener(25));
        VoucherHelper.addToRequestQueue(requireContext().getApplicationContext(), transactionsRequest, VoucherHelper.longTimeoutPolicy);

        // The server status is checked at most once every 20 seconds
        if (getView() != null) {
            long now = System.currentTimeMillis();
            // With lastServerCheck at 0 this test always passes. A call 15000 ms after a check
            // fails it (15000 < 20000) and is skipped; a call 20000 ms or more after runs the
            // check again.
            if (now - lastServerCheck >= 20000) {
                lastServerCheck = now;
                checkServerStatus(getView());
            }
        }
    }

    /**
     * Does nothing once the view is gone, so a response that arrives after the view is destroyed
     * leaves no trace here.
     */
    public final void setServerStatus(int textRes, int bgRes, int textColorRes) {
        View view = getView();
        if (view == null) {
            return;
        }
        TextView textViewStatus = view.findViewById(R.id.textViewServerStatus);
        if (textViewStatus != null) {
            textViewStatus.setText(textRes);
            textViewStatus.setBackgroundResource(bgRes);
            textViewStatus.setTextColor(ContextCompat.getColor(view.getContext(), textColorRes));
        }
    }

    public final void checkServerStatus(View view) {
        if (getActivity() == null) {
            return;
        }
        setServerStatus(R.string.server_status_checking, R.drawable.bg_pill_neutral, R.color.text_secondary);
        // Success goes to a SessionTask holding the view, and the error slot gets a
        // DashboardResponseHandler with code 3. Unlike the data requests, this one uses the short
        // timeout policy and the activity context.
        StringRequest versionRequest = new StringRequest(Request.Method.GET, "https://portal.example/api/v1/version",
                new SessionTask(this, view, 20, false), new DashboardResponseHandler(this, 3));
        VoucherHelper.addToRequestQueue(requireActivity(), versionRequest, VoucherHelper.shortTimeoutPolicy);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HomeViewModel viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);

        Window window = requireActivity().getWindow();
        // The system-bar background flag is needed for the status bar color below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Transparent status bar
        window.setStatusBarColor(Color.TRANSPARENT);

        SharedPreferences prefs = requireActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String versionName = prefs.getString("version_name", "");
        TextView textViewVersionName = view.findViewById(R.id.textViewVersionName);
        textViewVersionName.setText(versionName);

        // Runs on every view creation without touching lastServerCheck, and before the connection
        // check, so it also runs when offline.
        checkServerStatus(view);

        TextView textViewServerStatus = view.findViewById(R.id.textViewServerStatus);
        if (textViewServerStatus != null) {
            // This listener is set before the connection check, so tapping the status works even
            // offline.
            textViewServerStatus.setOnClickListener(new MenuClickListener(this, 4));
        }

        TextView textServerName = view.findViewById(R.id.textServerName);
        textServerName.setText("portal.example");

        TextView textViewServerDomain = view.findViewById(R.id.textViewServerDomain);
        textViewServerDomain.setText("https://portal.example/");

        // Tampilkan tanggal hari ini
        TextView textViewToday = view.findViewById(R.id.textViewToday);
        Date today = new Date();
        String formattedDate = dateFormat.format(today);
        textViewToday.setText(formattedDate);

        // Ambil data session user dari SharedPreferences
        String isLoggedIn = prefs.getString("is_login", "");
        String fullName = prefs.getString("fullname", "");
        String email = prefs.getString("email", "");
        String phone = prefs.getString("phone", "");
        // Set nama lengkap ke TextView
        TextView textViewFullName = view.findViewById(R.id.textViewFullName);
        textViewFullName.setText(fullName);
        TextView textViewAvatarInitial = view.findViewById(R.id.textViewAvatarInitial);
        if (textViewAvatarInitial != null) {
            // A blank name shows "T"; otherwise its first character is shown upper-cased in the
            // default locale, so "  budi" gives "B".
            String safeName = fullName == null ? "" : fullName.trim();
            String initial = safeName.isEmpty() ? "T" : safeName.substring(0, 1).toUpperCase(Locale.getDefault());
            textViewAvatarInitial.setText(initial);
        }
        // When offline, the dialog is shown and the view is returned early. None of the targets
        // below get listeners and no data requests are sent; only the status check and status tap
        // set above remain.
        ConnectionDetector connectionDetector = new ConnectionDetector(requireActivity(), (byte) 0);
        if (!connectionDetector.isConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setMessage(R.string.error_no_connection);
            builder.setTitle(R.string.title_dialog_error);
            builder.setNegativeButton(R.string.button_close, new DialogClickAction(9, this));
            builder.create().show();
            return view;
        }

        // Together with code 4 on the status view above, the targets below use the distinct
        // MenuClickListener codes 0 to 11.
        Button btnUpdateApp = view.findViewById(R.id.btnUpdateApp);
        btnUpdateApp.setOnClickListener(new MenuClickListener(this, 5));

        ImageButton imageButtonRouterStatus = view.findViewById(R.id.imageButtonRouterStatus);
        imageButtonRouterStatus.setOnClickListener(new MenuClickListener(this, 6));

        ImageButton imageButtonPrinter = view.findViewById(R.id.imageButtonPrinter);
        imageButtonPrinter.setOnClickListener(new MenuClickListener(this, 7));

        ImageButton imageButtonBluetooth = view.findViewById(R.id.imageButtonBluetooth);
        imageButtonBluetooth.setOnClickListener(new MenuClickListener(this, 8));

        ImageButton imageButtonBarChartTransaction = view.findViewById(R.id.imageButtonBarChartTransaction);
        imageButtonBarChartTransaction.setOnClickListener(new MenuClickListener(this, 9));

        CardView cardViewVoucherSoldToday = view.findViewById(R.id.cardViewVoucherSoldToday);
        cardViewVoucherSoldToday.setOnClickListener(new MenuClickListener(this, 10));

        View imageButtonUserProfile = view.findViewById(R.id.imageButtonUserProfile);
        imageButtonUserProfile.setOnClickListener(new MenuClickListener(this, 11));

        ImageButton imageButtonUserActive = view.findViewById(R.id.imageButtonUserActive);
        imageButtonUserActive.setOnClickListener(new MenuClickListener(this, 0));

        View cardViewDeviceDetail = view.findViewById(R.id.cardViewDeviceDetail);
        cardViewDeviceDetail.setOnClickListener(new MenuClickListener(this, 1));

        View cardViewMenuUserHotspot = view.findViewById(R.id.cardViewMenuUserHotspot);
        cardViewMenuUserHotspot.setOnClickListener(new MenuClickListener(this, 2));

        ImageButton btnCheckVoucher = view.findViewById(R.id.btnCheckVoucher);
        btnCheckVoucher.setOnClickListener(new MenuClickListener(this, 3));

        // These are the same three requests as in loadDashboardData, sent here without its
        // attachment check or the timed server status check.
        StringRequest devicesRequest = new StringRequest(Request.Method.GET, "https://portal.example/api/v1/devices/detail",
                new DashboardResponseHandler(this, 0), new RequestErrorListener(24));
        VoucherHelper.addToRequestQueue(requireContext().getApplicationContext(), devicesRequest, VoucherHelper.longTimeoutPolicy);

        StringRequest quickStatsRequest = new StringRequest(Request.Method.GET, "https://portal.example/api/v1/quick_stats",
                new DashboardResponseHandler(this, 2), new RequestErrorListener(26));
        VoucherHelper.addToRequestQueue(requireContext().getApplicationContext(), quickStatsRequest, VoucherHelper.longTimeoutPolicy);

        StringRequest transactionsRequest = new StringRequest(Request.Method.GET, "https://portal.example/api/v1/transactions",
                new DashboardResponseHandler(this, 1), new RequestErrorListener(25));
        VoucherHelper.addToRequestQueue(requireContext().getApplicationContext(), transactionsRequest, VoucherHelper.longTimeoutPolicy);

        return view;

    }

    @Override
    public final void onPause() {
        // Stops the pending refresh while the fragment is out of the foreground; onResume posts it
        // again.
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Removed again as the view is destroyed, so a pending refresh does not run after the view
        // is gone.
        handler.removeCallbacks(refreshTask);
        super.onDestroyView();
    }
}
