package carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class LayoutEdge {
    public final int orientation;
    public CarouselLayoutManager layoutManager;
    public int kind;

    /**
     * Orientation is the opposite of kind: kind 1 gives orientation 0, and any other kind gives 1.
     */
    public LayoutEdge(CarouselLayoutManager carouselLayoutManager, int kind) {
        this(kind == 1 ? 0 : 1);
        this.kind = kind;
        this.layoutManager = carouselLayoutManager;
    }

    /**
     * Kind 0 always returns 0; other kinds return n only while z0() holds.
     */
    public final int getOffset() {
        switch (this.kind) {
            case 0:
                return 0;
            default:
                if (this.layoutManager.z0()) {
                    return this.layoutManager.n;
                }
                return 0;
        }
    }

    public LayoutEdge(int orientation) {
        this.orientation = orientation;
    }
}
