package event;

/**
 * Key of PushHandler's event: the main-screen banner settings changed (no payload).
 */
public final class MainBannerEvent {
    /**
     * Never instantiated; only the class object serves as the key.
     */
    private MainBannerEvent() {
    }
}
