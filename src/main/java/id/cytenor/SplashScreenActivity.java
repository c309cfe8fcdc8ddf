/*
 * Launch screen that hides the action bar, shows the installed version name and, when connected,
 * asks the server for version information; otherwise it offers a server-down dialog. The version
 * response is handled by SplashScreenCallback. checkSession validates a stored token through the
 * same callback class or, with no token, goes straight to openLogin, which starts login and closes
 * this screen.
 */
package id.cytenor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.CallbackAdapter;
import app.ui.SplashScreenCallback;
import app.ui.SplashScreenRunnable;

import network.ConnectionDetector;

import androidx.core.content.pm.PackageInfoCompat;

import app.voucher.VoucherHelper;
import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;

public class SplashScreenActivity extends AppCompatActivity {

    public String versionName;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_splash_screen);

        getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);

        // A missing package leaves versionName null, and that null is what versionView then
        // receives.
        try {
            versionName = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = null;
        }

        try {
            PackageInfoCompat.getLongVersionCode(this.getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        progressBar = findViewById(R.id.progressBar);

        TextView versionView = findViewById(R.id.textViewAppVersion);
        versionView.setText(versionName);

        ConnectionDetector connectionDetector = new ConnectionDetector(this, (byte) 0);

        // Without a connection the progress bar is hidden, and VoucherHelper's dialog gets two
        // SplashScreenRunnable actions bound to this activity, told apart by 0 and 1.
        if (connectionDetector.isConnected())
            checkVersion();
        else {
            progressBar.setVisibility(View.INVISIBLE);
            VoucherHelper.showServerDownDialog(this, null,
                    new SplashScreenRunnable(this, 0),
                    new SplashScreenRunnable(this, 1));
        }
    }

    public final void checkVersion() {
        progressBar.setVisibility(View.VISIBLE);

        String url = "https://service.example/api/v1/version";

        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new SplashScreenCallback(this, 0),
                new SplashScreenCallback(this, 1));
        // The short timeout policy is set on the request, and that same object is passed to
        // addToRequestQueue, so both places use one policy.
        request.setRetryPolicy(VoucherHelper.shortTimeoutPolicy);
        VoucherHelper.addToRequestQueue(this, request, request.getRetryPolicy());
    }

    public final void checkSession() {
        String token = CallbackAdapter.getStoredToken(this);

        // An empty token goes straight to login without a network call. getStoredToken must therefore
        // not return null.
        if (token.isEmpty()) {
            openLogin();
            return;
        }

        // A non-empty token is checked against the auth endpoint with the long timeout;
        // SplashScreenCallback modes 3 and 4 receive the success and error.
        String urlTokenValidate = "https://service.example/api/v1/auth/me";
        StringRequest request = new StringRequest(Request.Method.GET, urlTokenValidate,
                new SplashScreenCallback(this, 3),
                new SplashScreenCallback(this, 4));
        VoucherHelper.addToRequestQueue(SplashScreenActivity.this, request,
                VoucherHelper.longTimeoutPolicy);
    }

    /**
     * finish() removes the splash screen from the back stack, so pressing back from login does not
     * return here.
     */
    public final void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        this.finish();
    }
}
