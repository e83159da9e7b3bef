/*
 * Keeps the live quote, order book and recent trade list for one product on one market, and routes
 * pushed notifications for it to the subclass handlers. The constructor registers the object as a
 * NotifyListener with whichever transport AppConfig.tradeSessionEnabled selects. onNotify then
 * ignores packets for other products, passes init or change data to the four abstract methods, and
 * posts a refresh message to each registered screen showing this session. requestBookUpdates and
 * requestPriceUpdates start or stop the server feeds, and recordContract adds the current quote to
 * a history capped at eight entries.
 */
package app.trade.market;

import android.os.Handler;

import com.brilaria.ui.speed.SpeedMainFragment;

import app.common.EnumFromIntException;

import trade.data.CodeMarketPair;
import trade.data.ContractTick;
import trade.data.Market;
import trade.data.OrderBook;
import trade.data.Quote;
import trade.data.OrderSide;
import trade.data.ProductCode;

import model.CurrentNotifyType;

import app.format.ValueFormatter;

import java.util.ArrayList;
import java.util.LinkedList;

import app.trade.net.NotifyListener;
import app.trade.net.ListenerList;
import app.trade.net.SessionManager;

import app.notice.PushHandler;

import app.protocol.PacketBuilder;
import app.protocol.PacketReader;

import config.AppConfig;

import logging.ErrorLogger;

public abstract class OrderSession implements NotifyListener
{
	/**
	 * Picks the transport the same way as the rest of the class. With the trade session enabled,
	 * this needs a login task that is in state 3 and not stopped; otherwise it asks the push
	 * handler whether its task is running.
	 */
	public static boolean isConnected()
	{
		if (AppConfig.tradeSessionEnabled) {
			SessionManager session = SessionManager.getInstance();
			return session.loginTask != null && session.loginTask.state == 3 && !session.loginTask.stopped;
		}
		return PushHandler.getInstance().isTaskRunning();
	}

	public abstract void onBookChange(PacketReader packet);
	public abstract void onBookInit(PacketReader packet);
	public abstract void onQuoteChange(PacketReader packet);
	public abstract void onQuoteInit(PacketReader packet);

	public CodeMarketPair codePair;
	public final Quote quote;
	public final OrderBook book;

	public final LinkedList history;
	public double scale;
	public double tickSize;
	public int decimals;

	public final ArrayList listeners;
	
	public static volatile OrderSession instance = null;
	
	
	/**
	 * The session registers itself once under NotifyListener.class with the active transport, creating
	 * the list on first use. Registration happens inside the constructor, so the transport can see
	 * this object before the constructor finishes.
	 */
	public OrderSession(CodeMarketPair codePair)
	{
		super();
		
		this.quote = new Quote();
		this.book = new OrderBook();
		this.history = new LinkedList();
		this.decimals  = 0;
		
		this.listeners = new ArrayList();
		
		this.codePair = codePair;
		this.decimals = codePair.code.dotPosition;
		// For example, a dotPosition of 2 gives a scale of 100 and a tickSize of 1000.
		this.scale = Math.pow(10, decimals);
		this.tickSize = scale * 10;
		
		if (AppConfig.tradeSessionEnabled) {
			SessionManager session = SessionManager.getInstance();
			synchronized (session.listenerMap) {
				ListenerList list = (ListenerList) session.listenerMap.get(NotifyListener.class);
				if (list == null) {
					list = new ListenerList();
					session.listenerMap.put(NotifyListener.class, list);
				}
				if (!list.contains(this))
					list.add(this);
			}
		} else {
			PushHandler push = PushHandler.getInstance();
			synchronized (push.handlers) {
				ListenerList list = (ListenerList) push.handlers.get(NotifyListener.class);
				if (list == null) {
					list = new ListenerList();
					push.handlers.put(NotifyListener.class, list);
				}
				if (!list.contains(this))
					list.add(this);
			}
		}
		
		
		this.book.setDepth(5);
	}
	
