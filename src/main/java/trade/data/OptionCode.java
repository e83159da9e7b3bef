/*
 * Option product code that reads an option-type int and an expiry string after the base fields.
 */
package trade.data;

import app.common.EnumFromIntException;
import app.protocol.PacketReader;
import app.format.ValueFormatter;
import logging.ErrorLogger;

public final class OptionCode extends ProductCode {
	
	/**
	 * Option type is 1 for wire -1, 2 for wire 'C' and 3 for wire 'P', and it stays 1 until
	 * parsed.
	 */
	public int optionType = 1;
	public long expiry;
	public String expiryText;
	
	
	public OptionCode() {
		super( ProductType.PRODUCT_OPTIONS );
	}
	
	@Override
	public final boolean parse(final PacketReader packet) {
		try {
			if (!super.parse(packet)) {
				return false;
			}
			final int type = packet.readInt();
				 if (type == 'P') optionType = 3;
			else if (type == 'C') optionType = 2;
			else if (type == -1) optionType = 1;
			else throw new EnumFromIntException("not found", type);
			
			expiryText = packet.readString();
			// The numeric expiry is derived from the text just read, so the two always come from
			// the same wire field.
			expiry = ValueFormatter.parseScaledLong(this.expiryText);
		} catch (Exception ex) {
			ErrorLogger.log(this, ex);
			return false;
		}
		return true;
	}
}
