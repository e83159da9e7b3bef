package event;

/**
 * Key of PushHandler's event: the answer to a sign-up (result code Integer, 9 = success; message String).
 */
public final class RegisterResultEvent {
    /**
     * Never instantiated; the class object alone is the event key.
     */
    private RegisterResultEvent() {
    }
}
