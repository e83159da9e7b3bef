package event;

/**
 * Key of PushHandler's event: an order was accepted, corrected, filled, cancelled or rejected (an OrderEventInfo).
 */
public final class OrderEvent {
    /**
     * Never instantiated; only the class object is the key.
     */
    private OrderEvent() {
    }
}
