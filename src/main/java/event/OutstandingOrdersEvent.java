package event;

/**
 * Key of PushHandler's event: the outstanding orders changed (the OrderOutstanding concerned, or null).
 */
public final class OutstandingOrdersEvent {
    /**
     * Never instantiated; the class object serves as the key.
     */
    private OutstandingOrdersEvent() {
    }
}
