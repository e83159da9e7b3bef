/*
 * Drives the logged-in app under Robolectric against a TradingServer to check the notice list and
 * dialog, the client event web page and the investing event screen. UI tests call login first,
 * which starts the server at most once per test and reaches the main activity, and stop shuts that
 * server down afterwards. open navigates the drawer and waits for a fresh, resumed fragment of the
 * wanted class. rowTitles forces a layout so the recycler view binds its rows, and dialog waits
 * for a tagged NoticeDialog to have a view. Two tests check plain rules: notice ordering and which
 * notices must be read.
 */
package com.brilaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import app.config.EnvSetting;
import app.config.Notice;
import app.dialog.NoticeDialog;
import app.notice.PushHandler;
import app.ui.listener.NoticeViewHolder;
import config.FeatureFlags;
import event.InvestingJoinEvent;
import stub.Events;
import stub.TradingServer;

// Issue 15: the notice list and dialog, the client event and the investing event, against the stand-in.
@RunWith(RobolectricTestRunner.class)
public class NoticeAndEventTest {
    /**
     * Created by login and shut down in stop; it stays null in a test that never logs in.
     */
    private TradingServer server;
    /**
     * The main activity reached by the last login, used for navigation, strings and fragment
     * lookups.
     */
    private MainActivity main;

    @After
    public void stop() throws Exception {
        // The null check matters because noticesAreOrderedNewestFirst never logs in.
        if (server != null) AppStart.stop(server);
    }

    private void login(String id, String password) throws Exception {
        // Keeps the already started server if login runs a second time in the same test.
        if (server == null) server = AppStart.standIn(new TradingServer());
        // Launches the app, goes through the login screen with these credentials and keeps the
        // resulting main activity.
        main = AppStart.main(AppStart.login(AppStart.launch()), id, password);
    }

    // The drawer item's screen, once it shows
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(int item, Class<T> screen) {
        // Remembers the shown fragment so the wait ends only once navigation has replaced it, even
        // when the same screen class is opened again, as the apply-period loop does.
        Fragment before = AppStart.shown(main);
        main.navController.navigate(item);
        // Requiring isResumed ensures the view fields the callers read right after have been set
        // up.
        AppStart.idleUntil(() -> AppStart.shown(main) != before && screen.isInstance(AppStart.shown(main))
                && AppStart.shown(main).isResumed());
        return (T) AppStart.shown(main);
    }

    private static void layOut(RecyclerView list) {
        // Robolectric does not lay views out by itself; an exact 1080 by 4000 pixel pass makes the
        // RecyclerView bind holders for the few rows these lists hold.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    // The titles the notice list's rows show, top first
    private static List<String> rowTitles(NoticeListFragment list) {
        // The layout must come first; a position without a bound holder would leave row null and
        // throw on the next line.
        layOut(list.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            NoticeViewHolder row = (NoticeViewHolder) list.recyclerView.findViewHolderForAdapterPosition(i);
            titles.add(row.titleView.getText().toString());
        }
        return titles;
    }

    private NoticeDialog dialog(FragmentManager fragments, String tag) {
        // Waits for the view as well as the fragment, because callers read the dialog's buttons
        // and message view immediately.
        AppStart.idleUntil(() -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).getView() != null);
        return (NoticeDialog) fragments.findFragmentByTag(tag);
    }

    @Test
    public void theNoticeListShowsTheServersNoticesNewestFirstAndAPushedOne() throws Exception {
        login("trader01", "pass1234");
        NoticeListFragment list = open(R.id.nav_notice_list, NoticeListFragment.class);
        // The server starts with three notices, which load asynchronously; the size wait lets that
        // finish before rows are read.
        AppStart.idleUntil(() -> list.noticeList.size() == 3);
        assertEquals(Arrays.asList("정기 점검 안내", "투자 이벤트 안내", "서비스 오픈 안내"), rowTitles(list));

        // A type 1 notice is not must-read, so no dialog opens by itself; the list just gains it
        // and shows it first as the newest.
        server.pushes.pushNotice("trader01", 1, "공지", "신규 상품 안내", "해외선물 상품이 추가되었습니다.");
        AppStart.idleUntil(() -> list.noticeList.size() == 4);
        assertEquals(Arrays.asList("신규 상품 안내", "정기 점검 안내", "투자 이벤트 안내", "서비스 오픈 안내"), rowTitles(list));

        // tapping a row opens its notice
        list.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The list opens its dialogs under this tag in its parent fragment manager.
        NoticeDialog opened = dialog(list.getParentFragmentManager(), "NoticeDialogFragment");
        assertEquals("투자 이벤트 안내", opened.notice.title);
        assertEquals("수익률 대회 참가 신청을 받습니다.",
                ((TextView) opened.getView().findViewById(R.id.tv_message)).getText().toString().trim());
        // The tapped notice is not must-read, so its read button stays hidden.
        assertEquals(View.GONE, opened.readButton.getVisibility());
    }

