package event;

/**
 * Key of PushHandler's event: the notice list arrived (no payload) or one new Notice came (the Notice).
 */
public final class NoticeEvent {
    /**
     * Never instantiated; the class object is the event key.
     */
    private NoticeEvent() {
    }
}
