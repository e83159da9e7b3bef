package trade.data;

/**
 * Holds one contract of the session's product, as OrderSession.recordContract fills it; the time
 * is HH:MM:SS.
 */
public final class ContractTick {
	
	public String price;
	public String time;
	public String volume;
	/**
	 * The side may be POS_NONE when the contract has no direction.
	 */
	public OrderSide side;
}
