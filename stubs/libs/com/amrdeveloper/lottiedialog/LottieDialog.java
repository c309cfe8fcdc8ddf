// Stand-in for LottieDialog: a confirm dialog with a Lottie animation, a title, a message and the caller's buttons.
package com.amrdeveloper.lottiedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Wraps a Dialog rather than extending it, since its setters return this. Colours are colour resources,
 * as the callers pass them.
 */
public class LottieDialog {
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;

    private final Dialog dialog;
    private final LottieAnimationView animation;
    private final TextView title;
    private final TextView message;
    private final LinearLayout actions;
    private final int gap;
    private boolean autoPlay;
    private int width;

    public LottieDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        gap = (int) (8 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(2 * gap, 2 * gap, 2 * gap, 2 * gap);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(2 * gap);
        root.setBackground(background);

        animation = new LottieAnimationView(context);
        root.addView(animation, new LinearLayout.LayoutParams(12 * gap, 12 * gap));
        title = new TextView(context);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(MATCH, WRAP));
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, gap, 0, 0);
        root.addView(message, new LinearLayout.LayoutParams(MATCH, WRAP));
        actions = new LinearLayout(context);
        actions.setPadding(0, 2 * gap, 0, 0);
        root.addView(actions, new LinearLayout.LayoutParams(MATCH, WRAP));
        dialog.setContentView(root);
    }

    public LottieDialog setAnimation(int rawRes) {
        animation.setAnimation(rawRes);
        return this;
    }

    public LottieDialog setAnimationRepeatCount(int count) {
        animation.setRepeatCount(count);
        return this;
    }

    public LottieDialog setAutoPlayAnimation(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public LottieDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public LottieDialog setTitleColor(int colorRes) {
        title.setTextColor(title.getContext().getColor(colorRes));
        return this;
    }

    public LottieDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public LottieDialog setMessageColor(int colorRes) {
        message.setTextColor(message.getContext().getColor(colorRes));
        return this;
    }

    public LottieDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /** Buttons share the row equally, in the order added. */
    public LottieDialog addActionButton(Button button) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, WRAP, 1f);
        params.setMargins(gap / 2, 0, gap / 2, 0);
        actions.addView(button, params);
        return this;
    }

    /** Width in pixels, applied when shown. */
    public LottieDialog setDialogWidth(int width) {
        this.width = width;
        return this;
    }

    public LottieDialog setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
        return this;
    }

    public LottieDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public LottieDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
        if (width > 0) dialog.getWindow().setLayout(width, WRAP);
        if (autoPlay) animation.playAnimation();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
