// Stand-in for the pool service and the MIB chain explorer, for local runs and tests.
// Chain: the MIB ledger kept in memory (balances, nonces, transactions) and the explorer
// endpoints under /app/ that read and change it. Replies are {"resCode":200,"data":{...}}.
package stub;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.crypto.Hash;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.crypto.transaction.type.TransactionType;
import org.web3j.utils.Numeric;

/**
 * Keeps an in-memory ledger of balances, nonces and transfers and serves explorer-style JSON over
 * it. send decodes a signed legacy raw transaction with web3j and checks it in this order:
 * signature, type, recipient, sender, duplicate hash, exact nonce, gas limit and funds. It then
 * applies the transfer at once, giving each accepted one a block of its own, numbered from 1,
 * whose hash is built from that number and the transaction hash. handle routes GET and POST paths
 * to these methods: a bad address or number comes back as resCode 400 inside an HTTP 200 reply,
 * and an unknown path as 404. Every method that touches the maps or the list holds the instance
 * lock.
 */
final class Chain {

    static final BigInteger TRANSFER_GAS = BigInteger.valueOf(21000);

    /** A transaction recorded on the ledger. Every one is a plain transfer in a block of its own. */
    static final class Tx {
        int seq;
        String hash, from, to, input, v, r, s, blockHash;
        BigInteger nonce, gasPrice, gasLimit, value;
        long block;
        long time; // epoch seconds

        BigInteger fee() { return TRANSFER_GAS.multiply(gasPrice); }
    }

    /** A transaction the chain will not take; the message goes back to the app as is. */
    static final class Refused extends Exception {
        Refused(String message) { super(message); }
    }

    final BigInteger gasPrice;
    private final Map<String, BigInteger> balances = new HashMap<>();
    private final Map<String, BigInteger> nonces = new HashMap<>();
    private final Map<String, Tx> byHash = new HashMap<>();
    private final List<Tx> txs = new ArrayList<>(); // oldest first
    private long lastBlock = 0;

    Chain(BigInteger gasPrice) {
        this.gasPrice = gasPrice;
    }

    /** "0x" + 40 lowercase hex digits; throws IllegalArgumentException for anything else. */
    static String addr(String s) {
        String a = s == null ? "" : s.trim().toLowerCase();
        if (!a.startsWith("0x")) a = "0x" + a;
        if (!a.matches("0x[0-9a-f]{40}")) throw new IllegalArgumentException("invalid address: " + s);
        return a;
    }

    /** A wei amount as a decimal MIB string, e.g. 21000000000000 -> "0.000021". */
    static String mib(BigInteger wei) {
        if (wei.signum() == 0) return "0";
        return new BigDecimal(wei).movePointLeft(18).stripTrailingZeros().toPlainString();
    }

    synchronized void fund(String address, BigInteger wei) {
        balances.merge(address, wei, BigInteger::add);
    }

    synchronized BigInteger balance(String address) {
        return balances.getOrDefault(address, BigInteger.ZERO);
    }

    synchronized BigInteger nonce(String address) {
        return nonces.getOrDefault(address, BigInteger.ZERO);
    }

    /** The transactions that match, newest first. */
    synchronized List<Tx> find(Predicate<Tx> which) {
        List<Tx> out = new ArrayList<>();
        for (int i = txs.size() - 1; i >= 0; i--) {
            if (which.test(txs.get(i))) out.add(txs.get(i));
        }
        return out;
    }

