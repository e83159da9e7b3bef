/*
 * Shared interpolator instances and a clamped linear interpolation helper; MotionSpec uses the
 * three curves to replace platform interpolators.
 */
package app.motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.material.animation.AnimationUtils;

public abstract class MotionUtils
{
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final androidx.interpolator.view.animation.FastOutSlowInInterpolator standardCurve = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    public static final androidx.interpolator.view.animation.FastOutLinearInInterpolator accelerateCurve = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
    public static final androidx.interpolator.view.animation.LinearOutSlowInInterpolator decelerateCurve = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Maps value from lowerBound..upperBound onto startValue..endValue and clamps outside that
     * range. With 0 to 100 over 0.2 to 0.6, a value of 0.4 gives fraction 0.5 and result 50, while
     * 0.1 gives 0. When both bounds are equal, the two early returns catch every value, so the
     * division is never reached.
     */
    public static float clampedLerp(float startValue, float endValue,
        float lowerBound, float upperBound, float value)
    {
        if (value <= lowerBound) {
            return startValue;
        }
        if (value >= upperBound) {
            return endValue;
        }
        return AnimationUtils.lerp(startValue, endValue, (value - lowerBound) / (upperBound - lowerBound));
    }
}
