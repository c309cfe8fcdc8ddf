package app.home;

import androidx.lifecycle.r0_2;
import androidx.lifecycle.z_2;

/**
 * Home screen view model.
 */
public class HomeViewModel extends r0_2 {

    /**
     * The text holder exists only inside this constructor.
     */
    public HomeViewModel() {
        z_2 mText = new z_2();
        mText.e("This is home fragment");
    }

}
