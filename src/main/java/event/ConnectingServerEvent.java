package event;

/**
 * Key of PushHandler's event: the server asks the client to connect elsewhere (host String, port Integer).
 */
public final class ConnectingServerEvent {
    /**
     * Never instantiated; only the class is used, as the event key.
     */
    private ConnectingServerEvent() {
    }
}
