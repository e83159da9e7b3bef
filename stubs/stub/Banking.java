// Stands in for the broker's trading server (shared/DESIGN.md point 8): the deposit and withdrawal
// requests of an account and their history.
package stub;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import enums.AppEnums;

import app.format.ValueFormatter;

import model.DataSubType;
import model.MessageKind;
import model.ServerNotifyType;
import model.ProtocolType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A deposit request (PacketBuilder.writeTradeRecord) waits for money that this stand-in never
 * sees arrive; a withdrawal (writeTradeRecordAlt) is paid at once from the withdrawable balance and
 * refused past it. Each is answered with a PRTC_MSG whose code names the screen it belongs to (1
 * deposit, 2 withdrawal: BankingRequestFragment.onBankingResult closes its progress on it), and
 * the history (writeRequestDecimalsWithType) lists the requests of a range of days.
 */
public final class Banking {
    // Trader request types (PacketBuilder: sent as AppEnums.traderRequestToWire(type))
    static final int DEPOSIT = 3, WITHDRAW = 4, HISTORY = 8;
    // PRTC_MSG codes: the screen a result belongs to
    static final int DEPOSIT_SCREEN = 1, WITHDRAW_SCREEN = 2;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One request: when, which kind, how much, and when and how much was paid (null while waiting). */
    public static final class Request {
        public LocalDateTime time;
        public boolean deposit;
        public long amount;
        public String depositor, memo;
        public LocalDateTime done;
        public boolean refused;
    }

    private Banking() {
    }

    /**
     * Answers the packet if it is a banking or history request (History) of a logged-in client;
     * the packet itself is left as it was for the other services.
     */
    static void serve(Connection c, TradingServer server, TradingServer.Account a, ByteBuffer packet) throws IOException {
        ByteBuffer p = packet.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        if (a == null || p.remaining() < 12 || p.getInt() != ProtocolType.PRTC_DATA.toCode()
                || p.getInt() != DataSubType.SDT_REQUEST.toCode()) {
            return;
        }
        int type = p.getInt() - AppEnums.traderRequestToWire(0);
        if (type == DEPOSIT || type == WITHDRAW) {
            request(c, a, type == DEPOSIT, p);
        } else if (type == HISTORY) {
            history(c, a, p);
        } else {
            History.serve(c, server, a, type, p);
        }
    }

    // deposit: long amount, depositor, bank, account, owner, memo; withdrawal: long amount, owner,
    // bank, account, owner, memo
    private static void request(Connection c, TradingServer.Account a, boolean deposit, ByteBuffer p) throws IOException {
        Request r = new Request();
        r.time = LocalDateTime.now();
        r.deposit = deposit;
        r.amount = p.getLong();
        r.depositor = Connection.str(p);
        // bank, account and owner go unrecorded
        Connection.str(p);
        Connection.str(p);
        Connection.str(p);
        r.memo = Connection.str(p);
        String what = deposit ? "입금신청" : "출금신청";
        String refusal = null;
        synchronized (a) {
            if (r.amount <= 0) {
                refusal = "신청금액을 확인하세요.";
            } else if (!deposit && r.amount > withdrawable(a)) {
                refusal = "출금가능금액(" + ValueFormatter.formatLong(withdrawable(a)) + "원)을 초과하였습니다.";
            } else if (!deposit) {
                a.balance -= r.amount;
                r.done = r.time;
            }
            r.refused = refusal != null;
            if (r.amount > 0) a.banking.add(r);
        }
        MessageKind kind = r.refused ? MessageKind.BDN_MSG_REQ_ERROR : MessageKind.BDN_MSG_REQ_RESULT;
        int screen = deposit ? DEPOSIT_SCREEN : WITHDRAW_SCREEN;
        if (r.refused) {
            c.message(kind, screen, 0, what, what + "이 거절되었습니다. " + refusal);
        } else if (deposit) {
            c.message(kind, screen, 0, what, what + "(" + ValueFormatter.formatLong(r.amount) + "원)이 접수되었습니다. 입금이 확인되면 처리됩니다.");
        } else {
            c.message(kind, screen, 0, what, what + "(" + ValueFormatter.formatLong(r.amount) + "원)이 처리되었습니다. 출금가능금액 "
                    + ValueFormatter.formatLong(withdrawable(a)) + "원");
            c.sendClientInfo();
        }
    }

    // request id, first and last day (Excel serials), type - 1 (0 deposits, 1 withdrawals, 2 all):
    // the requests of those days, newest first, each as six strings
    private static void history(Connection c, TradingServer.Account a, ByteBuffer p) throws IOException {
        int requestId = p.getInt();
        LocalDate from = History.day(p.getDouble()), to = History.day(p.getDouble());
        int type = p.getInt();
        a.historyQueries++;
        List<Request> rows = new ArrayList<>();
        synchronized (a) {
            for (Request r : a.banking) {
                LocalDate day = r.time.toLocalDate();
                if (day.isBefore(from) || day.isAfter(to) || type == 0 && !r.deposit || type == 1 && r.deposit) continue;
                rows.add(0, r);
            }
        }
        Connection.Frame f = c.frame(ProtocolType.PRTC_DATA.toCode(), DataSubType.SDT_NOTIFY.toCode(),
                ServerNotifyType.BDN_SERVER_NOTF_BANKING_HISTORY.toCode(), requestId, 0, rows.size());
        for (Request r : rows) {
            f.s(TIME.format(r.time)).s(r.deposit ? "입금" : "출금").s(ValueFormatter.formatLong(r.amount));
            f.s(r.refused ? "거절" : r.done == null ? "대기" : TIME.format(r.done));
            f.s(r.done == null ? "0" : ValueFormatter.formatLong(r.amount)).s(r.memo == null ? "" : r.memo);
        }
        f.send();
    }

    /** What can be paid out: the available amount the app shows (Orders), never past the balance. */
    public static long withdrawable(TradingServer.Account a) {
        synchronized (a) {
            return Math.min(a.balance, Orders.available(a));
        }
    }
}
