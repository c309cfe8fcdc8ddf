package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import id.cytenor.R;

import java.io.Serializable;

import graphics.ColorMath;
import content.ColorHelper;
import widget.DrawableLoader;
import widget.DrawableStates;
import widget.PorterDuffCache;
import widget.ThemeColors;

/**
 * Looks up the tint color state lists for the AppCompat widget drawables.
 */
public final class TintResources {
    public final Object tabIds;
    public final Serializable popupIds;
    public final Serializable menuIconIds;
    public final Object checkIds;
    public final Serializable selectHandleIds;
    public final Serializable textFieldIds;

    /**
     * Linear scan. An empty array gives false, and a null array throws NullPointerException from
     * the for-each loop.
     */
    public static boolean containsId(final int[] array, final int value) {
        for (int id : array) {
            if (id == value) return true;
        }
        return false;
    }

    /**
     * Builds a four-state button tint. ColorStateList uses the first entry whose states match, so
     * the disabled entry must come before pressed and focused, and the EMPTY_STATES entry goes
     * last as the fallback.
     */
    public static ColorStateList buildControlTint(Context context, int tint) {
        final int[][] arr = new int[4][];
        final int[] colors = new int[4];
        final int alphaColor = ThemeColors.getThemeAttrColor(context, R.attr.colorControlHighlight);

        arr[0] = ThemeColors.DISABLED_STATES;
        // The disabled color comes from colorButtonNormal, not from the tint argument.
        colors[0] = ThemeColors.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal);
        arr[1] = ThemeColors.PRESSED_STATES;
        // Pressed and focused both use colorControlHighlight composited over the tint.
        colors[1] = ColorMath.compositeColors(alphaColor, tint);
        arr[2] = ThemeColors.FOCUSED_STATES;
        colors[2] = ColorMath.compositeColors(alphaColor, tint);
        arr[3] = ThemeColors.EMPTY_STATES;
        colors[3] = tint;

