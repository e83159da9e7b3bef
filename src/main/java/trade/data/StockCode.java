/*
 * Stock product code. After the base fields it reads a market code and a stock kind, range-checks
 * each against an IntEnums table, and skips the remaining ints.
 */
package trade.data;

import app.common.EnumFromIntException;
import app.protocol.PacketReader;
import enums.IntEnums;
import logging.ErrorLogger;

public final class StockCode extends ProductCode {
	
	public StockCode() {
		super( ProductType.PRODUCT_STOCKS );
	}

	@Override
	public final boolean parse(final PacketReader packet) {
		try {
			if (!super.parse(packet)) {
				return false;
			}
			// convert market
			final int marketCode = packet.readInt();
			int index;
			index = marketCode;
			// The code is used directly as an index. Negative values or values past the table's
			// end throw, so parse returns false.
			if ((index < 0) || (index >= IntEnums.values(4).length)) {
				throw new EnumFromIntException("calculated index = " + index, marketCode);
			}
			// market and kind are looked up only for their range check, since neither is stored.
			final int market = IntEnums.values(4)[index];
			// Three ints are skipped to keep the stock kind at its wire position.
			packet.readInt();
			packet.readInt();
			packet.readInt();
			
			final int stockKind = packet.readInt();
			index = stockKind;
			// Same range check as the market code, against table 5.
			if ((index < 0) || (index >= IntEnums.values(5).length)) {
				throw new EnumFromIntException("calculated index = " + index, stockKind);
			}
			final int kind = IntEnums.values(5)[index];
			// The trailing three ints are consumed and discarded.
			packet.readInt();
			packet.readInt();
			packet.readInt();
			
		} catch (Exception ex) {
			ErrorLogger.log(this, ex);
			return false;
		}
		return true;
	}
}
