package app.motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.fragment.app.s_2;

public abstract class MotionUtils
{
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final t0.b_2 standardCurve = new t0.b_2();
    public static final t0.a_2 accelerateCurve = new t0.a_2();
    public static final t0.c_2 decelerateCurve = new t0.c_2();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Maps value from [lowerBound, upperBound] onto [startValue, endValue], clamping outside that
     * range. Example: bounds 0..100, value 25, start 0, end 8 gives 2.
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
        // The ends are handled above, so the divisor is never zero here.
        return s_2.m(endValue, startValue, (value - lowerBound) / (upperBound - lowerBound), startValue);
    }
}
