// Stands in for the broker's trading server (shared/DESIGN.md point 8): the sign-up the app sends on
// a push connection it opened without logging in (PushHandler.startSimpleTask, JoinActivity).
package stub;

import java.io.IOException;
import java.nio.ByteBuffer;

import model.DataSubType;
import model.ServerNotifyType;

/**
 * AUTH_REGISTER (PacketBuilder.writeAuthDetails): request id, then id, name, password, e-mail,
 * mobile number, bank name, bank account, account owner and recommender. A new id becomes an
 * account with no balance; an id that exists is refused. The answer is the REGISTER_RESULT notify:
 * the request id, the result code and a message (app.ui.listener.JoinResultTask takes 9 as success).
 */
final class Registration {
    // Auth type as the app keeps it (AppEnums: AUTH_REGISTER = ordinal + 1)
    static final int REGISTER = 5;
    // Result codes: the app knows only 9, success; any other code is a refusal it shows as sent.
    static final int REGISTERED = 9, ID_IN_USE = 1;

    private Registration() {
    }

    static void register(TradingServer server, Connection c, ByteBuffer p) throws IOException {
        int requestId = p.getInt();
        TradingServer.Account a = new TradingServer.Account();
        a.id = Connection.str(p);
        a.name = Connection.str(p);
        a.password = Connection.str(p);
        Connection.str(p); // e-mail
        Connection.str(p); // mobile number
        a.bankName = Connection.str(p);
        a.bankAccount = Connection.str(p);
        a.bankOwner = Connection.str(p);
        boolean added;
        synchronized (server.accounts) {
            added = server.accounts.putIfAbsent(a.id, a) == null;
        }
        c.frame(Connection.DATA, DataSubType.SDT_NOTIFY.toCode(), ServerNotifyType.BDN_SERVER_NOTF_REGISTER_RESULT.toCode(),
                requestId, added ? REGISTERED : ID_IN_USE)
                .s(added ? a.name + "님, 가입되었습니다. 아이디 " + a.id + "로 로그인해 주세요."
                        : "이미 사용 중인 아이디입니다: " + a.id)
                .send();
    }
}
