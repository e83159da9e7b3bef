/*
 * Drives a settle animation frame by frame: it re-posts itself on the view's animation timing
 * while behavior.a exists and continueSettling returns true, then stops.
 */
package ui.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import views.AnimationPoster;

public final class SwipeSettleRunnable implements Runnable {

    public final View view;
    public final SwipeDismissBehavior behavior;

    public SwipeSettleRunnable(SwipeDismissBehavior behavior, View view, boolean isDismiss) {
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public final void run() {
        if (behavior.a != null && behavior.a.continueSettling()) {
            AnimationPoster.postOnAnimation(view, this);
        }
    }
}
