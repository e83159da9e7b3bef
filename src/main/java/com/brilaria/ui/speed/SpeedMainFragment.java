/*
 * Runs the speed-order screen: a three-page pager for quote board, orders and contract status,
 * above a five-value profit summary. A single OrderSession supplies market data for the selected
 * product. Server pushes reach onEvent, which only posts coded messages to a main-looper Handler
 * driven by MessageDispatcher, so the follow-up work runs on the main thread. switchSymbol either
 * tears down the current session and schedules a SwitchSymbolTask, or builds a session chosen by
 * API type, product type and market. It then publishes that session in OrderSession.instance and
 * the static selectedSymbol. onDestroy removes listeners, queued messages and the session before
 * releasing the media player.
 */
package com.brilaria.ui.speed;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.brilaria.daolmini.R;
import com.brilaria.ui.MainActivity;

import app.notice.EventCallback;
import app.notice.PushHandler;

import event.AccountEvent;
import event.ProfitUpdateEvent;
import event.OrderEvent;
import event.OutstandingOrdersEvent;
import event.CountPairEvent;
import event.OrderContractsEvent;

import config.AppConfig;

import app.format.ValueFormatter;

import app.protocol.PacketBuilder;

import app.orderbook.OrderBook;
import task.SwitchSymbolTask;

import app.seldarex.ui.HogaController;
import app.seldarex.ui.HogaPanel;
import app.seldarex.ui.StatusPanel;
import app.seldarex.ui.SeldaRexPage;

import app.trade.market.SessionListener;
import app.trade.market.OrderSession;
import app.trade.market.ProductLoader;

import app.trade.net.NotifyListener;
import app.trade.net.ListenerList;
import app.trade.net.SessionManager;

import app.trade.order.CountPair;
import app.trade.order.OrderDetail;
import app.trade.order.OrderOutstanding;
import app.trade.order.TradeStatistics;

import app.quote.DetailQuoteParser;
import market.quote.OrderBookDecoder;

import app.ui.AppContext;
import app.ui.BaseFragment;
import adapter.TabPagerAdapter;
import app.ui.handlers.MessageDispatcher;

import logging.ErrorLogger;

import trade.data.TradeApi;
import trade.data.CodeMarketPair;
import trade.data.Market;
import trade.data.OptionCode;
import trade.data.ProductCode;
import trade.data.ProductType;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 스피드 주문 화면
 * 탭 구성 : 호가 / 주문 / 체결현황
 */
public class SpeedMainFragment extends BaseFragment implements View.OnClickListener, EventCallback, SessionListener
{
    /**
     * Static, so it outlives this fragment. It is written only in switchSymbol from the new
     * session's codePair, and requestPosition and updateOrders return early while it is null.
     */
    public static CodeMarketPair selectedSymbol = null;									// 전역에 선택종목 정보를 반영한다.

    {
        // This instance initializer runs on every construction, before the constructor body.
        OrderBook.getInstance();								// 호가판 인스턴스를 미리 확보한다.
    }

    public ViewPager2 viewPager = null;
    public TabPagerAdapter pagerAdapter = null;
    public Button hogaButton;
	public Button orderButton;
	public Button stateButton;
    /**
     * Starts on the hoga button to match the pager's default page 0 and is updated in onClick.
     */
    public int selectedTabId = R.id.btn_speed_hoga;
    public TextView evalBalanceText;									// 평가잔고
    public TextView lossCutText;										// 강제청산 가격
    public TextView evalProfitText;									// 평가손익
    public TextView realtimeProfitText;								// 실시간 손익
	public TextView realizedProfitText;								// 실현손익
	public MediaPlayer mediaPlayer;

    /**
     * Points at hogaTab from onCreateView onward. requestPosition and updateOrders send their
     * refresh calls through it.
     */
    public HogaController activeTab = null;	    					// 현재 활성화 중인 탭 정보
    public HogaPanel hogaTab = null;           						// 호가 탭
    public SeldaRexPage orderTab = null;           						// 주문 탭
	/**
	 * Null means no product is selected. resetSession always leaves it null, and switchSymbol
	 * builds a new one only from that state.
	 */
	public OrderSession currentSession = null;							// 현재 활성화 중인 세션, 종목이 선택 안되었을 때는 null,
	public OptionCode currentTrade = null;

