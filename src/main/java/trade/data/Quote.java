package trade.data;

/**
 * The current quote of a session's product, as decoded from the market-data notifies. Every
 * value is kept as the text received. Prices carry the product's dotPosition decimals; sign is
 * the XING change code ('1' upper limit, '2' up, '3' unchanged, '4' lower limit, '5' down).
 */
public final class Quote {

	/**
	 * Text compares character by character, so parse with dotPosition before ordering prices.
	 */
	public String price;
	public String sign;
	public String change;
	public String rate;
	// previous close
	public String basePrice;
	public String open;
	public String high;
	public String low;
	public String upperLimit;
	public String lowerLimit;

	public String amount;
	public String volume;
	// HHMMSS
	public String time;
	public String openInterest;
	public String quoteDetail;
}
