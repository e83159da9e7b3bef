package event;

/**
 * Key of PushHandler's event: the contracts (open positions) changed (the OrderAction, or none).
 */
public final class OrderContractsEvent {
    /**
     * Never instantiated; the class alone serves as the key.
     */
    private OrderContractsEvent() {
    }
}
