package com.brilaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brilaria.daolmini.R;
import com.brilaria.session.SessionService;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.Notice;
import app.dialog.NoticeDialog;
import app.notice.PushHandler;
import app.ui.ServerEndpoints;
import app.config.EnvSetting;
import enums.AppEnums;
import config.AppConfig;
import android.view.Menu;
import model.MessageKind;
import stub.TradingServer;
import support.ActivityStack;

// Issue 9: the main screen the login opens, against the stand-in and what it pushes.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TradingServer server;
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    @Before
    public void mainScreen() throws Exception {
        // The server must be listening before the app launches, because launching and logging in
        // connect to it at once.
        server = AppStart.standIn(new TradingServer());
        // prices hold still: a trade pushed while a test makes another main screen would reach that
        // screen's order book before the product's first quote does
        server.market.stop();
        logIn(AppStart.login(AppStart.launch()));
    }

    // AppStart.main, keeping the main screen's controller so the test can hide and close it
    private void logIn(LoginActivity login) {
        // The controller is kept so tests can drive the lifecycle (pause, stop, resume, destroy)
        // of this same screen.
        main = AppStart.main(login, "trader01", "pass1234");
        controller = AppStart.mainScreen;
        // the user looks at the speed screen a moment: its tabs are laid out
        settle();
    }

    @After
    public void stop() throws Exception {
        AppStart.stop(server);
        // These flags are static and outlive a test, so they are reset here even when the
        // drawer-menu test fails before it restores them itself.
        AppConfig.clientEventVisible = true;
        AppConfig.investingEventEnabled = true;
    }

    // Another main screen, made as the first was, after the test changed what its rules read
    private MainActivity another() {
        // Reusing the first screen's intent starts the new one as if after the same login; setup()
        // runs create, start and resume, so its menu and banners read the current PushHandler and
        // AppConfig values.
        return Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
    }

    private static String yyyyMMdd(org.threeten.bp.LocalDate day) {
        // BASIC_ISO_DATE writes yyyyMMdd, e.g. 5 January 2025 gives "20250105", the form the event
        // dates are put in.
        return day.format(org.threeten.bp.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    private int destination() {
        return main.navController.getCurrentDestination().getId();
    }

    private NavigationView drawerView() {
        return main.findViewById(R.id.nav_view);
    }

    private DrawerLayout drawer() {
        return main.findViewById(R.id.drawer_layout);
    }

    // What the drawer did last: a DrawerLayout state, or OPENED / CLOSED (its slide doesn't
    // animate under Robolectric, so a test sees it start)
    private static final int OPENED = 10, CLOSED = 11;
    /**
     * -1 means no drawer move has been seen since watchDrawer. It cannot clash with DrawerLayout's
     * own states (0 to 2), which is why OPENED and CLOSED start at 10.
     */
    private int drawerMove = -1;

    private void watchDrawer() {
        // Each call adds another listener, and only moves after the call are recorded, so a test
        // calls it after setting up the drawer.
        drawer().addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                drawerMove = state;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerMove = OPENED;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerMove = CLOSED;
            }
        });
    }

    // Runs what is due now on the main looper, without moving its clock
    private void idle() {
        // Only messages already due run, so a delayed step stays pending and can be checked before
        // it happens.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // Runs the main looper with its clock moving, so delayed messages come due (a second at most)
    private void settle() {
        // This advances the looper clock by up to one second, so posted delays (layout, dialog
        // dismissal, fragment transitions) come due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void opensOnTheSpeedScreenWithTheDrawerHeaderAndTheServersBanner() {
        assertEquals(R.id.nav_speed_main, destination());
        assertEquals("com.brilaria.ui.speed.SpeedMainFragment", AppStart.shown(main).getClass().getName());
        assertNotNull(main.getSupportActionBar());
        View header = drawerView().getHeaderView(0);
        assertEquals(PushHandler.getInstance().userInfo, ((TextView) header.findViewById(R.id.tv_user_info)).getText().toString());
        assertEquals(View.VISIBLE, main.bannerView1.getVisibility());
        assertEquals("다올미니 모의투자", main.bannerView1.getText().toString());
        // Opaque red: alpha 0xff, red 0xff, green and blue 0.
        assertEquals(0xffff0000, main.bannerView1.getCurrentTextColor());
        // INVISIBLE keeps the second banner's space, unlike GONE.
        assertEquals(View.INVISIBLE, main.bannerView2.getVisibility());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        int[] items = {R.id.nav_banking_request, R.id.nav_banking_history, R.id.nav_trading_history,
                R.id.nav_eachday_profit, R.id.nav_investing_event, R.id.nav_client_event, R.id.nav_notice_list,
                R.id.nav_settings};
        String[] screens = {"banking.BankingRequestMainFragment", "banking.BankingHistoryFragment",
                "TradingHistoryFragment", "EachDayProfitFragment", "InvestingEventFragment", "ClientEventFragment",
                "NoticeListFragment", "setting.SettingsFragment"};
        for (int i = 0; i < items.length; i++) {
            // Choosing an item closes the drawer, so it is reopened, without animation, on every
            // pass.
            drawer().openDrawer(drawerView(), false);
            settle();
            drawerView().getMenu().performIdentifierAction(items[i], 0);
            settle();
            // The screen name labels the assertion, so a failure shows which item went wrong.
            assertEquals(screens[i], items[i], destination());
            assertEquals("com.brilaria.ui." + screens[i], AppStart.shown(main).getClass().getName());
            // The checked item must follow the destination, not stay on the previous one.
            assertTrue(drawerView().getMenu().findItem(items[i]).isChecked());
        }
    }

    @Test
    public void upOpensTheDrawerAndTheToolbarsHomeReturnsToTheSpeedScreen() {
        main.navController.navigate(R.id.nav_notice_list);
        settle();
        // The listener is added after navigating, so only the drawer move caused by Up is
        // recorded.
        watchDrawer();
        // every drawer screen is top level: Up (the toggle) opens the drawer
        assertTrue(main.onSupportNavigateUp());
        idle();
        // The slide may still be settling after one idle, so either state counts as opening.
        assertTrue(drawerMove == DrawerLayout.STATE_SETTLING || drawerMove == OPENED);
        // The drawer is shut without animation so the toolbar item is clicked with no drawer over
        // it.
        drawer().closeDrawer(drawerView(), false);
        idle();
        // the notice screen puts the home item on the toolbar
        assertNotNull(main.homeMenuProvider);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_home));
        idle();
        assertEquals(R.id.nav_speed_main, destination());
    }

    @Test
    public void backClosesTheDrawerThenGoesHomeThenAsksToExit() {
        main.navController.navigate(R.id.nav_trading_history);
        drawer().openDrawer(drawerView(), false);
        idle();
        // The listener is added after the drawer opens, so only the move caused by Back counts.
        watchDrawer();
        main.onBackPressed();
        idle();
        assertTrue(drawerMove == DrawerLayout.STATE_SETTLING || drawerMove == CLOSED);
        // The first Back only closes the drawer and leaves the destination as it was.
        assertEquals(R.id.nav_trading_history, destination());
        // The drawer is closed instantly, so the second Back reaches navigation instead of the
        // drawer.
        drawer().closeDrawer(drawerView(), false);
        main.onBackPressed();
        idle();
        assertEquals(R.id.nav_speed_main, destination());
        main.onBackPressed();
        assertTrue(main.alertDialog.isShowing());
        // No: the screen stays and the next Back asks again
        main.alertDialog.findViewById(R.id.btn_negative).performClick();
        idle();
        // Dismissing the dialog clears the field, which is how the next Back knows to ask again.
        assertNull(main.alertDialog);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.alertDialog.isShowing());
        // Yes: the close message goes out, the connections stop and the screen closes
        main.alertDialog.findViewById(R.id.btn_positive).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertFalse(PushHandler.getInstance().isTaskRunning());
    }

    @Test
    public void logoutReturnsToTheLoginScreenAndTheAppKeepsRunning() {
        drawerView().getHeaderView(0).findViewById(R.id.tv_logout).performClick();
        // Logging out must start the login screen, not only finish this one.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Robolectric does not carry a finishing activity through the rest of its lifecycle, so
        // the test destroys it by hand.
        controller.pause().stop().destroy();
        // the process lives on: the login screen starts and can log in again
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        // With the main screen destroyed, no activity is left on the app's own stack.
        assertTrue(ActivityStack.instance.activities.isEmpty());
        logIn(login);
        assertTrue(PushHandler.getInstance().isTaskRunning());
        assertFalse(main.isFinishing());
    }

    @Test
    public void eachPushShowsItsDialog() throws Exception {
        // a server message
        server.pushes.message("trader01", MessageKind.BDN_MSG_POPUP, 1, 0, "점검 안내", "곧 점검이 있습니다.");
        // A popup message arrives as a plain alert carrying its body text.
        assertEquals("곧 점검이 있습니다.", AppStart.alertShown(main));
        // a new notice, then a must-read one
        server.pushes.pushNotice("trader01", 1, "공지", "새 공지", "새 상품이 나왔습니다.");
        // First wait until PushHandler has recorded the notice, then wait for the dialog it leads
        // to.
        AppStart.idleUntil(() -> PushHandler.getInstance().newNotices.size() > 0);
        AppStart.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("New_NoticeDialogFragment") != null);
        assertEquals("새 공지", ((NoticeDialog) main.getSupportFragmentManager().findFragmentByTag("New_NoticeDialogFragment")).notice.title);
        ((NoticeDialog) main.getSupportFragmentManager().findFragmentByTag("New_NoticeDialogFragment")).dismissNow();
        server.pushes.pushNotice("trader01", 2, "공지", "필독", "약관이 바뀌었습니다.");
        // The full notice list is pushed after the single notice, and the must-read dialog is
        // awaited from there.
        server.pushes.pushNotices("trader01");
        AppStart.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("MustRead_NoticeDialogFragment") != null);
        NoticeDialog mustRead = (NoticeDialog) main.getSupportFragmentManager().findFragmentByTag("MustRead_NoticeDialogFragment");
        assertEquals("필독", mustRead.notice.title);
        mustRead.dismissNow();
        // the broker's deposit account changes
        server.pushes.changeDepositAccount("신한은행", "555-66-777888", "다올미니");
        // (the must-read notice may also still come up as a new one: wait for the bank's)
        AppStart.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("New_NoticeDialogFragment") != null
                && main.getString(R.string.alert_title_changed_bank_account).equals(((NoticeDialog) main
                        .getSupportFragmentManager().findFragmentByTag("New_NoticeDialogFragment")).notice.title));
        Notice changed = ((NoticeDialog) main.getSupportFragmentManager().findFragmentByTag("New_NoticeDialogFragment")).notice;
        assertEquals(main.getString(R.string.alert_title_changed_bank_account), changed.title);
        // The body is the app's string resource filled with the bank, the account number and the
        // holder, in that order.
        assertEquals(main.getString(R.string.alert_body_changed_bank_account, "신한은행", "555-66-777888", "다올미니"), changed.content);
        // a fatal server error (code 14): its alert's dismissal closes the app
        server.pushes.message("trader01", MessageKind.BDN_MSG_ERR, 14, 0, "오류", "서버 오류로 종료합니다.");
        // The earlier popup may still be held in alertDialog, so the wait also checks the message
        // text.
        AppStart.idleUntil(() -> main.alertDialog != null
                && "서버 오류로 종료합니다.".equals(main.alertDialog.messageView.getText().toString()));
        // Closing the alert without pressing a button is enough to end the app for code 14.
        main.alertDialog.dismiss();
        settle();
        assertTrue(main.isFinishing());
        assertFalse(PushHandler.getInstance().isTaskRunning());
    }

    @Test
    public void hiddenMainRunsTheSessionServiceAndResumeStopsIt() {
        controller.pause().stop();
        // Hiding the main screen starts SessionService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SessionService.class.getName(), started.getComponent().getClassName());
        assertNotNull(main.timeoutReceiver);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent("com.brilaria.daolmini.SessionService.timeout")));
        controller.start().resume();
        // Resuming unregisters the receiver and clears the field, as well as stopping the service.
        assertNull(main.timeoutReceiver);
        assertEquals(SessionService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent("com.brilaria.daolmini.SessionService.timeout")));
    }

    @Test
    public void theSessionServicePingsEveryEightSecondsAndItsTimeoutEndsTheSession() {
        // Creating the service posts notification 102.
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        assertNotNull(shadowOf((android.app.NotificationManager) main.getSystemService(Activity.NOTIFICATION_SERVICE))
                .getNotification(102));
        controller.pause().stop();
        // eight seconds into the countdown it pings the push connection, which the server sees
        service.sessionTimer.onTick(592000L);
        AppStart.idleUntil(() -> server.accounts.get("trader01").pings >= 1);
        // after ten minutes the timeout ends the session
        service.sessionTimer.onFinish();
        settle();
        assertTrue(main.isFinishing());
        assertFalse(PushHandler.getInstance().isTaskRunning());
    }

    @Test
    public void aChangeServerRequestReconnectsToTheNamedServer() throws Exception {
        // The second server starts first, so its command port is known when the first server's
        // list is built.
        TradingServer other = AppStart.standIn(new TradingServer());
        try {
            // The list the app read at the start names this server A only; B is looked up again
            AppStart.stop(server);
            server = new TradingServer();
            // A tab-separated entry whose last two fields are the host and the second server's
            // command port.
            server.serverList.add("DAOLMINI\tdaolmini\tstand-in B\t-\t127.0.0.1\t" + other.commandPort);
            server = AppStart.standIn(server);
            logIn(AppStart.login(AppStart.launch()));
            server.pushes.changeServer("trader01", "B", "127.0.0.1", other.commandPort);
            // Reconnection is complete only when the second server holds the push connection, the
            // push task runs and no refresh is pending.
            AppStart.idleUntil(() -> other.accounts.get("trader01").push != null && PushHandler.getInstance().isTaskRunning()
                    && !main.refreshPending);
            assertEquals(other.notifyPort(), ServerEndpoints.notifyPort);
            assertEquals(R.id.nav_speed_main, destination());
        } finally {
            // The second server is stopped here whatever happens; @After stops only the field's
            // server.
            other.stop();
        }
    }

    @Test
    public void mainClosesWhenThePushConnectionIsNotRunning() {
        // Stopping as if by the user ends the push connection without closing this screen.
        PushHandler.getInstance().stopTask(app.task.NetTaskStatus.NET_TASK_STOP_BY_USER);
        AppStart.idleUntil(() -> !PushHandler.getInstance().isTaskRunning());
        // A main screen created while the push task is not running finishes at once.
        assertTrue(another().isFinishing());
    }

    @Test
    public void theDrawerMenuFollowsTheConfigurationAndTheAccountType() {
        // as configured (DESIGN point 6) with a plain account (type 0): all nine shown and enabled
        Menu menu = drawerView().getMenu();
        for (int id : new int[] {R.id.nav_client_event, R.id.nav_investing_event, R.id.nav_banking_request}) {
            assertTrue(menu.findItem(id).isVisible());
            assertTrue(menu.findItem(id).isEnabled());
        }
        assertEquals(View.GONE, drawerView().getHeaderView(0).findViewById(R.id.tv_hav_header_sub_info).getVisibility());
        // client event and investing event are hidden when AppConfig says so
        AppConfig.clientEventVisible = false;
        AppConfig.investingEventEnabled = false;
        menu = ((NavigationView) another().findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_client_event).isVisible());
        assertFalse(menu.findItem(R.id.nav_investing_event).isVisible());
        assertTrue(menu.findItem(R.id.nav_banking_request).isEnabled());
        AppConfig.clientEventVisible = true;
        AppConfig.investingEventEnabled = true;
        // inside the investing event's window an event account (AppEnums.accountTypeToWire(2)) can't request banking
        PushHandler push = PushHandler.getInstance();
        org.threeten.bp.LocalDate today = org.threeten.bp.LocalDate.now();
        // A window from two days before to two days after today covers today even if the app's day
        // differs by one.
        push.envMap.put(EnvSetting.ENV_INVESTING_EVENT_BEGIN, yyyyMMdd(today.minusDays(2)));
        push.envMap.put(EnvSetting.ENV_INVESTING_EVENT_END, yyyyMMdd(today.plusDays(2)));
        push.accountType = AppEnums.accountTypeToWire(2);
        menu = ((NavigationView) another().findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_banking_request).isVisible());
        assertFalse(menu.findItem(R.id.nav_banking_request).isEnabled());
        // outside it the same account can (ended days before today, whichever day the app counts)
        push.envMap.put(EnvSetting.ENV_INVESTING_EVENT_BEGIN, yyyyMMdd(today.minusDays(5)));
        push.envMap.put(EnvSetting.ENV_INVESTING_EVENT_END, yyyyMMdd(today.minusDays(3)));
        menu = ((NavigationView) another().findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_banking_request).isEnabled());
        // types 3 and 4 (4 is the simulated account) have no banking request; 4 shows the label
        for (int type : new int[] {3, 4}) {
            push.accountType = type;
            MainActivity shown = another();
            assertFalse(((NavigationView) shown.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_banking_request).isVisible());
            assertEquals(type == AppEnums.accountTypeToWire(5) ? View.VISIBLE : View.GONE, shown.subInfoView.getVisibility());
        }
        // The loop left accountType at 4, the type that shows the label.
        assertEquals(main.getString(R.string.simulated_account), another().subInfoView.getText().toString());
        // but not for a partner
        push.clientLevel = "파트너";
        assertEquals(View.GONE, another().subInfoView.getVisibility());
    }

    @Test
    public void theBannersReadTheirEnvironmentSettings() {
        PushHandler push = PushHandler.getInstance();
        // "true" enables as "1" does; the colour is decimal RGB, made opaque
        push.envMap.put(EnvSetting.ENV_MAIN_BANNER2_ENABLE, "true");
        // 255 is 0x0000ff, pure blue; made opaque it reads 0xff0000ff.
        push.envMap.put(EnvSetting.ENV_MAIN_BANNER2_COLOR, "255");
        push.envMap.put(EnvSetting.ENV_MAIN_BANNER2_STRING, "아래 배너");
        // a colour that is no number leaves the text transparent
        push.envMap.put(EnvSetting.ENV_MAIN_BANNER_COLOR, "red");
        MainActivity shown = another();
        assertEquals(View.VISIBLE, shown.bannerView2.getVisibility());
        assertEquals("아래 배너", shown.bannerView2.getText().toString());
        assertEquals(0xff0000ff, shown.bannerView2.getCurrentTextColor());
        assertEquals(View.VISIBLE, shown.bannerView1.getVisibility());
        // A colour of 0 is fully transparent: the banner is shown but its text cannot be seen.
        assertEquals(0, shown.bannerView1.getCurrentTextColor());
        // "0", "false" or no setting at all keep a banner's place but show nothing
        push.envMap.put(EnvSetting.ENV_MAIN_BANNER_ENABLE, "0");
        push.envMap.put(EnvSetting.ENV_MAIN_BANNER2_ENABLE, "false");
        shown = another();
        assertEquals(View.INVISIBLE, shown.bannerView1.getVisibility());
        assertEquals(View.INVISIBLE, shown.bannerView2.getVisibility());
        // With the setting removed entirely, the banner behaves as if disabled.
        push.envMap.remove(EnvSetting.ENV_MAIN_BANNER_ENABLE);
        assertEquals(View.INVISIBLE, another().bannerView1.getVisibility());
    }
}
