package event;

/**
 * Key of PushHandler's event: the banking history reply (a BankingHistory).
 */
public final class BankingHistoryEvent {
    /**
     * Never instantiated; only the class object is used, as the key.
     */
    private BankingHistoryEvent() {
    }
}
