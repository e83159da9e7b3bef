package auth;

/**
 * A login exchange that went wrong, with the tag of the request last sent in its message.
 */
public final class AuthException extends Exception {
    public AuthException(String message, int requestTag) {
        // For example, message "timeout" with tag 3 reads "timeout (request 3)".
        super(message + " (request " + requestTag + ")");
    }
}
