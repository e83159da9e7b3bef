/*
 * Maps each product code to its list of open orders. clear first empties every list and then
 * removes the entries, so a caller still holding one of those lists sees it empty as well.
 */
package app.trade.order;

import java.util.HashMap;
import java.util.Iterator;

import trade.data.ProductCode;

public final class OrderOutstandingListMap extends HashMap<ProductCode, OrderOutstandingList> {

    @Override
    public final void clear() {
        // Each list is emptied before the map entries are dropped; after super.clear the lists
        // could no longer be reached from here.
        for (OrderOutstandingList orderOutstandingList : values()) {
            orderOutstandingList.clear();
        }
        super.clear();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("OrderOutstandingListMap { ");
        ProductCode productCode;
        Iterator productIterator = keySet().iterator();
        while (productIterator.hasNext()) {
            productCode = (ProductCode) productIterator.next();
            // Each entry is printed under the key's korName, followed by the list's multi-line
            // text.
            stringBuilder.append("\n Key Name(").append(productCode.korName).append(") = ").append(((OrderOutstandingList) get(productCode)).toString());
        }
        stringBuilder.append("\n }");
        return stringBuilder.toString();
    }

}
