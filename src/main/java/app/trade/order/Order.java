package app.trade.order;

/**
 * kind is fixed at construction and tells subclasses apart: ORDER_DETAIL or
 * ORDER_OUTSTANDING.
 */
public abstract class Order {

    public static final int ORDER_DETAIL = 1;
    public static final int ORDER_OUTSTANDING = 2;

    public final int kind;

    public Order(int type) {
        kind = type;
    }

    public abstract String getName();

    public abstract int getQuantity();

}