    /** Checks a signed legacy transfer, applies it and returns its hash, or refuses it. */
    synchronized String send(String rawHex) throws Refused {
        String hex = rawHex == null ? "" : rawHex.trim();
        if (!hex.matches("0x[0-9a-fA-F]+") || hex.length() % 2 != 0) {
            throw new Refused("invalid raw transaction: want 0x-prefixed hex bytes");
        }
        RawTransaction decoded;
        try {
            decoded = TransactionDecoder.decode(hex);
        } catch (RuntimeException e) {
            throw new Refused("rlp: cannot decode transaction (" + e.getClass().getSimpleName() + ")");
        }
        if (!(decoded instanceof SignedRawTransaction signed)) throw new Refused("transaction is not signed");
        if (decoded.getType() != TransactionType.LEGACY) throw new Refused("transaction type not supported");

        String to = decoded.getTo() == null ? "" : decoded.getTo().toLowerCase();
        if (!to.matches("0x[0-9a-f]{40}")) {
            throw new Refused("invalid recipient " + (to.isEmpty() ? "(none)" : to)
                    + ": not a 20-byte common.Address");
        }
        String from;
        try {
            from = addr(signed.getFrom());
        } catch (Exception e) {
            throw new Refused("invalid sender: " + e.getMessage());
        }
        String hash = Numeric.toHexString(Hash.sha3(Numeric.hexStringToByteArray(hex))).toLowerCase();
        if (byHash.containsKey(hash)) throw new Refused("already known");

        BigInteger expected = nonce(from);
        int cmp = decoded.getNonce().compareTo(expected);
        // Nothing is queued here: a nonce ahead of the account's next one is refused, where an
        // Ethereum node would hold it in its pool.
        if (cmp != 0) {
            throw new Refused("nonce too " + (cmp < 0 ? "low" : "high") + ": address " + from
                    + ", tx: " + decoded.getNonce() + " state: " + expected);
        }
        if (decoded.getGasLimit().compareTo(TRANSFER_GAS) < 0) {
            throw new Refused("intrinsic gas too low: have " + decoded.getGasLimit() + ", want " + TRANSFER_GAS);
        }
        BigInteger have = balance(from);
        BigInteger want = decoded.getValue().add(decoded.getGasLimit().multiply(decoded.getGasPrice()));
        if (have.compareTo(want) < 0) {
            throw new Refused("insufficient funds for gas * price + value: address " + from
                    + " have " + have + " want " + want);
        }

        Tx tx = new Tx();
        tx.seq = txs.size() + 1;
        tx.hash = hash;
        tx.from = from;
        tx.to = to;
        tx.nonce = decoded.getNonce();
        tx.gasPrice = decoded.getGasPrice();
        tx.gasLimit = decoded.getGasLimit();
        tx.value = decoded.getValue();
        String data = decoded.getData() == null ? "" : decoded.getData();
        tx.input = data.startsWith("0x") ? data : "0x" + data;
        tx.v = Numeric.toHexString(signed.getSignatureData().getV());
        tx.r = Numeric.toHexString(signed.getSignatureData().getR());
        tx.s = Numeric.toHexString(signed.getSignatureData().getS());
        tx.block = ++lastBlock;
        tx.blockHash = Numeric.toHexString(Hash.sha3(ByteBuffer.allocate(40).putLong(tx.block)
                .put(Numeric.hexStringToByteArray(hash)).array()));
        tx.time = System.currentTimeMillis() / 1000;

        // No contract code runs and the input data is only stored, so the sender always pays 21000
        // gas at the offered price. The gas limit counts only in the funds check above.
        balances.put(from, have.subtract(tx.value).subtract(tx.fee()));
        balances.merge(to, tx.value, BigInteger::add);
        nonces.put(from, expected.add(BigInteger.ONE));
        txs.add(tx);
        byHash.put(hash, tx);
        return hash;
    }

    // ---- explorer endpoints ----

    Server.Reply handle(Server.Req req) {
        String p = req.path();
        try {
            if (req.method().equals("GET")) {
                if (p.equals("/app/api1/mib/gasPrice")) {
                    return ok(new JSONObject().put("jsonrpc", "2.0").put("id", 1)
                            .put("result", Numeric.toHexStringWithPrefix(gasPrice)));
                }
                if (p.startsWith("/app/api1/mib/nonce/")) {
                    // With no pending pool, all three nonce fields report the same confirmed
                    // nonce. intValueExact throws ArithmeticException beyond int range, and handle
                    // turns that into resCode 400.
                    int n = nonce(addr(p.substring("/app/api1/mib/nonce/".length()))).intValueExact();
                    return ok(new JSONObject().put("address_nonce", n).put("txpool_nonce", n).put("total_nonce", n));
                }
                if (p.startsWith("/app/api1/mib/balance/")) {
                    BigInteger b = balance(addr(p.substring("/app/api1/mib/balance/".length())));
                    return ok(new JSONObject().put("balance", Numeric.toHexStringWithPrefix(b)));
                }
            } else if (req.method().equals("POST")) {
                List<String> params = params(req.body());
                switch (p) {
                    case "/app/api1/mib/sendRawTransaction": {
                        JSONObject data = new JSONObject().put("jsonrpc", "2.0").put("id", 1);
                        try {
                            data.put("result", send(param(params, 0)));
                        } catch (Refused r) {
                            data.put("error", new JSONObject().put("code", -32000).put("message", r.getMessage()));
                        }
                        return ok(data);
                    }
                    case "/app/api2/mib/getAddressTxs": {
                        String a = addr(param(params, 0));
                        List<Tx> all = find(t -> t.from.equals(a) || t.to.equals(a));
                        List<Tx> page = page(all, param(params, 1), param(params, 2), param(params, 3));
                        JSONArray list = new JSONArray();
                        for (Tx t : page) list.put(txJson(t, true));
                        return ok(new JSONObject().put("transaction_total", all.size()).put("transaction_list", list));
                    }
                    case "/app/api2/mib/getFromToTxs": {
                        String from = addr(param(params, 0));
                        String to = addr(param(params, 1));
                        List<Tx> all = find(t -> t.from.equals(from) && t.to.equals(to));
                        List<Tx> page = page(all, param(params, 2), param(params, 3), param(params, 4));
                        JSONArray list = new JSONArray();
                        for (Tx t : page) list.put(txJson(t, false));
                        return ok(new JSONObject().put("transaction_total", all.size()).put("transaction_list", list));
                    }
                    case "/app/api2/mib/getSendValue":
                    case "/app/api2/mib/getReceiveValue": {
                        String a = addr(param(params, 0));
                        boolean sent = p.endsWith("getSendValue");
                        BigInteger sum = BigInteger.ZERO;
                        for (Tx t : find(x -> (sent ? x.from : x.to).equals(a))) sum = sum.add(t.value);
                        return ok(new JSONObject().put("value_info", sum.toString()));
                    }
                    case "/app/api2/mib/getAddress": {
                        String a = addr(param(params, 0));
                        return ok(new JSONObject().put("address", a)
                                .put("balance", Numeric.toHexStringWithPrefix(balance(a)))
                                .put("nonce", nonce(a).toString())
                                .put("transaction_total", find(t -> t.from.equals(a) || t.to.equals(a)).size()));
                    }
                    default:
                        break;
                }
            }
        } catch (IllegalArgumentException | ArithmeticException e) {
            return Server.Reply.ok(new JSONObject().put("resCode", 400)
                    .put("data", new JSONObject().put("error", new JSONObject().put("message", e.getMessage()))));
        }
        return new Server.Reply(404, new JSONObject().put("resCode", 404)
                .put("data", new JSONObject().put("error", new JSONObject().put("message", "not found: " + req.method() + " " + p))));
    }

