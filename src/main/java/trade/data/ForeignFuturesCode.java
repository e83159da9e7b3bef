package trade.data;

import app.protocol.PacketReader;
import logging.ErrorLogger;

/**
 * A foreign futures product carries extra trailing fields after the common ProductCode fields.
 */
public final class ForeignFuturesCode extends ProductCode {
	
	public String extraName;
	
	public ForeignFuturesCode() {
		super( ProductType.PRODUCT_FOREIGN_FUTURES );
	}
	
	@Override
	public final boolean parse(final PacketReader pk) {
		
		try {
			if (!super.parse(pk)) {
				return false;
			}
			// only one of the following fields is kept, the rest are skipped
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			extraName = pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			pk.readString();
			
			// The trailing int is read and dropped to consume the record.
			pk.readInt();
			
		} catch (Exception ex) {
			ErrorLogger.logException(this, ex);
			return false;
		}
		
		return true;
	}
}
