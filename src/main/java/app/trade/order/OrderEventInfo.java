package app.trade.order;

import config.OrderEventType;
import trade.data.OrderSide;
import trade.data.ProductCode;

/**
 * One order event from the server (accepted, filled, cancelled ...); price is kept as a string.
 */
public final class OrderEventInfo {

    public OrderEventType type;
    public ProductCode code;
    public OrderSide side;
    /**
     * Held as a string, so any numeric comparison must parse it first.
     */
    public String price;
    public int volume;

    public OrderEventInfo() {
    }

}
