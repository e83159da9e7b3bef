package event;

/**
 * Key of the investing event's join reply (the PacketReader, standing at its int result), which
 * InvestingEventFragment listens for while it shows.
 */
public final class InvestingJoinEvent {
    /**
     * Never instantiated; the class object is the key listened for.
     */
    private InvestingJoinEvent() {
    }
}
