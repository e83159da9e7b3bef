package updateprotocol;

/**
 * Marks the login screen that UpdateSession reports the update-server result to (on its UI thread).
 */
public interface UpdateListener {
}
