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
			final int mkt_div_code = packet.readInt();
			int index;
			index = mkt_div_code;
			if ((index < 0) || (index >= IntEnums.values(4).length)) {
				throw new EnumFromIntException("calculated index = " + index, mkt_div_code);
			}
			// market and skind are looked up only for their range check, since neither is stored.
			final int market = IntEnums.values(4)[index];
			packet.readInt();
			packet.readInt();
			packet.readInt();
			
			// The stock kind is checked against IntEnums.values(5) in the same way as the market
			// code.
			final int stck_kind = packet.readInt();
			index = stck_kind;
			if ((index < 0) || (index >= IntEnums.values(5).length)) {
				throw new EnumFromIntException("calculated index = " + index, stck_kind);
			}
			final int skind = IntEnums.values(5)[index];
			packet.readInt();
			packet.readInt();
			packet.readInt();
			
		} catch (Exception ex) {
			ErrorLogger.logException(this, ex);
			return false;
		}
		return true;
	}
}
