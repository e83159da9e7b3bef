package auth;

/**
 * A login exchange that went wrong; requestTag is the tag of the request last sent.
 */
public final class AuthException extends Exception {
    public final int requestTag;

    public AuthException(String message, int requestTag) {
        super(message + " (request " + requestTag + ")");
        this.requestTag = requestTag;
    }
}
