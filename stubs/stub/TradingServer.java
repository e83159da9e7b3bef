// Stands in for the broker's trading server (shared/DESIGN.md point 8): the server-list page and the
// update, push/notify and trade-session ports the app derives from the list's command port.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in: its state comes from the data files beside this class and lives in memory; every
 * answer is computed from that state and the request (see Connection). It listens on 127.0.0.1
 * only: the page on an ephemeral port, the three servers on command port + 1 (trade session),
 * + 2 (update) and + 5 (push/notify), as app.ui.listener.DeferredTask derives them.
 */
public final class TradingServer {
    // The markers DeferredTask case 15 cuts the list out with: its encoded literals as they are, which is
    // what the app looks for while nothing is stored under them (they are not decoded here).
    static final String START_MARKER = "[2AK0NUPZP0O6O1PXK4XNP9OYO2P7O3]";
    static final String END_MARKER = "[LUP5AUHYQHHSI0ZFA73IZ6H6I9]";

    /** The trading API announced at login: 1 XING (binary quotes), 2 HFCOMM (text quotes). */
    public final int api;
    // The page's lines after its header: one a server (app code, brand, two unused columns, host),
    // to which the page adds the command port; '#' and empty lines pass as they are.
    public final List<String> serverList = new ArrayList<>();
    // The page's first line, which the app skips
    public String header = "CODE\tBRAND\tNAME\tMEMO\tHOST\tCOMMAND_PORT";
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    // products.txt rows: type (F futures, O options, X foreign futures, C crypto), then the code record's fields
    public final List<String[]> products = rows("products.txt");
    // the products' prices, books and trades, sent to the connections subscribed to them
    public final MarketData market = new MarketData(this);
    // EnvSetting name -> value, sent in the push login's environment block
    public final Map<String, String> environment = new LinkedHashMap<>();
    // Update files: name -> size; the app downloads one whose version is newer than its own
    public final Map<String, Integer> updateFiles = new LinkedHashMap<>();
    // What it pushes to logged-in accounts while the main screen is open, and the notices published
    public final MainPushes pushes = new MainPushes(this);
    // The notices' data, the client event and the investing event's join choices (after pushes)
    public final Events events = new Events(this);

    public int commandPort;
    private final int wantedPort;
    private HttpServer http;
    private final List<ServerSocket> ports = new ArrayList<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    /** An account: id, password, name, balance in won and the bank account withdrawals go to. */
    public static final class Account {
        public String id, password, name, bankName, bankAccount, bankOwner;
        public long balance;
        public long loginTime;
        // The account's push connection while logged in (MainPushes sends on it)
        public Connection push;
        // Pings its push connection has sent (MainPushes answers them)
        public int pings;
        // Settings: mileage in won, overnight 0|1, leverage 1 : n, leverageStatus 0 fixed, and the
        // overnight values requested, in order
        public long mileage;
        public int overnight, leverage = 1, leverageStatus;
        public final List<Integer> overnightRequests = new ArrayList<>();
        // Deposit and withdrawal requests, and orders (the history: History), in the order made
        public final List<Banking.Request> banking = new ArrayList<>();
        public final List<History.Order> orders = new ArrayList<>();
        // History queries answered (banking, trading, daily profit)
        public int historyQueries;
        // Outstanding orders, positions and the amounts they make (Orders)
        public final Orders.Book book = new Orders.Book();
    }

    /**
     * @param api         1 XING or 2 HFCOMM
     * @param commandPort the list's command port, or 0 for any free one
     */
    public TradingServer(int api, int commandPort) {
        this.api = api;
        this.wantedPort = commandPort;
        for (String[] r : rows("servers.txt")) {
            serverList.add(String.join("\t", r));
        }
        for (String[] r : rows("accounts.txt")) {
            Account a = new Account();
            a.id = r[0];
            a.password = r[1];
            a.name = r[2];
            a.balance = Long.parseLong(r[3]);
            a.bankName = r[4];
            a.bankAccount = r[5];
            a.bankOwner = r[6];
            accounts.put(a.id, a);
        }
        for (String[] r : rows("environment.txt")) {
            environment.put(r[0], r.length > 1 ? r[1] : "");
        }
        for (String[] r : rows("updates.txt")) {
            updateFiles.put(r[0], Integer.parseInt(r[1]));
        }
        Settings.load(this);
        History.load(this);
    }

    /** The API from the system property stub.api (default 1), any free ports. */
    public TradingServer() {
        this(Integer.getInteger("stub.api", 1), 0);
    }

    public int dataPort() {
        return commandPort + 1;
    }

    public int streamPort() {
        return commandPort + 2;
    }

