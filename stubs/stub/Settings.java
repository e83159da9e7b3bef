// Stands in for the broker's trading server (shared/DESIGN.md point 8): the settings requests of a
// logged-in client (password, overnight, mileage exchange, leverage), answered from its account.
package stub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import enums.AppEnums;

import app.config.EnvSetting;
import model.DataSubType;
import model.MessageKind;
import model.ProtocolType;

/**
 * A request is PRTC_DATA, SDT_REQUEST, the trader request type's wire code (AppEnums.traderRequestToWire: 1000 + type),
 * the request id and its fields (PacketBuilder.writeRequestPair/Value/Long/Flag). A change that is
 * taken is answered with the account's client info (CLIENT_INFO_UPDATED) and then a REQ_RESULT
 * message, so the settings rows refresh from the new values; a refusal is a REQ_ERROR message.
 */
public final class Settings {
    static final int PASSWORD = 19, LEVERAGE = 20, MILEAGE = 21, OVERNIGHT = 22;

    private Settings() {
    }

    /** settings.txt: id, mileage, overnight (0|1), leverage, leverage changeable (0|1). */
    static void load(TradingServer server) {
        for (String[] r : TradingServer.rows("settings.txt")) {
            TradingServer.Account a = server.accounts.get(r[0]);
            if (a == null) continue;
            a.mileage = Long.parseLong(r[1]);
            a.overnight = Integer.parseInt(r[2]);
            a.leverage = Integer.parseInt(r[3]);
            a.leverageStatus = Integer.parseInt(r[4]);
        }
    }

    /** Answers the packet if it is one of the settings requests of a logged-in client. */
    static void serve(Connection c, TradingServer server, TradingServer.Account a, ByteBuffer packet) throws Exception {
        ByteBuffer p = packet.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        if (a == null || p.remaining() < 16 || p.getInt() != ProtocolType.PRTC_DATA.toCode()
                || p.getInt() != DataSubType.SDT_REQUEST.toCode()) {
            return;
        }
        int type = p.getInt() - AppEnums.traderRequestToWire(0);
        if (type < PASSWORD || type > OVERNIGHT) return;
        p.getInt(); // request id
        if (type == PASSWORD) {
            String current = Connection.str(p), changed = Connection.str(p);
            if (!a.password.equals(current)) {
                c.message(MessageKind.BDN_MSG_REQ_ERROR, type, 0, "비밀번호 변경", "현재 비밀번호가 일치하지 않습니다.");
                return;
            }
            a.password = changed;
            c.message(MessageKind.BDN_MSG_REQ_RESULT, type, 0, "비밀번호 변경", "비밀번호가 변경되었습니다.");
            return;
        }
        String refusal = null;
        String done;
        if (type == OVERNIGHT) {
            a.overnight = p.getInt() != 0 ? 1 : 0;
            a.overnightRequests.add(a.overnight);
            done = a.overnight == 1 ? "오버나잇이 설정되었습니다." : "오버나잇이 해제되었습니다.";
        } else if (type == MILEAGE) {
            long amount = p.getLong();
            if (amount <= 0 || amount > a.mileage) {
                refusal = "전환할 마일리지가 부족합니다. (적립 " + a.mileage + ")";
            } else {
                a.mileage -= amount;
                a.balance += amount;
            }
            done = "마일리지 " + amount + "원을 잔고로 전환했습니다.";
        } else {
            int leverage = p.getInt();
            String offered = server.environment.getOrDefault(EnvSetting.ENV_ENABLE_LEVERAGE.name(), "");
            if (a.leverageStatus == 0 || !Arrays.asList(offered.split(";")).contains(String.valueOf(leverage))) {
                refusal = "변경할 수 없는 레버리지입니다. (1 : " + leverage + ")";
            } else {
                a.leverage = leverage;
            }
            done = "레버리지를 1 : " + leverage + "(으)로 변경했습니다.";
        }
        if (refusal != null) {
            c.message(MessageKind.BDN_MSG_REQ_ERROR, type, 0, "요청 실패", refusal);
            return;
        }
        c.sendClientInfo();
        c.message(MessageKind.BDN_MSG_REQ_RESULT, type, 0, "요청 처리", done);
    }

    /**
     * The broker changes an account's overnight setting on its side: the account's client info
     * goes to its push connection, if it has one (nothing else: no message).
     */
    public static void changeOvernight(TradingServer server, String id, int overnight) throws Exception {
        TradingServer.Account a = server.accounts.get(id);
        a.overnight = overnight;
        if (a.push != null) a.push.sendClientInfo();
    }
}
