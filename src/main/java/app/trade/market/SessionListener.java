package app.trade.market;

/**
 * A screen showing an OrderSession. The session keeps its listeners and posts them a message
 * each time a notify has updated its quote or book.
 */
public interface SessionListener {
}
