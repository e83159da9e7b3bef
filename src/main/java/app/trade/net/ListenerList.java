/*
 * A raw ArrayList with no added members; SessionManager keeps one per listener class.
 */
package app.trade.net;

import java.util.ArrayList;

public final class ListenerList extends ArrayList {
}
