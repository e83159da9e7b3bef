package ui.base;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.view.NestedScrollingParent3;

public abstract class BaseLayout extends ConstraintLayout implements NestedScrollingParent3 {

    public static final int DEFAULT_FLAGS = 0;

    protected BaseLayout() {
        // Passes null for both context and attributes to ConstraintLayout.
        super(null, null);
    }
}
