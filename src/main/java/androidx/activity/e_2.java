package androidx.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.a2_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.b0_2;
import androidx.lifecycle.t_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.brilaria.daolmini.R;
import com.brilaria.ui.IntroActivity;
import com.brilaria.ui.LoginActivity;

import behavior.SheetBehaviorRef;
import app.ui.decor.WindowPanelOwner;
import config.AppConfig;
import config.FeatureFlags;
import app.dialog.OptionSelectDialog;
import drag.DragHelper;
import drawable.AnimatedDrawable;
import drawer.DrawerLayoutParams;
import drawer.DrawerState;
import e0.e0_2;
import app.format.ValueFormatter;
import app.ui.listener.ActivityDismissListener;
import log.LogUtils;
import trade.data.OptionCode;
import scroll.AutoScroller;
import scroll.ScrollAnimation;
import scroll.ViewScrollHelper;
import app.protocol.ServerConfig;
import sheet.SheetCallback;
import app.ui.AppContext;
import app.ui.IpPatterns;
import view.ViewPropertyStore;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.WeakHashMap;

/**
 * Runs one of several unrelated tasks, chosen by kind. The payload is cast to the type that kind
 * expects, so pairing a kind with the wrong payload throws ClassCastException.
 */
public final class e_2 implements Runnable {
    public final int kind;
    public final Object payload;

