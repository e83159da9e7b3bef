package history;

import java.io.UnsupportedEncodingException;

import app.common.EnumFromIntException;
import app.protocol.PacketReader;
import logging.ErrorLogger;
import trade.data.OrderSide;

/**
 * One order or fill of the trading history.
 */
public final class OrderHistoryItem {
    public String time;
    public String code;
    public String stock;
    public OrderSide side;
    public String state;
    public String priceType;
    public String orderCount;
    public int contractCount;
    public String orderPrice;
    public String contractPrice;
    public long profitLoss;
    public long totalProfitLoss;
    public long fee;
    public String subAccount;
    public int originalNumber;
    public String actor;

    /**
     * Reads: time, code, product name, int position ('B', 'S' or 0), state, price type, order
     * count, int contract count, order price, contract price, long profit, long total profit,
     * long fee, sub-account, int original order number, actor. False when it can't be read.
     */
    public boolean parse(PacketReader reader) {
        // Fields are read in wire order. A failed read keeps the fields already set and leaves the
        // later ones as they were, so a false result leaves a partly filled item.
        try {
            this.time = reader.readString();
            this.code = reader.readString();
            this.stock = reader.readString();
            // fromCode throws EnumFromIntException on an unknown side code, and that fails the
            // whole parse.
            this.side = OrderSide.fromCode(reader.readInt());
            this.state = reader.readString();
            this.priceType = reader.readString();
            this.orderCount = reader.readString();
            this.contractCount = reader.readInt();
            this.orderPrice = reader.readString();
            this.contractPrice = reader.readString();
            this.profitLoss = reader.readLong();
            this.totalProfitLoss = reader.readLong();
            this.fee = reader.readLong();
            this.subAccount = reader.readString();
            this.originalNumber = reader.readInt();
            this.actor = reader.readString();
            return true;
        } catch (UnsupportedEncodingException | EnumFromIntException | RuntimeException e) {
            ErrorLogger.log(this, e);
            return false;
        }
    }
}
