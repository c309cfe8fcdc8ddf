/*
 * Hosts the main screen after login. onCreate inflates the layout, checks that the required views
 * exist, and links the bottom navigation to the navigation host. It then either requests the
 * device details or sends a user who is not logged in to LoginActivity. fetchDeviceDetail queues a
 * GET to the device detail endpoint, and RouterStatusCallback handles both its response and its
 * error. onResume verifies the session and calls fetchDeviceDetail again, so a normal logged-in,
 * online start sends that request from both onCreate and onResume. SessionTask handles
 * pull-to-refresh and ScreenClickListener handles the print button.
 */
package id.cytenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import network.ConnectionDetector;

import app.binding.ActivityMainBinding;

import com.android.volley.toolbox.StringRequest;

import tasks.SessionTask;

import app.ui.DialogClickAction;
import app.ui.RouterStatusCallback;

import app.voucher.VoucherHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import app.ui.ScreenClickListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Request;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    public ActivityMainBinding binding;
    public ProgressBar progressBar;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd-MMM-yyyy", new Locale("id", "ID"));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = getLayoutInflater();
        // The layout is inflated without a parent so the root itself can be passed to
        // setContentView.
        View rootView = layoutInflater.inflate(R.layout.activity_main, null, false);

        // Cek view wajib dari layout; id yang hilang dipakai untuk pesan error
        int missingViewId = R.id.bottomBar;
        // The checks run in a fixed order: bottomBar, container, imageButtonPrintVoucher,
        // nav_host_fragment_activity_main, nav_view. missingViewId is set before each test, so the
        // error names the first missing view; if only container is absent, the message names
        // container. The success path returns early, and every failure falls through to the
        // exception at the end.
        if (rootView.findViewById(R.id.bottomBar) != null) {
            missingViewId = R.id.container;
            if (rootView.findViewById(R.id.container) != null) {
                missingViewId = R.id.imageButtonPrintVoucher;
                if (rootView.findViewById(R.id.imageButtonPrintVoucher) != null) {
                    if (rootView.findViewById(R.id.nav_host_fragment_activity_main) != null) {
                        BottomNavigationView bottomNavigationView =
                                rootView.findViewById(R.id.nav_view);
                        if (bottomNavigationView != null) {
                            // The cast throws ClassCastException unless the layout's root is a
                            // SwipeRefreshLayout.
                            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;
                            // binding.navView is what NavigationUI attaches to the NavController
                            // further down.
                            binding = new ActivityMainBinding(swipeRefreshLayout, bottomNavigationView);

                            setContentView(swipeRefreshLayout);
                            getSupportActionBar().hide();

                            SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);

                            String savedVersionName = prefs.getString("version_name", "");

                            // Stays "" when the package lookup fails, and in that case "" is what
                            // gets stored as version_name.
                            String versionName = "";
                            try {
                                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                versionName = packageInfo.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // HomeFragment shows the stored name, so it follows the installed one.
                            if (!versionName.equals(savedVersionName)) prefs.edit().putString("version_name", versionName).apply();

                            TextView textViewTotalActiveSession = findViewById(R.id.textViewTotalActiveSession);

                            progressBar = findViewById(R.id.progressBar);

                            // Only the exact string "yes" counts as logged in. Any other value,
                            // including the "" default, starts LoginActivity and finishes this
                            // one, yet the setup below still runs because that branch does not
                            // return.
                            String isAlreadyLoggin = prefs.getString("is_login", "");
                            String fullName = prefs.getString("fullname", "");
                            String email = prefs.getString("email", "");
                            String phoneNumber = prefs.getString("phone", "");

                            SwipeRefreshLayout pullToRefresh = findViewById(R.id.swiperefresh);
                            pullToRefresh.setOnRefreshListener(new SessionTask(this, pullToRefresh, 8, false));

                            if(isAlreadyLoggin.equals("yes")){
                                ConnectionDetector connectionDetector = new ConnectionDetector(this, (byte) 0);
                                // When offline, a dialog whose close button is handled by
                                // DialogClickAction appears and no device request is sent from
                                // here; onResume still sends one afterwards, whatever the
                                // connection state.
                                if (!connectionDetector.isConnected()){
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                                    alertDialogBuilder.setMessage(R.string.error_no_connection);
                                    alertDialogBuilder.setTitle(R.string.title_dialog_error);
                                    alertDialogBuilder.setNegativeButton(R.string.button_close, new DialogClickAction(3, this));
                                    alertDialogBuilder.create().show();
                                } else {
                                    fetchDeviceDetail();
                                }
                            }else{
                                startActivity(new Intent(this, LoginActivity.class));
                                finish();
                            }

                            BottomNavigationView navView = findViewById(R.id.nav_view);

                            // All three tab destinations are given to AppBarConfiguration as
                            // top-level, so none of them shows an Up arrow.
                            int[] destinationIds = new int[3];
                            destinationIds[0] = R.id.navigation_home;
                            destinationIds[1] = R.id.navigation_transaction;
                            destinationIds[2] = R.id.navigation_notifications;

                            HashSet<Integer> destinationIdSet = new HashSet();
                            for(int destinationId : destinationIds) {
                                destinationIdSet.add(destinationId);
                            }

                            AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(destinationIdSet).build();

                            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.nav_host_fragment_activity_main);
                            // If the host fragment is not found, the bottom bar is never attached
                            // to a NavController.
                            if (navHostFragment != null) {
                                NavController navController = navHostFragment.getNavController();

                                NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
                                // NavigationUI holds the bar only through a weak reference, so it
                                // does not keep the view alive on its own.
                                NavigationUI.setupWithNavController(binding.navView, navController);
                            }

                            View imageButtonPrintVoucher = findViewById(R.id.imageButtonPrintVoucher);
                            if (imageButtonPrintVoucher != null) {
                                imageButtonPrintVoucher.setOnClickListener(new ScreenClickListener(6, this));
                            }
                            return;
                        }
                        missingViewId = R.id.nav_view;
                    } else {
                        missingViewId = R.id.nav_host_fragment_activity_main;
                    }
                }
            }
        }
        // getResourceName turns the id into its "package:id/name" form for the message, and the
        // exception stops the activity from starting.
        String resourceName = rootView.getResources().getResourceName(missingViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onResume() {
        super.onResume();
        VoucherHelper.verifySession(this);
        fetchDeviceDetail();
    }

    /**
     * Each call queues a new request with the long timeout policy; calls that overlap, such as
     * those from onCreate and onResume, are not merged here.
     */
    public final void fetchDeviceDetail() {
        VoucherHelper.addToRequestQueue(
                this,
                new StringRequest(Request.Method.GET, "https://service.example/api/v1/devices/detail", new RouterStatusCallback(this), new RouterStatusCallback(this)),
                VoucherHelper.longTimeoutPolicy
        );
    }

}