	public final void onNotify(CurrentNotifyType ntype, PacketReader packet)
	{
		CurrentNotifyType current = CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT;
		CurrentNotifyType hoga = CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA;

		// The code id and market are read first, which leaves the reader at the payload before any
		// handler runs. A market index that Market cannot map is logged and the notification is
		// dropped.
		int codeId = packet.readInt();
		Market market;
		try {
			market = Market.fromIndex(packet.readInt());
		} catch (EnumFromIntException ex) {
			ErrorLogger.log(this, ex);
			return;
		}

		ProductCode own = codePair.code;
		Market ownMarket = codePair.market;
		// Notifications for any other product or market are ignored, and no screen is refreshed.
		if (own.codeId != codeId || ownMarket != market) {
			return;
		}

		CurrentNotifyType currentInit = CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT_INIT;
		CurrentNotifyType hogaInit = CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA_INIT;
		if (ntype == currentInit) {
			onQuoteInit(packet);
		} else if (ntype == current) {
			// Change notifications carry a count followed by that many records, and each handler
			// call consumes one record. A count of zero or less returns before any screen is told
			// to refresh.
			int cnt = packet.readInt();
			if (cnt <= 0)
				return;
			for (int i=0; i<cnt; i++)
				onQuoteChange(packet);
		} else if (ntype == hogaInit) {
			onBookInit(packet);
		} else if (ntype == hoga) {
			int cnt = packet.readInt();
			if (cnt <= 0)
				return;
			for (int i=0; i<cnt; i++)
				onBookChange(packet);
		} else if (ntype == CurrentNotifyType.BDN_CURRENT_NOTF_CANDLE_STICKS) {
			// Candle data is not handled here and causes no refresh.
			return;
		}

		// tell the screens showing this session to refresh
		for (SessionListener listener : (ArrayList<SessionListener>) listeners) {
			// Listeners must be SpeedMainFragment instances, or this cast throws. Screens showing
			// a different session are skipped.
			SpeedMainFragment fragment = (SpeedMainFragment) listener;
			if (fragment.currentSession != this)
				continue;

			Handler handler = fragment.handler;
			int what;
			if (ntype == currentInit) {
				what = 21;
			} else if (ntype == current) {
				what = 22;
				// Removing a queued change message before posting a new one merges a burst of
				// changes into one pending refresh. Init messages are never removed, so each one
				// is delivered.
				handler.removeMessages(what);
			} else if (ntype == hogaInit) {
				what = 23;
			} else {
				// Any other notification type that reaches this loop posts nothing.
				if (ntype != hoga)
					continue;
				what = 24;
				handler.removeMessages(what);
			}
			handler.obtainMessage(what).sendToTarget();
		}
	}
	
	/**
	 * The stop flag chooses between starting and stopping the feed. With no code pair or no
	 * connection the call does nothing, and any exception is logged rather than thrown.
	 */
	public final void requestBookUpdates(boolean stop)
	{
		if (codePair == null)  {
			return;
		}
		
		if (!isConnected()) {
			return;
		}
		
		try {
			if (AppConfig.tradeSessionEnabled) {
				// With the trade session enabled, a product request goes over the push handler
				// first and the book request then goes over the login task. Otherwise only the
				// book request is sent, over the push handler.
				PacketBuilder packet = new PacketBuilder();
				packet.writeRequestProduct(codePair, stop);
				PushHandler.getInstance().sendPacket(packet);
			}
			
			PacketBuilder packet = new PacketBuilder();
			packet.writeBookUpdates(codePair, stop);
			
			if (AppConfig.tradeSessionEnabled) {
				SessionManager session = SessionManager.getInstance();
				// Without a login task the packet is not sent.
				if (session.loginTask != null) {
					session.loginTask.send(packet);
				}
			} else {
				PushHandler.getInstance().sendPacket(packet);
			}

		} catch (Exception ex) {
			ErrorLogger.log(this, ex);
		}
	}
	
	/**
	 * Uses the same guards and error handling as requestBookUpdates, but sends a single packet.
	 */
	public final void requestPriceUpdates(boolean stop)
	{
		if (codePair == null)  {
			return;
		}
		
		if (!isConnected()) {
			return;
		}
		
		try {
			PacketBuilder packet = new PacketBuilder();
			packet.writePriceUpdates(codePair, stop);
			

			if (AppConfig.tradeSessionEnabled) {
				SessionManager session = SessionManager.getInstance();
				if (session.loginTask != null) {
					session.loginTask.send(packet);
				}
			} else {
				PushHandler.getInstance().sendPacket(packet);
			}
		} catch (Exception ex) {
			ErrorLogger.log(this, ex);
		}
	}

	public final void recordContract()
	{
		ContractTick tick = new ContractTick();
		String time = quote.time;
		String formatted;
		// put colons before the last two digit pairs, e.g. 123456 -> 12:34:56
		if (time != null && time.length() >= 6) {
			StringBuilder sb = new StringBuilder(time);
			sb.insert(sb.length() - 2, ":");
			// The offset is length minus 5 because the first colon already added one character.
			// For 123456, the first insert at index 4 gives 1234:56 and the second at index 2
			// gives 12:34:56. A null or shorter time gives an empty string.
			sb.insert(sb.length() - 5, ":");
			formatted = sb.toString();
		} else {
			formatted = "";
		}
		tick.time = formatted;
		tick.price = ValueFormatter.formatByType(quote.price, this);
		tick.volume = quote.volume;
		// The side comes only from the sign of the change text: a leading minus marks a sell, and
		// anything else marks a buy.
		tick.side = quote.change.startsWith("-")
				? OrderSide.POS_SELL
				: OrderSide.POS_BUY;

		// The newest tick goes to the front, and trimming the back keeps at most eight entries.
		// The add and the trim share one lock.
		synchronized (history) {
			history.addFirst(tick);

			if (history.size() > 8)
				history.removeLast();
		}
	}

	public void onStart() {}
	public void onStop() {}

}
