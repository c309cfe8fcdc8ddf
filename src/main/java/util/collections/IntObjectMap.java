package util.collections;

/**
 * IntObjectMap berfungsi sebagai Map dengan key berjenis integer.
 *
 * Key dan nilai disimpan di dua array terpisah yang terurut berdasarkan key.
 * Entri yang dihapus ditandai dengan {@link #DELETED} dan dibersihkan oleh {@link #gc()}.
 */
public final class IntObjectMap implements Cloneable {

    public static final Object DELETED = new Object();

    public int size;
    public boolean needsGc = false;
    public int[] keys;
    public Object[] values;

    public IntObjectMap() {
        // Starting capacity: 40 rounds up to the first 2^n - 12 that holds it, 2^6 - 12 = 52, so
        // both arrays start with 52 / 4 = 13 slots.
        int i = 40;
        int idealIntArraySize;
        for (int n = 4; n < 32; n++) {
            if (i <= (1 << n) - 12) {
                idealIntArraySize = (1 << n) - 12;
                idealIntArraySize = idealIntArraySize / 4;
                keys = new int[idealIntArraySize];
                values = new Object[idealIntArraySize];
                return;
            }
        }
        idealIntArraySize = i / 4;
        keys = new int[idealIntArraySize];
        values = new Object[idealIntArraySize];
    }

    public final void put(int key, Object value) {
        // Keys must stay sorted for the binary search. A key above the current last key can be
        // appended without a search. Anything else, including an equal key, goes through insert.
        if (size == 0 || key > keys[size - 1]) {
            // Compacting first may free enough slots to avoid growing. The append stays sorted
            // because compaction only removes keys below this one.
            if (needsGc && size >= keys.length)
                gc();

            if (size >= keys.length) {
                // Growth rounds (size + 1) * 4 up to the next 2^i - 12, then divides by 4. For
                // example, size 13 gives 56, rounded to 116, so 29 slots. If no i fits, n stays
                // (size + 1) * 4.
                int n = (size + 1) * 4;

                for (int i = 4; i < 32; i++)
                    if (n <= (1 << i) - 12) {
                        n = (1 << i) - 12;
                        break;
                    }

                int[] newKeys = new int[n / 4];
                Object[] newValues = new Object[n / 4];
                System.arraycopy(keys, 0, newKeys, 0, keys.length);
                System.arraycopy(values, 0, newValues, 0, values.length);
                keys = newKeys;
                values = newValues;
            }

            keys[size] = key;
            values[size] = value;
            size++;
        } else {
            insert(key, value);
        }
    }

    @Override
    public final IntObjectMap clone() {
        IntObjectMap clone = null;

        try {
            clone = (IntObjectMap) super.clone();
            // The key and value arrays are copied, so the clone can be changed independently. The
            // value objects themselves are shared between the two maps.
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }

        return clone;
    }

    /**
     * Moves live entries to the front in their original order, so keys stay sorted. Vacated value
     * slots are set to null so the map no longer holds those objects.
     */
    public final void gc() {
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != IntObjectMap.DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        this.needsGc = false;
        size = o;
    }

    /**
     * Does not compact first: a deleted slot keeps its key, so the sorted order the search relies
     * on still holds. Absent and deleted keys both return the fallback.
     */
    public final Object get(int key, Integer valueIfKeyNotFound) {
        int i = ArraySearch.binarySearch(size, key, keys);

        if (i < 0 || values[i] == DELETED)
            return valueIfKeyNotFound;
        else
            return values[i];
    }

    /**
     * Compacts first so that index counts only live entries. valueAt and size() follow the same
     * rule.
     */
    public final int keyAt(int index) {
        if (needsGc)
            gc();

        return keys[index];
    }

    public final void insert(int key, Object value) {
        // A negative result is the bitwise complement of the insertion index, as the ~i below
        // relies on.
        int i = ArraySearch.binarySearch(size, key, keys);

        // An existing key is overwritten in place. A DELETED value at that key is revived by this.
        if (i >= 0) {
            values[i] = value;
        } else {
            i = ~i;

            // A deleted slot at the insertion point can be reused without shifting. Its key is
            // above the new key and the slot before it is below, so the order holds.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
            } else {
                // Compaction moves entries, so the insertion index has to be searched again
                // afterwards.
                if (needsGc && size >= keys.length) {
                    gc();
                    i = ~ArraySearch.binarySearch(size, key, keys);
                }

                if (size >= keys.length) {
                    int n = (size + 1) * 4;

                    for (int j = 4; j < 32; j++)
                        if (n <= (1 << j) - 12) {
                            n = (1 << j) - 12;
                            break;
                        }

                    int[] newKeys = new int[n / 4];
                    Object[] newValues = new Object[n / 4];
                    System.arraycopy(keys, 0, newKeys, 0, keys.length);
                    System.arraycopy(values, 0, newValues, 0, values.length);
                    keys = newKeys;
                    values = newValues;
                }

                // Shifts the tail one place right to open slot i. arraycopy handles the
                // overlapping ranges.
                if (size - i != 0) {
                    System.arraycopy(keys, i, keys, i + 1, size - i);
                    System.arraycopy(values, i, values, i + 1, size - i);
                }

                keys[i] = key;
                values[i] = value;
                size++;
            }
        }
    }

    public final int size() {
        if (needsGc)
            gc();

        return size;
    }

    public final Object valueAt(int index) {
        if (needsGc)
            gc();

        return values[index];
    }

    @Override
    public final String toString() {
        // size() compacts first, so the loop below sees only live entries.
        if (size() <= 0)
            return "{}";

        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');

        for (int i = 0; i < size; i++) {
            if (i > 0)
                buffer.append(", ");

            int key = this.keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = this.valueAt(i);
            // A map stored inside itself is printed as a label to avoid endless recursion.
            if (value != this)
                buffer.append(value);
            else
                buffer.append("(this Map)");
        }

        buffer.append('}');
        return buffer.toString();
    }
}
