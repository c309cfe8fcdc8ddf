// The app's start command here: brings up the backend stand-in on 127.0.0.1, points the app's server setting at it
// and launches SplashScreenActivity under Robolectric, as the host would; prints the screen reached and its texts.
// Run: mvn -q test -Dtest=AppHost  (add -Dhost.login=<e-mail>:<password> to log in on the login screen).
package host;

import android.app.Activity;
import android.widget.EditText;

import backend.BackendServer;

import id.cytenor.LoginActivity;
import id.cytenor.R;
import id.cytenor.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        System.setProperty("cytenor.server", "http://127.0.0.1:" + server.port());
        try {
            AndroidHost host = new AndroidHost();
            Activity screen = host.launch(SplashScreenActivity.class);
            System.out.println(AndroidHost.describe(screen));
            String login = System.getProperty("host.login", "");
            if (screen instanceof LoginActivity && login.contains(":")) {
                ((EditText) screen.findViewById(R.id.editTextUsername)).setText(login.substring(0, login.indexOf(':')));
                ((EditText) screen.findViewById(R.id.editTextPassword)).setText(login.substring(login.indexOf(':') + 1));
                screen.findViewById(R.id.buttonLogin).performClick();
                System.out.println(AndroidHost.describe(host.settle()));
            }
        } finally {
            server.stop();
        }
    }
}
