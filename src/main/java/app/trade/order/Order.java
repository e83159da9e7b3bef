package app.trade.order;

/**
 * orderType is fixed at construction and tells subclasses apart: ORDER_DETAIL or
 * ORDER_OUTSTANDING.
 */
public abstract class Order {

    public static final int ORDER_DETAIL = 1;
    public static final int ORDER_OUTSTANDING = 2;

    public final int orderType;

    public Order(int type) {
        orderType = type;
    }

    public abstract String getName();

    public abstract int getQuantity();

}
