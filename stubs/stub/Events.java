// Stands in for the broker's trading server (shared/DESIGN.md point 8): its published notices (sent
// at login, read acknowledgements recorded), its client event (an index guess per product round)
// and the investing event's join choice of each account.
package stub;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import enums.AppEnums;

import app.config.EnvSetting;
import model.DataSubType;
import model.MessageKind;
import model.ServerNotifyType;

/**
 * The client's packets this part answers: the ready ack after a push login (AUTH_LOGOUT), answered
 * with the notice list; the trader notifies (SDT_NOTIFY, trader notify type 2 on the wire as 1:
 * text, two strings, position, string), among them a notice's read acknowledgement; the client
 * event request (trader notify type 6, wire 5); and trader request 27 (wire 1027), which is a
 * guess (product code and index text) or the investing event's join type (one int).
 */
public final class Events {
    static final int DATA = Connection.DATA, AUTH = Connection.AUTH;
    static final int TRADER_NOTIFY = 1, EVENT_REQUEST = 5, REQUEST_27 = AppEnums.traderRequestToWire(27);
    // Account types as the client info carries them (AppEnums.accountTypeToWire: type - 1): 2 joined the investing
    // event, 5 a simulated account that has not
    public static final int JOINED = 1, NOT_JOINED = 4;

    /** A round of the client event: one product's index to guess. */
    public static final class Round {
        public String code, title, status, reference = "";
        public boolean open;
    }

    /** A guess entered: who, for which product, the index as typed, when (HH:mm:ss). */
    public static final class Guess {
        public String accountId, code, index, time;
    }

    private final TradingServer server;
    // The client event's page: name, period, html body
    public String name = "", period = "", body = "";
    public final List<Round> rounds = new ArrayList<>();
    /** The guesses entered, in order. */
    public final List<Guess> guesses = new ArrayList<>();
    /** Each account's investing-event join choice as its account type (0 when it can't apply). */
    public final Map<String, Integer> accountTypes = new LinkedHashMap<>();
    /** The join types each account applied for and the server took, in order. */
    public final Map<String, List<Integer>> joins = new LinkedHashMap<>();
    /** Each account's trader notifies (the texts the app sends: actions and read acknowledgements). */
    public final Map<String, List<String>> notifies = new LinkedHashMap<>();

    Events(TradingServer server) {
        this.server = server;
        for (String[] r : TradingServer.rows("notices.txt")) {
            MainPushes.Notice n = new MainPushes.Notice();
            n.id = Integer.parseInt(r[0]);
            n.type = Integer.parseInt(r[1]);
            n.category = r[2];
            n.title = r[3];
            n.content = r[4];
            n.date = r[5];
            n.time = r[6];
            server.pushes.notices.add(n);
        }
        for (String[] r : TradingServer.rows("client_events.txt")) {
            if (r[0].equals("page")) {
                name = r[1];
                period = r[2];
                body = r[3];
            } else {
                Round round = new Round();
                round.code = r[1];
                round.title = r[2];
                round.open = r[3].equals("1");
                round.status = r[4];
                round.reference = r[5];
                rounds.add(round);
            }
        }
        for (String[] r : TradingServer.rows("investing.txt")) {
            accountTypes.put(r[0], Integer.parseInt(r[1]));
        }
    }

    /** The account type its client info carries. */
    public int accountType(String accountId) {
        return accountTypes.getOrDefault(accountId, 0);
    }

    /** Each packet on a push connection, before the connection reads it. */
    static void serve(Connection c, TradingServer server, TradingServer.Account a, ByteBuffer packet) throws Exception {
        ByteBuffer p = packet.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        if (a == null || p.remaining() < 8) return;
        Events events = server.events;
        int protocol = p.getInt(), sub = p.getInt();
        if (protocol == AUTH && AppEnums.authTypeFromWire(sub) == Connection.LOGOUT) {
            server.pushes.pushNotices(a.id);
            return;
        }
        if (protocol != DATA || p.remaining() < 4) return;
        int type = p.getInt();
        if (sub == DataSubType.SDT_NOTIFY.toCode() && type == TRADER_NOTIFY) {
            synchronized (events) {
                events.notifies.computeIfAbsent(a.id, k -> new ArrayList<>()).add(Connection.str(p));
            }
        } else if (sub == DataSubType.SDT_NOTIFY.toCode() && type == EVENT_REQUEST) {
            events.clientEvent(c, a);
        } else if (sub == DataSubType.SDT_REQUEST.toCode() && type == REQUEST_27) {
            p.getInt(); // request id
            if (p.remaining() == 4) {
                events.join(c, a, p.getInt());
            } else {
                events.guess(c, a, Connection.str(p), Connection.str(p));
            }
        }
    }

