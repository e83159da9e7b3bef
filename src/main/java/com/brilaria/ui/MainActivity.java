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

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.g_2;
import androidx.fragment.app.s_2;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;
import com.brilaria.daolmini.R;
import com.brilaria.it1.session.SessionService;
import com.brilaria.ui.speed.SpeedMainFragment;

import actionbar.ActionBarBase;

import app.ui.BaseDialogFragment;
import app.ui.FragmentDismissListener;
import app.ui.MessageDialog;
import app.ui.PermissionActivity;

import compat.ActionReceiver;
import compat.CompatDelegate;
import compat.DecorBar;
import compat.HostHelper;
import compat.ToolbarBar;

import config.AppConfig;
import config.CollectionUtils;

import app.notice.Config;
import app.notice.EventCallback;
import app.notice.PushHandler;

import app.config.EnvSetting;
import data.Notice;

import trade.data.DateFormats;

import drawer.DrawerOpenable;

import enums.EnumValues;

import app.common.EnumFromIntException;

import events.AccountEvent;
import events.AlertEvent;
import events.StatusEvent;
import events.TransactionEvent;

import app.format.ValueFormatter;

import app.ui.handlers.MessageDispatcher;

import app.ui.listener.ExitConfirmClickListener;
import app.ui.listener.ExitDismissListener;
import app.ui.listener.MainActionTask;
import app.ui.listener.MainMenuProvider;

import login.LoginInfo;

import model.TransactionData;

import navigation.DeepLinkMatch;
import navigation.DeepLinkTarget;
import navigation.Destination;
import navigation.DestinationGraph;
import navigation.ErrorLogger;
import navigation.GraphInflater;
import navigation.NavigationController;

import navui.ActionBarDestinationListener;
import navui.AppBarSettings;
import navui.NavigationItemListener;
import navui.NavigationViewUpdater;

import navutil.GraphUtils;

import nettask.NetTaskHost;
import nettask.NetTaskStatus;

import app.trade.net.SessionManager;

import support.ActivityStack;
import support.FragmentScreenNavigator;

import time.CalendarDate;
import time.Coordinate;

import timeformat.DateFormatter;

import util.KeyValuePair;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Main screen after login. Hosts the navigation drawer and graph, relays push events to its
 * main-looper handler, and starts the session service while hidden.
 */
public class MainActivity extends PermissionActivity implements NetTaskHost, EventCallback, View.OnClickListener, FragmentDismissListener {
	public static final int DEFAULT_MODE = 0;

	public ActionReceiver timeoutReceiver = null;			// 세션 타임아웃 브로드캐스트 리시버
	public MainMenuProvider sessionListener = null;

	public boolean alertShown = false;						// alert dialog 표시 여부
	public boolean refreshPending = false;
	public ImageView companyLogo;							// 업체 로고
	public TextView userInfoView;							// 사용자 정보
	public TextView subInfoView;							// 헤더 서브 정보
	public TextView bannerView1;							// 배너 문구1
	public TextView bannerView2;							// 배너 문구2
	public AppBarSettings appBarConfiguration;
	public NavigationController navController;

