// Stands in for the broker's trading server (shared/DESIGN.md point 8): what it pushes to a logged-in
// account's push connection while the main screen is open (server messages, notices, a changed
// deposit account, a change-server request), and its answer to the app's pings.
package stub;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import model.DataSubType;
import model.MessageKind;
import model.ServerNotifyType;
import model.ProtocolType;
import model.RequestType;
import view.AppValues;

/** The pushes of one stand-in server; the notices it has published are its state. */
public final class MainPushes {
    static final int DATA = Connection.DATA, PING = ProtocolType.PRTC_PING_CHECK.toCode();

    /** A notice as the app's Notice.parse reads it. Types 2 and 3 are must-read. */
    public static final class Notice {
        public int id, type;
        public String category, title, content, date, time;
    }

    private final TradingServer server;
    /** The notices published so far, oldest first. */
    public final List<Notice> notices = new ArrayList<>();

    MainPushes(TradingServer server) {
        this.server = server;
    }

    // The push connection of a logged-in account
    private Connection push(String accountId) throws IOException {
        TradingServer.Account a = server.accounts.get(accountId);
        if (a == null || a.push == null) throw new IOException(accountId + " is not logged in");
        return a.push;
    }

    private static void notice(Connection.Frame f, Notice n) {
        f.i(n.id).i(n.type).s(n.category).s(n.title).s(n.content).s(n.date).s(n.time);
    }

    /** A server message (PRTC_MSG): kind, code (BDN_MSG_ERR code 14 ends the app), level, title, content. */
    public void message(String accountId, MessageKind kind, int code, int level, String title, String content)
            throws IOException {
        push(accountId).message(kind, code, level, title, content);
    }

    /**
     * Publishes a notice now (next id, today's date and time) and pushes it to the account as
     * NEW_NOTICE; type 2 or 3 makes it must-read.
     */
    public Notice pushNotice(String accountId, int type, String category, String title, String content)
            throws IOException {
        Notice n = new Notice();
        synchronized (notices) {
            n.id = notices.isEmpty() ? 1 : notices.get(notices.size() - 1).id + 1;
            n.type = type;
            n.category = category;
            n.title = title;
            n.content = content;
            LocalDateTime now = LocalDateTime.now();
            n.date = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            n.time = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
            notices.add(n);
        }
        Connection.Frame f = push(accountId).frame(DATA, DataSubType.SDT_NOTIFY.toCode(),
                ServerNotifyType.BDN_SERVER_NOTF_NEW_NOTICE.toCode());
        notice(f, n);
        f.send();
        return n;
    }

    /** The whole notice list (NOTICES): a leading int, the count, the notices. */
    public void pushNotices(String accountId) throws IOException {
        Connection.Frame f = push(accountId).frame(DATA, DataSubType.SDT_NOTIFY.toCode(),
                ServerNotifyType.BDN_SERVER_NOTF_NOTICES.toCode(), 0);
        synchronized (notices) {
            f.i(notices.size());
            for (Notice n : notices) notice(f, n);
        }
        f.send();
    }

    /**
     * The broker's deposit account changes: the environment takes the new bank, account and owner,
     * and every logged-in account is sent SERVER_PARAMS with them and the change alarm setting
     * (then ENV_COUNT and the API code, as in the login's environment block).
     */
    public void changeDepositAccount(String bank, String account, String owner) throws IOException {
        server.environment.put("ENV_BANK", bank);
        server.environment.put("ENV_BANK_ACCOUNT", account);
        server.environment.put("ENV_BANK_OWNER", owner);
        java.util.Map<app.config.EnvSetting, Integer> wire = Connection.envCodes();
        for (TradingServer.Account a : server.accounts.values()) {
            if (a.push == null) continue;
            Connection.Frame f = a.push.frame(DATA, DataSubType.SDT_NOTIFY.toCode(),
                    ServerNotifyType.BDN_SERVER_NOTF_SERVER_PARAMS.toCode());
            for (String key : new String[] {"ENV_BANK", "ENV_BANK_ACCOUNT", "ENV_BANK_OWNER",
                    "ENV_DEPOSIT_ACCOUNT_CHANGE_ALARM"}) {
                String value = server.environment.get(key);
                if (value != null) f.i(wire.get(app.config.EnvSetting.valueOf(key))).s(value);
            }
            f.i(wire.get(app.config.EnvSetting.ENV_COUNT)).i(server.api).send();
        }
    }

    /**
     * Asks the account to connect to another server of the list (SDT_REQUEST
     * BDN_SERVER_REQ_CHANGE_CONNECTING_SERVER): its letter (A the list's first), host and port.
     */
    public void changeServer(String accountId, String letter, String host, int port) throws IOException {
        push(accountId).frame(DATA, DataSubType.SDT_REQUEST.toCode(),
                RequestType.BDN_SERVER_REQ_CHANGE_CONNECTING_SERVER.ordinal() + AppValues.requestOffset)
                .s(letter).s(host).i(port).send();
    }

    /**
     * Each packet on a push connection, before the connection reads it: the connection of a
     * logged-in account becomes the one pushes go to; a ping is answered with its own time.
     */
    static void serve(Connection c, TradingServer.Account account, ByteBuffer p) throws IOException {
        if (account != null) account.push = c;
        if (p.getInt(p.position()) == PING) {
            if (account != null) account.pings++;
            c.frame(PING, p.getInt(p.position() + 4)).send();
        }
    }
}
