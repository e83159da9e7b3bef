/*
 * Text view that applies a line height taken from attributes, gated by the theme boolean
 * textAppearanceLineHeightEnabled, which defaults to true when unset. At construction, a dimension
 * found at index 1 or 2 of the view's own attributes takes priority. Only when neither resolves is
 * the resource at index 0 treated as a style and its dimension applied as the line height.
 * setTextAppearance repeats that style step, and resolveDimension serves both paths.
 */
package app.widget.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import app.attrs.StyleableIds;
import com.google.android.material.resources.MaterialAttributes;
import com.brilaria.daolmini.R;

public final class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context context, AttributeSet attrs) {
        // The context is wrapped with MaterialThemeOverlay before super, and getContext()
        // afterwards returns that wrapped context, so the theme lookups below see the overlay.
        super(
                com.google.android.material.theme.overlay.MaterialThemeOverlay.wrap(context, attrs, android.R.attr.textViewStyle, 0),
                attrs,
                android.R.attr.textViewStyle);

        Context themeWrapper = getContext();
        if (MaterialAttributes.resolveBoolean(
                themeWrapper, R.attr.textAppearanceLineHeightEnabled, true)) {
            Resources.Theme theme = themeWrapper.getTheme();
            int[] textViewAttrs = StyleableIds.textViewAttrs;

            TypedArray direct =
                    theme.obtainStyledAttributes(
                            attrs, textViewAttrs, android.R.attr.textViewStyle, 0);
            int viewLineHeight = resolveDimension(themeWrapper, direct, 1, 2);
            direct.recycle();

            boolean hasViewLineHeight = viewLineHeight != -1;
            if (!hasViewLineHeight) {
                TypedArray style =
                        theme.obtainStyledAttributes(
                                attrs, textViewAttrs, android.R.attr.textViewStyle, 0);
                // Index 0 is read as a style resource id; -1 means none, and then the line height
                // is left unchanged.
                int styleResId = style.getResourceId(0, -1);
                style.recycle();
                if (styleResId != -1) {
                    applyLineHeightStyle(styleResId, theme);
                }
            }
        }
    }

    /**
     * Tries each index in order and stops at the first non-negative size, so 0 also ends the
     * search. For indices 1 and 2 with index 1 absent, index 2 decides. An attribute reference is
     * resolved through the context's theme. Returns -1 when nothing resolves or no index is given.
     */
    public static int resolveDimension(
            Context context, TypedArray array, int... indices) {
        int value = -1;
        for (int i = 0; i < indices.length && value < 0; i++) {
            int index = indices[i];
            TypedValue typedValue = new TypedValue();
            // A theme attribute reference is resolved against the context's theme.
            if (array.getValue(index, typedValue)
                    && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray resolved =
                        context.getTheme()
                                .obtainStyledAttributes(new int[]{typedValue.data});
                value = resolved.getDimensionPixelSize(0, -1);
                resolved.recycle();
            } else {
                value = array.getDimensionPixelSize(index, -1);
            }
        }
        return value;
    }

    public final void applyLineHeightStyle(int styleResId, Resources.Theme theme) {
        TypedArray appearance =
                theme.obtainStyledAttributes(styleResId, StyleableIds.textAppearanceAttrs);
        int lineHeight = resolveDimension(getContext(), appearance, 1, 2);
        appearance.recycle();
        // A negative result leaves the current line height; 0 and above are applied.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        // Runs after the platform call, so the line height from the same style is applied last.
        super.setTextAppearance(context, resId);
        if (MaterialAttributes.resolveBoolean(
                context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyLineHeightStyle(resId, context.getTheme());
        }
    }
}
