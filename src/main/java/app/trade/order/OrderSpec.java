package app.trade.order;

import config.OrderEventType;
import trade.data.Position2;
import trade.data.ProductCode;

/**
 * Plain holder of the inputs for placing an order; price is kept as a string.
 */
public final class OrderSpec {

    public OrderEventType account;
    public ProductCode code;
    public Position2 positionType;
    public String price;
    public int volume;

    public OrderSpec() {
    }

}
