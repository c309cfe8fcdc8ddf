package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check used as a gate before requests.
 */
public final class ConnectionDetector {

    public final Context context;

    /** The byte only tells this form apart from BiometricManager's (ctx, 1). */
    public ConnectionDetector(Context context, byte unused) {
        this.context = context.getApplicationContext();
    }

    /** True when the active network is connected. */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
