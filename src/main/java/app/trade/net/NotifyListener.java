package app.trade.net;

import app.protocol.PacketReader;

import model.CurrentNotifyType;

/**
 * Receives the market-data notifies (current price, order book, candles) of the push connection
 * or the trade session. The reader stands just after the notify type; every listener is handed
 * the packet from that same point.
 */
public interface NotifyListener {
    /**
     * The type has already been read from packet, so a listener must not read it again.
     */
    void onNotify(CurrentNotifyType type, PacketReader packet);
}
