package event;

/**
 * Key of PushHandler's event: orderable volume of one product (a CountPair).
 */
public final class CountPairEvent {
    /**
     * Never instantiated; the class object is the key for this event.
     */
    private CountPairEvent() {
    }
}
