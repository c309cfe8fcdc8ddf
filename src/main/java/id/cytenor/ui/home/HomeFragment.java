package id.cytenor.ui.home;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;

import app.home.DashboardResponseHandler;
import app.home.HomeViewModel;
import app.home.MenuClickListener;
import app.ui.DialogClickAction;
import app.voucher.CurrencyFormatter;
import app.voucher.VoucherHelper;

import base.AppBaseActivity;
import base.DialogBuilder;

import callback.ActionCallback;

import connectivity.AuthenticatorHost;

import errors.ErrorHandler;

import id.cytenor.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.JsonGetRequest;

import org.json.JSONObject;

import palette.ColorHelper;

import screen.BaseActivity;

import task.SessionTask;

public class HomeFragment extends BaseActivity {

    public final SimpleDateFormat dateFormat;
    public final DecimalFormat numberFormat;
    public long lastServerCheck;
    public final Handler handler;
    public final ActionCallback refreshTask;

    public HomeFragment() {
        Locale locale = new Locale("id", "ID");
        dateFormat = new SimpleDateFormat("EEEE, dd-MMM-yyyy", locale);
        new SimpleDateFormat("HH:mm:ss", locale);
        numberFormat = CurrencyFormatter.createFormatter();
        lastServerCheck = 0;
        handler = new Handler(Looper.getMainLooper());
        refreshTask = new ActionCallback(28, this);
    }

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
        AppBaseActivity activity = getHostActivity();
        if (activity != null) {
            VoucherHelper.verifySession(activity);
        }
        lastServerCheck = 0;
        loadDashboardData();
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 10000);
    }

    public final void loadDashboardData() {
        if (getHostActivity() == null || rootView == null) {
            return;
        }
        JsonGetRequest devicesRequest = new JsonGetRequest(0, "https://portal.example/api/v1/devices/detail",
                new DashboardResponseHandler(this, 0), new ErrorHandler(24));
        VoucherHelper.addToRequestQueue(getAppContext(), devicesRequest, VoucherHelper.longTimeoutPolicy);

        JsonGetRequest quickStatsRequest = new JsonGetRequest(0, "https://portal.example/api/v1/quick_stats",
                new DashboardResponseHandler(this, 2), new ErrorHandler(26));
        VoucherHelper.addToRequestQueue(getAppContext(), quickStatsRequest, VoucherHelper.longTimeoutPolicy);

        JsonGetRequest transactionsRequest = new JsonGetRequest(0, "https://portal.example/api/v1/transactions",
                new DashboardResponseHandler(this, 1), new ErrorHandler(25));
        VoucherHelper.addToRequestQueue(getAppContext(), transactionsRequest, VoucherHelper.longTimeoutPolicy);

        // The server status is checked at most once every 20 seconds
        if (rootView != null) {
            long now = System.currentTimeMillis();
            if (now - lastServerCheck >= 20000) {
                lastServerCheck = now;
                checkServerStatus(rootView);
            }
        }
    }

    public final void setServerStatus(int textRes, int bgRes, int textColorRes) {
        View view = rootView;
        if (view == null) {
            return;
        }
        TextView textViewStatus = view.findViewById(R.id.textViewServerStatus);
        if (textViewStatus != null) {
            textViewStatus.setText(textRes);
            textViewStatus.setBackgroundResource(bgRes);
            textViewStatus.setTextColor(ColorHelper.resolveColor(view.getContext(), textColorRes));
        }
    }

    public final void checkServerStatus(View view) {
        if (getHostActivity() == null) {
            return;
        }
        setServerStatus(R.string.server_status_checking, R.drawable.bg_pill_neutral, R.color.text_secondary);
        JsonGetRequest versionRequest = new JsonGetRequest(0, "https://portal.example/api/v1/version",
                new SessionTask(this, view, 20, false), new DashboardResponseHandler(this, 3));
        VoucherHelper.addToRequestQueue(getHostActivity(), versionRequest, VoucherHelper.shortTimeoutPolicy);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        HomeViewModel viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);

        Window window = getHostActivity().getWindow();
        window.addFlags(Integer.MIN_VALUE);
        // Transparent status bar
        window.setStatusBarColor(Color.TRANSPARENT);

        SharedPreferences prefs = getHostActivity().getSharedPreferences("pref", 0);
        String versionName = prefs.getString("version_name", "");
        TextView textViewVersionName = view.findViewById(R.id.textViewVersionName);
        textViewVersionName.setText(versionName);

        checkServerStatus((View)view);

        TextView textViewServerStatus = view.findViewById(R.id.textViewServerStatus);
        if (textViewServerStatus != null) {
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
        textViewToday.setText(formattedDate.toString());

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
            String safeName = fullName == null ? "" : fullName.trim();
            String initial = safeName.isEmpty() ? "T" : safeName.substring(0, 1).toUpperCase(Locale.getDefault());
            textViewAvatarInitial.setText(initial);
        }
        AuthenticatorHost inetHelper = new AuthenticatorHost(getHostActivity(), (byte) 0);
        if (!inetHelper.isAvailable()) {
            DialogBuilder builder = new DialogBuilder(getHostActivity());
            builder.setMessage(R.string.error_no_connection);
            builder.setTitle(R.string.title_dialog_error);
            builder.setButton(R.string.button_close, new DialogClickAction(9, this));
            builder.create().show();
            return view;
        }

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

        JsonGetRequest devicesRequest = new JsonGetRequest(0, "https://portal.example/api/v1/devices/detail",
                new DashboardResponseHandler(this, 0), new ErrorHandler(24));
        VoucherHelper.addToRequestQueue(getAppContext(), devicesRequest, VoucherHelper.longTimeoutPolicy);

        JsonGetRequest quickStatsRequest = new JsonGetRequest(0, "https://portal.example/api/v1/quick_stats",
                new DashboardResponseHandler(this, 2), new ErrorHandler(26));
        VoucherHelper.addToRequestQueue(getAppContext(), quickStatsRequest, VoucherHelper.longTimeoutPolicy);

        JsonGetRequest transactionsRequest = new JsonGetRequest(0, "https://portal.example/api/v1/transactions",
                new DashboardResponseHandler(this, 1), new ErrorHandler(25));
        VoucherHelper.addToRequestQueue(getAppContext(), transactionsRequest, VoucherHelper.longTimeoutPolicy);

        return view;

    }

    @Override
    public final void onPause() {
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
        handler.removeCallbacks(refreshTask);
        super.onDestroyView();
    }
}
