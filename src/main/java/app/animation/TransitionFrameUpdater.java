package app.animation;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

import java.util.Collections;

import graphics.Insets;

public final class TransitionFrameUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final TransitionValues startValues;
    public final TransitionValues endValues;

    public final int changeMask;

    public final View target;

    public final TransitionState state;

    public TransitionFrameUpdater(TransitionState state, TransitionValues startValues, TransitionValues endValues, int changeMask, View target) {
        this.state = state;
        this.startValues = startValues;
        this.endValues = endValues;
        this.changeMask = changeMask;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();

        TransitionState state = this.state;

        TransitionProgress progress = state.progress;
        progress.setFraction(fraction);
        // The interpolated fraction, not the raw animator fraction, drives every inset below.
        fraction = progress.getInterpolatedFraction();

        InsetsBuilder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder = new InsetsBuilderApi30(startValues);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder = new InsetsBuilderApi29(startValues);
        } else {
            builder = new InsetsBuilderBase(startValues);
        }
        // interpolate each inset type selected by the change mask
        for (int type = 1; type <= 0x100; type <<= 1) {
            if ((changeMask & type) == 0) {
                builder.set(type, startValues.insets.get(type));
            } else {
                Insets startInsets = startValues.insets.get(type);
                Insets endInsets = endValues.insets.get(type);

                // The offset from the end insets shrinks to 0 as fraction reaches 1, and +0.5
                // rounds. For example, top 48→0 at fraction 0.25 gives 48×0.75+0.5 = 36.5, which
                // becomes 36. A negative difference truncates toward zero instead.
                float changeFraction = 1 - fraction;
                int startX = (int) ((startInsets.left - endInsets.left) * changeFraction + 0.5);
                int startY = (int) ((startInsets.top - endInsets.top) * changeFraction + 0.5);
                int endX = (int) ((startInsets.right - endInsets.right) * changeFraction + 0.5);
                int endY = (int) ((startInsets.bottom - endInsets.bottom) * changeFraction + 0.5);

                builder.set(type, TransitionValues.insetsOf(startInsets, startX, startY, endX, endY));
            }
        }
        // The frame is applied to target and dispatched to this single state.
        TransitionUtils.applyValues(target, builder.build(), Collections.singletonList(state));
    }
}