        return new ColorStateList(arr, colors);
    }

    /**
     * iconSize is a dimension resource id, resolved to pixels here. Every star layer ends up size
     * by size pixels.
     */
    public static LayerDrawable createRatingStars(DrawableLoader resources, Context context,
                                                  int iconSize) {
        final int size = context.getResources().getDimensionPixelSize(iconSize);
        final Drawable starOff = resources.getDrawable(context, R.drawable.abc_star_black_48dp);
        final Drawable starHalf = resources.getDrawable(context, R.drawable.abc_star_half_black_48dp);

        final BitmapDrawable starOn;
        final BitmapDrawable starOn2;
        // A bitmap star already at the target size is reused as is. Any other drawable is drawn
        // into a new size by size bitmap.
        if (starOff instanceof BitmapDrawable && starOff.getIntrinsicWidth() == size &&
                starOff.getIntrinsicHeight() == size) {
            starOn = (BitmapDrawable) starOff;
            // The progress layer gets its own BitmapDrawable over the same bitmap. This way the
            // horizontal repeat set below applies only to the progress layer and not to the
            // background.
            starOn2 = new BitmapDrawable(starOn.getBitmap());
        } else {
            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas bitmapCanvas = new Canvas(bitmap);
            // setBounds changes the bounds of the loaded drawable itself before it is drawn into
            // the ARGB_8888 bitmap.
            starOff.setBounds(0, 0, size, size);
            starOff.draw(bitmapCanvas);

            starOn = new BitmapDrawable(bitmap);
            starOn2 = new BitmapDrawable(bitmap);
        }
        // Repeating on X tiles the star across the width of the progress layer.
        starOn2.setTileModeX(Shader.TileMode.REPEAT);

        final BitmapDrawable starHalf2;
        if (starHalf instanceof BitmapDrawable && starHalf.getIntrinsicWidth() == size &&
                starHalf.getIntrinsicHeight() == size) {
            starHalf2 = (BitmapDrawable) starHalf;
        } else {
            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas bitmapCanvas = new Canvas(bitmap);
            starHalf.setBounds(0, 0, size, size);
            starHalf.draw(bitmapCanvas);

            starHalf2 = new BitmapDrawable(bitmap);
        }

        // ProgressBar looks layers up by these ids. The full star is the background and the
        // progress, and the half star is the secondary progress.
        final LayerDrawable out = new LayerDrawable(new Drawable[]{starOn, starHalf2, starOn2});
        out.setId(0, android.R.id.background);
        out.setId(1, android.R.id.secondaryProgress);
        out.setId(2, android.R.id.progress);
        return out;
    }

    /**
     * mutate() comes first so the filter does not reach other drawables sharing the same loaded
     * state. A null mode falls back to PorterDuffCache.DEFAULT_MODE.
     */
    public static void applyTint(Drawable drawable, int color, PorterDuff.Mode tintMode) {
        int[] stateSet = DrawableStates.STATE_SET;
        drawable = drawable.mutate();
        if (tintMode == null) tintMode = PorterDuffCache.DEFAULT_MODE;
        drawable.setColorFilter(PorterDuffCache.getFilter(color, tintMode));
    }

    /**
     * Returns the tint for a drawable resource id, or null when the id has no mapping. Single ids
     * are tested before the id arrays, so an id found in both resolves to its single-id branch.
     */
    public ColorStateList getTintList(final Context context, final int resId) {
        if (resId == R.drawable.abc_edit_text_material) {
            return ColorHelper.getColorStateList(context, R.color.abc_tint_edittext);
        } else if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            return ColorHelper.getColorStateList(context, R.color.abc_tint_switch_track);
        } else if (resId == R.drawable.abc_switch_thumb_material) {
            final int[][] states = new int[3][];
            final int[] colors = new int[3];

            final ColorStateList thumbColor = ThemeColors.getThemeAttrColorStateList(context,
                    R.attr.colorSwitchThumbNormal);
            if (thumbColor != null && thumbColor.isStateful()) {
                // A stateful colorSwitchThumbNormal list supplies the colors itself
                states[0] = ThemeColors.DISABLED_STATES;
                // Only the disabled color is read from the stateful list. Every other unchecked
                // state uses the list's default color.
                colors[0] = thumbColor.getColorForState(states[0], 0);

                states[1] = ThemeColors.CHECKED_STATES;
                // The checked color is colorControlActivated in both branches.
                colors[1] = ThemeColors.getThemeAttrColor(context, R.attr.colorControlActivated);

                states[2] = ThemeColors.EMPTY_STATES;
                colors[2] = thumbColor.getDefaultColor();
            } else {
                // Otherwise the colors come from the theme attributes
                states[0] = ThemeColors.DISABLED_STATES;
                // A plain thumb color gets its disabled variant from getDisabledThemeAttrColor.
                colors[0] = ThemeColors.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal);

                states[1] = ThemeColors.CHECKED_STATES;
                colors[1] = ThemeColors.getThemeAttrColor(context, R.attr.colorControlActivated);

                states[2] = ThemeColors.EMPTY_STATES;
                colors[2] = ThemeColors.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
            }
            return new ColorStateList(states, colors);
        } else if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return buildControlTint(context, ThemeColors.getThemeAttrColor(context, R.attr.colorButtonNormal));
        } else if (resId == R.drawable.abc_btn_borderless_material) {
            return buildControlTint(context, Color.TRANSPARENT);
        } else if (resId == R.drawable.abc_btn_colored_material) {
            return buildControlTint(context, ThemeColors.getThemeAttrColor(context, R.attr.colorAccent));
        } else if (resId == R.drawable.abc_spinner_mtrl_am_alpha
                || resId == R.drawable.abc_spinner_textfield_background_material) {
            return ColorHelper.getColorStateList(context, R.color.abc_tint_spinner);
        } else if (containsId((int[]) menuIconIds, resId)) {
            return ThemeColors.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
        } else if (containsId((int[]) tabIds, resId)) {
            return ColorHelper.getColorStateList(context, R.color.abc_tint_default);
        } else if (containsId((int[]) checkIds, resId)) {
            return ColorHelper.getColorStateList(context, R.color.abc_tint_btn_checkable);
        } else if (resId == R.drawable.abc_seekbar_thumb_material) {
            return ColorHelper.getColorStateList(context, R.color.abc_tint_seek_thumb);
        }
        return null;
    }

    public TintResources(String _textFieldIds, String _menuIconIds, String _selectHandleIds,
                         String _popupIds, String[] _tabIds, String[] _checkIds) {
        textFieldIds = _textFieldIds;
        menuIconIds = _menuIconIds;
        selectHandleIds = _selectHandleIds;
        popupIds = _popupIds;
        tabIds = _tabIds;
        checkIds = _checkIds;
    }

    public TintResources() {
        // Fills every id field with int arrays, which getTintList casts back.
        textFieldIds = new int[]{
                R.drawable.abc_textfield_search_default_mtrl_alpha,
                R.drawable.abc_textfield_default_mtrl_alpha,
                R.drawable.abc_ab_share_pack_mtrl_alpha
        };
        menuIconIds = new int[]{
                R.drawable.abc_ic_commit_search_api_mtrl_alpha,
                R.drawable.abc_seekbar_tick_mark_material,
                R.drawable.abc_ic_menu_share_mtrl_alpha,
                R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                R.drawable.abc_ic_menu_cut_mtrl_alpha,
                R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                R.drawable.abc_ic_menu_paste_mtrl_am_alpha
        };
        selectHandleIds = new int[]{
                R.drawable.abc_textfield_activated_mtrl_alpha,
                R.drawable.abc_textfield_search_activated_mtrl_alpha,
                R.drawable.abc_cab_background_top_mtrl_alpha,
                R.drawable.abc_text_cursor_material,
                R.drawable.abc_text_select_handle_left_mtrl,
                R.drawable.abc_text_select_handle_middle_mtrl,
                R.drawable.abc_text_select_handle_right_mtrl
        };
        popupIds = new int[]{
                R.drawable.abc_popup_background_mtrl_mult,
                R.drawable.abc_cab_background_internal_bg,
                R.drawable.abc_menu_hardkey_panel_mtrl_mult
        };
        tabIds = new int[]{
                R.drawable.abc_tab_indicator_material,
                R.drawable.abc_textfield_search_material
        };
        checkIds = new int[]{
                R.drawable.abc_btn_check_material,
                R.drawable.abc_btn_radio_material,
                R.drawable.abc_btn_check_material_anim,
                R.drawable.abc_btn_radio_material_anim
        };
    }
}
