/*
 * Maps a string key to a product code, keeping insertion order.
 */
package trade.data;

import java.util.LinkedHashMap;

public final class CodeMap extends LinkedHashMap<String, ProductCode> {
}
