// Stand-in for the pool service and the MIB chain explorer, for local runs and tests.
// Pool: the pool service's accounts, sessions, workers and blacklist, kept in memory, and its
// endpoints under /api/v1/. Wallet balances and miners' incomes are read from the Chain.
package stub;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.utils.Numeric;

/**
 * Holds users, sessions, worker devices and a blacklist in memory and answers the pool paths under
 * /api/v1/. Sign-up and log-in each open a session with random 32-byte hex access and refresh
 * tokens that last TOKEN_SECONDS. Protected routes find the session from the Bearer header and
 * drop it once it has expired. Balances, incomes and transaction lists are read from the shared
 * Chain, so a transfer sent there shows up here on the next call. handle is synchronized, so every
 * helper it calls runs under the instance lock.
 */
final class Pool {

    static final long TOKEN_SECONDS = 86400;
    static final int MAX_FAILED_LOGINS = 5; // within a minute, per login_id or wallet
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    static final class User {
        int id, walletId;
        String loginId, email, wallet, password;
        long created;
        final List<Worker> workers = new ArrayList<>();
    }

    static final class Worker {
        int id;
        String deviceId;
        long created;
    }

    record Session(String accessToken, String refreshToken, User user, long expires) {}

    private final Chain chain;
    private final String poolAddress;
    private final String appVersion;
    private final long started = now();
    private final Map<String, Integer> blacklist = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<Long>> failedLogins = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastUserId, lastWalletId, lastWorkerId;

    Pool(Chain chain, String poolAddress, String appVersion, List<String> blacklisted) {
        this.chain = chain;
        this.poolAddress = poolAddress;
        this.appVersion = appVersion;
        // Entries are kept exactly as given, but lookups use Chain.addr's lowercase 0x form, so
        // only entries in that form ever match. An address listed twice reports 2.
        for (String a : blacklisted) blacklist.merge(a, 1, Integer::sum);
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static String date(long seconds) { return DATE.format(Instant.ofEpochSecond(seconds)); }

    private User byLogin(String loginId) {
        for (User u : users) if (u.loginId.equalsIgnoreCase(loginId)) return u;
        return null;
    }

    private User byEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User byWallet(String wallet) {
        for (User u : users) if (u.wallet.equals(wallet)) return u;
        return null;
    }

    synchronized User register(String loginId, String email, String wallet, String password, String deviceId) {
        if (byLogin(loginId) != null || byEmail(email) != null || byWallet(wallet) != null) {
            throw new IllegalArgumentException("login id, email or wallet already registered: " + loginId);
        }
        User u = new User();
        u.id = ++lastUserId;
        u.walletId = ++lastWalletId;
        u.loginId = loginId;
        u.email = email;
        u.wallet = wallet;
        u.password = password == null || password.isEmpty() ? null : password;
        u.created = now();
        users.add(u);
        addWorker(u, deviceId);
        return u;
    }

    private void addWorker(User u, String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) return;
        for (Worker w : u.workers) if (w.deviceId.equals(deviceId)) return;
        Worker w = new Worker();
        w.id = ++lastWorkerId;
        w.deviceId = deviceId;
        w.created = now();
        u.workers.add(w);
    }

    private Session newSession(User u) {
        byte[] a = new byte[32], r = new byte[32];
        random.nextBytes(a);
        random.nextBytes(r);
        // A refresh token is issued, but no route here accepts one, so a session ends only by
        // logout or by expiry.
        Session s = new Session(HexFormat.of().formatHex(a), HexFormat.of().formatHex(r), u, now() + TOKEN_SECONDS);
        sessions.put(s.accessToken(), s);
        return s;
    }

    private static Server.Reply tokens(Session s) {
        return Server.Reply.ok(new JSONObject().put("token_type", "Bearer").put("expires_in", TOKEN_SECONDS)
                .put("access_token", s.accessToken()).put("refresh_token", s.refreshToken()));
    }