    @Test
    public void readingAMustReadNoticeMarksItAndTellsTheServer() throws Exception {
        login("trader01", "pass1234");
        NoticeListFragment list = open(R.id.nav_notice_list, NoticeListFragment.class);
        AppStart.idleUntil(() -> list.noticeList.size() == 3);
        // Type 2 makes the notice must-read; its id is kept to build the stored read key and the
        // acknowledgement text.
        int id = server.pushes.pushNotice("trader01", 2, "공지", "약관 변경 안내", "약관이 바뀌었습니다.").id;
        // the main screen opens the new notice at once; it is read from the list here
        dialog(main.getSupportFragmentManager(), "New_NoticeDialogFragment").dismissNow();
        AppStart.idleUntil(() -> list.noticeList.size() == 4);
        layOut(list.recyclerView);
        // Position 0 holds the pushed notice, the newest.
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        NoticeDialog notice = dialog(list.getParentFragmentManager(), "NoticeDialogFragment");
        assertTrue(notice.mustRead);
        // Until the notice is read, the close button stays disabled.
        assertFalse(notice.closeButton.isEnabled());

        notice.readButton.performClick();
        assertTrue(notice.closeButton.isEnabled());
        // Reading stores a flag keyed by the notice id; that flag is what the must-read rule
        // checks later.
        assertTrue(FeatureFlags.getBoolean("MustReadNoticeId_" + id));
        // The text the server should receive: the read-ok string formatted with the id, after a
        // fixed prefix character.
        String ack = "\u24dc " + main.getString(R.string.action_notice_read_ok, id);
        // getOrDefault covers the time before any notify has been recorded for this account.
        AppStart.idleUntil(() -> server.events.notifies.getOrDefault("trader01", Collections.emptyList()).contains(ack));

        // read once, it is no longer must-read: the main screen doesn't open it again
        server.pushes.pushNotices("trader01");
        // Waits until the re-sent notices are processed: four held and none queued as new.
        AppStart.idleUntil(() -> PushHandler.getInstance().newNotices.isEmpty() && PushHandler.getInstance().notices.size() == 4);
        // Runs pending main-looper work so any dialog the main screen would post has appeared
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("MustRead_NoticeDialogFragment"));
    }

    @Test
    public void kospiAndHangSengGuessesReachTheServerAndThePageShowsThem() throws Exception {
        login("trader01", "pass1234");
        // a round whose product the app's code table lacks is passed over
        Events.Round unknown = new Events.Round();
        unknown.code = "999X9999";
        unknown.title = unknown.status = "-";
        // Inserted at index 0 so the page meets the unknown round before the real ones.
        server.events.rounds.add(0, unknown);
        ClientEventFragment page = open(R.id.nav_client_event, ClientEventFragment.class);
        // The page fills its web view with generated HTML once the rounds have loaded.
        AppStart.idleUntil(() -> shadowOf(page.webView).getLastLoadData() != null);
        assertTrue(shadowOf(page.webView).getLastLoadData().data.contains("장 마감 지수를 맞혀 보세요"));
        assertEquals("응모 가능합니다.", page.kospiMsg.getText().toString());
        assertTrue(page.kospiEnterIndex.isEnabled());

        // not a number: the message, nothing sent
        page.kospiIndexInput.setText("삼백오십");
        page.kospiEnterIndex.performClick();
        assertEquals(main.getString(R.string.wrong_price), AppStart.alertShown(main));

        page.kospiIndexInput.setText("352.45");
        page.kospiEnterIndex.performClick();
        // After the server accepts the guess, the page reloads its HTML, which then includes the
        // entered index.
        AppStart.idleUntil(() -> shadowOf(page.webView).getLastLoadData().data.contains("352.45"));
        assertEquals(1, server.events.guesses.size());
        Events.Guess guess = server.events.guesses.get(0);
        // The KOSPI guess goes out under product 101X9000, with the typed text sent unchanged.
        assertEquals(Arrays.asList("trader01", "101X9000", "352.45"), Arrays.asList(guess.accountId, guess.code, guess.index));
        assertTrue(shadowOf(page.webView).getLastLoadData().data.contains("[KOSPI200 F 2712]"));

        // the Hang Seng round's product is the foreign future HSI of the code table
        assertTrue(page.hangsengEnterIndex.isEnabled());
        page.hangsengIndexInput.setText("25010");
        page.hangsengEnterIndex.performClick();
        AppStart.idleUntil(() -> shadowOf(page.webView).getLastLoadData().data.contains("[Hang Seng 2712]"));
        // The second recorded guess carries the foreign future's code HSIZ27 instead of a domestic
        // code.
        assertEquals(Arrays.asList("trader01", "HSIZ27", "25010"), Arrays.asList(server.events.guesses.get(1).accountId,
                server.events.guesses.get(1).code, server.events.guesses.get(1).index));
    }

    @Test
    public void joiningInsideTheApplyPeriodIsStoredAndTheScreenStopsListeningWhenLeft() throws Exception {
        login("trader02", "qwer5678");
        InvestingEventFragment event = open(R.id.nav_investing_event, InvestingEventFragment.class);
        // The balance is shown with thousands separators.
        assertEquals("10,000,000", event.balanceView.getText().toString());
        assertEquals("2025-01-01", event.startDateView.getText().toString());
        // For trader02 both the join choice and the apply button are enabled, so the join request
        // can be sent.
        assertTrue(event.joinRadio.isEnabled() && event.applyView.isEnabled());
        // the screen listens for the join reply while it shows, under the class PushHandler sends
        assertTrue(((java.util.Collection<?>) PushHandler.getInstance().listeners.get(InvestingJoinEvent.class)).contains(event));
        // A one-element array lets the lambda store the reader it receives.
        Object[] reply = {null};
        // A second listener on the same class captures what the reply delivers, checked below to
        // be a PacketReader.
        PushHandler.getInstance().addListener(InvestingJoinEvent.class, (type, reader, data) -> reply[0] = reader);
        event.joinRadio.setChecked(true);
        event.applyView.performClick();
        // Waits for both the account type update and the extra listener's call before checking.
        AppStart.idleUntil(() -> PushHandler.getInstance().accountType == Events.JOINED && reply[0] != null);
        assertTrue(reply[0] instanceof app.protocol.PacketReader);
        assertEquals(Events.JOINED, server.events.accountType("trader02"));
        // The server records exactly one join request, with value 1, for this account.
        assertEquals(Collections.singletonList(1), server.events.joins.get("trader02"));
        assertEquals("투자 이벤트에 참가 신청했습니다.", AppStart.alertShown(main));

        // leaving the screen ends its listening
        main.navController.navigate(R.id.nav_notice_list);
        // A null view means the screen's view was destroyed, which is when it must stop listening.
        AppStart.idleUntil(() -> event.getView() == null);
        assertFalse(((java.util.Collection<?>) PushHandler.getInstance().listeners.get(InvestingJoinEvent.class)).contains(event));
    }

    // The order the list shows: newest date and time first, then the higher id
    @Test
    public void noticesAreOrderedNewestFirst() {
        // Notices 3 and 2 share date and time, so only the higher id puts 3 first; notice 1 comes
        // first by date despite the lowest id.
        Notice older = notice(7, "2026-12-01", "09:00:00"), later = notice(3, "2026-12-01", "18:30:00"),
                newest = notice(1, "2026-12-11", "08:00:00"), sameTimeLowerId = notice(2, "2026-12-01", "18:30:00");
        List<Notice> notices = new ArrayList<>(Arrays.asList(older, sameTimeLowerId, newest, later));
        Collections.sort(notices);
        assertEquals(Arrays.asList(newest, later, sameTimeLowerId, older), notices);
    }

    /**
     * Builds a type 1 notice with a non-empty title; tests change the type or title afterwards
     * where needed.
     */
    private static Notice notice(int id, String date, String time) {
        Notice n = new Notice();
        n.id = id;
        n.type = 1;
        n.title = "공지 " + id;
        n.date = date;
        n.time = time;
        return n;
    }

    // Types 2 and 3 must be read until their read mark is stored; others show no read button
    @Test
    public void onlyUnreadTypeTwoAndThreeNoticesMustBeRead() throws Exception {
        login("trader01", "pass1234");
        // Marks notice 13 as already read, so it is the type 3 case that is not must-read.
        FeatureFlags.putBoolean("MustReadNoticeId_13", true);
        // Each row is id, type and expected must-read (1 means yes): type 2 and the unread type 3
        // must be read, while types 0 and 1 and the read notice 13 need not.
        int[][] cases = {{11, 1, 0}, {12, 2, 1}, {13, 3, 0}, {14, 3, 1}, {15, 0, 0}};
        for (int[] c : cases) {
            Notice n = notice(c[0], "2026-12-01", "09:00:00");
            n.type = c[1];
            NoticeDialog d = NoticeDialog.newInstance(n);
            // showNow adds the dialog synchronously, so the fields set while its view is created
            // can be checked at once.
            d.showNow(main.getSupportFragmentManager(), "rule");
            assertEquals("notice " + c[0], c[2] == 1, d.mustRead);
            // A must-read dialog can be neither closed by its button nor cancelled.
            assertEquals(c[2] == 1, !d.closeButton.isEnabled() && !d.isCancelable());
            assertEquals(c[2] == 1 ? View.VISIBLE : View.GONE, d.readButton.getVisibility());
            // Dismissed before the next case, so only one dialog at a time holds the tag.
            d.dismissNow();
        }
        Notice untitled = notice(16, "2026-12-01", "09:00:00");
        untitled.title = "";
        // An empty title yields no dialog: newInstance returns null.
        assertNull(NoticeDialog.newInstance(untitled));
    }

    // The apply period: the event active, the account joined (type 2) or simulated (type 5), and
    // inside the event's dates only a joined account may leave
    @Test
    public void applyingNeedsTheApplyPeriodAndAnEventAccount() throws Exception {
        login("trader01", "pass1234");
        PushHandler push = PushHandler.getInstance();
        // Dates are relative to today in the yyyyMMdd form of the env values: during began 3 days
        // ago and far is 30 days ahead, while ended was 5 days ago.
        String during = LocalDate.now().minusDays(3).format(DateTimeFormatter.BASIC_ISO_DATE);
        String ended = LocalDate.now().minusDays(5).format(DateTimeFormatter.BASIC_ISO_DATE);
        String far = LocalDate.now().plusDays(30).format(DateTimeFormatter.BASIC_ISO_DATE);
        // active, begin, end, account type -> join enabled, not-join enabled, apply enabled, info
        Object[][] cases = {
                {"0", "20250101", "20251231", Events.NOT_JOINED, false, false, false, R.string.investing_not_apply_period},
                {"1", "20250101", ended, Events.NOT_JOINED, true, true, true, 0},
                {"1", during, far, Events.NOT_JOINED, false, false, false, R.string.investing_cannot_apply_during_event_period},
                {"1", during, far, Events.JOINED, false, true, true, 0},
                {"1", "20250101", ended, 0, false, false, false, 0},
        };
        // Traced rows: an inactive event disables everything and shows the not-apply-period text;
        // after an ended event an unjoined account may choose either way; during the event an
        // unjoined account is refused with its text and a joined one may only leave; account type
        // 0 gets no choice.
        for (Object[] c : cases) {
            push.envMap.put(EnvSetting.ENV_INVESTING_EVENT_ACTIVE, c[0]);
            push.envMap.put(EnvSetting.ENV_INVESTING_EVENT_BEGIN, c[1]);
            push.envMap.put(EnvSetting.ENV_INVESTING_EVENT_END, c[2]);
            // The screen reads the account type and the env map when it opens, so setting them
            // here is enough.
            push.accountType = (Integer) c[3];
            // Navigating away first makes open wait for a new screen that reads this case's
            // settings.
            main.navController.navigate(R.id.nav_notice_list);
            InvestingEventFragment f = open(R.id.nav_investing_event, InvestingEventFragment.class);
            String what = Arrays.toString(c);
            assertEquals(what, c[4], f.joinRadio.isEnabled());
            assertEquals(what, c[5], f.notJoinRadio.isEnabled());
            assertEquals(what, c[6], f.applyView.isEnabled());
            // Zero in the last column means no info text is checked for that case.
            if ((Integer) c[7] != 0) assertEquals(what, main.getString((Integer) c[7]), f.applyInfoView.getText().toString());
        }
    }
}
