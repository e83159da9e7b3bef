/*
 * Foreign futures product code. Its parse reads the common ProductCode fields first, then this
 * type's own trailing strings and an int from the same packet.
 */
package trade.data;

import app.protocol.PacketReader;
import logging.ErrorLogger;

public final class ForeignFuturesCode extends ProductCode {
	
	public String extraName;
	
	public ForeignFuturesCode() {
		super( ProductType.PRODUCT_FOREIGN_FUTURES );
	}
	
	/**
	 * Returns false if the base parse fails or any read throws, logging the exception. Every
	 * skipped read must stay, because dropping one shifts each later field.
	 */
	@Override
	public final boolean parse(final PacketReader packet) {
		
		try {
			if (!super.parse(packet)) {
				return false;
			}
			// only one of the following fields is kept, the rest are skipped
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			// The eighth string after the base fields is the only one kept.
			extraName = packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			packet.readString();
			
			// The final int is consumed and discarded so the reader ends past this record's
			// fields.
			packet.readInt();
			
		} catch (Exception ex) {
			ErrorLogger.log(this, ex);
			return false;
		}
		
		return true;
	}
}
