package app.sync;

/**
 * Lock-based form of the same operations. e, f and g check and set under q's monitor. They are
 * atomic only against other calls that lock the same q.
 */
public final class SynchronizedAtomicHelper extends n0.a_2 {

    public SynchronizedAtomicHelper() {
    }

    @Override
    public final void Q(f_2 node, f_2 next) {
        // Plain write; no lock is taken.
        node.b = next;
    }

    @Override
    public final void R(f_2 waiterNode, Thread thread) {
        waiterNode.a = thread;
    }

    // swaps the expected value for the c_2.b marker
    @Override
    public final boolean e(g_2 q, c_2 expect) {
        c_2 done = c_2.b;
        synchronized (q) {
            if (q.b != expect) {
                return false;
            }
            q.b = done;
            return true;
        }
    }

    @Override
    public final boolean f(g_2 q, Object expect, Object update) {
        synchronized (q) {
            if (q.a != expect) {
                return false;
            }
            q.a = update;
            return true;
        }
    }

    @Override
    public final boolean g(g_2 q, f_2 expect, f_2 update) {
        synchronized (q) {
            if (q.c != expect) {
                return false;
            }
            q.c = update;
            return true;
        }
    }
}
