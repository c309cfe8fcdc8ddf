/*
 * Runs LogoutActivity.logout on both success and error of the logout request, ignoring the
 * response body and the error, so local sign-out happens whatever the server answers.
 */
package app.ui;

import id.cytenor.LogoutActivity;

public final class LogoutCallback implements com.android.volley.Response.Listener<String>, com.android.volley.Response.ErrorListener {
    public final LogoutActivity activity;

    public LogoutCallback(LogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        LogoutActivity.logout(this.activity);
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        LogoutActivity.logout(this.activity);
    }
}
