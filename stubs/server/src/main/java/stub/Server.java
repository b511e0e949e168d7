// Stand-in for the pool service and the MIB chain explorer, for local runs and tests.
// Server: start options, the HTTPS listener, and the split by path between the two services
// (/app/... is the chain explorer, /api/v1/... is the pool service).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class Server {

    /** One incoming request, as the two services need it. */
    record Req(String method, String path, String query, String auth, String body) {}

    /** One answer: an HTTP status and a JSON object. */
    record Reply(int status, JSONObject body) {
        static Reply ok(JSONObject body) { return new Reply(200, body); }
    }

    private static final String USAGE = String.join("\n",
            "usage: java -jar stub-server.jar [options]",
            "  --host H                 address to listen on (default 127.0.0.1)",
            "  --port N                 port (default 443)",
            "  --keystore FILE          PKCS12 key pair for TLS (default target/server.p12)",
            "  --keystore-password P    its password (default changeit)",
            "  --gas-price WEI          the chain's gas price (default 1000000000)",
            "  --fund 0xADDR=WEI        opening balance for an address (repeatable)",
            "  --pool 0xADDR            the pool's address: its transfers are the miners' incomes",
            "  --blacklist 0xADDR       put an address on the blacklist (repeatable)",
            "  --user LOGIN,EMAIL,0xWALLET[,PASSWORD]   register a user at start (repeatable)",
            "  --app-version X          display_version of the latest app release (default 1.0.0)");

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1";
        int port = 443;
        String keystore = "target/server.p12";
        String storePassword = "changeit";
        BigInteger gasPrice = BigInteger.valueOf(1_000_000_000L);
        String poolAddress = null;
        String appVersion = "1.0.0";
        List<String> funds = new ArrayList<>();
        List<String> blacklist = new ArrayList<>();
        List<String> users = new ArrayList<>();

        for (int i = 0; i < args.length; i++) {
            String opt = args[i];
            if (opt.equals("--help") || opt.equals("-h")) {
                System.out.println(USAGE);
                return;
            }
            if (i + 1 >= args.length) fail("missing value after " + opt);
            String val = args[++i];
            switch (opt) {
                case "--host" -> host = val;
                case "--port" -> port = Integer.parseInt(val);
                case "--keystore" -> keystore = val;
                case "--keystore-password" -> storePassword = val;
                case "--gas-price" -> gasPrice = new BigInteger(val);
                case "--fund" -> funds.add(val);
                case "--pool" -> poolAddress = Chain.addr(val);
                case "--blacklist" -> blacklist.add(Chain.addr(val));
                case "--user" -> users.add(val);
                case "--app-version" -> appVersion = val;
                default -> fail("unknown option " + opt);
            }
        }

        Chain chain = new Chain(gasPrice);
        for (String f : funds) {
            int eq = f.indexOf('=');
            if (eq < 0) fail("--fund wants 0xADDR=WEI, got " + f);
            chain.fund(Chain.addr(f.substring(0, eq)), new BigInteger(f.substring(eq + 1).trim()));
        }
        Pool pool = new Pool(chain, poolAddress, appVersion, blacklist);
        for (String u : users) {
            String[] p = u.split(",", -1);
            if (p.length < 3) fail("--user wants LOGIN,EMAIL,0xWALLET[,PASSWORD], got " + u);
            pool.register(p[0].trim(), p[1].trim(), Chain.addr(p[2]), p.length > 3 ? p[3] : null, null);
        }

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, storePassword.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storePassword.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> handle(ex, chain, pool));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("stub server listening on https://" + host + ":" + port
                + " (pool " + poolAddress + ", gas price " + gasPrice + ", app version " + appVersion + ")");
    }

    private static void fail(String message) {
        System.err.println(message);
        System.err.println(USAGE);
        System.exit(2);
    }

    private static void handle(HttpExchange ex, Chain chain, Pool pool) {
        Reply reply;
        String path = ex.getRequestURI().getRawPath();
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Req req = new Req(ex.getRequestMethod().toUpperCase(),
                    URLDecoder.decode(path, StandardCharsets.UTF_8),
                    ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Authorization"),
                    body);
            if (req.path().startsWith("/app/")) {
                reply = chain.handle(req);
            } else if (req.path().startsWith("/api/v1/")) {
                reply = pool.handle(req);
            } else {
                reply = new Reply(404, new JSONObject().put("message", "Not Found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, new JSONObject().put("message", "Server Error: " + e));
        }
        try {
            byte[] out = reply.body().toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.status(), out.length);
            ex.getResponseBody().write(out);
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + reply.status());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }
}
