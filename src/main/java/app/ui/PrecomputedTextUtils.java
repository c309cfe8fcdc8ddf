package app.ui;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class PrecomputedTextUtils {
    /**
     * PrecomputedText requires API level 28 or higher.
     */
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
