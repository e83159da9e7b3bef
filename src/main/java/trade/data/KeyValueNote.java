package trade.data;

/**
 * Holds a plain key and value with a note. OrderBook keeps one per price level.
 */
public final class KeyValueNote {
	
	public String key;
	public String value;
	public String note;
}
