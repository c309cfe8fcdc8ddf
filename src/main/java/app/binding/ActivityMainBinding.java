package app.binding;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The views of activity_main that MainActivity uses after inflating it.
 */
public final class ActivityMainBinding {

    public final BottomNavigationView navView;

    /** root is the layout's SwipeRefreshLayout; MainActivity keeps its own reference to it. */
    public ActivityMainBinding(SwipeRefreshLayout root, BottomNavigationView navView) {
        this.navView = navView;
    }
}
