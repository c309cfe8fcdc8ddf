package ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import colors.ColorHelper;

import compat.CompoundButtonTint;

import id.cytenor.R;

import widget.BaseCompoundButton;

public final class MaterialThemeSwitch extends BaseCompoundButton {

    /**
     * Row k pairs with colors[k] in getMaterialThemeColorsTintList. The four rows cover every
     * enabled and checked combination.
     */
    public static final int[][] CHECK_STATES =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };

    public ColorStateList themeTintList;

    public boolean useThemeColors;

    public MaterialThemeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached. Theme colours are resolved on first use and not re-read
        // afterwards.
        if (themeTintList == null) {
            int[] colors = new int[CHECK_STATES.length];

            int colorControlActivated = ColorHelper.resolveColor(this, R.attr.colorControlActivated);
            int colorOnSurface = ColorHelper.resolveColor(this, R.attr.colorOnSurface);
            int colorSurface = ColorHelper.resolveColor(this, R.attr.colorSurface);

            // The ratio 1 goes to enabled checked, 0.54 to enabled unchecked, and 0.38 to both
            // disabled states.
            colors[0] = ColorHelper.blendColors(colorSurface, colorControlActivated, 1f);
            colors[1] = ColorHelper.blendColors(colorSurface, colorOnSurface, 0.54f);
            colors[2] = ColorHelper.blendColors(colorSurface, colorOnSurface, 0.38f);
            colors[3] = ColorHelper.blendColors(colorSurface, colorOnSurface, 0.38f);

            themeTintList = new ColorStateList(CHECK_STATES, colors);
        }

        return themeTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reapplies the theme tint after attach only when no tint is set, so an explicit tint is
        // kept.
        if (useThemeColors && CompoundButtonTint.getButtonTint(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useThemeColors) {
        this.useThemeColors = useThemeColors;

        if (useThemeColors) {
            CompoundButtonTint.setButtonTint(this, getMaterialThemeColorsTintList());
        } else {
            // Switching off clears the tint to null. It does not restore any earlier tint.
            CompoundButtonTint.setButtonTint(this, null);
        }
    }
}
