package com.brilaria.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;
import com.brilaria.ui.speed.SpeedMainFragment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.notice.PushHandler;
import app.orderbook.OrderBook;
import app.protocol.ServerConfig;
import app.task.NetTaskStatus;
import app.trade.net.SessionManager;
import app.ui.PermissionActivity;
import config.AppConfig;
import stub.TradingServer;
import support.ActivityStack;
import updateprotocol.UpdateSession;

/** Starts the app as the launcher does, pointed at the in-process stand-in (stubs/). */
final class AppStart {
    // DeferredTask case 15's first server-list address: the address is stored under its encoded literal,
    // which FeatureFlags.decode then returns it for (DESIGN point 4).
    static final String FIRST_ADDRESS = "LUYPB0J6Z6JZJ7ISIYZ6J72BJ9BRJRJ5J3TBBWI8J3QJJ8UBJZJ8TBJ7Z6I8VBQJJRIYI7I0I91IIYI0ITIYI91IIYI4IY";

    // The order screens' "no confirmation popup" preference, which the settings' order-alert popup
    // switch stores (its key as the app keeps it)
    static final String NO_POPUP = "L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS";

    // the last main screen main() opened, for the tests that close it as Android does
    static ActivityController<MainActivity> mainScreen;

    /**
     * Only statics; no instances.
     */
    private AppStart() {
    }

    /** Starts the stand-in and stores its server-list page address where the app looks first. */
    static TradingServer standIn(TradingServer server) throws Exception {
        // Started first, so its page address is known before it is stored.
        server.start();
        // commit() writes at once, so the value is there before the launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(FIRST_ADDRESS, server.pageAddress()).commit();
        return server;
    }

    /** IntroActivity, started by the launcher's intent. */
    static IntroActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), IntroActivity.class.getName());
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    /** Intro's next screen, started by the intent Intro started it with. */
    static LoginActivity login(IntroActivity intro) {
        // notifications are allowed already, so the login screen asks for no permission first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Intro starts the next screen from posted work, so the looper has to run first.
        idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
    }

    /** Logs in on the login screen with the given account and opens the main screen it starts. */
    static MainActivity main(LoginActivity login, String id, String password) {
        login.userIdInput.setText(id);
        login.passwordInput.setText(password);
        // A click, so the login screen runs its own checks and sending.
        login.findViewById(R.id.tv_login).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Kept so tests can close the main screen later.
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return mainScreen.get();
    }

    /**
     * Runs the main looper, where the app's threads post their results, until done holds (20 s at
     * most), moving its clock on with the time, as the screens' delayed messages need.
     */
    static void idleUntil(BooleanSupplier done) {
        // Wall clock, because idleFor moves the looper's clock, not real time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app didn't get there in 20 s");
            }
            // Runs what is due and moves the looper's clock 20 ms, so delayed messages fire.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                // Gives the app's background threads time to post.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The fragment the main screen's nav host shows. */
    static Fragment shown(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment is the destination shown now.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The alert the screen shows (the server's message or its own), read and then dismissed. */
    static String alertShown(PermissionActivity screen) {
        idleUntil(() -> screen.alertDialog != null);
        String text = screen.alertDialog.messageView.getText().toString();
        // Dismissed so the steps after this one run with no dialog open.
        screen.dismissAlertDialog();
        return text;
    }

    /** The list's row at the position, scrolled into view first. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A row off screen has no view holder until it is scrolled in and laid out.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Ends the app's connections and the stand-in, and forgets what the start found and what the
     * screens left in statics (the main screens, the ladder, the code table and the chosen product).
     */
    static void stop(TradingServer server) throws Exception {
        // the app's connections end as leaving the app ends them
        UpdateSession.getInstance().stop(NetTaskStatus.NET_TASK_STOP_BY_USER);
        PushHandler.getInstance().stopTask(NetTaskStatus.NET_TASK_STOP_BY_USER);
        SessionManager.getInstance().stop(NetTaskStatus.NET_TASK_STOP_BY_USER);
        // Each singleton is stopped before it is dropped, so the next test builds new ones.
        UpdateSession.instance = null;
        PushHandler.instance = null;
        SessionManager.instance = null;
        // These statics outlive a test, so they are reset for the next one.
        ServerConfig.instances.clear();
        AppConfig.brandCode = "daolmini";
        server.stop();
        ActivityStack.instance.activities.clear();
        OrderBook.instance = null;
        app.trade.market.ProductLoader.instance = null;
        SpeedMainFragment.selectedSymbol = null;
    }
}
