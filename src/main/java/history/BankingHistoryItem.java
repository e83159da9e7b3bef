package history;

/**
 * One deposit or withdrawal request: when and how much was asked, when and how much was allowed.
 */
public final class BankingHistoryItem {
    /**
     * Times and amounts are kept as text, so sorting or adding them needs parsing first.
     */
    public String requestTime;
    public String bankingType;
    public String requestAmount;
    public String allowTime;
    public String allowAmount;
    public String memo;
}
