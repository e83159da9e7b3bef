/*
 * Hash map from group name to CodeGroup, used as ProductCodeTable.groupsByName.
 */
package trade.data;

import java.util.HashMap;

public final class GroupMap extends HashMap<String, CodeGroup> {
}
