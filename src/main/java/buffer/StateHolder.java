package buffer;

import a4.d_2;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class StateHolder extends j4.a_2 {
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(StateHolder.class, Object.class, "_state");
    private volatile Object _state;
    public int generation;

    public StateHolder(Object state) {
        super();
        _state = state;
    }

    public final Object getState() {
        Object state = stateUpdater.get(this);
        return state == j4.a_2.b ? null : state;
    }

    public final void setState(Object state) {
        // Null is stored as the sentinel j4.a_2.b, and getState turns that sentinel back into
        // null.
        if (state == null) {
            state = j4.a_2.b;
        }

        int sequence;
        synchronized(this) {
            AtomicReferenceFieldUpdater updater = stateUpdater;
            // When d_2.a accepts the current and new state, nothing is written and generation
            // stays unchanged.
            if (!d_2.a(updater.get(this), state)) {
                updater.set(this, state);
            } else {
                return;
            }

            sequence = this.generation;
            // An even generation means idle, so make it odd and finish in the loop below. An odd
            // one means another call is mid-update; adding 2 keeps it odd and changes the value
            // that call checks.
            if ((sequence & 1) == 0) {
                sequence++;
                this.generation = sequence;
            } else {
                this.generation = sequence + 2;
                return;
            }
        }

        // bump the counter once no other update changed it in the meantime
        while (true) {
            synchronized(this) {
                int current = this.generation;
                if (current == sequence) {
                    sequence++;
                    this.generation = sequence;
                    break;
                }

                sequence = current;
            }
        }
    }
}
