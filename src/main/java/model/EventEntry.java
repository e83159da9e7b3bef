package model;

/**
 * One ranked client-event entry: who entered which index at what time.
 */
public final class EventEntry {
    /**
     * The index and the time are held as strings, not parsed.
     */
    public String userId;
    public String enteredIndex;
    public String enteredTime;
}
