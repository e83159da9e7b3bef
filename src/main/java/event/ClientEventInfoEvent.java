package event;

/**
 * Key of PushHandler's event: the client event page (the PacketReader, standing at its content).
 */
public final class ClientEventInfoEvent {
    /**
     * Never instantiated; the class serves only as the event key.
     */
    private ClientEventInfoEvent() {
    }
}