	/**
	 * Bound to the main looper, so handled messages (11, 21, 22, 23) always run on the UI thread
	 * even when posted from push callbacks.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(5, this));

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 툴바
		Toolbar toolbar = findViewById(R.id.toolbar);
		// Swaps the window's action bar for the layout toolbar. This must run before x() below, or
		// x() returns the old bar.
		CompatDelegate delegate = (CompatDelegate) w();
		if (delegate.host instanceof Activity) {
			delegate.ensureSubDecor();
			ActionBarBase oldActionBar = delegate.actionBar;
			// A decor-supplied bar cannot coexist with a toolbar bar, so this fails fast instead
			// of showing two bars.
			if (oldActionBar instanceof DecorBar) {
				throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
			}
			// Drops the cached menu inflater and releases the old bar so menu creation is rebuilt
			// against the new bar.
			delegate.menuInflater = null;
			if (oldActionBar != null) {
				oldActionBar.release();
			}
			delegate.actionBar = null;
			if (toolbar != null) {
				Object host = delegate.host;
				ToolbarBar toolbarBar = new ToolbarBar(toolbar,
						host instanceof Activity ? ((Activity) host).getTitle() : delegate.title,
						delegate.windowCallback);
				delegate.actionBar = toolbarBar;
				delegate.windowCallback.actionBarCallback = toolbarBar.menuCallback;
				toolbar.setBackInvokedCallbackEnabled(true);
			} else {
				delegate.windowCallback.actionBarCallback = null;
			}
			delegate.invalidateMenu();
		}
		// Registers this activity once. onDestroy removes it and treats an empty list as the whole
		// app closing.
		ArrayList activities = ActivityStack.instance.activities;
		if (activities.contains(this) == false)
			activities.add(this);

		ActionBarBase actionBar = x();
		if (null != actionBar) {
			actionBar.applyTransparentBackground();
			actionBar.applyContentOverlay();
			actionBar.setLogoVisible(false);
			actionBar.disableLogoCrop();
			actionBar.clearExtras();
			actionBar.setElevation(0);
		}

		// 배너 뷰
		this.bannerView1 = findViewById(R.id.tv_nav_banner1);
		this.bannerView2 = findViewById(R.id.tv_nav_banner2);

		// 네비게이션
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Destinations treated as top level. On them the toolbar shows the drawer toggle instead
		// of an up arrow, and z() opens the drawer.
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
		HashSet<Integer> ids = new HashSet<>();
		for (int id : menuIds)
			ids.add(id);
		this.appBarConfiguration = new AppBarSettings(ids, drawer);
		this.navController = ErrorLogger.findNavController(this);
		NavigationView navigationView = findViewById(R.id.nav_view);
		AppBarSettings config = this.appBarConfiguration;
		NavigationController controller = this.navController;
		ActionBarBase.requireParameter(config, "configuration");
		controller.addDestinationListener(new ActionBarDestinationListener(this, config));
		// The fragment navigator has to be added before setGraph, or destinations of fragment type
		// cannot be resolved when the graph is inflated.
		NavHostFragment fragment = (NavHostFragment)(u().C(R.id.nav_host_fragment));
		if (fragment != null)
			this.navController.navigatorProvider.addNavigator(new FragmentScreenNavigator(this, fragment.i()));
		this.navController.setGraph(((GraphInflater)(this.navController.inflaterProvider.get())).inflate(R.navigation.mobile_navigation), null);
		NavigationController controller1 = this.navController;
		ActionBarBase.requireParameter(navigationView, "navigationView");
		ActionBarBase.requireParameter(controller1, "navController");
		navigationView.setNavigationItemSelectedListener(new NavigationItemListener(controller1, navigationView));
		controller1.addDestinationListener(new NavigationViewUpdater(new WeakReference<>(navigationView), controller1));
		if (AppConfig.clientEventVisible == false) {
			Menu menu = navigationView.getMenu();
			MenuItem eventMenuItem = menu.findItem(R.id.nav_client_event);
			eventMenuItem.setVisible(false);
		}
		if (AppConfig.investingEventEnabled) {
			boolean activated = false;
			Coordinate now = Coordinate.now();
			byte hour = now.time.hour;
			// 오전 7시 이전이면 전날 날짜 기준
			CalendarDate today = (hour >= 0 && hour < 7 ? now.plusDays(-1L) : now).date;
			DateFormatter compactFormat = DateFormats.DATE_FORMAT_COMPACT;
			// Packs the date as yyyyMMdd. For example, 2024-03-05 gives 20240305, so comparing
			// plain integers with the begin and end settings orders dates correctly.
			int t = today.month * 100 + today.year * 10000 + today.day;

			String s = PushHandler.getInstance().getEnv(EnvSetting.ENV_INVESTING_EVENT_BEGIN);
			String e = PushHandler.getInstance().getEnv(EnvSetting.ENV_INVESTING_EVENT_END);
			NumberFormat numberFormat = ValueFormatter.numberFormat;
			int start = 0;
			try {
				// A missing or non-numeric begin leaves start at 0, which puts no lower bound on
				// the window.
				start = Integer.parseInt(s);
			} catch (Exception ex) {
			}
			int end = 0;
			try {
				// A missing or non-numeric end leaves end at 0, so the window can never match and
				// the menu stays enabled.
				end = Integer.parseInt(e);
			} catch (Exception ex) {
			}
			// Banking requests are disabled only when inside the event window and the account type
			// matches the value from s_2.i(2).
			if (start <= t && t <= end && PushHandler.getInstance().accountType == s_2.i(2)) {
				activated = true;
			}

			if (activated) {
				Menu menu = navigationView.getMenu();
				MenuItem eventMenuItem = menu.findItem(R.id.nav_banking_request);
				eventMenuItem.setEnabled(false);
			}
		} else {
			Menu menu = navigationView.getMenu();
			menu.findItem(R.id.nav_investing_event).setVisible(false);
		}

		View header = navigationView.i.b.getChildAt(0);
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

		boolean my_company=    "daolmini".equals(Config.brandName)
				                    || "daolmini".equals(Config.brandAlias)
									|| "daolmini".equals(Config.partnerBrand)
				                    || "daolmini".equals(Config.serviceBrand);

		if(my_company) {
			boolean retired = false;
			try {
				int accountType = PushHandler.getInstance().accountType;
				// Maps the account type onto the ordinals table. Out-of-range types are thrown and
				// then caught below as not retired.
				int index = accountType + 0;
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
				|| AppConfig.companyCode.equalsIgnoreCase(Config.mainBrandCode)
				|| AppConfig.companyCode.equalsIgnoreCase(Config.subBrandCode)) {
            // Shows the simulated-account label only for the account type from s_2.i(5), and not
            // when the level is "파트너".
            if (PushHandler.getInstance().accountType == s_2.i(5) && PushHandler.getInstance().accountLevel.equals("파트너") == false) {
                this.subInfoView.setVisibility(View.VISIBLE);
                this.subInfoView.setText(this.getString(R.string.simulated_account));
            } else {
                this.subInfoView.setVisibility(View.GONE);
            }
        } else {
            this.subInfoView.setVisibility(View.GONE);
        }

		// 배너 표시

		boolean exposeTopBanner = ValueFormatter.parseFlag(PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER_ENABLE));
		int topBannerColor = 0;
        String textColor = PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER_COLOR);
		try {
			topBannerColor = Integer.parseInt(textColor);
			// Forces full alpha so a color set as plain RGB stays visible. If parsing fails, the
			// color stays 0, which is fully transparent text.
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
			// INVISIBLE rather than GONE keeps the banner's space in the layout.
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

		if (AppConfig.sessionManagerEnabled) {
            // Points the global handlers at this activity so they can reach the current screen.
            SessionManager.getInstance().activity = this;
        }
		PushHandler.getInstance().activityRef = this;
	}

	@Override
	public final boolean z() {
		NavigationController navController = ErrorLogger.findNavController(this);
		AppBarSettings configuration = this.appBarConfiguration;
		ActionBarBase.requireParameter(configuration, "configuration");
		boolean b = false;
        DrawerOpenable openable = configuration.openableLayout;
		Destination currentDestination = navController.getCurrentDestination();
		if (((openable != null) && (currentDestination != null)) && Config.matchesDestinations(currentDestination,
                configuration.topLevelDestinationIds)) {
            DrawerLayout drawerLayout = (DrawerLayout) openable;
            // 8388611 is Gravity.START, the side of the drawer panel.
            View drawerPanel = drawerLayout.e(8388611);
            if (drawerPanel != null) {
                drawerLayout.p(drawerPanel);
                b = true;
            } else {
                throw new IllegalArgumentException(
                        "No drawer view found with gravity " + DrawerLayout.j(8388611));
            }
        }
		else {
			// A back stack of one means Up must leave this task instead of popping.
			if (navController.getBackStackCount() == 1) {
				Activity activity = navController.activity;
				Intent activityIntent;
				BaseBundle extras;
				if (null != activity && null != (activityIntent = activity.getIntent()))
					extras = activityIntent.getExtras();
				else
					extras = null;
				// Without deep link ids, the code climbs to the first ancestor graph whose start
				// destination is not the current child. That ancestor becomes the Up target.
				if ((null != extras ? extras.getIntArray("android-support-nav:controller:deepLinkIds") : null) == null) {
					Destination fromGraph = navController.getCurrentDestination();
					ActionBarBase.requireValue(fromGraph);
					int childId;
					DestinationGraph parent;
					// 시작 목적지가 아닌 상위 그래프 탐색
					do {
						childId = fromGraph.id;
						parent = fromGraph.parent;
						fromGraph = parent;
						if (null == fromGraph)
							break;
					} while (parent.startDestinationId == childId);
					if (null != fromGraph) {
						Bundle bundle = new Bundle();
						if (null != activity && null != activity.getIntent() && null != activity.getIntent().getData()) {
							// Carries the original deep link intent and its matched arguments, so
							// the parent screen gets the same arguments it would have had after a
							// normal launch.
							bundle.putParcelable("android-support-nav:controller:deepLinkIntent", activity.getIntent());
							DestinationGraph sourceGraph = navController.graph;
							ActionBarBase.requireValue(sourceGraph);
							Intent intent = activity.getIntent();
							ActionBarBase.requireExpression(intent, "activity!!.intent");
							DeepLinkMatch matchingDeepLink = sourceGraph.matchDeepLink(new HostHelper(intent));
							if (null != matchingDeepLink) {
								bundle.putAll(matchingDeepLink.destination.addDefaultArguments(matchingDeepLink.matchingArgs));
							}
						}
						g_2 builder = new g_2(navController);
						int destinationId = fromGraph.id;
						List destinations = (List) builder.d;
						destinations.clear();
						destinations.add(new DeepLinkTarget(destinationId, null));
						if ((DestinationGraph) builder.c != null) {
							builder.d();
						}
						((Intent) builder.b).putExtra("android-support-nav:controller:deepLinkExtras", bundle);
						// Starts the rebuilt task, then finishes this activity so Up does not come
						// back here.
						builder.b().b();
						if (null != activity) {
							activity.finish();
						}
						b = true;
					}
				}
				else if (navController.deepLinkHandled) {
					ActionBarBase.requireValue(activity);
					Intent intent = activity.getIntent();
					Bundle deepLinkBundle = intent.getExtras();
					ActionBarBase.requireValue(deepLinkBundle);
					int[] deepLinkIds = deepLinkBundle.getIntArray("android-support-nav:controller:deepLinkIds");
					ActionBarBase.requireValue(deepLinkIds);
					ArrayList<Integer> idList = new ArrayList<>(deepLinkIds.length);
					for (int id : deepLinkIds) {
						idList.add(Integer.valueOf(id));
					}
					ArrayList deepLinkArgs = deepLinkBundle.getParcelableArrayList("android-support-nav:controller:deepLinkArgs");
					if (idList.isEmpty()) {
						throw new NoSuchElementException("List is empty.");
					}
					// The last id is the current screen. The remaining ids form the parent chain
					// to re-create.
					int targetId = ((Number) idList.remove(CollectionUtils.lastIndex(idList))).intValue();
					if (deepLinkArgs != null) {
						if (deepLinkArgs.isEmpty()) {
							throw new NoSuchElementException("List is empty.");
						}
						Bundle lastArgs = (Bundle) deepLinkArgs.remove(CollectionUtils.lastIndex(deepLinkArgs));
					}
					if (!idList.isEmpty()) {
						Destination target = NavigationController.findDestination(navController.getGraph(), targetId);
						if (target instanceof DestinationGraph) {
							int defaultId = DestinationGraph.DEFAULT_ID;
							// A graph cannot be shown itself, so its start destination stands in
							// when comparing against the current screen.
							targetId = GraphUtils.findStartDestination((DestinationGraph) target).id;
						}
						Destination current = navController.getCurrentDestination();
						// Replays the chain only if the current screen is still the deep link's
						// final target. Otherwise Up falls through to the superclass.
						if (current != null && targetId == current.id) {
							g_2 builder = new g_2(navController);
							Bundle bundle = AppConfig.bundleOf(new KeyValuePair("android-support-nav:controller:deepLinkIntent",
									intent));
							Bundle deepLinkExtras = deepLinkBundle.getBundle("android-support-nav:controller:deepLinkExtras");
							if (deepLinkExtras != null) {
								bundle.putAll(deepLinkExtras);
							}
							((Intent) builder.b).putExtra("android-support-nav:controller:deepLinkExtras", bundle);
							int index = 0;
							for (Object id : idList) {
								int nextIndex = index + 1;
								// index wraps negative only after overflowing int, and this guards
								// against that.
								if (index < 0) {
									throw new ArithmeticException("Index overflow has happened.");
								}
								int destinationId = ((Number) id).intValue();
								Bundle args = deepLinkArgs != null ? (Bundle) deepLinkArgs.get(index) : null;
								((List) builder.d).add(new DeepLinkTarget(destinationId, args));
								if ((DestinationGraph) builder.c != null) {
									builder.d();
								}
								index = nextIndex;
							}
							builder.b().b();
							activity.finish();
							b = true;
						}
					}
				}
			}
			else {
				// With an empty back stack there is nothing to pop, so the superclass decides.
				if (navController.backQueue.isEmpty()) {
					b = false;
				}
				else {
					Destination currentDestination_ = navController.getCurrentDestination();
					ActionBarBase.requireValue(currentDestination_);
                    if (navController.popBackStack(currentDestination_.id, true, false)
                            && navController.dispatchDestinationChanged()) {
                        b = true;
                    }
				}
			}
		}
		if (!b) {
			if (super.z()) {
				b = true;
			}
		}

		return b;
	}

	@Override
	public final void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout)(findViewById(R.id.drawer_layout));
		View drawerPanel = drawer.e(8388611);
		boolean isOpen = false;
		if(drawerPanel != null)
			isOpen = DrawerLayout.o(drawerPanel);
		// Back closes an open drawer first and consumes the event.
		if (isOpen) {
			drawer.c();
			return ;
		}

		if (u().w instanceof NavHostFragment) {
			NavHostFragment f = (NavHostFragment)(u().w);
			NavigationController n = f.V;
			if (null == n)
				throw new IllegalStateException(("NavController is not available before onCreate()").toString());
			Destination currentDestination = n.getCurrentDestination();
			// From any other screen, Back returns to the speed main screen instead of leaving.
			if (currentDestination != null && currentDestination.id != R.id.nav_speed_main) {
				this.navController.navigate(R.id.nav_speed_main, null);
				return ;
			}

			// Back on the main screen asks for confirmation. While the dialog is open, a second
			// Back falls through to the superclass.
			if (null == this.alertDialog) {
				String msg = getString(R.string.alert_dialog_exit_msg);
				dismissProgressDialog();
				dismissAlertDialog();
				String title = getString(R.string.alert);
				ExitConfirmClickListener yesListener = new ExitConfirmClickListener(this, 0);
				ExitConfirmClickListener noListener = new ExitConfirmClickListener(this, 1);
				MessageDialog	alertDialog = new MessageDialog(this, R.style.MyDialogStyle);
				alertDialog.setupLayout(this, title, msg,
						getString(R.string.yes), yesListener, getString(R.string.no), noListener);
				alertDialog.setCancelable(true);
				alertDialog.show();
				// Stored before the dismiss listener is set, which lets the null check above
				// detect an open dialog.
				this.alertDialog = alertDialog;
				alertDialog.setOnDismissListener(new ExitDismissListener(this, 0));
				return ;
			}
		}

		super.onBackPressed();
	}

	@Override
	public final void onDestroy() {
		if (null != this.timeoutReceiver)
			unregisterReceiver(this.timeoutReceiver);
		this.timeoutReceiver = null;
		stopService(new Intent(this, SessionService.class));

		// 사용자가 모든 액티비티를 종료했으면 데이터 서비스 종료
		ArrayList activities = ActivityStack.instance.activities;
		activities.remove(this);
		// Only the last activity stops the network tasks, so closing one screen does not cut the
		// connection.
		if (activities.size() == 0) {
			LoginInfo.getInstance().stopTask(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_OS);
			if (AppConfig.sessionManagerEnabled)
				SessionManager.getInstance().stop(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_OS);
			PushHandler.getInstance().stopTask(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_OS);
		}
		super.onDestroy();

		// Ends the whole process after main is destroyed, so no other activity outlives it.
		finishAffinity();
		System.exit(0);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.tv_logout) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();

		PushHandler.getInstance().removeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Coming back to the foreground undoes what onStop set up: the timeout receiver and the
		// session service.
		if (null != this.timeoutReceiver)
			unregisterReceiver(this.timeoutReceiver);
		this.timeoutReceiver = null;
		stopService(new Intent(this, SessionService.class));

		PushHandler.getInstance().addListener(TransactionEvent.class, this);
		PushHandler.getInstance().addListener(AccountEvent.class, this);
		PushHandler.getInstance().addListener(AlertEvent.class, this);
		PushHandler.getInstance().addListener(StatusEvent.class, this);
	}

	@Override
	public final void onStart() {
		super.onStart();

		this.handler.removeMessages(11);
		// Restarts a 2-second delayed message 11. Removing it first keeps repeated starts from
		// stacking copies.
		this.handler.sendEmptyMessageDelayed(11, 2000L);

		// 메인에서 모든 처리가 불가능한 상태이면 종료
		if (null == PushHandler.getInstance() || !PushHandler.getInstance().isTaskRunning()) {
			finish();
		}
	}

	// 화면이 보이지 않는 동안 세션 타임아웃 수신 및 세션 서비스 시작
	@Override
	public final void onStop() {
		// Skipped when finishing, because onDestroy would tear down the receiver and service
		// straight away.
		if (! isFinishing()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.brilaria.daolmini.SessionService.timeout");
			this.timeoutReceiver = new ActionReceiver(1, this);
			registerReceiver(this.timeoutReceiver, filter);

			Intent intent = new Intent(this, SessionService.class);
            Bundle extras = this.getIntent().getExtras();
            if (null != extras) {
				intent.putExtras(extras);
            }
			// Uses a foreground service so the session keeps running while the app is in the
			// background.
			startForegroundService(intent);
		}

		super.onStop();
	}

	public final void refreshSpeedMain() {
		this.refreshPending = false;
		if (AppConfig.sessionManagerEnabled) {
			SessionManager.getInstance().activity = this;
		}
		PushHandler.getInstance().activityRef = this;

		if (u().w instanceof NavHostFragment) {
			NavHostFragment f = (NavHostFragment)(u().w);
			NavigationController n = f.V;
			if (null == n)
				throw new IllegalStateException(("NavController is not available before onCreate()").toString());
			Destination currentDestination = n.getCurrentDestination();
			if (currentDestination!= null && currentDestination.id == R.id.nav_speed_main) {
				// Assumes the first fragment of the nav host's child manager is the visible
				// destination.
				Fragment mainFrag = (Fragment) f.i().c.m().get(0);
				if (mainFrag instanceof SpeedMainFragment) {
					SpeedMainFragment speedMain = (SpeedMainFragment)mainFrag;
					speedMain.selectSymbol(speedMain.activeTab, SpeedMainFragment.selectedSymbol, true);
					speedMain.refresh();
				}
			}
		}
	}

	public final void showAlertOnce(String message) {
		// Shows the alert only once per activity. Its dismissal goes through ExitDismissListener
		// mode 1.
		if (alertShown) {
			return;
		}

		alertShown = true;
		dismissProgressDialog();
		dismissAlertDialog();

		this.showAlert(this.getString(R.string.alert), message).setOnDismissListener(new ExitDismissListener(this, 1));
	}

	@Override
	public final void onEvent(Class i, Object eventObject, Object d) {
		int msg = 0;
		if (i == TransactionEvent.class) {
			if (! (eventObject instanceof TransactionData)) {
				return ;
			}
			msg = 21;
		}
		else if (i == AccountEvent.class) {
			this.handler.sendEmptyMessage(22);
			return ;
		}
		else if (i == AlertEvent.class) {
			// A null alert means the list changed. Message 11 is debounced by 1 second so bursts
			// collapse into one.
			if (null == eventObject) {
				msg = 11;
				this.handler.removeMessages(msg);
				this.handler.sendEmptyMessageDelayed(msg, 1000L);
				return ;
			}
			else if (! (eventObject instanceof Notice)) {
				return ;
			}
			msg = 23;
		}
		else if (i == StatusEvent.class) {
			this.runOnUiThread(new MainActionTask(this, 0));

			return ;
		}
		else
			return ;
		this.handler.obtainMessage(msg, eventObject).sendToTarget();
	}

	@Override
	public final void onResult(BaseDialogFragment fragment, boolean positive) {
		if ("MustRead_NoticeDialogFragment".equals(fragment.y)) {
			this.handler.removeMessages(11);
			// After the must-read notice closes, message 11 is rescheduled almost at once to
			// continue processing.
			this.handler.sendEmptyMessageDelayed(11, 1L);
		}
	}

	// 메뉴 프로바이더 등록 또는 해제
	public final void setSessionListening(boolean b) {
		if (b) {
			if (null != this.sessionListener)
				return;
			o(this.sessionListener = new MainMenuProvider(this));
		} else {
			MainMenuProvider provider = this.sessionListener;
			HostHelper helper = c;
			((CopyOnWriteArrayList) helper.items).remove(provider);
			s_2.v(((Map) helper.containers).remove(provider));
			((Runnable) helper.onChange).run();
			this.sessionListener = null;
		}
	}
}
