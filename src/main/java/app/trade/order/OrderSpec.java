package app.trade.order;

import config.OrderEventType;
import trade.data.OrderSide;
import trade.data.ProductCode;

/**
 * Plain holder of the inputs for placing an order; price is kept as a string.
 */
public final class OrderSpec {

    public OrderEventType account;
    public ProductCode code;
    public OrderSide positionType;
    public String price;
    public int volume;

    public OrderSpec() {
    }

}
