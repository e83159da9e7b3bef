package trade.data;

/**
 * Holds one contract of the session's product, as OrderSession.recordOrder fills it: the price
 * in account, the time (HH:MM:SS) in code, the volume in name and the side in position.
 */
public final class HoldingInfo {
	
	public String account;
	public String code;
	public String name;
	public Position2 position;
}
