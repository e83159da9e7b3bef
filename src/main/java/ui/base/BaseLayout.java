package ui.base;

import androidx.constraintlayout.widget.ConstraintLayout;

import views.StateCallback;

public abstract class BaseLayout extends ConstraintLayout implements StateCallback {

    public static final int DEFAULT_FLAGS = 0;

    protected BaseLayout() {
        // Passes null for both context and attributes to ConstraintLayout.
        super(null, null);
    }
}
