// Stand-in for MPAndroidChart's ComponentBase: the enabled flag and text style of a chart part, settings for the
// renderer, which the stand-in leaves out.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}
