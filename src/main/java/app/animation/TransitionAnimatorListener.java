package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import transition.TransitionHost;

import util.collections.AnimatorCollection;

public final class TransitionAnimatorListener extends AnimatorListenerAdapter {

    public final Object owner;
    public final Object target;

    public final int type;

    public TransitionAnimatorListener(TransitionState owner, View target) {
        this.type = 0;
        this.owner = owner;
        this.target = target;
    }

    /**
     * The roles are swapped here: target holds the host and owner holds the collection, and the
     * casts in the callbacks rely on that.
     */
    public TransitionAnimatorListener(TransitionHost owner, AnimatorCollection target) {
        this.type = 1;
        this.target = owner;
        this.owner = target;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch (type) {
            case 1:
                ((TransitionHost) target).runningAnimators.add(animation);
                return;
            default:
                super.onAnimationStart(animation);

        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (type) {
            case 0:
                ((TransitionState) owner).progress.setFraction(1);
                TransitionUtils.endTransition((View) target);
                break;
            // A type-1 animator leaves both the collection and the host's running list, undoing
            // the add in onAnimationStart.
            default:
                ((AnimatorCollection) owner).remove(animation);
                ((TransitionHost) target).runningAnimators.remove(animation);
        }
    }
}
