/*
 * A radio button that wraps its context in a Material theme overlay, reads an optional button tint
 * and a theme-colors flag from its style, and can tint itself from theme colors. The constructor
 * applies an explicit tint straight away and stores the flag. onAttachedToWindow applies the theme
 * tint only when the flag is set and no tint is present. setUseMaterialThemeColors sets or clears
 * the tint, using a list that is built once and cached.
 */
package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.brilaria.daolmini.R;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import app.attrs.StyleableIds;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class MaterialRadioButton extends AppCompatRadioButton {

    /**
     * Rows line up with the colors array built below; a ColorStateList uses the first row that
     * matches, so an enabled checked button gets colors[0].
     */
    public static final int[][] checkedStateSets = new int[][]{
            {android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList materialTintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs, R.attr.radioButtonStyle);
        // getContext returns the overlay-wrapped context passed to super, so theme attributes
        // resolve with the overlay applied.
        Context context2 = getContext();
        // Index 0 is read as the button tint and index 1 as the theme-colors flag, so
        // StyleableIds.radioButtonAttrs has to list those attributes at those positions.
        TypedArray array = com.google.android.material.internal.ThemeEnforcement.obtainStyledAttributes(context2, attrs, StyleableIds.radioButtonAttrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        if (array.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(this, com.google.android.material.resources.MaterialResources.getColorStateList(context2, array, 0));
        }
        useMaterialThemeColors = array.getBoolean(1, false);
        // The TypedArray is recycled once both values have been read; it must not be used after
        // this.
        array.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built on first use and then reused, so theme colors are looked up only once for each
        // button.
        if (materialTintList == null) {
            int[] colors = new int[(checkedStateSets.length)];
            int activated = (MaterialColors.getColor(this, R.attr.colorControlActivated));
            int onSurface = (MaterialColors.getColor(this, R.attr.colorOnSurface));
            int surface = (MaterialColors.getColor(this, R.attr.colorSurface));
            // Each color is laid over the surface color at the given alpha: full activated color
            // when enabled and checked, 0.54 on-surface when enabled and unchecked, and 0.38 for
            // both disabled rows.
            colors[0] = (MaterialColors.layer(surface, activated, 1.0f));
            colors[1] = (MaterialColors.layer(surface, onSurface, 0.54f));
            colors[2] = (MaterialColors.layer(surface, onSurface, 0.38f));
            colors[3] = (MaterialColors.layer(surface, onSurface, 0.38f));
            materialTintList = new ColorStateList(checkedStateSets, colors);
        }
        return materialTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint already present, such as one applied from the style in the constructor, takes
        // priority over the theme colors.
        if (useMaterialThemeColors && (CompoundButtonCompat.getButtonTintList(this)) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean use) {
        useMaterialThemeColors = use;
        // Passing false sets the tint list to null, which removes any tint, including one that
        // came from the style.
        CompoundButtonCompat.setButtonTintList(this, use ? getMaterialThemeColorsTintList() : null);
    }
}
