package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider of a fixed height in pixels below every row of a vertical list; the drawable, when
 * one is set, is drawn across that gap, otherwise the list's background shows through.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    public final int height;
    public Drawable drawable = null;

    public DividerDecoration(Context context, int height) {
        this.height = height;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row, the last one included, gets height pixels of space below it.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // With no drawable, or a height of zero or less, nothing is drawn, but the offset above
        // still applies.
        if (drawable == null || height <= 0) {
            return;
        }
        // The divider spans the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding the translation keeps the divider under a row while that row is animated.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            drawable.setBounds(left, top, right, top + height);
            drawable.draw(canvas);
        }
    }
}
