/*
 * A list of open orders whose toString writes a header, then each order's own text on its own
 * tab-indented line, then a closing brace, giving a nested block inside the map's output.
 */
package app.trade.order;

import java.util.ArrayList;
import java.util.Iterator;

public final class OrderOutstandingList extends ArrayList<OrderOutstanding> {

    public OrderOutstandingList() {
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("\n\t OrderOutstandingList { ");
        OrderOutstanding next;
        Iterator orderOutstandingIterator = iterator();
        while (orderOutstandingIterator.hasNext()) {
            next = (OrderOutstanding) orderOutstandingIterator.next();
            stringBuilder.append("\n\t\t" + next.toString());
        }
        stringBuilder.append("\n\t }");
        return stringBuilder.toString();
    }

}
