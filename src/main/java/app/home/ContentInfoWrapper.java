package app.home;

import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContentInfo;

import androidx.lifecycle.v0_2;

import app.animation.ContentInfoCompat;
import app.animation.ContentInfoImpl;
import app.animation.ContentReceiver;

import app.ui.TaskRunnable;

import app.voucher.AppUpdateChecker;
import app.voucher.UpdateResultListener;

import dialog.DialogBuilder;

import executor.HandlerExecutor;

import helper.AuthSession;
import helper.ContentInfoHelper;

import id.cytenor.R;
import id.cytenor.WebViewActivity;
import id.cytenor.ui.home.HomeFragment;

import input.ContentInfoApi25Impl;

import network.ApiError;
import network.ErrorListener;
import network.ResponseDeliverer;

import provider.ContentItem;
import provider.ContentInfoApi26Impl;
import provider.ContentInfoLegacyImpl;

import request.JsonGetRequest;

/**
 * The role depends on the constructor used: type and the runtime class of target change together.
 * Each method casts target to the class its role expects, so calling a method of another role
 * throws ClassCastException.
 */
public class ContentInfoWrapper implements UpdateResultListener, ContentInfoImpl, ContentReceiver, ErrorListener {

    public final Object target;
    public final int type;

    public ContentInfoWrapper(Handler handler) {
        this.type = 8;
        this.target = new HandlerExecutor(handler, 3);
    }

    public ContentInfoWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.type = 6;

        if (Build.VERSION.SDK_INT >= 25) {
            this.target = new ContentInfoApi25Impl(contentUri, description, linkUri);
        } else {
            this.target = new v0_2(contentUri, description, linkUri, 15);
        }
    }

    public ContentInfoWrapper(ContentInfo info) {
        this.type = 2;

        // null check
        info.getClass();
        this.target = info;
    }

    public ContentInfoWrapper(ClipData clip, int flags) {
        this.type = 1;

        this.target = ContentInfoHelper.fromClip(clip, flags);
    }

    public ContentInfoWrapper() {
        this.type = 4;

        if (Build.VERSION.SDK_INT >= 26) {
            this.target = new ContentInfoApi26Impl(this);
        } else {
            this.target = new ContentInfoLegacyImpl(this);
        }
    }

    public ContentInfoWrapper(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onResult(AuthSession updates) {
        // This is valid only when target is a MenuClickListener, as in the type-0 wrapper created
        // for menu index 5.
        HomeFragment fragment = ((MenuClickListener) target).fragment;
        // The check result can arrive after the screen closed, in which case no dialog or page is
        // opened.
        if (fragment.getHostActivity() == null || fragment.getHostActivity().isFinishing()) {
            return;
        }

        // A null result, including the one forwarded by onError, opens the download web page
        // instead of the update dialog.
        if (updates != null) {
            AppUpdateChecker.showUpdateDialog(fragment.getHostActivity(), updates, null);
        } else {
            WebViewActivity.launch(fragment.getHostActivity(), fragment.getString(R.string.title_web_download));
        }
    }

    @Override
    public ContentInfoCompat build() {
        // The built ContentInfo is wrapped as type 2, so toString prints "ContentInfoCompat{...}".
        return new ContentInfoCompat(new ContentInfoWrapper(((ContentInfo.Builder) target).build()));
    }

    @Override
    public ClipData getClip() {
        return ((ContentInfo) target).getClip();
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) target).getFlags();
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) target;
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        ContentInfoHelper.setLinkUri((ContentInfo.Builder) target, linkUri);
    }

    @Override
    public int getSource() {
        return ((ContentInfo) target).getSource();
    }

    @Override
    public void setSource(int source) {
        ContentInfoHelper.setSource((ContentInfo.Builder) target, source);
    }

    public ContentItem getPrimaryItem(int source) {
        return null;
    }

    public ContentItem getSecondaryItem(int source) {
        return null;
    }

    public boolean performOperation(int source, int channelIndex, Bundle args) {
        return false;
    }

    public void dispatchRequest(JsonGetRequest request, ResponseDeliverer responseDeliverer, DialogBuilder contentInfoBuilder) {
        // delivered is set under the request's own lock, so readers holding that lock see it
        // before the response is posted.
        synchronized (request.lock) {
            request.delivered = true;
        }
        request.addMarker("post-response");
        ((HandlerExecutor) target).execute(new TaskRunnable(request, responseDeliverer, contentInfoBuilder, 5));
    }

    /**
     * A failed request is reported as a null result, which takes the download-page branch in
     * onResult.
     */
    @Override
    public void onError(ApiError error) {
        ((UpdateResultListener) target).onResult(null);
    }

    @Override
    public void setExtras(Bundle extras) {
        ContentInfoHelper.setExtras((ContentInfo.Builder) target, extras);
    }

    @Override
    public String toString() {
        switch (type) {
            case 2:
                return "ContentInfoCompat{" + target + "}";
            default:
                return super.toString();
        }
    }
}