    public int notifyPort() {
        return commandPort + 5;
    }

    /** The server-list page's address (stored by the start under DeferredTask's first address). */
    public String pageAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/servers";
    }

    /** The page: the Base64 of the list between the markers, broken into lines as a web page would. */
    public String page() {
        StringBuilder list = new StringBuilder(header).append('\n');
        for (String line : serverList) {
            boolean server = !line.isEmpty() && !line.startsWith("#");
            list.append(line).append(server ? "\t" + commandPort : "").append('\n');
        }
        String body = Base64.getMimeEncoder().encodeToString(list.toString().getBytes(StandardCharsets.UTF_8))
                .replace("\r\n", "<br>\r\n");
        return "<html><body>\r\n<p>" + START_MARKER + "</p>\r\n<p>" + body + "</p>\r\n<p>" + END_MARKER
                + "</p>\r\n</body></html>";
    }

    /** An update file's content: made from its name, so the same file always has the same bytes. */
    public byte[] updateFile(String name) {
        byte[] bytes = new byte[updateFiles.get(name)];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + name.hashCode());
        return bytes;
    }

    public TradingServer start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/servers", exchange -> {
            byte[] body = page().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The data port is taken first; the other two must be free at their offsets from it.
        for (int attempt = 0; ports.isEmpty(); attempt++) {
            ServerSocket data = new ServerSocket(wantedPort == 0 ? 0 : wantedPort + 1, 50, loopback);
            int base = data.getLocalPort() - 1;
            try {
                ports.add(new ServerSocket(base + 2, 50, loopback));
                ports.add(new ServerSocket(base + 5, 50, loopback));
                ports.add(0, data);
                commandPort = base;
            } catch (IOException e) {
                for (ServerSocket s : ports) s.close();
                ports.clear();
                data.close();
                if (wantedPort != 0 || attempt == 20) throw e;
            }
        }
        accept(ports.get(0), "trade session", Connection::session);
        accept(ports.get(1), "update", Connection::update);
        accept(ports.get(2), "push", Connection::push);
        return this;
    }

    public void stop() throws IOException {
        market.stop();
        http.stop(0);
        for (ServerSocket s : ports) s.close();
        for (Socket s : clients) s.close();
    }

    interface Service {
        void serve(Connection c) throws Exception;
    }

    private void accept(ServerSocket port, String name, Service service) {
        daemon(name, () -> {
            while (!port.isClosed()) {
                try {
                    Socket socket = port.accept();
                    clients.add(socket);
                    daemon(name + " client", () -> {
                        try (Socket s = socket) {
                            service.serve(new Connection(this, s));
                        } catch (Exception e) {
                            // the client went away or broke the protocol: its connection ends
                        } finally {
                            clients.remove(socket);
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(String name, Runnable run) {
        Thread thread = new Thread(run, "stand-in " + name);
        thread.setDaemon(true);
        thread.start();
    }

    static List<String> lines(String file) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                TradingServer.class.getResourceAsStream(file), StandardCharsets.UTF_8))) {
            List<String> lines = new ArrayList<>();
            for (String line; (line = in.readLine()) != null; ) lines.add(line);
            return lines;
        } catch (IOException e) {
            throw new IllegalStateException(file, e);
        }
    }

    // A data file's rows: tab-separated, blank and '#' lines skipped
    /** The products.txt row of a product code, or null. */
    String[] product(String code) {
        for (String[] r : products) {
            if (r[2].equals(code)) return r;
        }
        return null;
    }

    static List<String[]> rows(String file) {
        List<String[]> rows = new ArrayList<>();
        for (String line : lines(file)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        }
        return rows;
    }

    /**
     * Runs alone until the process ends: -Dstub.port=command port (default any), -Dstub.api=1|2.
     * Each line typed in, "account id, title, text" (tab-separated), publishes a notice and pushes
     * it to that account.
     */
    public static void main(String[] args) throws Exception {
        TradingServer server = new TradingServer(Integer.getInteger("stub.api", 1), Integer.getInteger("stub.port", 0)).start();
        System.out.println("server list page " + server.pageAddress() + " (command port " + server.commandPort
                + "): trade session " + server.dataPort() + ", update " + server.streamPort() + ", push "
                + server.notifyPort() + ", api " + server.api);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] notice = line.split("\t", 3);
            try {
                if (notice.length == 3) server.pushes.pushNotice(notice[0], 1, "공지", notice[1], notice[2]);
            } catch (IOException e) {
                System.out.println("notice " + notice[1] + " published, not pushed: " + e.getMessage());
            }
        }
        Thread.currentThread().join();
    }
}
