package app.setting;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel of the settings screen; it holds no state yet.
 */
public class SettingViewModel extends ViewModel {
}
