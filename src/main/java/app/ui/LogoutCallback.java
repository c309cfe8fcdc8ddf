package app.ui;

import id.cytenor.LogoutActivity;

/**
 * Logout completes locally whether the server call succeeds or fails.
 */
public final class LogoutCallback implements response.ResponseListener, response.ErrorListener {
    public final LogoutActivity activity;

    public LogoutCallback(LogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        LogoutActivity.logout(this.activity);
    }

    @Override
    public void onError(response.ApiError error) {
        LogoutActivity.logout(this.activity);
    }
}
