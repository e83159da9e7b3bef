/*
 * Reads one open order from a PacketReader, filling the public fields in the fixed order the
 * packet lays them out. parse returns false after logging when any read or check throws, leaving
 * the fields it had already set in place. getName returns the display price text and getQuantity
 * the full order volume, with volumeRemain kept separately. timestamp is not set by parse and
 * keeps its starting value of zero here.
 */
package app.trade.order;

import java.math.BigDecimal;

import logging.ErrorLogger;

import trade.data.DataType;
import trade.data.Market;
import trade.data.OrderSide;
import trade.data.ProductCode;

import app.protocol.PacketReader;
import app.trade.market.ProductLoader;

public final class OrderOutstanding extends Order {

    public ProductCode code;
    public Market marketType;
    public OrderSide positionType;
    public BigDecimal bigRemainContactVolume;
    public String price;
    public String priceDisplay;
    public int orderNum;
    public int volume;
    public int volumeRemain;
    public boolean hogaFakeUpdate;
    public boolean realOrderFailed;
    public long timestamp = 0;

    public OrderOutstanding() {
        super(ORDER_OUTSTANDING);
    }

    @Override
    public final String getName() {
        return priceDisplay;
    }

    @Override
    public final int getQuantity() {
        return volume;
    }

    public boolean parse(PacketReader packetReader) {
        try {
            int index = packetReader.readInt();
            code = ProductLoader.getInstance().findById(index);
            marketType = Market.fromIndex(packetReader.readInt());
            positionType = OrderSide.fromCode(packetReader.readInt());
            orderNum = packetReader.readInt();
            price = packetReader.readString();
            priceDisplay = packetReader.readString();
            volume = packetReader.readInt();
            volumeRemain = packetReader.readInt();
            // Any non-zero int counts as true, so 2 gives true and only 0 gives false; the next
            // flag is read the same way.
            hogaFakeUpdate = packetReader.readInt() != 0;
            realOrderFailed = packetReader.readInt() != 0;
            bigRemainContactVolume = packetReader.readDecimal();
            // Throws on a malformed price, which fails the whole read.
            new BigDecimal(price);
            // The value is handed to DataType.checkCode, and anything it throws fails the whole
            // read through the catch below.
            DataType.checkCode(packetReader.readInt());
            // The last int is read and dropped so the whole record is consumed.
            packetReader.readInt();
            return true;
        } catch (Exception e) {
            ErrorLogger.log(this, e);
            return false;
        }
    }

    @Override
    public String toString() {
        // Reads code.korName directly, so it relies on code having been set.
        return "OrderOutstanding { orderNum = " + orderNum + ", codeName = " + code.korName + ", marketType = " + marketType + ", positionType = " + positionType + ", price = '" + price + "', priceDisp = '" + priceDisplay + "', volume = " + volume + ", volumeRemain = " + volumeRemain + ", bHogaFakeUpdate = " + hogaFakeUpdate + ", bRealOrderFailed = " + realOrderFailed + ", bigRemainContactVolume = " + bigRemainContactVolume + " }";
    }

}
