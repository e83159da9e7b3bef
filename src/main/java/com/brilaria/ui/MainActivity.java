/*
 * Hosts the drawer-based navigation screen. onCreate wires the toolbar, NavController and drawer
 * menu, then hides or disables menu items and fills the header and two banners from AppConfig
 * flags and from values read off the PushHandler singleton. Lifecycle callbacks come in pairs:
 * onResume subscribes to four PushHandler event types and onPause unsubscribes, while onStop
 * registers a session-timeout receiver and starts SessionService, which onResume and onDestroy
 * undo. Incoming events become messages on a main-looper Handler whose MessageDispatcher does the
 * work, and ActivityStack tracks open activities so that the last one destroyed stops the
 * background network tasks.
 */
package com.brilaria.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import enums.AppEnums;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.brilaria.daolmini.R;
import com.brilaria.session.SessionService;
import com.brilaria.ui.speed.SpeedMainFragment;

import app.ui.BaseDialogFragment;
import app.ui.FragmentDismissListener;
import app.ui.PlainDialog;
import app.ui.PermissionActivity;

import compat.SessionTimeoutReceiver;

import config.AppConfig;

import app.notice.Config;
import app.notice.EventCallback;
import app.notice.PushHandler;

import app.config.EnvSetting;
import app.config.Notice;

import enums.EnumValues;

import app.common.EnumFromIntException;

import event.AccountEvent;
import event.NoticeEvent;
import event.ConnectingServerEvent;
import event.MessageEvent;

import app.format.ValueFormatter;

import app.ui.handlers.MessageDispatcher;

import app.ui.listener.ExitConfirmClickListener;
import app.ui.listener.ExitDismissListener;
import app.ui.listener.MainActionTask;
import app.ui.listener.MainMenuProvider;

import updateprotocol.UpdateSession;

import message.NoticeMessage;

import network.NetTaskHost;
import app.task.NetTaskStatus;

import app.trade.net.SessionManager;

