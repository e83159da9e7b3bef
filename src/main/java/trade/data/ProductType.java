/*
 * Product kinds. toIndex shifts by one, so PRODUCT_FUTURES is 0, PRODUCT_NONE is -1 and
 * PRODUCT_COUNT is 5.
 */
package trade.data;

public enum ProductType{
	PRODUCT_NONE,
	PRODUCT_FUTURES,
	PRODUCT_OPTIONS,
	PRODUCT_FOREIGN_FUTURES,
	PRODUCT_STOCKS,
	PRODUCT_CRYPTO_CURRENCY,
	PRODUCT_COUNT;

	public final int toIndex() {
		return this.ordinal() - 1;
	}
}
