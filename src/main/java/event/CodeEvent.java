package event;

/**
 * Key of PushHandler's event: the product code table was loaded again (no payload).
 */
public final class CodeEvent {
    /**
     * Never instantiated; the class object alone identifies the event.
     */
    private CodeEvent() {
    }
}
