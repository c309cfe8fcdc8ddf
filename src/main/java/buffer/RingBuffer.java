package buffer;

import a.d_2;

public final class RingBuffer extends j4.a_2 {
    public Object[] buffer;
    public int size;
    public long head;
    public long tail;

    public RingBuffer() {
    }

    public final long getMinIndex() {
        return tail < head ? tail : head;
    }

    /**
     * Indices wrap with a length - 1 mask, so both array lengths must be powers of two: index 11
     * in a length-8 array maps to 11 & 7 = 3.
     */
    public final Object[] resize(Object[] array, int size, int newSize) {
        int newSize2;

        newSize2 = newSize;
        if (newSize2 > 0) {
            Object[] newArray = new Object[newSize];
            buffer = newArray;
            if (array != null) {
                // Live elements are counted from the lower of head and tail.
                long head = getMinIndex();
                // copies the live elements, wrapping indices with a (length - 1) bit mask
                for (int i = 0; i < size; i++) {
                    newArray[newSize2 - 1 & (int) (head + (i))] = array[array.length - 1 & (int) (head + (i))];
                }
            }
            return newArray;
        } else {
            d_2.n("Buffer size overflow");
            return null;
        }
    }
}