    /**
     * 미디어 플레이어를 준비한다.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // Created here and released in onDestroy, so one player spans the whole fragment lifetime.
	    this.mediaPlayer = new MediaPlayer();
    }

	/**
	 * 화면을 구성하고 이벤트 리스너를 등록한다.
	 * @param inflater              LayoutInflater
	 * @param container             ViewGroup
	 * @return                      View
	 */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View aLayout = inflater.inflate(R.layout.fragment_speed_main, container, false);

        // Tab 메뉴 구성 처리
		this.viewPager = aLayout.findViewById(R.id.vp_sub_fragment);
		// Swiping is disabled, so only onClick changes the page.
		this.viewPager.setUserInputEnabled(false);
		if (this.viewPager != null) {
			final TabPagerAdapter tabAdapter = new TabPagerAdapter(this);

			// The fields are assigned inside the addFragment calls. The order gives pages 0, 1 and
			// 2, which onClick uses.
			tabAdapter.addFragment(this.hogaTab = new HogaPanel(this), getString(R.string.hoga));
			tabAdapter.addFragment(this.orderTab = new SeldaRexPage(this), getString(R.string.order));
			tabAdapter.addFragment(new StatusPanel(this), getString(R.string.contract_state));
			this.activeTab = this.hogaTab;

			this.pagerAdapter = tabAdapter;
			this.viewPager.setAdapter(tabAdapter);
			this.viewPager.setOffscreenPageLimit(tabAdapter.getItemCount());
		}

	    this.hogaButton = aLayout.findViewById(R.id.btn_speed_hoga);
	    this.hogaButton.setOnClickListener(this);
		this.orderButton = aLayout.findViewById(R.id.btn_speed_order);
		this.orderButton.setOnClickListener(this);
	    this.stateButton = aLayout.findViewById(R.id.btn_speed_state);
	    this.stateButton.setOnClickListener(this);

	    this.evalBalanceText = aLayout.findViewById(R.id.tv_eval_balance);
	    this.lossCutText = aLayout.findViewById(R.id.tv_loss_cut);
	    this.evalProfitText = aLayout.findViewById(R.id.tv_eval_profit);
	    this.realtimeProfitText = aLayout.findViewById(R.id.tv_realtime_profit);
		this.realizedProfitText = aLayout.findViewById(R.id.tv_realized_profit);

	    // Codes 1 and 2 are queued 100 and 200 ms after the view is built. What each code triggers
	    // is decided by the MessageDispatcher attached to handler.
	    this.handler.sendEmptyMessageDelayed(1, 100);
	    this.handler.sendEmptyMessageDelayed(2, 200);

        // refresh on server push
        PushHandler.getInstance().addListener(AccountEvent.class, this);
        PushHandler.getInstance().addListener(ProfitUpdateEvent.class,  this);
		PushHandler.getInstance().addListener(OrderEvent.class,  this);
		PushHandler.getInstance().addListener(CountPairEvent.class,  this);
		PushHandler.getInstance().addListener(OrderContractsEvent.class,  this);
		PushHandler.getInstance().addListener(OutstandingOrdersEvent.class,  this);

		MainActivity main = (MainActivity)getActivity();
		// Hides the home menu item, which SettingsFragment shows again.
		if(main != null)
			main.setHomeMenuShown(false);

