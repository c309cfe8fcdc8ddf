package app.view.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.google.android.material.button.MaterialButton;

import app.drawable.DrawableHelper;

import id.cytenor.R;

import java.util.WeakHashMap;

import app.color.ColorHelper;

import app.viewcompat.ViewCompatCache;
import app.viewcompat.ViewPaddingCompat;

import app.ripple.RippleColors;

import app.shape.ShapeAppearanceModel;
import app.shape.ShapeState;
import app.shape.MaterialShapeDrawable;
import app.shape.ForegroundShapeDrawable;

/**
 * Builds the button background as a RippleDrawable whose content is an InsetDrawable around a
 * two-layer LayerDrawable, with the surface first and the button fill on top. The getters below
 * depend on this layout.
 */
public final class MaterialButtonHelper {
    /**
     * True on API 22 and below, where setShapeAppearance rebuilds the whole background instead of
     * updating the existing drawables.
     */
    public static final boolean LEGACY_PADDING_FIX = Build.VERSION.SDK_INT <= 22;
    public int cornerRadius;
    public final MaterialButton materialButton;
    public ShapeAppearanceModel shapeAppearanceModel;
    public int strokeWidth;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode tintMode;
    public boolean checkable = false;
    public boolean toggled;
    public boolean checked = true;
    public RippleDrawable rippleDrawable;
    public boolean elevated = false;
    public int elevation;
    public MaterialShapeDrawable maskDrawable;
    public int insetTop;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public boolean skipBackgroundUpdate = false;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeAppearanceModel shapeAppearanceModel) {
        this.materialButton = materialButton;
        this.shapeAppearanceModel = shapeAppearanceModel;
    }

    /**
     * Returns layer 2 when the ripple has more than two layers, otherwise layer 1, and null when
     * it has one layer or none. The ripple built here has content and mask, so this is layer 1.
     */
    public final ForegroundShapeDrawable getForegroundLayer() {
        LayerDrawable layerDrawable = this.rippleDrawable;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 1) {
            return null;
        }
        int numberOfLayers = this.rippleDrawable.getNumberOfLayers();
        LayerDrawable layerDrawable2 = this.rippleDrawable;
        if (numberOfLayers > 2) {
            return (ForegroundShapeDrawable) layerDrawable2.getDrawable(2);
        }
        return (ForegroundShapeDrawable) layerDrawable2.getDrawable(1);
    }

    /**
     * Requires layer 0 to be an InsetDrawable wrapping a LayerDrawable, as rebuildBackground
     * creates it. false returns index 1, the tinted and stroked button fill; true returns index 0,
     * the surface layer beneath it.
     */
    public final MaterialShapeDrawable getShapeDrawable(boolean forBackgoundDrawable) {
        LayerDrawable layerDrawable = this.rippleDrawable;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 0) {
            return null;
        }

        LayerDrawable layerDrawable2 = (LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable();
        return (MaterialShapeDrawable) (!forBackgoundDrawable ? layerDrawable2.getDrawable(1) : layerDrawable2.getDrawable(0));
    }

    public final void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        // Replacing the background can change the view's padding, so the padding is captured
        // before the rebuild and put back after. This path is skipped while skipBackgroundUpdate
        // is set.
        if (LEGACY_PADDING_FIX && !this.skipBackgroundUpdate) {

            WeakHashMap weakHashMap = ViewCompatCache.tags;

            MaterialButton materialButton = this.materialButton;
            int start = ViewPaddingCompat.getPaddingStart(materialButton);
            int top = materialButton.getPaddingTop();
            int end = ViewPaddingCompat.getPaddingEnd(materialButton);
            int bottom = materialButton.getPaddingBottom();
            rebuildBackground();
            ViewPaddingCompat.setPaddingRelative(materialButton, start, top, end, bottom);
            return;
        }

        // Otherwise the new model goes to the button, surface and foreground drawables in place;
        // each one is skipped when it is not yet built.
        if (getShapeDrawable(false) != null) {
            getShapeDrawable(false).setShapeAppearanceModel(shapeAppearanceModel);
        }

        if (getShapeDrawable(true) != null) {
            getShapeDrawable(true).setShapeAppearanceModel(shapeAppearanceModel);
        }

        if (getForegroundLayer() != null) {
            getForegroundLayer().setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    /**
     * Padding moves by the change in each inset, so content keeps its distance from the inset
     * background. Example: top padding 20 with insetTop going from 6 to 10 gives top padding 24.
     */
    public final void updateInsets(int insetTop, int insetBottom) {
        WeakHashMap weakHashMap = ViewCompatCache.tags;

        MaterialButton materialButton = this.materialButton;
        int start = ViewPaddingCompat.getPaddingStart(materialButton);
        int top = materialButton.getPaddingTop();
        int end = ViewPaddingCompat.getPaddingEnd(materialButton);
        int bottom = materialButton.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;

        this.insetBottom = insetBottom;
        this.insetTop = insetTop;

        // With skipBackgroundUpdate set, the new insets are only stored and take effect at the
        // next rebuild. The padding is still adjusted now.
        if (!this.skipBackgroundUpdate) {
            rebuildBackground();
        }

        ViewPaddingCompat.setPaddingRelative(materialButton, start, top + insetTop - oldInsetTop, end, bottom + insetBottom - oldInsetBottom);
    }

    /**
     * Recreates all three shape drawables from the current fields, so colors, stroke, insets and
     * shape must be set before calling it.
     */
    public final void rebuildBackground()
    {
        MaterialShapeDrawable buttonDrawable = new MaterialShapeDrawable(this.shapeAppearanceModel);

        MaterialButton materialButton = this.materialButton;
        buttonDrawable.initializeElevationOverlay(materialButton.getContext());
        DrawableHelper.setTintList(buttonDrawable, this.backgroundTint);
        PorterDuff.Mode mode = this.tintMode;

        if (mode != null) {
            DrawableHelper.setTintMode(buttonDrawable, mode);
        }

        // stroke width and stroke color of the button shape
        float buttonStrokeWidth = this.strokeWidth;
        ColorStateList buttonStrokeColor = this.strokeColor;
        buttonDrawable.drawableState.strokeWidth = buttonStrokeWidth;
        buttonDrawable.invalidateSelf();
        ShapeState buttonState = buttonDrawable.drawableState;
        // Compared by reference; only a different ColorStateList instance triggers the state
        // refresh.
        if (buttonState.strokeColor != buttonStrokeColor) {
            buttonState.strokeColor = buttonStrokeColor;
            buttonDrawable.onStateChange(buttonDrawable.getState());
        }

        MaterialShapeDrawable rippleDrawable = new MaterialShapeDrawable(this.shapeAppearanceModel);
        // Tint 0 is fully transparent, so this layer shows only its stroke.
        rippleDrawable.setTint(0);

        float surfaceStrokeWidth = this.strokeWidth;
        int woFadeAlpha;
        // Elevated buttons stroke the surface layer in colorSurface; otherwise its stroke color is
        // 0, which is transparent.
        if (this.elevated) {
            woFadeAlpha = ColorHelper.resolveColor(materialButton, R.attr.colorSurface);
        } else {
            woFadeAlpha = 0;
        }

        rippleDrawable.drawableState.strokeWidth = surfaceStrokeWidth;
        rippleDrawable.invalidateSelf();
        ColorStateList surfaceStrokeColor = ColorStateList.valueOf(woFadeAlpha);
        ShapeState rippleState = rippleDrawable.drawableState;
        if (rippleState.strokeColor != surfaceStrokeColor) {
            rippleState.strokeColor = surfaceStrokeColor;
            rippleDrawable.onStateChange(rippleDrawable.getState());
        }

        // Tinted -1, opaque white. A ripple mask uses only its alpha, so the ripple stays inside
        // the shape.
        this.maskDrawable = new MaterialShapeDrawable(this.shapeAppearanceModel);
        DrawableHelper.setTint(this.maskDrawable, -1);

        ColorStateList rippleColorStateList = RippleColors.sanitize(this.rippleColor);
        // Index order is fixed: getShapeDrawable(true) reads index 0 and getShapeDrawable(false)
        // reads index 1.
        Drawable[] drawableArray = {rippleDrawable, buttonDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawableArray);
        // Only the content is inset. The mask is passed separately and is not wrapped in the
        // inset.
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        MaterialShapeDrawable materialShapeDrawable = this.maskDrawable;

        this.rippleDrawable = new RippleDrawable(rippleColorStateList, insetDrawable, materialShapeDrawable);
        materialButton.setInternalBackground(this.rippleDrawable);

        // Must follow the assignment of rippleDrawable, since getShapeDrawable reads that field.
        MaterialShapeDrawable materialShapeDrawable2 = getShapeDrawable(false);
        if (materialShapeDrawable2 != null) {
            materialShapeDrawable2.setElevation(this.elevation);
            materialShapeDrawable2.setState(materialButton.getDrawableState());
        }
    }

    /**
     * Reapplies stroke width and colors to the existing drawables without rebuilding. Does nothing
     * before the first rebuild, and touches the surface layer only when the button layer exists.
     */
    public final void updateColors() {
        MaterialShapeDrawable materialShapeDrawable = getShapeDrawable(false);
        MaterialShapeDrawable materialShapeDrawable2 = getShapeDrawable(true);

        if (materialShapeDrawable != null) {
            float buttonStrokeWidth = this.strokeWidth;
            ColorStateList buttonStrokeColor = this.strokeColor;
            materialShapeDrawable.drawableState.strokeWidth = buttonStrokeWidth;
            materialShapeDrawable.invalidateSelf();
            ShapeState buttonState = materialShapeDrawable.drawableState;
            if (buttonState.strokeColor != buttonStrokeColor) {
                buttonState.strokeColor = buttonStrokeColor;
                materialShapeDrawable.onStateChange(materialShapeDrawable.getState());
            }

            if (materialShapeDrawable2 != null) {
                int offWhiteBackgroundColor = 0;

                float surfaceStrokeWidth = this.strokeWidth;
                int alpha;
                if (this.elevated) {
                    alpha = ColorHelper.resolveColor(this.materialButton, R.attr.colorSurface);
                } else {
                    alpha = offWhiteBackgroundColor;
                }

                materialShapeDrawable2.drawableState.strokeWidth = surfaceStrokeWidth;
                materialShapeDrawable2.invalidateSelf();
                ColorStateList surfaceStrokeColor = ColorStateList.valueOf(alpha);
                ShapeState surfaceState = materialShapeDrawable2.drawableState;
                if (surfaceState.strokeColor != surfaceStrokeColor) {
                    surfaceState.strokeColor = surfaceStrokeColor;
                    materialShapeDrawable2.onStateChange(materialShapeDrawable2.getState());
                }
            }
        }
    }
}
