package network;

/**
 * Marks the activity that PushHandler and SessionManager tell when their connection ends.
 */
public interface NetTaskHost {
}
