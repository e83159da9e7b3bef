/*
 * Drag callbacks that let a captured view be swiped horizontally away, working with a
 * SwipeDismissBehavior. onCaptured records the pointer and starting left edge; clampHorizontal
 * keeps movement within one child width on the sides allowed by SwipeDismissBehavior's direction
 * constants, onPositionChanged fades alpha with distance from that start, and onReleased chooses
 * between sliding out and snapping back. activePointerId is shared between capture and release so
 * only one pointer drags at a time.
 */
package ui.swipe;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.ui.ServerEndpoints;

import views.AnimationPoster;
import views.ViewDirection;

public final class SwipeDismissCallback extends ServerEndpoints {
    public final SwipeDismissBehavior behavior;
    public int startLeft;
    /**
     * -1 means no pointer holds the view; onReleased resets it.
     */
    public int activePointerId = -1;

    public SwipeDismissCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        // A second pointer cannot take over while another holds the view, and capture also needs
        // behavior.s to accept the child.
        return (activePointerId == -1 || activePointerId == pointerId)
                && behavior.s(child);
    }

    @Override
    public final void onCaptured(View capturedChild, int activePointerId) {
        this.activePointerId = activePointerId;
        startLeft = capturedChild.getLeft();
        ViewParent parent = capturedChild.getParent();
        if (parent != null) {
            // The parent is told not to intercept touches so it cannot take over the drag;
            // behavior.c is true only for the duration of that call.
            behavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.c = false;
        }
    }

    @Override
    public final void onStateChanged(int state) {
        behavior.getClass();
    }

    @Override
    public final void onPositionChanged(View child, int left, int top) {
        // Both thresholds are fractions of the child's width. Example: width 400 with f 0.1 and
        // g_3 0.6 gives 40 and 240.
        float startAlphaSwipeDistance = child.getWidth() * behavior.f;
        float endAlphaSwipeDistance = child.getWidth()  * behavior.g_3;

        float distance = (float) Math.abs(left - startLeft);
        float fraction;
        if (distance <= startAlphaSwipeDistance) {
            fraction = 1f;
        } else if (distance >= endAlphaSwipeDistance) {
            fraction = 0f;
        } else {
            // 1 - (distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance) 는
            // 1 ~ 0 사이의 값이 된다.
            fraction = 1f - (distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance);
            // Clamping keeps float rounding inside 0 to 1; with the numbers above, distance 140
            // gives 1 - 100/200 = 0.5 alpha.
            fraction = Math.min(Math.max(0f, fraction), 1f);
        }
        child.setAlpha(fraction);
    }

    @Override
    public final void onReleased(View child, float xVelocity, float yVelocity) {
        activePointerId = -1;
        int childWidth = child.getWidth();
        final boolean dismiss;
        // A fling decides by direction alone, a release without velocity decides by distance.
        if (xVelocity != 0f) {
            final boolean rtl = ViewDirection.getLayoutDirection(child) == View.LAYOUT_DIRECTION_RTL;
            if (behavior.d == SwipeDismissBehavior.SWIPE_DIRECTION_ANY) {
                dismiss = true;
            } else if (behavior.d == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
                // In RTL layouts start-to-end means moving left, so the velocity sign is reversed.
                dismiss = rtl ? xVelocity < 0f : xVelocity > 0f;
            } else if (behavior.d == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
                dismiss = rtl ? xVelocity > 0f : xVelocity < 0f;
            } else  {
                // Any value other than the three direction constants never dismisses on a fling.
                dismiss = false;
            }
        } else {
            int distance = child.getLeft() - startLeft;
            // Example: width 400 and e 0.5 give a threshold of 200, so a release 200 px or more
            // from startLeft dismisses in either direction.
            int thresholdDistance = Math.round(child.getWidth() * behavior.e);
            dismiss = Math.abs(distance) >= thresholdDistance;
        }

        final int finalLeft;
        final boolean settling;
        if (dismiss) {
            int child_x = child.getLeft();
            // Zero or positive velocity counts as rightward, and then the target side follows
            // where the child sits relative to startLeft, one full width away.
            boolean right = !(xVelocity < 0f);
            if (right) {
                finalLeft = child_x < startLeft ? startLeft - childWidth : startLeft + childWidth;
            } else {
                finalLeft = startLeft - childWidth;
            }
            settling = true;
        } else {
            // Not dismissed: settle back to the original left edge.
            finalLeft = startLeft;
            settling = false;
        }

        // Later frames run through SwipeSettleRunnable only when settleCapturedViewAt reports that
        // settling has started.
        if (behavior.a.settleCapturedViewAt(finalLeft, child.getTop())) {
            SwipeSettleRunnable runnable = new SwipeSettleRunnable(behavior, child, settling);
            AnimationPoster.postOnAnimation(child, runnable);
        }
    }

    // 세로방향은 이동하지 않는다.
    @Override
    public final int clampVertical(View child, int top) {
        return child.getTop();
    }

    @Override
    public final int clampHorizontal(View child, int left) {
        final boolean rtl = ViewDirection.getLayoutDirection(child) == View.LAYOUT_DIRECTION_RTL;
        final int min;
        final int max;
        int layoutParamsDirection = behavior.d;
        // ANY allows a full width to either side of startLeft.
        if (layoutParamsDirection == SwipeDismissBehavior.SWIPE_DIRECTION_ANY) {
            min = startLeft - child.getWidth();
            max = startLeft + child.getWidth();
        } else if (layoutParamsDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
            // RTL moves the allowed side of start-to-end to the left, and of end-to-start to the
            // right.
            if (rtl) {
                min = startLeft - child.getWidth();
                max = startLeft;
            } else {
                min = startLeft;
                max = startLeft + child.getWidth();
            }
        } else if (layoutParamsDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
            if (rtl) {
                min = startLeft;
                max = startLeft + child.getWidth();
            } else {
                min = startLeft - child.getWidth();
                max = startLeft;
            }
        } else {
            // Unrecognized values allow both sides.
            min = startLeft - child.getWidth();
            max = startLeft + child.getWidth();
        }
        // Example: startLeft 0, width 400, LTR start-to-end: left -50 becomes 0 and left 500
        // becomes 400.
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int horizontalDragRange(View child) {
        return child.getWidth();
    }

}
