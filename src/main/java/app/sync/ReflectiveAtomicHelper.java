package app.sync;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Implements the n0.a_2 operations with field updaters on the given nodes.
 */
public final class ReflectiveAtomicHelper extends n0.a_2 {
    public final AtomicReferenceFieldUpdater headUpdater;
    public final AtomicReferenceFieldUpdater itemUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater statusUpdater;
    public final AtomicReferenceFieldUpdater threadUpdater;

    public ReflectiveAtomicHelper(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater headUpdater, AtomicReferenceFieldUpdater statusUpdater, AtomicReferenceFieldUpdater itemUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.headUpdater = headUpdater;
        this.statusUpdater = statusUpdater;
        this.itemUpdater = itemUpdater;
    }

    @Override
    public final void Q(f_2 node, f_2 waiterNode) {
        // lazySet is an ordered write without a full fence, so other threads may see it later.
        this.nextUpdater.lazySet(node, waiterNode);
    }

    @Override
    public final void R(f_2 node, Thread value) {
        this.threadUpdater.lazySet(node, value);
    }

    // swaps the expected value for the c_2.b marker
    @Override
    public final boolean e(g_2 q, c_2 expect) {
        // Retries only while the field still holds expect. False means another thread replaced it
        // first. Comparison is by reference.
        while (!this.statusUpdater.compareAndSet(q, expect, c_2.b)) {
            if (this.statusUpdater.get(q) != expect) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same retry rule as e, applied to the item field.
     */
    @Override
    public final boolean f(g_2 q, Object expect, Object update) {
        while (!this.itemUpdater.compareAndSet(q, expect, update)) {
            if (this.itemUpdater.get(q) != expect) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same retry rule as e, applied to the head field.
     */
    @Override
    public final boolean g(g_2 q, f_2 expect, f_2 update) {
        while (!this.headUpdater.compareAndSet(q, expect, update)) {
            if (this.headUpdater.get(q) != expect) {
                return false;
            }
        }
        return true;
    }
}
