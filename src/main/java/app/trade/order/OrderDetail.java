/*
 * Reads one order record from a PacketReader into public fields, taking values in the fixed order
 * the packet lays them out. Any exception during the read is logged and turns into a false result,
 * and fields read before the failure stay set. getName returns the read name and getQuantity the
 * read volume.
 */
package app.trade.order;

import java.math.BigDecimal;

import logging.ErrorLogger;

import trade.data.Market;
import trade.data.OrderSide;
import trade.data.ProductCode;

import app.protocol.PacketReader;
import app.trade.market.ProductLoader;

public final class OrderDetail extends Order {

    public ProductCode code;
    public String name;
    public BigDecimal amount;
    public OrderSide positionType;
    public String price;
    public int volume;
    public long time;

    public boolean valid = true;

    public OrderDetail() {
        super(ORDER_DETAIL);
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final int getQuantity() {
        return volume;
    }

    public boolean parse(PacketReader packetReader) {
        try {
            int index = packetReader.readInt();
            code = ProductLoader.getInstance().findById(index);
            // The market value is read only to move past it, so later reads line up with their
            // fields.
            Market.fromIndex(packetReader.readInt());
            positionType = OrderSide.fromCode(packetReader.readInt());
            volume = packetReader.readInt();
            price = packetReader.readString();
            name = packetReader.readString();
            // This string is skipped for the same reason.
            packetReader.readString();
            time = packetReader.readLong();
            // The amount is derived from the price text, so "1250.5" gives 1250.5, while a
            // non-numeric price throws, is caught and makes parse return false.
            amount = new BigDecimal(price);
            return true;
        } catch (Exception e) {
            ErrorLogger.log(this, e);
            return false;
        }
    }

}