    private static Server.Reply ok(JSONObject data) {
        return Server.Reply.ok(new JSONObject().put("resCode", 200).put("data", data));
    }

    /** The trimmed strings of {"params":[...]}. */
    private static List<String> params(String body) {
        List<String> out = new ArrayList<>();
        try {
            JSONArray arr = new JSONObject(body).getJSONArray("params");
            for (int i = 0; i < arr.length(); i++) out.add(String.valueOf(arr.get(i)).trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("body must be {\"params\":[...]}");
        }
        return out;
    }

    private static String param(List<String> params, int i) {
        return i < params.size() ? params.get(i) : null;
    }

    /** One page (from 1) of a newest-first list; "time_low" turns it oldest first. */
    private static List<Tx> page(List<Tx> all, String page, String size, String order) {
        int pageNo = number(page, 1);
        int pageSize = number(size, 25);
        if (pageNo < 1 || pageSize < 1) throw new IllegalArgumentException("page and size start at 1");
        List<Tx> list = new ArrayList<>(all);
        if ("time_low".equals(order)) java.util.Collections.reverse(list);
        long start = (long) (pageNo - 1) * pageSize;
        if (start >= list.size()) return List.of();
        return list.subList((int) start, (int) Math.min(list.size(), start + pageSize));
    }

    private static int number(String s, int fallback) {
        if (s == null || s.isEmpty()) return fallback;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + s);
        }
    }

    /** The explorer's TX shape; timestamp in epoch milliseconds (getAddressTxs) or seconds (getFromToTxs). */
    static JSONObject txJson(Tx t, boolean millis) {
        // Whole MIB, truncated and capped at Integer.MAX_VALUE. For example, 1.5e18 wei gives 1.
        BigInteger wholeMib = t.value.divide(BigInteger.TEN.pow(18));
        return new JSONObject()
                .put("gas", t.gasLimit.toString())
                .put("gasPrice", t.gasPrice.toString())
                .put("transactionIndex", 0)
                .put("value", t.value.toString())
                .put("valueNumber", wholeMib.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue())
                .put("gasUsed", TRANSFER_GAS.toString())
                .put("fee", mib(t.fee()))
                .put("feeNumber", new BigDecimal(t.fee()).movePointLeft(18).doubleValue())
                .put("blockHash", t.blockHash)
                .put("blockNumber", t.block)
                .put("from", t.from)
                .put("hash", t.hash)
                .put("input", t.input)
                .put("nonce", t.nonce.longValue())
                .put("r", t.r)
                .put("s", t.s)
                .put("v", t.v)
                .put("to", t.to)
                .put("timestamp", millis ? t.time * 1000L : (Object) (int) t.time)
                .put("status", 1)
                .put("contractAddress", "")
                .put("cumulativeGasUsed", 21000);
    }
}
