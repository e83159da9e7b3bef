// Stands in for the broker's trading server (shared/DESIGN.md point 8): one client's connection to
// its update, push/notify or trade-session port, in the app's frames and codes.
package stub;

import enums.AppEnums;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import app.common.EnumFromIntException;
import app.config.EnvSetting;
import app.protocol.PacketBuilder;
import model.DataSubType;
import model.LoginResult;
import model.MessageKind;
import model.ServerNotifyType;
import model.ProtocolType;
import packet.PacketHeader;
import updateprotocol.StreamCommand;
import updateprotocol.UpdateCommand;

/**
 * Frames are PacketHeader.prefix, the body length (int32 LE) and the body; a body starts with the
 * ProtocolType code. Strings are 'U', a count of UTF-16 units and the UTF-16LE bytes. Auth types
 * travel through AppEnums.authTypeToWire / AppEnums.authTypeFromWire.
 */
final class Connection {
    // Auth types as the app keeps them (AppEnums: value = ordinal + 1)
    static final int GUID = 1, GUID_COMPLETED = 2, LOGIN = 3, LOGIN_RESULT = 4, LOGOUT = 6;
    static final int AUTH = ProtocolType.PRTC_AUTHENTICATION.toCode(), DATA = ProtocolType.PRTC_DATA.toCode();

    private final TradingServer server;
    private final DataInputStream in;
    private final OutputStream out;
    // The account logged in on this connection
    private TradingServer.Account account;

    Connection(TradingServer server, Socket socket) throws IOException {
        this.server = server;
        this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.out = socket.getOutputStream();
    }

    /** The update server: the program's login, its file list, then any file the app asks for. */
    void update() throws Exception {
        handshake(false);
        while (true) {
            ByteBuffer p = read();
            int protocol = p.getInt();
            if (protocol == AUTH && AppEnums.authTypeFromWire(p.getInt()) == LOGIN) {
                // It serves any login (the version is its business); the push server checks ids.
                frame(AUTH, AppEnums.authTypeToWire(LOGIN_RESULT), p.getInt(), LoginResult.BDN_LOGIN_SUCCESS.getCode()).s("").send();
                Frame files = stream(StreamCommand.BDN_US_STREAM_COMMAND.ordinal(),
                        UpdateCommand.BDN_US_CMD_FILES_INFO.ordinal()).i(server.updateFiles.size());
                for (Map.Entry<String, Integer> file : server.updateFiles.entrySet()) {
                    files.s(file.getKey()).s("").i(file.getValue()).l(System.currentTimeMillis() / 1000);
                }
                files.send();
            } else if (protocol == DATA) {
                // writeRequestName: three ints, then the file's name
                p.position(p.position() + 12);
                sendFile(str(p));
            }
        }
    }

    // The whole file in start, payload and end buffers (AppEnums.fileCommandFromWire reads wire 0, 1, 2 as 1, 2, 3), then
    // UPDATE_COMPLETED; a file not listed fails.
    private void sendFile(String name) throws IOException {
        int command = StreamCommand.BDN_US_STREAM_COMMAND.ordinal(), buffer = StreamCommand.BDN_US_STREAM_FILE_BUFFER.ordinal();
        if (!server.updateFiles.containsKey(name)) {
            stream(command, UpdateCommand.BDN_US_CMD_UPDATE_FAILED.ordinal()).send();
            return;
        }
        byte[] bytes = server.updateFile(name);
        int size = bytes.length;
        stream(buffer, 0).i(size).send();
        for (int at = 0, n; at < size; at += n) {
            n = Math.min(16384, size - at);
            stream(buffer, 1).i(at).i(n).bytes(Arrays.copyOfRange(bytes, at, at + n)).send();
        }
        stream(buffer, 2).i(size).send();
        stream(command, UpdateCommand.BDN_US_CMD_UPDATE_COMPLETED.ordinal()).send();
    }

