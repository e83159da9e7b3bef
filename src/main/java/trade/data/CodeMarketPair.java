/*
 * Pairs a product code with a market for display and comparison. The code may be null, and then
 * both text helpers return null.
 */
package trade.data;

public final class CodeMarketPair {
	
	public final ProductCode code;
	public final Market market;
	
	public CodeMarketPair(final ProductCode code, final Market market) {
		this.code = code;
		this.market = market;
	}
	
	/**
	 * Formats the code followed by its tick fraction in parentheses, for example "ABC (1/4)" for
	 * numerator 1 and denominator 4.
	 */
	public final String codeAndTicks() {
		if (code != null) {
			return code.code + " (" + code.tickNumerator + "/" + code.tickDenominator + ")";
		}
		else {
			return null;
		}
	}
	
	/**
	 * Markets MARKET_CME and MARKET_EUREX both append the same fixed suffix to the Korean name;
	 * every other market gets the name alone.
	 */
	public final String displayName() {
		if (code != null) {
			if (market == Market.MARKET_CME) {
				return code.korName + " / 야";
			}
			if (market == Market.MARKET_EUREX) {
				return code.korName + " / 야";
			}
			else {
				return code.korName;
			}
		}
		else {
			return null;
		}
	}
	
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj instanceof CodeMarketPair) {
			final CodeMarketPair pair = (CodeMarketPair)obj;
			// Two null codes skip to the market test. Exactly one null code makes the pairs
			// unequal.
			if ((code != null) || (pair.code != null)) {
				if (code == null) {
					return false;
				}
				if ( (pair.code == null) || !code.equals(pair.code) ) {
					return false;
				}
			}
			
			// Reached only when the codes match or are both null; this side's market must be
			// non-null here.
			return market.equals( pair.market );
		}
		
		return false;
	}
}