    public e_2(int i, Object task) {
        this.kind = i;
        this.payload = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.payload;
        switch (this.kind) {
            case 0:
                try {
                    j_2.n((j_2) obj);
                    return;
                } catch (IllegalStateException e) {
                    // Only the IllegalStateException with exactly this state-saving message is
                    // swallowed. Any other failure is rethrown.
                    if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw e;
                }
            case 1:
                WindowPanelOwner windowPanelOwner = (WindowPanelOwner) obj;
                Window.Callback callback = windowPanelOwner.windowCallback;
                Menu menu = windowPanelOwner.getMenu();
                h.o_2 menuBuilder = menu instanceof h.o_2 ? (h.o_2) menu : null;
                if (menuBuilder != null) {
                    menuBuilder.w();
                }
                // w() and v() are paired. The finally block makes v() run even when a callback
                // throws.
                try {
                    menu.clear();
                    // If either the create or the prepare callback returns false, the menu is
                    // emptied again, so a half-built menu is never left behind.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.v();
                    }
                }
            case 2:
                AnimatedDrawable animatedDrawable = (AnimatedDrawable) obj;
                animatedDrawable.setActive(true);
                animatedDrawable.invalidateSelf();
                return;
            case 3:
                a2_2 listView = (a2_2) obj;
                listView.l = null;
                listView.drawableStateChanged();
                return;
            case 4:
                ActionMenuView actionMenuView = ((Toolbar) obj).a;
                if (actionMenuView != null) {
                    androidx.appcompat.widget.n_2 presenter = actionMenuView.t;
                    if (presenter != null) {
                        presenter.o();
                        return;
                    }
                    return;
                }
                return;
            case 5:
                AutoScroller autoScroller = (AutoScroller) obj;
                if (autoScroller.animating) {
                    boolean needsReset = autoScroller.needsReset;
                    ScrollAnimation scrollAnimation = autoScroller.scroller;
                    // The first run after a reset restarts the clock. deltaTime is set to now, so
                    // the first step measures zero elapsed time.
                    if (needsReset) {
                        autoScroller.needsReset = false;
                        scrollAnimation.getClass();
                        long fixedNow = AnimationUtils.currentAnimationTimeMillis();
                        scrollAnimation.startTime = fixedNow;
                        scrollAnimation.stopTime = -1L;
                        scrollAnimation.deltaTime = fixedNow;
                        scrollAnimation.stopValue = 0.5f;
                    }
                    int finished = 0;
                    // Finishes only after a stop time has been set (above 0) and the ramp-down
                    // duration past it has elapsed.
                    if (scrollAnimation.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scrollAnimation.stopTime + scrollAnimation.rampDownDuration) {
                        finished = 1;
                    }
                    if (finished != 0 || !autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                        return;
                    }
                    // Sent at most once per flag. Action 3 is MotionEvent.ACTION_CANCEL, so the
                    // target drops any gesture it was tracking before scrolling starts.
                    if (autoScroller.needsCancelTouch) {
                        autoScroller.needsCancelTouch = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        autoScroller.target.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    // A deltaTime of 0 means the start block above never ran.
                    if (scrollAnimation.deltaTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    float value = scrollAnimation.getValueAt(currentAnimationTimeMillis);
                    // This is 4v(1 - v). v = 0.5 gives 1.0, v = 0.25 gives 0.75, and v = 0 or 1
                    // gives 0.
                    float f = (value * value * (-4.0f)) + (value * 4.0f);
                    long elapsed = currentAnimationTimeMillis - scrollAnimation.deltaTime;
                    scrollAnimation.deltaTime = currentAnimationTimeMillis;
                    // The step is elapsed time × factor × velocity, truncated toward zero. For
                    // example, 16 ms × 1.0 × 0.5 gives 8 pixels.
                    int i = (int) (((float) elapsed) * f * scrollAnimation.targetVelocity);
                    ViewScrollHelper.scrollListBy(autoScroller.listTarget, i);
                    View view = autoScroller.target;
                    WeakHashMap weakHashMap = ViewPropertyStore.propertyAnimators;
                    e0_2.m(view, this);
                    return;
                }
                return;
            case 6:
                ((DragHelper) obj).setDragState(0);
                return;
            case 7:
                DrawerState drawerState = (DrawerState) obj;
                // Gravity 3 is LEFT and 5 is RIGHT. The drawer is slid so that only edgeSize
                // pixels show.
                int edgeSize = drawerState.dragger.edgeSize;
                boolean fromLeft = drawerState.gravity == 3;
                DrawerLayout drawerLayout = drawerState.drawerLayout;
                int left = 0;
                View view;
                if (fromLeft) {
                    View leftDrawer = drawerLayout.e(3);
                    if (leftDrawer != null) {
                        left = -leftDrawer.getWidth();
                    }
                    // For a left drawer that is 300 px wide with an edge of 20, the target left is
                    // -300 + 20 = -280.
                    int i2 = left + edgeSize;
                    view = leftDrawer;
                    left = i2;
                } else {
                    View rightDrawer = drawerLayout.e(5);
                    // For a right drawer in a 1080 px wide layout with an edge of 20, the target
                    // left is 1060.
                    int width = drawerLayout.getWidth() - edgeSize;
                    view = rightDrawer;
                    left = width;
                }
                if (view != null) {
                    // Peeks only when the drawer is more hidden than the target: a left drawer
                    // further left, or a right drawer further right. Otherwise it is already at
                    // least that visible.
                    if (!(fromLeft && view.getLeft() < left) && (fromLeft || view.getLeft() <= left)) {
                        return;
                    }
                    if (drawerLayout.h(view) == 0) {
                        DrawerLayoutParams layoutParams = (DrawerLayoutParams) view.getLayoutParams();
                        drawerState.dragger.smoothSlideViewTo(view, left, view.getTop());
                        // The flag is set after the slide has been requested.
                        layoutParams.isPeeking = true;
                        drawerLayout.invalidate();
                        // The opposite edge: 3 becomes 5 and 5 becomes 3.
                        int otherGravity = fromLeft ? 5 : 3;
                        View otherDrawer = drawerLayout.e(otherGravity);
                        if (otherDrawer != null) {
                            drawerLayout.b(otherDrawer);
                        }
                        // r is set true after the cancel below, so children get the cancel only
                        // once while r stays set.
                        if (drawerLayout.r) {
                            return;
                        }
                        long uptimeMillis2 = SystemClock.uptimeMillis();
                        // ACTION_CANCEL is sent to every child so their in-progress gestures stop
                        // while the drawer peeks. The event is recycled only after all children
                        // have seen it.
                        MotionEvent cancelEvent2 = MotionEvent.obtain(uptimeMillis2, uptimeMillis2, 3, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (int i5 = 0; i5 < childCount; i5++) {
                            drawerLayout.getChildAt(i5).dispatchTouchEvent(cancelEvent2);
                        }
                        cancelEvent2.recycle();
                        drawerLayout.r = true;
                        return;
                    }
                    return;
                }
                return;
            case 9:
                b0_2 pauseStopState = (b0_2) obj;
                int resumed = pauseStopState.b;
                t_2 lifecycleRegistry = pauseStopState.f;
                // ON_PAUSE is sent only when b is 0. ON_STOP additionally needs a at 0 and c
                // already set, so STOP is never sent before PAUSE.
                if (resumed == 0) {
                    pauseStopState.c = true;
                    lifecycleRegistry.i(androidx.lifecycle.l_2.ON_PAUSE);
                }
                if (pauseStopState.a == 0 && pauseStopState.c) {
                    lifecycleRegistry.i(androidx.lifecycle.l_2.ON_STOP);
                    pauseStopState.d = true;
                    return;
                }
                return;
            case 11:
                androidx.viewpager2.adapter.e_2 adapter = (androidx.viewpager2.adapter.e_2) obj;
                adapter.k = false;
                adapter.n();
                return;
            case 12:
                SheetCallback sheetCallback = (SheetCallback) obj;
                // Cleared on entry, marking that this posting has run.
                sheetCallback.posted = false;
                SheetBehaviorRef sheetBehaviorRef = sheetCallback.behavior;
                DragHelper dragHelper = ((BottomSheetBehavior) sheetBehaviorRef).M;
                // With no helper, or once settling is over, the target state is applied only while
                // L equals 2. Otherwise another settling step toward the same target is requested.
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) sheetBehaviorRef;
                    if (bottomSheetBehavior.L == 2) {
                        bottomSheetBehavior.D(sheetCallback.targetState);
                        return;
                    }
                    return;
                }
                sheetCallback.continueSettlingToState(sheetCallback.targetState);
                return;
            case 13:
                View inputView = (View) obj;
                ((InputMethodManager) inputView.getContext().getSystemService("input_method")).showSoftInput(inputView, 1);
                return;
            case 14:
                // Posted to the UI thread by case 15 with that task as payload, so the outer
                // payload is the IntroActivity.
                e_2 parentTask = (e_2) obj;
                ((IntroActivity) parentTask.payload).hideLoading();
                IntroActivity introActivity = (IntroActivity) parentTask.payload;
                // started is true only when case 15 added at least one server.
                if (introActivity.started) {
                    String str = AppConfig.brandCode;
                    if (str == null || str.length() <= 0) {
                        introActivity.goToLogin();
                        return;
                    }
                    IntroActivity introActivity2 = (IntroActivity) parentTask.payload;
                    introActivity2.getClass();
                    // The brand code is lower-cased and appended, so "ABC" gives "com.brilaria.abc".
                    // If that is this app's own package, no check is needed.
                    String packageName = "com.brilaria." + AppConfig.brandCode.toLowerCase();
                    if (introActivity2.getPackageName().equals(packageName)) {
                        introActivity2.goToLogin();
                        return;
                    }
                    byte[] data = AppContext.data;
                    PackageManager packageManager = introActivity2.getPackageManager();
                    int installed = 0;
                    try {
                        // A package counts as installed only if it has a launch intent. A lookup
                        // error is logged and treated as not installed.
                        if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                            installed = 1;
                        }
                    } catch (Exception e) {
                        LogUtils.logError(AppContext.class, e);
                    }
                    if (installed == 0) {
                        introActivity2.goToLogin();
                        return;
                    }
                    // the other flavour of the app is installed: ask to uninstall it
                    Uri uriFromParts = Uri.fromParts("package", packageName, null);
                    Intent intent = new Intent("android.intent.action.DELETE", uriFromParts);
                    // Asks for the uninstall outcome to be reported back to resultLauncher.
                    intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                    introActivity2.resultLauncher.launch(intent);
                    return;
                }
                IntroActivity introActivity3 = (IntroActivity) parentTask.payload;
                // Shown when no server was found. Dismissal is handled with this same task.
                introActivity3.showAlert(null, introActivity3.getString(R.string.query_info_error_retry_after)).setOnDismissListener(new ActivityDismissListener(0, this));
                return;
            case 15:
                IntroActivity introActivity4 = (IntroActivity) obj;
                ArrayList servers = ServerConfig.instances;
                // Emptied first so a repeated run does not add duplicate entries.
                servers.clear();
                // Three sources are tried in turn. The next one is used only when the previous one
                // gave null or an empty page.
                String page = AppConfig.fetchPage(FeatureFlags.decode("LUYPB0J6Z6JZJ7ISIYZ6J72BJ9BRJRJ5J3TBBWI8J3QJJ8UBJZJ8TBJ7Z6I8VBQJJRIYI7I0I91IIYI0ITIYI91IIYI4IY"));
                String serverList;
                if (page == null || page.length() == 0) {
                    page = AppConfig.fetchPage(FeatureFlags.decode("M2TA1NO0QZD9QPP7QZN9QZP6QZP5PVC4P1P8WPPVP6N9P8PVPXC4PXP8NVP4C4P1P8P53PPZPXP4U5C4NVP5TNN9P2NVO8DTN2O5D9DTO0P2N4DTO7P7PZP5P13PP7P5WPP7P1PZWPP21NO0O7O8"));
                    if (page == null || page.length() == 0) {
                        page = AppConfig.fetchPage(FeatureFlags.decode("E7N5B6C0QZJ3C1E1E4QZC6J2C0VBC0I95BB9E74MM0MSQZEWC0C6J4I0I9JZEWBWJ9J4E4J3J9C1C0E4E7M2M1E7M2EXE7MSM2EX6EM2E4EX6E"));
                    }
                }
                if (page == null || page.length() == 0) {
                    serverList = "";
                } else {
                    // the list sits between two bracketed markers in the page
                    String startMarker = "[" + FeatureFlags.decode("2AK0NUPZP0O6O1PXK4XNP9OYO2P7O3") + "]";
                    int startIndex = page.indexOf(startMarker);
                    int endIndex = page.indexOf("[" + FeatureFlags.decode("LUP5AUHYQHHSI0ZFA73IZ6H6I9") + "]");
                    // Spaces, line breaks and paragraph tags are stripped before decrypting. A
                    // decrypt failure gives an empty list.
                    String body = page.substring(startMarker.length() + startIndex, endIndex).replaceAll(" ", "")
                            .replaceAll("<br/>", "").replaceAll("<br>", "").replaceAll("<p>", "")
                            .replaceAll("</p>", "").replaceAll("[\r\n]", "").trim();
                    try {
                        serverList = AppConfig.decrypt(body);
                    } catch (Exception e) {
                        LogUtils.logError(AppConfig.class, e);
                        serverList = "";
                    }
                }
                int found = 0;
                if (serverList.length() != 0) {
                    Scanner scanner = new Scanner(serverList);
                    // The first line is skipped as a header.
                    scanner.nextLine();
                    int channel = 64;
                    while (scanner.hasNextLine()) {
                        String line = scanner.nextLine().trim();
                        if (line.length() != 0 && !line.startsWith("#")) {
                            // Columns are tab-separated: 0 or 1 is matched against appCode, 1 is
                            // the brand code, 4 is the host, and 5 is an optional command port. A
                            // matching line needs at least five columns.
                            String[] columns = line.split("\\t");
                            if (AppConfig.appCode.equals(columns[0]) || AppConfig.appCode.equals(columns[1])) {
                                // channel starts at 64, so the first match gives 65, which is 'A'.
                                channel++;
                                char c = (char) channel;
                                // Overwritten for each matching line, so the last match wins.
                                AppConfig.brandCode = columns[1];
                                ServerConfig serverConfig = new ServerConfig();
                                String.valueOf(c);
                                serverConfig.host = columns[4];
                                serverConfig.host = serverConfig.host.replaceAll(" ", "");
                                if (columns.length > 5) {
                                    serverConfig.commandPort = Integer.parseInt(columns[5]);
                                }
                                // Sibling ports are offsets from the command port. 9000 gives
                                // 9001, 9002 and 9005.
                                int basicPort = serverConfig.commandPort;
                                serverConfig.dataPort = basicPort + 1;
                                serverConfig.streamPort = basicPort + 2;
                                serverConfig.notifyPort = basicPort + 5;
                                // A host that is not an IPv4 literal is replaced with its first
                                // IPv4 address. If lookup fails or finds none, the name is kept
                                // and the server is still added.
                                if (!IpPatterns.IPV4.matcher(serverConfig.host).matches()) {
                                    // resolve the host name to its first IPv4 address
                                    try {
                                        String hostIp = serverConfig.host;
                                        InetAddress[] allByName = InetAddress.getAllByName(hostIp);
                                        int length = allByName.length;
                                        int i8 = 0;
                                        while (true) {
                                            if (i8 < length) {
                                                InetAddress inetAddress = allByName[i8];
                                                if (inetAddress instanceof Inet4Address) {
                                                    serverConfig.host = ((Inet4Address) inetAddress).getHostAddress();
                                                    break;
                                                } else {
                                                    i8++;
                                                }
                                            } else {
                                                throw new UnknownHostException("No IPv4 address found for " + hostIp);
                                            }
                                        }
                                    } catch (UnknownHostException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                                servers.add(serverConfig);
                            }
                        }
                    }
                    if (servers.size() != 0) {
                        found = 1;
                    }
                }
                introActivity4.started = found != 0;
                // Results are posted only while the binding exists and the activity is not
                // finishing.
                if (introActivity4.binding != null && !introActivity4.isFinishing()) {
                    introActivity4.runOnUiThread(new e_2(14, this));
                    return;
                }
                return;
            case 16:
                ((LoginActivity) ((ActivityDismissListener) obj).target).finishAffinity();
                // Ends the whole process after the task's activities are finished.
                System.exit(0);
                return;
            default:
                OptionSelectDialog optionSelectDialog = (OptionSelectDialog) obj;
                String price = optionSelectDialog.currentPrice;
                ArrayList options = optionSelectDialog.callOptions;
                int index;
                // With no price, the list centres on its middle entry: 11 options give index 5.
                if (price != null && price.length() != 0) {
                    long priceValue = ValueFormatter.parseScaledLong(price);
                    long closest = Long.MAX_VALUE;
                    index = 0;
                    // Scanning stops at the first entry that is no closer, so the list is assumed
                    // ordered. On a tie the earlier entry is kept. index counts the entries that
                    // improved.
                    for (OptionCode optionCode : (ArrayList<OptionCode>) options) {
                        long distance = Math.abs(optionCode.expiry - priceValue);
                        if (distance < closest) {
                            optionSelectDialog.selectedOption = optionCode;
                            index++;
                            closest = distance;
                            continue;
                        }
                        break;
                    }
                } else {
                    index = options.size() / 2;
                }
                // An empty list ends here, because index 0 is not below size 0.
                if (index < 0 || index >= options.size()) {
                    return;
                }
                int first = optionSelectDialog.layoutManager.O0();
                int last = optionSelectDialog.layoutManager.P0();
                if (first == -1 || last == -1) {
                    return;
                }
                // If rows 10 to 16 are visible, half is 3, so index 20 scrolls to 17. The result
                // is clamped at 0.
                int half = ((last - first) + 1) / 2;
                options.size();
                int target = index - half;
                optionSelectDialog.scrollToOption(target < 0 ? 0 : target);
                return;
        }
    }
}
