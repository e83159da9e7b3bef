package event;

/**
 * Key of PushHandler's event: the evaluated profit changed (no payload).
 */
public final class ProfitUpdateEvent {
    /**
     * Never instantiated; the class itself is the key.
     */
    private ProfitUpdateEvent() {
    }
}
