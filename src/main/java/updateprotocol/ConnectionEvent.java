package updateprotocol;

/**
 * Marks the login screen that LoginInfo reports the update-server result to (on its UI thread).
 */
public interface ConnectionEvent {
}
