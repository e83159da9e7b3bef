/*
 * Abstract ConstraintLayout base that also declares NestedScrollingParent3, leaving those
 * callbacks to subclasses; it only forwards the two-argument constructor.
 */
package ui.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.view.NestedScrollingParent3;

public abstract class BaseLayout extends ConstraintLayout implements NestedScrollingParent3 {

    public static final int DEFAULT_FLAGS = 0;

    protected BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
