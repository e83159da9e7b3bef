package trade.data;

/**
 * Holds one account's position in a single product code.
 */
public final class HoldingInfo {
	
	public String account;
	public String code;
	public String name;
	public Position2 position;
}