    /**
     * The push/notify server: the handshake with the environment, then the client's packets. A
     * login answers with the result and, on success, the client info and the code table; the
     * ready ack (AUTH_LOGOUT after a login) with the account's client info. Pings and the trader's
     * notifies need no answer.
     */
    void push() throws Exception {
        handshake(true);
        while (true) {
            ByteBuffer p = read();
            Settings.serve(this, server, account, p);
            MainPushes.serve(this, account, p);
            Banking.serve(this, server, account, p);
            Orders.serve(this, server, account, p);
            Events.serve(this, server, account, p);
            if (p.getInt() == AUTH) {
                int type = AppEnums.authTypeFromWire(p.getInt());
                if (type == LOGIN) {
                    login(p, true);
                } else if (type == Registration.REGISTER) {
                    Registration.register(server, this, p);
                } else if (type == LOGOUT && account != null) {
                    sendClientInfo();
                }
            }
        }
    }

    /** The trade-session server: handshake, then a login, answered with the trading API. */
    void session() throws Exception {
        handshake(false);
        try {
            while (true) {
                ByteBuffer p = read();
                int protocol = p.getInt(), sub = p.getInt();
                if (protocol == AUTH && AppEnums.authTypeFromWire(sub) == LOGIN) {
                    login(p, false);
                } else if (protocol == DATA && sub == DataSubType.SDT_CURRENT.toCode() && account != null) {
                    server.market.request(this, p);
                }
            }
        } finally {
            server.market.closed(this);
        }
    }

    // Every connection opens with the program's handshake (AUTH_PROGRAM_GUID), answered with
    // AUTH_PROGRAM_GUID_COMPLETED; the push server adds its environment block and the API code.
    private void handshake(boolean environment) throws Exception {
        ByteBuffer p = read();
        if (p.getInt() != AUTH || AppEnums.authTypeFromWire(p.getInt()) != GUID) throw new IOException("no handshake");
        Frame answer = frame(AUTH, AppEnums.authTypeToWire(GUID_COMPLETED));
        if (environment) {
            Map<EnvSetting, Integer> wire = envCodes();
            for (Map.Entry<String, String> e : server.environment.entrySet()) {
                Integer code = wire.get(EnvSetting.valueOf(e.getKey()));
                if (code != null) answer.i(code).s(e.getValue());
            }
            answer.i(wire.get(EnvSetting.ENV_COUNT)).i(server.api);
        }
        answer.send();
    }

    // The wire index of each setting the build's flags let through: EnvSetting.decode inverted.
    static Map<EnvSetting, Integer> envCodes() {
        Map<EnvSetting, Integer> codes = new java.util.EnumMap<>(EnvSetting.class);
        try {
            for (int n = 0; !codes.containsKey(EnvSetting.ENV_COUNT); n++) {
                codes.putIfAbsent(EnvSetting.decode(n), n);
            }
        } catch (EnumFromIntException e) {
            throw new IllegalStateException(e);
        }
        return codes;
    }

    // writeAuthWithCredentials: request id, id, password, extra. The password must be the stored one.
    private void login(ByteBuffer p, boolean push) throws IOException {
        int requestId = p.getInt();
        String id = str(p), password = str(p);
        TradingServer.Account a = server.accounts.get(id);
        boolean ok = a != null && a.password.equals(password);
        LoginResult result = ok ? LoginResult.BDN_LOGIN_SUCCESS : LoginResult.BDN_LOGIN_INVALID_ID_OR_PASSWORD;
        Frame answer = frame(AUTH, AppEnums.authTypeToWire(LOGIN_RESULT), requestId, result.getCode());
        if (push) {
            answer.s(a == null ? "등록되지 않은 아이디입니다." : ok ? a.name + "님, 환영합니다." : "비밀번호가 일치하지 않습니다.");
        }
        if (ok) {
            account = a;
            if (push) {
                a.loginTime = System.currentTimeMillis() / 1000;
                clientInfo(answer).i(ServerNotifyType.BDN_SERVER_NOTF_CODE.toCode());
                codeTable(answer);
            } else {
                answer.i(server.api);
            }
        }
        answer.send();
    }

    // The client-info record (BaseSession.readClientInfo) of the logged-in account
    Frame clientInfo(Frame f) {
        TradingServer.Account a = account;
        // id, name, level, account type (the investing event's join choice, Events)
        f.s(a.id).s(a.name).s("").i(server.events.accountType(a.id));
        // balance, deposit, margin, profit, realized profit, available, credit limit and used,
        // commission, loan
        f.l(a.balance).l(a.balance).l(a.book.margin).l(a.book.profit).l(a.book.realized).l(Orders.available(a)).l(0).l(0).l(0).l(0);
        f.i(0).s("").s("").l(a.loginTime).l(0).s("");
        f.s(a.bankName).s(a.bankAccount).s(a.bankOwner);
        // mileage, overnight 0|1, leverage 1 : n, leverage changeable 0|1 (Settings)
        return f.l(a.mileage).i(a.overnight).i(a.leverage).i(a.leverageStatus);
    }

