package app.trade.market;

import android.os.Handler;

import com.brilaria.ui.speed.SpeedMainFragment;

import app.common.EnumFromIntException;

import trade.data.CodeMarketPair;
import trade.data.HoldingInfo;
import data.MarketType;
import trade.data.OrderBook;
import trade.data.Position;
import trade.data.Position2;
import trade.data.ProductCode;

import event.NotifyType;

import app.format.ValueFormatter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

import app.trade.net.Listener;
import app.trade.net.ListenerList;
import app.trade.net.SessionManager;

import app.notice.PushHandler;

import app.protocol.PacketBuilder;
import app.protocol.PacketReader;

import settings.AppConfig;

import util.LogUtils;

public abstract class OrderSession implements Listener
{
	/**
	 * Live mode checks the login task (state 3 and not closed); otherwise it asks whether the push
	 * task is running.
	 */
	public static boolean isConnected()
	{
		if (AppConfig.NET_LIVE) {
			SessionManager session = SessionManager.getInstance();
			return session.loginTask != null && session.loginTask.state == 3 && !session.loginTask.closed;
		}
		return PushHandler.getInstance().isTaskRunning();
	}

	public abstract void onQuoteUpdate(PacketReader packet);
	public abstract void onQuoteInit(PacketReader packet);
	public abstract void onCurrentUpdate(PacketReader packet);
	public abstract void onCurrentInit(PacketReader packet);

	public CodeMarketPair config;
	public final Position order;
	public final OrderBook state;

	public final LinkedList history;
	public double scale;
	public double tickSize;
	public int precision;

	public final ArrayList listeners;
	
	public static volatile OrderSession instance = null;
	
	
	/**
	 * The session registers itself once under Listener.class with the active transport, creating
	 * the list on first use. Registration happens inside the constructor, so the transport can see
	 * this object before the constructor finishes.
	 */
	public OrderSession(CodeMarketPair config)
	{
		super();
		
		this.order = new Position();
		this.state = new OrderBook();
		this.history = new LinkedList();
		this.precision  = 0;
		
		this.listeners = new ArrayList();
		
		this.config = config;
		this.precision = config.product.precision;
		// Derived from the product precision, e.g. precision 2 gives scale 100.0 and tickSize
		// 1000.0.
		this.scale = Math.pow(10, precision);
		this.tickSize = scale * 10;
		
		if (AppConfig.NET_LIVE) {
			SessionManager session = SessionManager.getInstance();
			synchronized (session.listenerMap) {
				ListenerList list = (ListenerList) session.listenerMap.get(Listener.class);
				if (list == null) {
					list = new ListenerList();
					session.listenerMap.put(Listener.class, list);
				}
				if (!list.contains(this))
					list.add(this);
			}
		} else {
			PushHandler push = PushHandler.getInstance();
			synchronized (push.listenerMap) {
				ListenerList list = (ListenerList) push.listenerMap.get(Listener.class);
				if (list == null) {
					list = new ListenerList();
					push.listenerMap.put(Listener.class, list);
				}
				if (!list.contains(this))
					list.add(this);
			}
		}
		
		
		this.state.setDepth(5);
	}
	
	/**
	 * Resets and releases the config when the object is collected.
	 */
	@Override
	public final void finalize() throws Throwable
	{	this.config.reset();
		this.config.release();
		super.finalize();
	}

