/*
 * Signs in as the owner, builds every activity the app's manifest declares through Robolectric,
 * and collects each one that throws, so the test fails on any screen that crashes on start.
 */
package id.cytenor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest starts for a signed-in owner without a crash. */
public class ScreensStartTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityStarts() throws Exception {
        signIn(OWNER, "owner");
        android.content.Context app = RuntimeEnvironment.getApplication();
        List<String> crashed = new ArrayList<>();
        // GET_ACTIVITIES fills the activities array from the manifest, so a newly declared screen
        // is covered here with no change.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            try {
                // The cast is unchecked because the class comes from a name string; setup drives
                // the activity through create, start and resume.
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name)).setup();
                host.settle();
            } catch (RuntimeException e) {
                crashed.add(info.name + ": " + e);
            }
        }
        // Comparing with an empty list makes a failure print every crashed screen with its
        // exception.
        assertEquals(new ArrayList<String>(), crashed);
    }
}