    // The code table (ProductLoader.load, layout "102"): futures, option groups, foreign futures,
    // foreign groups, stocks, crypto, two trailing ints.
    private void codeTable(Frame f) {
        f.s("102");
        products(f, "F");
        server.market.optionGroups(f);
        products(f, "X");
        f.i(0).i(0);
        products(f, "C");
        f.i(0).i(0);
    }

    // name, code, Korean name, internal code, tick numerator and denominator, decimals, code id,
    // liquidation date, price type code, quote unit; a foreign future (X) then its exchange's
    // fields (ForeignFuturesCode), of which the app keeps the name in Korean
    private void products(Frame f, String type) {
        long count = server.products.stream().filter(r -> r[0].equals(type)).count();
        f.i((int) count);
        for (String[] r : server.products) {
            if (!r[0].equals(type)) continue;
            product(f, r);
            if (type.equals("X")) {
                for (int i = 0; i < 7; i++) f.s("");
                f.s(r[3]);
                for (int i = 0; i < 14; i++) f.s("");
                f.i(0);
            }
        }
    }

    // The common product record (ProductCode.parse) of a products.txt row
    static void product(Frame f, String[] r) {
        f.s(r[1]).s(r[2]).s(r[3]).s(r[4]).s("");
        f.i(Integer.parseInt(r[5])).i(Integer.parseInt(r[6])).i(Integer.parseInt(r[7])).i(Integer.parseInt(r[8]));
        f.i(0).i(Integer.parseInt(r[9])).i(0).i(Integer.parseInt(r[10])).s(r[11]);
    }

    // One frame's body from the client
    private ByteBuffer read() throws IOException {
        byte[] header = new byte[PacketHeader.size];
        in.readFully(header);
        if (header[0] != PacketHeader.prefix[0] || header[1] != PacketHeader.prefix[1]) throw new IOException("no frame");
        byte[] body = new byte[ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(2)];
        in.readFully(body);
        return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
    }

    static String str(ByteBuffer p) {
        if (p.get() != 'U') return null;
        byte[] units = new byte[p.getInt() * 2];
        p.get(units);
        return new String(units, StandardCharsets.UTF_16LE);
    }

    Frame frame(int... ints) {
        Frame f = new Frame();
        for (int i : ints) f.i(i);
        return f;
    }

    /** The account's client info again (CLIENT_INFO_UPDATED), after it changed. */
    void sendClientInfo() throws IOException {
        clientInfo(frame(DATA, DataSubType.SDT_NOTIFY.toCode(), ServerNotifyType.BDN_SERVER_NOTF_CLIENT_INFO_UPDATED.toCode())).send();
    }

    /** A server message (PRTC_MSG): kind, code, level, title, text (PushHandler.handleMessagePacket). */
    void message(MessageKind kind, int code, int level, String title, String text) throws IOException {
        frame(ProtocolType.PRTC_MSG.toCode(), kind.toCode(), code, level).s(title).s(text).send();
    }

    private Frame stream(int streamCommand, int command) {
        return frame(DATA, streamCommand, command);
    }

    /** A frame being written by the app's own PacketBuilder: header first, the length filled in when it is sent. */
    final class Frame {
        private final PacketBuilder packet = new PacketBuilder();

        Frame() {
            packet.resetBuffer();
            packet.putInt(0);
        }

        Frame i(int v) {
            packet.putInt(v);
            return this;
        }

        Frame l(long v) {
            packet.ensureCapacity(8);
            packet.buffer.putLong(v);
            return this;
        }

        Frame s(String v) {
            packet.putString(v);
            return this;
        }

        Frame bytes(byte[] b) {
            packet.ensureCapacity(b.length);
            packet.buffer.put(b);
            return this;
        }

        void send() throws IOException {
            packet.finishPacket();
            synchronized (out) {
                out.write(packet.buffer.array(), 0, packet.buffer.limit());
                out.flush();
            }
        }
    }
}
