package carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import id.cytenor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o1.h0_2;

public final class CarouselDebugDecoration extends h0_2 {
    public final Paint paint;
    public final List keylines;

    public CarouselDebugDecoration() {
        ArrayList arrayList = new ArrayList();
        // Read-only view over a list this class creates; no keyline can be added through this
        // field.
        this.keylines = Collections.unmodifiableList(arrayList);
        Paint paint = new Paint();
        this.paint = paint;
        paint.setStrokeWidth(5.0f);
        // -65281 is opaque magenta (0xFFFF00FF), the colour used before any keyline is drawn.
        paint.setColor(-65281);
    }

    @Override
    public final void b(Canvas canvas, RecyclerView recyclerView) {
        // The stroke width is re-read from resources on every draw, replacing the 5px set in the
        // constructor.
        float dimension = recyclerView.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width);
        Paint paint = this.paint;
        paint.setStrokeWidth(dimension);
        for (KeyLine keyLine : (List<KeyLine>) this.keylines) {
            // Blend magenta towards blue with a ratio of 0
            float inverseRatio = 1.0f - 0.0f;
            // With a ratio of 0 the blend gives magenta unchanged: for example red = 0 * 0 + 255 *
            // 1 = 255. -16776961 is opaque blue (0xFF0000FF).
            float alpha = Color.alpha(-16776961) * 0.0f + Color.alpha(-65281) * inverseRatio;
            float red = Color.red(-16776961) * 0.0f + Color.red(-65281) * inverseRatio;
            float green = Color.green(-16776961) * 0.0f + Color.green(-65281) * inverseRatio;
            float blue = Color.blue(-16776961) * 0.0f + Color.blue(-65281) * inverseRatio;
            paint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) blue));
            // When y0() holds, the line is vertical at x = 0 from top to bottom; otherwise it is
            // horizontal at y = 0 from left to right.
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).y0()) {
                LayoutEdge layoutEdge = ((CarouselLayoutManager) recyclerView.getLayoutManager()).p;
                int top = 0;
                // Both ends are read from the same edge p, whose kind decides which inset each end
                // drops. Kind 0 starts at 0.
                switch (layoutEdge.kind) {
                    case 0:
                        break;
                    default:
                        top = layoutEdge.layoutManager.E();
                        break;
                }
                LayoutEdge layoutEdge2 = ((CarouselLayoutManager) recyclerView.getLayoutManager()).p;
                int bottom;
                switch (layoutEdge2.kind) {
                    case 0:
                        bottom = layoutEdge2.layoutManager.o;
                        break;
                    default:
                        // Example: o = 1000 and B() = 40 give a bottom of 960.
                        bottom = layoutEdge2.layoutManager.o - layoutEdge2.layoutManager.B();
                        break;
                }
                canvas.drawLine(0.0f, top, 0.0f, bottom, paint);
            } else {
                LayoutEdge layoutEdge = ((CarouselLayoutManager) recyclerView.getLayoutManager()).p;
                int left = 0;
                switch (layoutEdge.kind) {
                    case 0:
                        left = layoutEdge.layoutManager.C();
                        break;
                    default:
                        break;
                }
                LayoutEdge layoutEdge2 = ((CarouselLayoutManager) recyclerView.getLayoutManager()).p;
                int right;
                switch (layoutEdge2.kind) {
                    case 0:
                        right = layoutEdge2.layoutManager.n - layoutEdge2.layoutManager.D();
                        break;
                    default:
                        right = layoutEdge2.layoutManager.n;
                        break;
                }
                canvas.drawLine(left, 0.0f, right, 0.0f, paint);
            }
        }
    }
}