	public final void onNotify(NotifyType ntype, PacketReader packet)
	{
		NotifyType current = NotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT;
		NotifyType hoga = NotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA;
		if (ntype != current && ntype != hoga)
			Objects.toString(ntype);

		// Every notification starts with a code id and a market; an unknown market int is logged
		// and the packet is dropped.
		int codeId = packet.readInt();
		MarketType market;
		try {
			market = MarketType.fromInt(packet.readInt());
		} catch (EnumFromIntException ex) {
			LogUtils.error(this, ex);
			return;
		}

		ProductCode product = ProductLoader.getInstance().getCodeById(codeId);
		if (ntype == null) {
			product.toString();
			Objects.toString(market);
		}

		ProductCode own = config.product;
		MarketType ownMarket = config.market;
		// Notifications for any other product or market are ignored, so shared listeners see only
		// their own pair.
		if (own.codeId != codeId || ownMarket != market) {
			Objects.toString(ownMarket);
			return;
		}

		NotifyType currentInit = NotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT_INIT;
		NotifyType hogaInit = NotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA_INIT;
		if (ntype == currentInit) {
			onCurrentInit(packet);
		} else if (ntype == current) {
			// Update packets carry a count of records; a count of zero or less ends handling
			// without refreshing the screens.
			int cnt = packet.readInt();
			if (cnt <= 0)
				return;
			for (int i=0; i<cnt; i++)
				onCurrentUpdate(packet);
		} else if (ntype == hogaInit) {
			onQuoteInit(packet);
		} else if (ntype == hoga) {
			int cnt = packet.readInt();
			if (cnt <= 0)
				return;
			for (int i=0; i<cnt; i++)
				onQuoteUpdate(packet);
		} else if (ntype == NotifyType.BDN_CURRENT_NOTF_CANDLE_STICKS) {
			// Candle notifications are read no further and no refresh is sent.
			return;
		}

		// tell the screens showing this session to refresh
		for (SessionListener listener : (ArrayList<SessionListener>) listeners) {
			SpeedMainFragment fragment = (SpeedMainFragment) listener;
			if (fragment.orderSession != this)
				continue;

			Handler handler = fragment.handler;
			int what;
			if (ntype == currentInit) {
				what = 21;
			} else if (ntype == current) {
				what = 22;
				// Pending update messages are dropped before a new one is posted, so bursts
				// collapse into one redraw; init messages are always queued.
				handler.removeMessages(what);
			} else if (ntype == hogaInit) {
				what = 23;
			} else {
				// Any other notification type gets no message.
				if (ntype != hoga)
					continue;
				what = 24;
				handler.removeMessages(what);
			}
			handler.obtainMessage(what).sendToTarget();
		}
	}
	
	public final void requestOrder(boolean pause)
	{
		if (config == null)  {
			return;
		}
		
		if (!isConnected()) {
			return;
		}
		
		try {
			// In live mode an extra flagged request goes out on the push channel before the common
			// request is sent.
			if (AppConfig.NET_LIVE) {
				PacketBuilder packet = new PacketBuilder();
				packet.writeRequestWithFlag(config, pause);
				PushHandler.getInstance().sendPacket(packet);
			}
			
			PacketBuilder packet = new PacketBuilder();
			packet.writeCurrentAlt(config, pause);
			
			if (AppConfig.NET_LIVE) {
				SessionManager session = SessionManager.getInstance();
				if (session.loginTask != null) {
					session.loginTask.send(packet);
				}
			} else {
				PushHandler.getInstance().sendPacket(packet);
			}
			
			// The config is reset only after a send without error.
			config.reset();			
		} catch (Exception ex) {
			LogUtils.error(this, ex);
		}
	}
	
	public final void requestCancel(boolean pause)
	{
		if (config == null)  {
			return;
		}
		
		if (!isConnected()) {
			return;
		}
		
		try {
			PacketBuilder packet = new PacketBuilder();
			packet.writeCurrentRequest(config, pause);
			

			if (AppConfig.NET_LIVE) {
				SessionManager session = SessionManager.getInstance();
				if (session.loginTask != null) {
					session.loginTask.send(packet);
				}
			} else {
				PushHandler.getInstance().sendPacket(packet);
			}
			
			config.reset();
		} catch (Exception ex) {
			LogUtils.error(this, ex);
		}
	}

	public final void recordOrder()
	{
		HoldingInfo h = new HoldingInfo();
		String time = order.time;
		String formatted;
		// put colons before the last two digit pairs, e.g. 123456 -> 12:34:56
		if (time != null && time.length() >= 6) {
			StringBuilder sb = new StringBuilder(time);
			sb.insert(sb.length() - 2, ":");
			sb.insert(sb.length() - 5, ":");
			formatted = sb.toString();
		} else {
			formatted = "";
		}
		h.code = formatted;
		h.account = ValueFormatter.formatByType(order.price, this);
		h.name = order.volume;
		// A change value starting with "-" marks a sell and anything else a buy; a null change
		// throws.
		h.position = order.change.startsWith("-")
				? Position2.POS_SELL
				: Position2.POS_BUY;

		synchronized (history) {
			history.addFirst(h);

			// Only the newest eight entries are kept, with the newest at the front.
			if (history.size() > 8)
				history.removeLast();
		}
	}

	public void onStart() {}
	public void onStop() {}

}
