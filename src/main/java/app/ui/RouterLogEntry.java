/*
 * Immutable router log line; the copy click joins its fields as "[time] (topics) message" for the
 * clipboard.
 */
package app.ui;

/**
 * One router log line.
 */
public final class RouterLogEntry {
    public final String time;
    public final String topics;
    public final String message;

    public RouterLogEntry(String time, String topics, String message) {
        this.time = time;
        this.topics = topics;
        this.message = message;
    }
}
