/*
 * Shows a logout screen and posts to the logout endpoint on creation, with a LogoutCallback
 * handling both the response and the error. The static logout method empties the "pref" store
 * except the theme colour, clears the token and restarts at LoginActivity in a fresh task.
 */
package id.cytenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.toolbox.StringRequest;

import app.ui.LogoutCallback;

import app.voucher.VoucherHelper;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Request;

public class LogoutActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        VoucherHelper.addToRequestQueue(this, new StringRequest(Request.Method.POST, "https://service.example/api/v1/auth/logout",new LogoutCallback(this),new LogoutCallback(this)), VoucherHelper.longTimeoutPolicy);
    }

    public static void logout(LogoutActivity logoutActivity) {
        SharedPreferences preferences = logoutActivity.getSharedPreferences("pref", MODE_PRIVATE);
        String themeColor = VoucherHelper.getThemeColor(logoutActivity);
        // The colour is read before clear and put back in the same edit; an editor applies clear
        // before its puts, so the colour survives while every other "pref" key is removed.
        preferences.edit().clear().putString("theme_color", themeColor).apply();
        VoucherHelper.clearToken(logoutActivity);
        Intent intent = new Intent(logoutActivity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot reach the
        // logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        logoutActivity.startActivity(intent);
        logoutActivity.finish();
    }
}
