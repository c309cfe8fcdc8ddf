package app.setting;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel of the settings screen; it holds no state yet.
 */
public class NodeStatus extends ViewModel {
}
