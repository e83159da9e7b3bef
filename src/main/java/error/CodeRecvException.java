package error;

/**
 * The product code table that must follow a successful login was missing or unreadable.
 */
public final class CodeRecvException extends Exception {
    public CodeRecvException(String message) {
        // The message is passed on unchanged.
        super(message);
    }
}
