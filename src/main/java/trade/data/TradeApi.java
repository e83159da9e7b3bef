/*
 * Trading API kinds, with TRDAPI_NONE as the empty choice.
 */
package trade.data;

public enum TradeApi {
	TRDAPI_NONE,
	TRDAPI_XING,
	TRDAPI_HFCOMM ;
}
