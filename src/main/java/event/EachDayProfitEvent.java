package event;

/**
 * Key of PushHandler's event: the daily profit reply (an EachDayProfit).
 */
public final class EachDayProfitEvent {
    /**
     * Never instantiated; the class itself is used as the event key.
     */
    private EachDayProfitEvent() {
    }
}
