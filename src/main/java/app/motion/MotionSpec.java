/*
 * Turns an animator resource or a list of ObjectAnimators into per-property timing and value
 * tables, both keyed by the animator's property name. fromResource inflates the resource, flattens
 * a top-level AnimatorSet into its direct children and hands the list to fromAnimators, which
 * fills both maps in one pass. Equality and hashing look only at the timing table.
 */
package app.motion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;
import com.google.android.material.animation.MotionTiming;

public final class MotionSpec
{
    private static final String LOG_TAG = "MotionSpec";
    public final SimpleArrayMap timings = new SimpleArrayMap();
    public final SimpleArrayMap propertyValues = new SimpleArrayMap();

    /**
     * Returns null when the inflater yields null, or when inflating or converting throws; the
     * exception is logged with the id in hex rather than rethrown. Only the set's direct children
     * are used, so a nested AnimatorSet among them makes fromAnimators throw, and that exception
     * is caught here too.
     */
    public static MotionSpec fromResource(Context context, int id)
    {
        try
        {
            Animator animator = AnimatorInflater.loadAnimator(context, id);
            if (animator instanceof AnimatorSet) {
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            } else if (animator != null) {
                ArrayList list = new ArrayList();
                list.add(animator);
                return fromAnimators(list);
            } else {
                return null;
            }
        }
        catch (Exception e)
        {
            Log.w(LOG_TAG, "Can't load animation resource ID #0x" + Integer.toHexString(id), e);
            return null;
        }
    }

    /**
     * Every element must be an ObjectAnimator, otherwise IllegalArgumentException stops the loop.
     * When two animators share a property name, only the later one's values and timing stay in the
     * maps.
     */
    public static MotionSpec fromAnimators(ArrayList animators)
    {
        int count;
        int i;
        Animator animator;
        ObjectAnimator objectAnimator;
        String propertyName;
        MotionTiming timing;
        MotionSpec spec = new MotionSpec();
        count = animators.size();
        for (i = 0; i < count; i++)
        {
            animator = (Animator)animators.get(i);
            if (!(animator instanceof ObjectAnimator))
                throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);

            objectAnimator = (ObjectAnimator)animator;
            propertyName = objectAnimator.getPropertyName();
            PropertyValuesHolder propertyvaluesholder[] = objectAnimator.getValues();
            spec.propertyValues.put(propertyName, propertyvaluesholder);
            // Platform interpolators are replaced by the matching motion curves
            TimeInterpolator interpolator = objectAnimator.getInterpolator();
            // A missing interpolator is treated like AccelerateDecelerateInterpolator and gets the
            // standard curve; any other interpolator type is kept as is.
            interpolator = ((interpolator instanceof AccelerateDecelerateInterpolator)
                        || (interpolator == null)) ? MotionUtils.standardCurve :
                   (interpolator instanceof AccelerateInterpolator) ? MotionUtils.accelerateCurve :
                   (interpolator instanceof DecelerateInterpolator) ? MotionUtils.decelerateCurve : interpolator;
            // Delay and duration are copied unchanged, so a 100 ms delay with a 300 ms duration
            // becomes a timing of 100 and 300 with the chosen curve.
            timing = new MotionTiming(objectAnimator.getStartDelay(), objectAnimator.getDuration(), interpolator);
            spec.timings.put(objectAnimator.getPropertyName(), timing);
        }

        return spec;
    }

    /**
     * Two specs with equal timings are equal even when their property values differ, and hashCode
     * follows the same rule.
     */
    public final boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MotionSpec)) {
            return false;
        } else {
            MotionSpec spec = (MotionSpec)other;
            return timings.equals(spec.timings);
        }
    }

    public final int hashCode()
    {
        return timings.hashCode();
    }

    public final String toString()
    {
        return (new StringBuilder()).append('\n').append(MotionSpec.class.getName()).append('{').append(Integer.toHexString(System.identityHashCode(this))).append(" timings: ").append(timings).append("}\n").toString();
    }
}