        return aLayout;
    }

    @Override
	public final void onStart() {
        super.onStart();
    }

	/**
	 * 리스너를 해제하고 현재 세션을 정리한다.
	 */
	@Override
	public final void onDestroy() {
		// Listeners are removed first so no new event can queue a message after the queue is
		// cleared on the next line.
		PushHandler.getInstance().removeListener(this);
		// A pending switch or refresh would build a session for a screen that is gone.
		this.handler.removeCallbacksAndMessages(null);
	    this.resetSession();
	    this.mediaPlayer.release();
	    super.onDestroy();
	}

    @Override
	public final void onPause() {
	    super.onPause();
    }

    @Override
	public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.setToolbarTitle(getString(R.string.speed_order));
    }

	/**
	 * Detaches the current session from its own listeners and from whichever network layer
	 * AppConfig.tradeSessionEnabled selects, then stops the price and book updates and clears
	 * the shared instance only if it still points at this session. Safe to call with no session.
	 */
	public final void resetSession() {
		if (this.currentSession != null) {
			this.currentSession.listeners.clear();

			if(AppConfig.tradeSessionEnabled) {
				SessionManager aNetHandler = SessionManager.getInstance();
				// Locks the same map object the network layer uses, so the removal does not race
				// with registrations or dispatch on it.
				synchronized (aNetHandler.listenerMap) {
					ListenerList aListeners = (ListenerList) aNetHandler.listenerMap.get(NotifyListener.class);
					if (aListeners != null)
						aListeners.remove(this.currentSession);
				}
			}
			else {
				final PushHandler aNetHandler = PushHandler.getInstance();
				synchronized (aNetHandler.handlers) {
					ListenerList aListeners = (ListenerList) aNetHandler.handlers.get(NotifyListener.class);
					if (aListeners != null)
						aListeners.remove(this.currentSession);
				}
			}

			this.currentSession.requestPriceUpdates(true);
			this.currentSession.requestBookUpdates(true);

			// The shared instance is cleared only when it still refers to this session, so a
			// session published by someone else is left in place.
			if (OrderSession.instance == this.currentSession)
				OrderSession.instance = null;
		}

		this.currentSession = null;
	}

	/**
	 * 손익 표시를 초기화한다.
	 */
	public final void clearSummary() {
		// Evaluation, realtime and loss-cut values go to zero. Realized profit and balance are
		// still read from PushHandler because they do not depend on the session.
		setPriceText(evalProfitText,     0L);
		setPriceText(realtimeProfitText, 0L);
		setPriceText(lossCutText,        0L);

		long aRealPL = PushHandler.getInstance().realizedProfit;
		setPriceText(realizedProfitText, aRealPL);

		long aBalance = PushHandler.getInstance().balance;
		setPriceText(evalBalanceText, aBalance);
	}

	public final void switchSymbol(HogaController tabInfo, CodeMarketPair targetConfig, boolean isForce) {
		// With no session the decision block is skipped and the method goes straight to building.
		// Otherwise, for example, target null keeps the current product. The same object also
		// keeps it. The same code on another market rebuilds, and a null selectedSymbol rebuilds.
		boolean isNeedChange = this.currentSession == null;
		if (!isNeedChange) {
			if (!isForce) {										// 강제 변경이 아니면 현재 선택 종목과 비교한다.
				CodeMarketPair currentConfig = SpeedMainFragment.selectedSymbol;
				if(targetConfig == null) {					// 현재 종목을 유지함
					isNeedChange = false;
				}
				else if (currentConfig == null) {
					isNeedChange = true;
				} else {
					if(targetConfig == currentConfig) {
						isNeedChange = false;
					}
					else if(!targetConfig.code.equals(currentConfig.code)) {
						// Another code rebuilds; an equal code rebuilds only on another market.
						isNeedChange = true;
					}
					else if(targetConfig.market != SpeedMainFragment.selectedSymbol.market) {
						isNeedChange = true;
					}
				}
			}

			// isForce rebuilds even for the same product. This branch never builds in the same
			// call: it returns with currentSession null, so the build path runs in a later call.
			if (isForce || isNeedChange) {
				this.resetSession();
				// 대기 중인 갱신 메시지를 모두 제거한다.
				this.handler.removeMessages(4);
				this.handler.removeMessages(5);
				this.handler.removeMessages(6);
				this.handler.removeMessages(21);
				this.handler.removeMessages(22);
				this.handler.removeMessages(23);
				this.handler.removeMessages(24);
				this.handler.removeMessages(31);
				this.handler.removeMessages(32);
				this.handler.removeMessages(33);
				this.handler.removeMessages(34);
				// Passes a null pair to both tabs' updateQuote before the delayed switch task
				// runs.
				this.updateQuote(null);

				this.handler.postDelayed(new SwitchSymbolTask(this, tabInfo, targetConfig), 500);
				return;
			}
		}

		// handlers registration
		if (this.currentSession == null) {
			// Build path: the shared order book and both tabs' session state are reset before a
			// new session is attached.
			OrderBook.getInstance().reset();

			this.hogaTab.resetSession();
			this.orderTab.resetSession();

			OrderSession session = null;
			CodeMarketPair currentConfig = targetConfig;
			// An incomplete target falls back to the first futures product from ProductLoader on
			// MARKET_DEFAULT.
			if (currentConfig == null || currentConfig.code == null || currentConfig.code.productType == null || currentConfig.market == null) {
				ProductCode aProduct = ProductLoader.getInstance().findFirstFuture();
				currentConfig = new CodeMarketPair(aProduct, Market.MARKET_DEFAULT);
			}

			final ProductType productType = currentConfig.code.productType;
			final TradeApi aApiType = AppConfig.apiType;
			final boolean isXing  = aApiType == TradeApi.TRDAPI_XING;
			final boolean isHfcomm  = aApiType == TradeApi.TRDAPI_HFCOMM;
			// Only the listed combinations create a session. For example, XING futures on
			// MARKET_CME, or an API type that is neither XING nor HFCOMM, leaves session null.
			if (isXing) {
				if (productType == ProductType.PRODUCT_FUTURES) {
					if (currentConfig.market == Market.MARKET_DEFAULT)
						session = new OrderBookDecoder(currentConfig, 1);
					else if (currentConfig.market == Market.MARKET_EUREX)
						session = new OrderBookDecoder(5, currentConfig);

				} else if (productType == ProductType.PRODUCT_OPTIONS) {
					if (currentConfig.market == Market.MARKET_DEFAULT)
						session = new OrderBookDecoder(currentConfig, 3);
					else if (currentConfig.market == Market.MARKET_EUREX)
						session = new OrderBookDecoder(3, currentConfig);

				} else if (productType == ProductType.PRODUCT_FOREIGN_FUTURES) {
					session = new OrderBookDecoder(currentConfig, 0);

				}
			}
			else if(isHfcomm) {
				if (productType == ProductType.PRODUCT_FUTURES) {
					if (currentConfig.market == Market.MARKET_DEFAULT)
						session = new DetailQuoteParser(1, currentConfig);
					else if (currentConfig.market == Market.MARKET_EUREX)
						session = new DetailQuoteParser(0, currentConfig);

				} else if (productType == ProductType.PRODUCT_OPTIONS) {
					if (currentConfig.market == Market.MARKET_DEFAULT)
						session = new DetailQuoteParser(1, currentConfig);
					else if (currentConfig.market == Market.MARKET_EUREX)
						session = new DetailQuoteParser(0, currentConfig);

				} else if (productType == ProductType.PRODUCT_FOREIGN_FUTURES) {
					session = new DetailQuoteParser(1, currentConfig);

				}
			}

			// Published even when null, which clears any previous shared instance.
			OrderSession.instance = session;						// 실제 서비스 객체도 시작되었음을 알린다.
			this.currentSession = session;
			// A null session returns before the title and tab updates below, leaving the previous
			// toolbar title.
			if (session == null)
				return;

			SpeedMainFragment.selectedSymbol = session.codePair;
			// The title is "<select_stock>: korName" with "(CME)" or "(EUREX)" appended for those
			// markets, and is sent through PushHandler.sendMessage.
			String orderTitle = String.format("%s: %s", getString(R.string.select_stock), selectedSymbol.code.korName);
			if (selectedSymbol.market == Market.MARKET_CME) {
				orderTitle += "(CME)";
			} else if (selectedSymbol.market == Market.MARKET_EUREX) {
				orderTitle += "(EUREX)";
			}
			PushHandler.getInstance().sendMessage(orderTitle);				// 선택 종목 안내 메시지
			// The contains check keeps the fragment from being registered twice on the same
			// session.
			if (!currentSession.listeners.contains(SpeedMainFragment.this))
				currentSession.listeners.add(SpeedMainFragment.this);
			if (session.codePair != null) {
				// Requests the current state only while connected, using the same
				// tradeSessionEnabled choice as resetSession. When the session manager has no
				// loginTask, nothing is sent. A failure is logged and does not stop the rest of
				// the switch.
				if (OrderSession.isConnected()) {
					try {
						final PacketBuilder aPacket = new PacketBuilder();
						aPacket.writeCurrentState(session.codePair);
						if(AppConfig.tradeSessionEnabled) {
							SessionManager aNetHandler = SessionManager.getInstance();
							if (aNetHandler.loginTask != null)
								aNetHandler.loginTask.send(aPacket);
						}
						else {
							PushHandler pushHandler = PushHandler.getInstance();
							pushHandler.sendPacket(aPacket);
						}
					}
					catch (final Exception e) {
						ErrorLogger.log(session, e);
					}
				}
			}
		}
		else {
			if (!currentSession.listeners.contains(SpeedMainFragment.this)) {
				currentSession.listeners.add(SpeedMainFragment.this);
			}
		}

		// Null when there is no session or no codePair, which selects the plain screen name below.
		String aTitle = currentSession == null ? null : (currentSession.codePair == null ? null : this.currentSession.codePair.displayName());
		String aName  = getString(R.string.speed_order);

		final CharSequence aProText;
		if(aTitle != null && aTitle.length()>0) {
			final SpannableStringBuilder aSmall = new SpannableStringBuilder();
			aSmall.append(" (");
			aSmall.append(aTitle);
			aSmall.append(")");
			// The label " (name)" is shrunk to 65 % of the base size and appended after the screen
			// name.
			aSmall.setSpan(new RelativeSizeSpan(0.65f), 0, aSmall.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			final SpannableStringBuilder aText = new SpannableStringBuilder();
			aText.append(aName);
			aText.append(aSmall);

			aProText = aText;
		} else {
			// With no label the title is the screen name alone.
			aProText = aName;
		}
		this.setToolbarTitle(aProText);
		this.hogaTab.updateHeader();
		this.orderTab.updateSelectedCode();
	}

	/**
	 * Does nothing when PushHandler holds no summary, so the previous values stay on screen.
	 */
	public final void updateSummary() {
		TradeStatistics summary = PushHandler.getInstance().orderSummary;
		if (summary == null) {
			return;
		}

		// Evaluation profit shows count, the realtime figure shows count plus totalVolume, and
		// loss-cut shows totalAmount.
		setPriceText(evalProfitText,     summary.count);
		setPriceText(realtimeProfitText, summary.count + summary.totalVolume);
		setPriceText(lossCutText,        summary.totalAmount);

		long aRealPL = PushHandler.getInstance().realizedProfit;		// 실현손익
		setPriceText(realizedProfitText, aRealPL);

		// For example, balance 1,000,000 with count −20,000 shows 980,000. Any non-zero result
		// marks balanceReceived, which this method never sets back to false.
		aRealPL = PushHandler.getInstance().balance + summary.count;		// 평가잔고 = 기본자금 + 평가손익
		setPriceText(evalBalanceText, aRealPL);

		PushHandler pushHandler = PushHandler.getInstance();
		if (aRealPL != 0) {
			pushHandler.balanceReceived = true;
		}
	}

	/**
	 * 호가/주문 탭의 건수 정보를 갱신한다.
	 */
	public final void updateQuote(CountPair pair) {
		// Both tabs always get the same pair, including the null sent during a product switch.
		this.hogaTab.updateQuote(pair);
		this.orderTab.updateQuote(pair);
	}

	/**
	 * 보유 포지션을 호가판에 반영한다.
	 * 호가판이 준비되지 않았으면 잠시 후 다시 시도한다.
	 */
	public final void requestPosition() {
		// Without a selected product there is nothing to look up.
		if (selectedSymbol == null) {
			return;
		}

		if (!OrderBook.getInstance().ready) {
			// Polls every 3000 ms with code 33, the same code used for contract events, until the
			// book reports ready.
			handler.sendEmptyMessageDelayed(33, 3000);
			return;
		}

		final PushHandler   aPusher    = PushHandler.getInstance();
		final ProductCode   aTarget    = selectedSymbol.code;
		final OrderDetail    aPosition  = aPusher.findPosition(aTarget);

		final OrderBook aBook = OrderBook.getInstance();
		// -1 stays when there is no position for the selected code.
		aBook.selectedIndex = -1;
		aBook.selectedDetail = aPosition;
		if (aPosition != null) {
			// Scales the amount to whole units before the level lookup. With dotPosition 2, an
			// amount of 256.345 becomes 25634.5, which rounds half-up to 25635.
			BigDecimal integerUnit = BigDecimal.TEN.pow(aPosition.code.dotPosition);
			aBook.selectedIndex = aBook.levelIndex(aBook.selectedDetail.amount.multiply(integerUnit).setScale(0, RoundingMode.HALF_UP).longValue());
		}

		this.activeTab.onHogaRefresh();
	}

    /**
     * 미체결 정보를 호가판에 반영한다.
     * 호가판이 준비되지 않았으면 잠시 후 다시 시도한다.
     */
    public final void updateOrders(final Object outstandingInfo) {
	    if (selectedSymbol == null) {
		    return;
	    }

        if (!OrderBook.getInstance().ready) {
	        // The retry carries the same object as the message's obj, so the outstanding data
	        // survives the 3000 ms wait.
	        final Message retryMessage = this.handler.obtainMessage(34, outstandingInfo);
	        this.handler.sendMessageDelayed(retryMessage, 3000);
	        return;
        }

		OrderOutstanding outstanding = null;
	    // Anything that is not an OrderOutstanding, including the null obj from onClick's empty
	    // code 34, is passed on as null.
	    if(outstandingInfo instanceof OrderOutstanding) {
		    outstanding = (OrderOutstanding)outstandingInfo;
		    outstanding.toString();
	    }

	    OrderBook.getInstance().refreshOutstanding(selectedSymbol.code, handler, outstanding);
        this.activeTab.onBalanceRefresh();
    }

    /**
     * 서버 이벤트를 핸들러 메시지로 전달한다.
     */
    @Override
    public final void onEvent(final Class<?> type, final Object target, final Object parameter) {
	    // Each push becomes a handler message: account or profit events give 3, CountPair 31,
	    // order 32, contracts 33 and outstanding 34. Codes 31, 32 and 34 carry the event's target,
	    // while 3 and 33 carry none.
	    if (type == AccountEvent.class || type == ProfitUpdateEvent.class) {
		    this.handler.sendEmptyMessage(3);
	    }
	    else if (type == CountPairEvent.class) {
			this.handler.obtainMessage(31, target).sendToTarget();
	    }
	    else if (type == OrderEvent.class) {
		    this.handler.obtainMessage(32, target).sendToTarget();
	    }
	    else if (type == OrderContractsEvent.class) {
		    this.handler.sendEmptyMessage(33);
	    }
	    else if (type == OutstandingOrdersEvent.class) {
		    this.handler.obtainMessage(34, target).sendToTarget();
	    }
    }

    /**
     * Balance and loss-cut are plain black numbers. Every other field goes through
     * applySignedColor, which is given the value to colour by.
     */
    public final void setPriceText(TextView view, long value) {
	    if(view == evalBalanceText || view == lossCutText) {
		    view.setText(ValueFormatter.formatLong(value));
		    view.setTextColor(Color.BLACK);
	    }
	    else {
		    ValueFormatter.applySignedColor(view, value);
	    }
    }

	/**
	 * 선택한 탭에 따라 화면 구성을 변경한다.
	 * @param view View
	 */
	@Override
	public final void onClick(final View view) {
		AppContext.handleClick(view);
		final int viewId = view.getId();
		if (viewId == R.id.btn_speed_hoga) {
			// Each branch records the tab, moves to page 0, 1 or 2, and selects only its own
			// button.
			this.selectedTabId = viewId;
			this.viewPager.setCurrentItem(0);

			this.hogaButton.setSelected(true);
			this.orderButton.setSelected(false);
			this.stateButton.setSelected(false);
		} else if (viewId == R.id.btn_speed_order) {
			this.selectedTabId = viewId;
			this.viewPager.setCurrentItem(1);

			this.hogaButton.setSelected(false);
			this.orderButton.setSelected(true);
			this.stateButton.setSelected(false);
		} else if (viewId == R.id.btn_speed_state) {
			this.selectedTabId = viewId;
			this.viewPager.setCurrentItem(2);

			this.hogaButton.setSelected(false);
			this.orderButton.setSelected(false);
			this.stateButton.setSelected(true);
		}

		// 포지션과 미체결 정보를 다시 반영한다.
		// The position and outstanding refreshes are staggered 500 and 600 ms after a tab change
		// so the new active tab redraws both.
		handler.sendEmptyMessageDelayed(33, 500);
		handler.sendEmptyMessageDelayed(34, 600);
	}

	/**
	 * A field initializer, so the handler exists before onCreate. It is bound to the main looper
	 * whatever thread posts to it, and its messages are handled by MessageDispatcher built with 13
	 * and this fragment.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper(),
			new MessageDispatcher(13, this));
}