import support.ActivityStack;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainActivity extends PermissionActivity implements NetTaskHost, EventCallback, View.OnClickListener, FragmentDismissListener {
	public static final int DEFAULT_MODE = 0;

	public SessionTimeoutReceiver timeoutReceiver = null;			// 세션 타임아웃 브로드캐스트 리시버
	public MainMenuProvider homeMenuProvider = null;

	/**
	 * Set when showAlertDialog shows its dialog; this class only sets it, and while it is true
	 * showAlertDialog returns without showing anything.
	 */
	public boolean alertShown = false;						// alert dialog 표시 여부
	public boolean dialogShowing = false;
	/**
	 * refreshSpeedFragment resets this to false before it refreshes the speed main screen.
	 */
	public boolean refreshPending = false;
	public ImageView companyLogo;							// 업체 로고
	public TextView userInfoView;							// 사용자 정보
	public TextView subInfoView;							// 헤더 서브 정보
	public TextView bannerView1;							// 배너 문구1
	public TextView bannerView2;							// 배너 문구2
	public AppBarConfiguration appBarConfiguration;
	public NavController navController;

	/**
	 * Bound to the main looper, so messages posted from event callbacks on any thread are handled
	 * by MessageDispatcher on the UI thread; onStart, onEvent and onResult all schedule message
	 * codes through it.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(5, this));

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 툴바
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Adds this activity to the shared stack only if absent, so it is never listed twice;
		// onDestroy removes it and treats an empty stack as the signal to stop background tasks.
		ArrayList activities = ActivityStack.instance.activities;
		if (activities.contains(this) == false)
			activities.add(this);

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setElevation(0);
		}

		// 배너 뷰
		this.bannerView1 = findViewById(R.id.tv_nav_banner1);
		this.bannerView2 = findViewById(R.id.tv_nav_banner2);

		// 네비게이션
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Destinations treated as top level. On them the toolbar shows the drawer toggle instead
		// of an up arrow, and navigating up opens the drawer.
		int [] menuIds = new int[] {
				R.id.nav_speed_main,
				R.id.nav_banking_request,
				R.id.nav_banking_history,
				R.id.nav_trading_history,
				R.id.nav_eachday_profit,
				R.id.nav_investing_event,
				R.id.nav_client_event,
				R.id.nav_notice_list,
				R.id.nav_settings,
		};
		// The AppBarConfiguration builder takes a Set, so the ids are copied out of the array into
		// a HashSet.
		HashSet<Integer> ids = new HashSet<>();
		for (int id : menuIds)
			ids.add(id);
		this.appBarConfiguration = new AppBarConfiguration.Builder(ids).setOpenableLayout(drawer).build();
		NavHostFragment fragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
		this.navController = fragment.getNavController();
		NavigationView navigationView = findViewById(R.id.nav_view);
		// The graph is set before the action bar and the drawer view are linked to the controller,
		// so both see its destinations when they are set up.
		this.navController.setGraph(R.xml.mobile_navigation);
		NavigationUI.setupActionBarWithNavController(this, this.navController, this.appBarConfiguration);
		NavigationUI.setupWithNavController(navigationView, this.navController);
		// Hidden rather than disabled, so the drawer shows no client event entry at all.
		if (AppConfig.clientEventVisible == false) {
			Menu menu = navigationView.getMenu();
			MenuItem eventMenuItem = menu.findItem(R.id.nav_client_event);
			eventMenuItem.setVisible(false);
		}
		if (AppConfig.investingEventEnabled) {
			boolean activated = false;
			LocalDateTime now = LocalDateTime.now();
			int hour = now.getHour();
			// 오전 7시 이전이면 전날 날짜 기준
			LocalDate today = (hour >= 0 && hour < 7 ? now.plusDays(-1L) : now).toLocalDate();
			// Packs the date as year*10000 + month*100 + day, so it compares numerically with
			// begin and end written in the same eight-digit form; for example, month 3 and day 5
			// add 305 to year*10000, and later days always give larger values.
			int todayValue = today.getMonthValue() * 100 + today.getYear() * 10000 + today.getDayOfMonth();

			String beginText = PushHandler.getInstance().getEnv(EnvSetting.ENV_INVESTING_EVENT_BEGIN);
			String endText = PushHandler.getInstance().getEnv(EnvSetting.ENV_INVESTING_EVENT_END);
			// If a setting is missing or is not an integer, its bound stays 0; an end of 0 makes
			// the window empty for any real date, so nothing is disabled.
			int start = 0;
			try {
				start = Integer.parseInt(beginText);
			} catch (Exception ex) {
			}
			int end = 0;
			try {
				end = Integer.parseInt(endText);
			} catch (Exception ex) {
			}
			// Banking requests are disabled only when inside the event window and the account type
			// matches the value from AppEnums.accountTypeToWire(2).
			if (start <= todayValue && todayValue <= end && PushHandler.getInstance().accountType == AppEnums.accountTypeToWire(2)) {
				activated = true;
			}

			// A disabled item stays visible in the drawer but cannot be selected.
			if (activated) {
				Menu menu = navigationView.getMenu();
				MenuItem eventMenuItem = menu.findItem(R.id.nav_banking_request);
				eventMenuItem.setEnabled(false);
			}
		} else {
			// With the investing event feature off, its drawer entry is hidden entirely.
			Menu menu = navigationView.getMenu();
			menu.findItem(R.id.nav_investing_event).setVisible(false);
		}

		View header = navigationView.getHeaderView(0);
		this.userInfoView = header.findViewById(R.id.tv_user_info);
		this.subInfoView = header.findViewById(R.id.tv_hav_header_sub_info);
        View logoutButton = header.findViewById(R.id.tv_logout);
		logoutButton.setOnClickListener(this);
        this.companyLogo = (ImageView)header.findViewById(R.id.iv_nav_header_company_logo);
		TextView companyName = header.findViewById(R.id.tv_hav_header_company_name);

		// 업체 로고
		if (AppConfig.hideCompanyName) {
			companyName.setVisibility(View.GONE);
		}
		if (AppConfig.hideCompanyLogo) {
			this.companyLogo.setVisibility(View.GONE);
			findViewById(R.id.iv_app_bar_company_logo).setVisibility(View.GONE);
		}

		// True when any of the four Config brand fields equals the fixed brand string; only then
		// is the account type checked below.
		boolean my_company=    "daolmini".equals(Config.brandName)
				                    || "daolmini".equals(Config.brandAlias)
									|| "daolmini".equals(Config.partnerBrand)
				                    || "daolmini".equals(Config.serviceBrand);

		if(my_company) {
			boolean retired = false;
			try {
				int accountType = PushHandler.getInstance().accountType;
				int index = accountType + 0;
				// The account type is used directly as an index into EnumValues.ordinals(7); an
				// index outside that array raises EnumFromIntException, which the catch turns into
				// not retired, while ordinals 3 and 4 hide the banking request item.
				if (index < 0 || index >= EnumValues.ordinals(7).length)
					throw new EnumFromIntException("calculated index = " + index, accountType);
                switch (EnumValues.ordinals(7)[index]) {
                    case 3:
                    case 4:
                        retired = true;
                        break;
                }
            } catch (EnumFromIntException e) {
                retired = false;
                e.printStackTrace();
            }
			if (retired) {
				NavigationView navigationView_GrayOut = (NavigationView)findViewById(R.id.nav_view);
				if (null != navigationView_GrayOut) {
					Menu menu = navigationView_GrayOut.getMenu();
					MenuItem eventMenuItem = menu.findItem(R.id.nav_banking_request);
					eventMenuItem.setVisible(false);
				}
			}
		}

		// 헤더 서브 정보 표시
		if (AppConfig.subInfoEnabled
				|| AppConfig.subInfoForced
				|| AppConfig.brandCode.equalsIgnoreCase(Config.mainBrandCode)
				|| AppConfig.brandCode.equalsIgnoreCase(Config.subBrandCode)) {
            // Shows the simulated-account label only for the account type from AppEnums.accountTypeToWire(5), and not
            // when the level is "파트너".
            if (PushHandler.getInstance().accountType == AppEnums.accountTypeToWire(5) && PushHandler.getInstance().clientLevel.equals("파트너") == false) {
                this.subInfoView.setVisibility(View.VISIBLE);
                this.subInfoView.setText(this.getString(R.string.simulated_account));
            } else {
                this.subInfoView.setVisibility(View.GONE);
            }
        } else {
            // When none of the four brand or config conditions holds, the sub info line stays
            // hidden whatever the account type.
            this.subInfoView.setVisibility(View.GONE);
        }

		// 배너 표시

		boolean exposeTopBanner = ValueFormatter.parseFlag(PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER_ENABLE));
		int topBannerColor = 0;
        String textColor = PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER_COLOR);
		// The color text is parsed as a decimal int and OR-ed with 0xff000000 to force full alpha,
		// so for example 16711680 (0xFF0000) becomes opaque 0xFFFF0000; if parsing fails the color
		// stays 0.
		try {
			topBannerColor = Integer.parseInt(textColor);
			topBannerColor |= 0xff000000;
		} catch (Exception e) {
		}
		String topBannerText = PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER_STRING);

		boolean exposeBottomBanner = ValueFormatter.parseFlag(PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER2_ENABLE));
		textColor = PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER2_COLOR);
		int bottomBannerColor = 0;
		try {
			bottomBannerColor = Integer.parseInt(textColor);
			bottomBannerColor |= 0xff000000;
		} catch (Exception e) {
		}
		String bottomBannerText = PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER2_STRING);


		if (exposeTopBanner) {
			this.bannerView1.setVisibility(View.VISIBLE);
			this.bannerView1.setTextColor(topBannerColor);
			this.bannerView1.setText(topBannerText);
		} else {
			// INVISIBLE keeps the banner's layout space, unlike the GONE used for the header
			// views.
			this.bannerView1.setVisibility(View.INVISIBLE);
		}
		if (exposeBottomBanner) {
			this.bannerView2.setVisibility(View.VISIBLE);
			this.bannerView2.setTextColor(bottomBannerColor);
			this.bannerView2.setText(bottomBannerText);
		} else {
			this.bannerView2.setVisibility(View.INVISIBLE);
		}

		// 사용자 정보 표시
		this.userInfoView.setText(PushHandler.getInstance().userInfo);

		// Gives the trade session and the push handler a reference to this activity;
		// refreshSpeedFragment sets the same references again.
		if (AppConfig.tradeSessionEnabled) {
            SessionManager.getInstance().activity = this;
        }
		PushHandler.getInstance().activityRef = this;
	}

	@Override
	public final boolean onSupportNavigateUp() {
		// NavigationUI handles up first, which opens the drawer on top-level destinations, and the
		// default handling runs only when it returns false.
		return NavigationUI.navigateUp(this.navController, this.appBarConfiguration) || super.onSupportNavigateUp();
	}

	/**
	 * Back handling is layered: an open drawer is closed, any destination other than the speed
	 * main screen returns to it, and on the speed main screen an exit confirmation is shown; the
	 * press reaches the default handling only when an alert dialog is already held or the primary
	 * navigation fragment is not a NavHostFragment.
	 */
	@Override
	public final void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout)(findViewById(R.id.drawer_layout));
		View drawerPanel = findViewById(R.id.nav_view);
		boolean isOpen = false;
		if(drawerPanel != null)
			isOpen = drawer.isDrawerOpen(drawerPanel);
		if (isOpen) {
			drawer.closeDrawers();
			return ;
		}

		if (getSupportFragmentManager().getPrimaryNavigationFragment() instanceof NavHostFragment) {
			NavHostFragment navHost = (NavHostFragment)(getSupportFragmentManager().getPrimaryNavigationFragment());
			NavController controller = navHost.getNavController();
			if (null == controller)
				throw new IllegalStateException(("NavController is not available before onCreate()").toString());
			NavDestination currentDestination = controller.getCurrentDestination();
			// A null current destination skips the redirect and goes straight on to the exit
			// prompt.
			if (currentDestination != null && currentDestination.getId() != R.id.nav_speed_main) {
				this.navController.navigate(R.id.nav_speed_main, null);
				return ;
			}

			if (null == this.alertDialog) {
				String msg = getString(R.string.alert_dialog_exit_msg);
				// Any progress dialog and earlier alert are dismissed first, so only the exit
				// prompt is on screen.
				dismissProgressDialog();
				dismissAlertDialog();
				String title = getString(R.string.alert);
				ExitConfirmClickListener yesListener = new ExitConfirmClickListener(this, 0);
				ExitConfirmClickListener noListener = new ExitConfirmClickListener(this, 1);
				PlainDialog	alertDialog = new PlainDialog(this, R.style.MyDialogStyle);
				alertDialog.setupLayout(this, title, msg,
						getString(R.string.yes), yesListener, getString(R.string.no), noListener);
				alertDialog.setCancelable(true);
				alertDialog.show();
				// The dialog is stored in alertDialog so that the next back press skips this block
				// while it is held.
				this.alertDialog = alertDialog;
				alertDialog.setOnDismissListener(new ExitDismissListener(this, 0));
				return ;
			}
		}

		super.onBackPressed();
	}

	@Override
	public final void onDestroy() {
		// Undoes what onStop set up, the timeout receiver and SessionService, in case the activity
		// is destroyed without passing through onResume.
		if (null != this.timeoutReceiver)
			unregisterReceiver(this.timeoutReceiver);
		this.timeoutReceiver = null;
		stopService(new Intent(this, SessionService.class));

		// 사용자가 모든 액티비티를 종료했으면 데이터 서비스 종료
		ArrayList activities = ActivityStack.instance.activities;
		activities.remove(this);
		if (activities.size() == 0) {
			// Every background task is stopped with the same close reason; the trade session is
			// stopped only when it is enabled.
			UpdateSession.getInstance().stop(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_OS);
			if (AppConfig.tradeSessionEnabled)
				SessionManager.getInstance().stop(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_OS);
			PushHandler.getInstance().stopTask(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_OS);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Logout opens LoginActivity and finishes this activity, so onDestroy runs and removes it
		// from ActivityStack.
		if (viewId == R.id.tv_logout) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Subscriptions are dropped while paused so events are not handled off screen; onResume
		// adds them back.
		PushHandler.getInstance().removeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The receiver and service started in onStop are needed only while the screen is hidden,
		// so they are torn down when it returns.
		if (null != this.timeoutReceiver)
			unregisterReceiver(this.timeoutReceiver);
		this.timeoutReceiver = null;
		stopService(new Intent(this, SessionService.class));

		// onEvent receives exactly the four event types registered here and ignores any other
		// class.
		PushHandler.getInstance().addListener(MessageEvent.class, this);
		PushHandler.getInstance().addListener(AccountEvent.class, this);
		PushHandler.getInstance().addListener(NoticeEvent.class, this);
		PushHandler.getInstance().addListener(ConnectingServerEvent.class, this);
	}

	@Override
	public final void onStart() {
		super.onStart();

		// Removing first keeps at most one pending message 11, which fires 2 seconds after each
		// start.
		this.handler.removeMessages(11);
		this.handler.sendEmptyMessageDelayed(11, 2000L);

		// 메인에서 모든 처리가 불가능한 상태이면 종료
		if (null == PushHandler.getInstance() || !PushHandler.getInstance().isTaskRunning()) {
			finish();
		}
	}

	// 화면이 보이지 않는 동안 세션 타임아웃 수신 및 세션 서비스 시작
	@Override
	public final void onStop() {
		// Skipped while finishing, so no receiver or service is started for an activity that is
		// closing.
		if (! isFinishing()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.brilaria.daolmini.SessionService.timeout");
			this.timeoutReceiver = new SessionTimeoutReceiver(this);
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
			ContextCompat.registerReceiver(this, this.timeoutReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

			Intent intent = new Intent(this, SessionService.class);
            // The launch intent's extras are copied onto the service intent only when there are
            // any.
            Bundle extras = this.getIntent().getExtras();
            if (null != extras) {
				intent.putExtras(extras);
            }
			startForegroundService(intent);
		}

		super.onStop();
	}

	/**
	 * Re-binds this activity to the trade session and push handler, then, only when the speed main
	 * destination is current, forces its fragment to reload the selected symbol on the active tab
	 * and update its summary.
	 */
	public final void refreshSpeedFragment() {
		this.refreshPending = false;
		if (AppConfig.tradeSessionEnabled) {
			SessionManager.getInstance().activity = this;
		}
		PushHandler.getInstance().activityRef = this;

		if (getSupportFragmentManager().getPrimaryNavigationFragment() instanceof NavHostFragment) {
			NavHostFragment navHost = (NavHostFragment)(getSupportFragmentManager().getPrimaryNavigationFragment());
			NavController controller = navHost.getNavController();
			if (null == controller)
				throw new IllegalStateException(("NavController is not available before onCreate()").toString());
			NavDestination currentDestination = controller.getCurrentDestination();
			if (currentDestination!= null && currentDestination.getId() == R.id.nav_speed_main) {
				// The first child of the nav host's fragment manager is taken as the current
				// destination's fragment; the instanceof check skips anything else.
				Fragment mainFrag = navHost.getChildFragmentManager().getFragments().get(0);
				if (mainFrag instanceof SpeedMainFragment) {
					SpeedMainFragment speedMain = (SpeedMainFragment)mainFrag;
					speedMain.switchSymbol(speedMain.activeTab, SpeedMainFragment.selectedSymbol, true);
					speedMain.updateSummary();
				}
			}
		}
	}

	/**
	 * The dismiss listener gets a different argument from the one onBackPressed gives its exit
	 * prompt, so the two dismissals are told apart.
	 */
	public final void showAlertDialog(String message) {
		if (alertShown) {
			return;
		}

		alertShown = true;
		dismissProgressDialog();
		dismissAlertDialog();

		this.showAlert(this.getString(R.string.alert), message).setOnDismissListener(new ExitDismissListener(this, 1));
	}

	/**
	 * Maps each event class to a handler message. A NoticeMessage from MessageEvent posts code 21
	 * with the message, AccountEvent posts an empty 22, a Notice from NoticeEvent posts 23, and a
	 * null NoticeEvent restarts the delayed 11. ConnectingServerEvent runs MainActionTask on the
	 * UI thread, and other payloads or classes are dropped.
	 */
	@Override
	public final void onEvent(Class eventClass, Object eventObject, Object extra) {
		int msg = 0;
		if (eventClass == MessageEvent.class) {
			if (! (eventObject instanceof NoticeMessage)) {
				return ;
			}
			msg = 21;
		}
		else if (eventClass == AccountEvent.class) {
			this.handler.sendEmptyMessage(22);
			return ;
		}
		else if (eventClass == NoticeEvent.class) {
			if (null == eventObject) {
				msg = 11;
				this.handler.removeMessages(msg);
				// Null notice events that arrive within a second collapse into one message, since
				// each removes the pending one before rescheduling.
				this.handler.sendEmptyMessageDelayed(msg, 1000L);
				return ;
			}
			else if (! (eventObject instanceof Notice)) {
				return ;
			}
			msg = 23;
		}
		else if (eventClass == ConnectingServerEvent.class) {
			this.runOnUiThread(new MainActionTask(this, 0));

			return ;
		}
		else
			return ;
		// Only the MessageEvent and Notice branches reach here, each carrying the event object as
		// the message payload.
		this.handler.obtainMessage(msg, eventObject).sendToTarget();
	}

	@Override
	public final void onResult(BaseDialogFragment fragment, boolean positive) {
		// When the must-read notice dialog closes, code 11 is rescheduled almost at once,
		// replacing any pending one.
		if ("MustRead_NoticeDialogFragment".equals(fragment.getTag())) {
			this.handler.removeMessages(11);
			this.handler.sendEmptyMessageDelayed(11, 1L);
		}
	}

	// 메뉴 프로바이더 등록 또는 해제
	public final void setHomeMenuShown(boolean shown) {
		if (shown) {
			// Returns early if a provider is already registered, so repeated calls do not add a
			// second one.
			if (null != this.homeMenuProvider)
				return;
			addMenuProvider(this.homeMenuProvider = new MainMenuProvider(this));
		} else {
			removeMenuProvider(this.homeMenuProvider);
			// Clearing the field lets a later call with true register a fresh provider.
			this.homeMenuProvider = null;
		}
	}
}
