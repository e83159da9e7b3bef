package event;

/**
 * Key of PushHandler's event: a server message (a NoticeMessage).
 */
public final class MessageEvent {
    /**
     * Never instantiated; the class itself identifies this event.
     */
    private MessageEvent() {
    }
}
