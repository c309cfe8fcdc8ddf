package app.home;

import androidx.fragment.app.FragmentActivity;

import app.voucher.AppUpdateChecker;
import app.voucher.UpdateResultListener;

import app.voucher.UpdateInfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.cytenor.R;
import id.cytenor.WebViewActivity;
import id.cytenor.ui.home.HomeFragment;

/**
 * The role depends on type: 0 receives the manual update check of a MenuClickListener target,
 * 5 turns a failed check into a null result for an UpdateResultListener target. Each method casts
 * target to the class its role expects, so calling a method of another role throws
 * ClassCastException.
 */
public class UpdateCheckListener implements UpdateResultListener, Response.ErrorListener {

    public final Object target;
    public final int type;

    public UpdateCheckListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onResult(UpdateInfo update) {
        // This is valid only when target is a MenuClickListener, as in the type-0 wrapper created
        // for menu index 5.
        HomeFragment fragment = ((MenuClickListener) target).fragment;
        FragmentActivity activity = fragment.getActivity();
        // The check result can arrive after the screen closed, in which case no dialog or page is
        // opened.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A null result, including the one forwarded by onErrorResponse, opens the download web
        // page instead of the update dialog.
        if (update != null) {
            AppUpdateChecker.showUpdateDialog(activity, update, null);
        } else {
            WebViewActivity.launch(activity, fragment.getString(R.string.title_web_download));
        }
    }

    /**
     * A failed request is reported as a null result, which takes the download-page branch in
     * onResult.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        ((UpdateResultListener) target).onResult(null);
    }
}
