/*
 * Listeners here receive only market-eye notifies that parsed successfully.
 */
package app.trade.net;

public interface MarketListener extends NotifyListener {
}