    // A guess counts while its product's round is open; the page is sent again with it.
    private void guess(Connection c, TradingServer.Account a, String code, String index) throws IOException {
        Round round = rounds.stream().filter(r -> r.code.equals(code)).findFirst().orElse(null);
        String refusal = round == null ? "진행 중인 이벤트가 없는 상품입니다." : !round.open ? "응모가 마감되었습니다." : null;
        try {
            if (refusal == null && Double.parseDouble(index) <= 0) refusal = "응모 지수가 올바르지 않습니다.";
        } catch (NumberFormatException e) {
            refusal = "응모 지수가 올바르지 않습니다.";
        }
        if (refusal != null) {
            c.message(MessageKind.BDN_MSG_REQ_ERROR, 27, 0, "이벤트 응모", refusal);
            return;
        }
        Guess g = new Guess();
        g.accountId = a.id;
        g.code = code;
        g.index = index;
        g.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        synchronized (this) {
            guesses.add(g);
        }
        clientEvent(c, a);
    }

    /**
     * CLIENT_EVENT_INFO: a leading int, the round count (0: no event), the page's name, period and
     * body, then a record per round: code, the count of guesses and the account's, its last guess
     * and time, entries open, status, and for a settled round its result section (title,
     * reference index, the guesses closest first as "id;index;code;time", the account's rank or -1).
     */
    synchronized void clientEvent(Connection c, TradingServer.Account a) throws IOException {
        Connection.Frame f = c.frame(DATA, DataSubType.SDT_NOTIFY.toCode(), ServerNotifyType.BDN_SERVER_NOTF_CLIENT_EVENT_INFO.toCode(), 0);
        f.i(rounds.size());
        if (!rounds.isEmpty()) f.s(name).s(period).s(body);
        for (Round r : rounds) {
            List<Guess> round = new ArrayList<>(), own = new ArrayList<>();
            for (Guess g : guesses) {
                if (!g.code.equals(r.code)) continue;
                round.add(g);
                if (g.accountId.equals(a.id)) own.add(g);
            }
            Guess last = own.isEmpty() ? null : own.get(own.size() - 1);
            f.s(r.code).l(round.size()).l(own.size()).s(last == null ? "" : last.index).s(last == null ? "" : last.time);
            f.i(r.open ? 1 : 0).s(r.status);
            if (r.reference.isEmpty()) {
                f.i(0);
                continue;
            }
            double reference = Double.parseDouble(r.reference);
            round.sort(Comparator.comparingDouble(g -> Math.abs(Double.parseDouble(g.index) - reference)));
            f.i(1).s(r.title).s(r.reference).i(round.size());
            int rank = -1;
            for (int i = 0; i < round.size(); i++) {
                Guess g = round.get(i);
                f.s(g.accountId + ";" + g.index + ";" + g.code + ";" + g.time);
                if (rank < 0 && g.accountId.equals(a.id)) rank = i;
            }
            f.i(rank);
        }
        f.send();
    }

    /**
     * The apply period: the event is active, and today (before 07:00 the day before, as the app
     * counts) is outside its dates; an account that joined may still leave during them.
     */
    public boolean canApply(int accountType, int joinType) {
        Map<String, String> env = server.environment;
        if (!"1".equals(env.get(EnvSetting.ENV_INVESTING_EVENT_ACTIVE.name()))) return false;
        if (accountType != JOINED && accountType != NOT_JOINED) return false;
        LocalDateTime now = LocalDateTime.now();
        LocalDate day = (now.getHour() < 7 ? now.minusDays(1) : now).toLocalDate();
        int today = day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth();
        int begin = number(env.get(EnvSetting.ENV_INVESTING_EVENT_BEGIN.name()));
        int end = number(env.get(EnvSetting.ENV_INVESTING_EVENT_END.name()));
        boolean during = begin <= today && today <= end;
        return !during || (accountType == JOINED && joinType == 0);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The join request (1 join, 0 not): taken in the apply period, the account type follows it and
     * the client info is sent again; the reply under the request's code carries the join type
     * stored, or -1, and a message says what happened.
     */
    private synchronized void join(Connection c, TradingServer.Account a, int joinType) throws IOException {
        if (!canApply(accountType(a.id), joinType)) {
            c.frame(DATA, DataSubType.SDT_REQUEST.toCode(), REQUEST_27, -1).send();
            c.message(MessageKind.BDN_MSG_REQ_ERROR, 27, 0, "투자 이벤트", "신청 기간이 아닙니다.");
            return;
        }
        accountTypes.put(a.id, joinType == 1 ? JOINED : NOT_JOINED);
        joins.computeIfAbsent(a.id, k -> new ArrayList<>()).add(joinType == 1 ? 1 : 0);
        c.sendClientInfo();
        c.frame(DATA, DataSubType.SDT_REQUEST.toCode(), REQUEST_27, joinType == 1 ? 1 : 0).send();
        c.message(MessageKind.BDN_MSG_REQ_RESULT, 27, 0, "투자 이벤트", joinType == 1 ? "투자 이벤트에 참가 신청했습니다." : "투자 이벤트 참가를 취소했습니다.");
    }
}
