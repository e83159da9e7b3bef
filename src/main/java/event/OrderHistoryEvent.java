package event;

/**
 * Key of PushHandler's event: the trading history reply (an OrderHistory).
 */
public final class OrderHistoryEvent {
    /**
     * Never instantiated; the class is used only as the event key.
     */
    private OrderHistoryEvent() {
    }
}
