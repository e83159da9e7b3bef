package event;

/**
 * Key of PushHandler's event: the client info or the server parameters changed (no payload).
 */
public final class AccountEvent {
    /**
     * Never instantiated; the class object itself is the event key.
     */
    private AccountEvent() {
    }
}