    /** The session named by "Authorization: Bearer <token>", or null. */
    private Session session(Server.Req req) {
        String h = req.auth() == null ? "" : req.auth().trim();
        if (!h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        Session s = sessions.get(h.substring(7).trim());
        if (s != null && s.expires() < now()) {
            sessions.remove(s.accessToken());
            return null;
        }
        return s;
    }

    private static Server.Reply error(int status, String error, String message) {
        return new Server.Reply(status, new JSONObject().put("error", error).put("message", message));
    }

    private static Server.Reply unauthenticated() {
        return error(401, "unauthenticated", "Unauthenticated.");
    }

    private static JSONObject body(String text) {
        try {
            return text == null || text.isBlank() ? new JSONObject() : new JSONObject(text);
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    private static String field(JSONObject b, String key) {
        return b.optString(key, "").trim();
    }

    /** A trimmed, lowercased address, or null when it is not one. */
    private static String walletOrNull(String s) {
        try {
            return Chain.addr(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    synchronized Server.Reply handle(Server.Req req) {
        String p = req.path();
        String m = req.method();
        if (m.equals("GET") && p.matches("/api/v1/app-files/[^/]+/[^/]+/latest")) {
            String[] part = p.split("/");
            return appFile(part[4], part[5]);
        }
        if (p.equals("/api/v1/usersRenew") && m.equals("POST")) return signUp(body(req.body()));
        if (p.equals("/api/v1/sessionsRenew") && m.equals("POST")) return logIn(body(req.body()));
        if (p.equals("/api/v1/users/check-email-and-login-id") && m.equals("POST")) return check(body(req.body()));
        if (p.equals("/api/v1/usersRenew") && m.equals("DELETE")) {
            Session s = session(req);
            if (s == null) return unauthenticated();
            sessions.remove(s.accessToken());
            return Server.Reply.ok(new JSONObject().put("message", "Successfully logged out"));
        }
        if (m.equals("GET")) {
            if (p.startsWith("/api/v1/users/wallet/")) {
                User u = byWallet(String.valueOf(walletOrNull(p.substring("/api/v1/users/wallet/".length()))));
                if (u == null) return new Server.Reply(404, new JSONObject().put("message", "No user with this wallet."));
                return Server.Reply.ok(new JSONObject().put("data",
                        new JSONObject().put("email", u.email).put("login_id", u.loginId)));
            }
            if (p.startsWith("/api/v1/users/login-id/")) {
                boolean taken = byLogin(p.substring("/api/v1/users/login-id/".length()).trim()) != null;
                return Server.Reply.ok(new JSONObject().put("result", String.valueOf(taken)));
            }
            if (p.startsWith("/api/v1/blacklists/")) {
                String a = walletOrNull(p.substring("/api/v1/blacklists/".length()));
                if (a == null) {
                    return Server.Reply.ok(new JSONObject().put("resCode", 400).put("data", "invalid address"));
                }
                return Server.Reply.ok(new JSONObject().put("resCode", 200)
                        .put("data", String.valueOf(blacklist.getOrDefault(a, 0))));
            }
            if (p.equals("/api/v1/users/me") || p.startsWith("/api/v1/users/me/") || p.startsWith("/api/v1/transactions/")) {
                Session s = session(req);
                if (s == null) return unauthenticated();
                switch (p) {
                    case "/api/v1/users/me": return me(s.user());
                    case "/api/v1/users/me/workers": return workers(s.user());
                    case "/api/v1/users/me/incomes": return incomes(s.user());
                    default:
                        if (p.startsWith("/api/v1/transactions/")) {
                            return transactions(p.substring("/api/v1/transactions/".length()).trim());
                        }
                }
            }
        }
        return new Server.Reply(404, new JSONObject().put("message", "Not Found"));
    }

    private Server.Reply appFile(String platform, String kind) {
        if (!platform.equals("android") || !kind.equals("wallet")) {
            return new Server.Reply(404, new JSONObject().put("message", "No release for " + platform + "/" + kind));
        }
        // version_number from the display version: "1.2.3" -> 10203
        int number = 0;
        // Two decimal digits per dotted piece, stopping once the number reaches five digits. For
        // example, "1.2.3" becomes "1.2.3.0.0", giving 1, then 102, then 10203, and the loop stops
        // there. "1.2" gives 10200.
        for (String piece : (appVersion + ".0.0").split("\\.", -1)) {
            if (number >= 10000) break;
            number = number * 100 + Integer.parseInt("0" + piece.replaceAll("\\D", ""));
        }
        return Server.Reply.ok(new JSONObject().put("data", new JSONObject()
                .put("platform", platform)
                .put("app_kind", kind)
                .put("version_number", number)
                .put("display_version", appVersion)
                .put("changelog", "Release " + appVersion)
                .put("download_url", "https://api.pool-service.example/api/v1/app-files/android/wallet/" + appVersion)
                .put("created_at", date(started))
                .put("updated_at", date(started))));
    }

    private Server.Reply signUp(JSONObject b) {
        String loginId = field(b, "login_id");
        String email = field(b, "email");
        String walletText = field(b, "wallet_addr");
        String wallet = walletOrNull(walletText);
        JSONObject errors = new JSONObject();
        if (loginId.isEmpty()) errors.put("login_id", new JSONArray().put("The login id field is required."));
        else if (byLogin(loginId) != null) errors.put("login_id", new JSONArray().put("The login id has already been taken."));
        if (email.isEmpty()) errors.put("email", new JSONArray().put("The email field is required."));
        else if (!email.matches("[^@\\s]+@[^@\\s]+")) errors.put("email", new JSONArray().put("The email must be a valid email address."));
        else if (byEmail(email) != null) errors.put("email", new JSONArray().put("The email has already been taken."));
        if (walletText.isEmpty()) errors.put("wallet_addr", new JSONArray().put("The wallet addr field is required."));
        else if (wallet == null) errors.put("wallet_addr", new JSONArray().put("The wallet addr is not a valid address."));
        else if (byWallet(wallet) != null) errors.put("wallet_addr", new JSONArray().put("The wallet addr has already been taken."));
        if (errors.length() > 0) {
            return new Server.Reply(422, new JSONObject().put("message", "The given data was invalid.").put("errors", errors));
        }
        User u = register(loginId, email, wallet, field(b, "password"), field(b, "device_id"));
        return tokens(newSession(u));
    }

    private Server.Reply logIn(JSONObject b) {
        String loginId = field(b, "login_id");
        String password = b.optString("password", "");
        String walletText = field(b, "wallet_addr");
        if (walletText.isEmpty() && (loginId.isEmpty() || password.isEmpty())) {
            return error(422, "invalid_request", "login_id with password, or wallet_addr, is required.");
        }
        String key = walletText.isEmpty() ? "login:" + loginId.toLowerCase() : "wallet:" + walletText.toLowerCase();
        // Failures are counted per lowercased login id or wallet text. Five within 60 seconds give
        // 429 until they age out, and a successful login clears the count.
        List<Long> fails = failedLogins.computeIfAbsent(key, k -> new ArrayList<>());
        fails.removeIf(t -> t < now() - 60);
        if (fails.size() >= MAX_FAILED_LOGINS) return error(429, "too_many_attempts", "Too Many Attempts.");

        User u;
        // A registered wallet address alone logs in, with no password. A login_id, when given,
        // must also belong to that user.
        if (!walletText.isEmpty()) {
            u = byWallet(String.valueOf(walletOrNull(walletText)));
            if (u != null && !loginId.isEmpty() && !u.loginId.equalsIgnoreCase(loginId)) u = null;
        } else {
            u = byLogin(loginId);
            if (u != null && (u.password == null || !u.password.equals(password))) u = null;
        }
        if (u == null) {
            fails.add(now());
            return error(401, "invalid_credentials", "The user credentials were incorrect.");
        }
        failedLogins.remove(key);
        addWorker(u, field(b, "device_id"));
        return tokens(newSession(u));
    }

    private Server.Reply check(JSONObject b) {
        String loginId = field(b, "login_id");
        String email = field(b, "email");
        boolean loginTaken = !loginId.isEmpty() && byLogin(loginId) != null;
        boolean emailTaken = !email.isEmpty() && byEmail(email) != null;
        return Server.Reply.ok(new JSONObject().put("result", new JSONObject()
                .put("login_id", loginTaken ? "Already exists" : "OK")
                .put("email", emailTaken ? "Already exists" : "OK")));
    }

    private Server.Reply me(User u) {
        BigInteger balance = chain.balance(u.wallet);
        JSONObject wallet = new JSONObject()
                .put("id", u.walletId)
                .put("address", u.wallet)
                .put("created_at", date(u.created))
                .put("updated_at", date(u.created))
                .put("balance", balance.toString())
                .put("balance_from_node", Numeric.toHexStringWithPrefix(balance));
        return Server.Reply.ok(new JSONObject().put("data", new JSONObject()
                .put("id", u.id)
                .put("login_id", u.loginId)
                .put("email", u.email)
                .put("name", u.loginId)
                .put("language", "en")
                .put("currency", "USD")
                .put("is_enabled_pin_code", 0)
                .put("is_enabled_finger_point_login", 0)
                .put("is_confirmed", 1)
                .put("created_at", date(u.created))
                .put("updated_at", date(u.created))
                .put("wallets", new JSONArray().put(wallet))));
    }

    private Server.Reply workers(User u) {
        JSONArray list = new JSONArray();
        int n = 0;
        // Workers are always reported as offline with hash rate "0", because nothing here tracks
        // mining.
        for (Worker w : u.workers) {
            list.put(new JSONObject()
                    .put("id", w.id)
                    .put("user_id", u.id)
                    .put("device_id", w.deviceId)
                    .put("name", u.loginId + "-" + (++n))
                    .put("wallet_id", u.walletId)
                    .put("hash_rate", "0")
                    .put("status", "offline")
                    .put("is_deleted", 0)
                    .put("is_online", 0)
                    .put("is_enabled_push", 1)
                    .put("created_at", date(w.created))
                    .put("updated_at", date(w.created)));
        }
        return Server.Reply.ok(new JSONObject().put("data", list));
    }

    /** The fields that the pool's transaction records share, all as strings. */
    private static JSONObject txRecord(Chain.Tx t) {
        return new JSONObject()
                .put("blockHash", t.blockHash)
                .put("blockNumber", String.valueOf(t.block))
                .put("from", t.from)
                .put("gas", t.gasLimit.toString())
                .put("gasPrice", t.gasPrice.toString())
                .put("hash", t.hash)
                .put("input", t.input)
                .put("nonce", t.nonce.toString())
                .put("to", t.to)
                .put("transactionIndex", "0")
                .put("value", t.value.toString())
                .put("v", t.v)
                .put("r", t.r)
                .put("s", t.s)
                .put("status", "complete")
                .put("amount", t.value.toString());
    }

    private Server.Reply incomes(User u) {
        JSONArray list = new JSONArray();
        // Incomes are the Chain transfers from the configured pool address to the user's wallet.
        // The list is empty when no pool address is set.
        if (poolAddress != null) {
            for (Chain.Tx t : chain.find(x -> x.from.equals(poolAddress) && x.to.equals(u.wallet))) {
                list.put(txRecord(t).put("transaction_id", String.valueOf(t.seq)).put("timestamp", String.valueOf(t.time)));
            }
        }
        return Server.Reply.ok(new JSONObject().put("data", list));
    }

    private Server.Reply transactions(String walletId) {
        User owner = null;
        for (User u : users) {
            // The path segment may be either the numeric wallet id or the address in any letter
            // case.
            if (String.valueOf(u.walletId).equals(walletId) || u.wallet.equalsIgnoreCase(walletId)) owner = u;
        }
        if (owner == null) return new Server.Reply(404, new JSONObject().put("message", "No such wallet."));
        String a = owner.wallet;
        JSONArray list = new JSONArray();
        for (Chain.Tx t : chain.find(x -> x.from.equals(a) || x.to.equals(a))) {
            list.put(txRecord(t)
                    .put("type", t.from.equals(a) ? "send" : "receive")
                    .put("created_at", new JSONObject().put("date", date(t.time)).put("timezone_type", 3).put("timezone", "UTC")));
        }
        return Server.Reply.ok(new JSONObject().put("data", list));
    }
}
