/*
 * Calls the app's server API through MibManager with a real Volley queue, as the screens do. Each
 * answer is collected in an AppRun.Answer that the test awaits before reading data or failure. One
 * test walks through version check, sign-up, login and logout for a fresh random user. One signs a
 * transfer locally with web3j, sends it, checks balance and history, and expects a reused nonce to
 * be refused. One uses queues with a fixed reply to check that incomplete bodies and a non-JSON
 * error end in failure.
 */
package io.bolt.mibwallet.Utils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Keys;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.UUID;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Data.IdPasswordCheckData;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.NonceData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.VersionCheckData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's server calls, through Volley as the screens make them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MibManagerTest {

    /**
     * The manager is a shared singleton, while JUnit's new instance per test gives each test its
     * own queue over the Robolectric application.
     */
    private final MibManager manager = MibManager.getInstance();
    private final RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());

    @Test
    public void versionCheckSignUpLoginAndLogoutOfTheSameUser() throws Exception {
        AppRun.Answer<VersionCheckData> version = new AppRun.Answer<>();
        manager.getVersionCheck(queue, version);
        assertEquals("1.0.0", version.await().getDisplayVersion());

        // An eight-character random suffix keeps repeated runs from colliding with a user already
        // registered on the server.
        String id = "u" + UUID.randomUUID().toString().substring(0, 8);
        String wallet = Credentials.create(Keys.createEcKeyPair()).getAddress();
        AppRun.Answer<LoginSessionData> signUp = new AppRun.Answer<>();
        manager.getNewSignUp(queue, signUp, id, id + "@mail.example", "device-1", wallet);
        assertNotNull(signUp.await().getAccessToken());

        AppRun.Answer<LoginSessionData> login = new AppRun.Answer<>();
        manager.getNewLogin(queue, login, id, wallet, "device-1");
        LoginSessionData session = login.await();
        assertEquals("Bearer", session.getTokenType());
        // A new login must issue a different access token than sign-up did; signUp.data is read
        // directly because its await has already returned.
        assertTrue(!session.getAccessToken().equals(signUp.data.getAccessToken()));

        AppRun.Answer<Object> logout = new AppRun.Answer<>();
        manager.getLogout(queue, logout, "Bearer " + session.getAccessToken());
        // The failure text is passed as the assertion message, so a refused logout reports why it
        // failed.
        assertNotNull(logout.failure, logout.await());
    }

    @Test
    public void aSignedTransferMovesBalanceAndShowsInTheReceiversListAndARefusalReachesOnFail() throws Exception {
        Credentials pool = AppRun.POOL;
        String receiver = Credentials.create(Keys.createEcKeyPair()).getAddress();
        // The value is 2.5 × 10^18, written out in full so BigInteger holds it exactly.
        BigInteger value = new BigInteger("2500000000000000000");

        AppRun.Answer<NonceData> nonce = new AppRun.Answer<>();
        manager.getNonce(queue, nonce, pool.getAddress());
        // The pool's current nonce from the server signs the first transfer, and signing with it a
        // second time below is what makes that one a replay.
        BigInteger poolNonce = BigInteger.valueOf(nonce.await().getAddressNonce());

        AppRun.Answer<String> sent = new AppRun.Answer<>();
        manager.sendRawTransaction(queue, sent, sign(pool, poolNonce, receiver, value));
        assertTrue(sent.await(), sent.data.startsWith("0x"));

        AppRun.Answer<String> balance = new AppRun.Answer<>();
        manager.getSendBalance(queue, balance, receiver);
        // The receiver is a fresh key, so its balance, decoded from hex, must equal exactly the
        // value sent.
        assertEquals(value, Numeric.decodeQuantity(balance.await()));

        AppRun.Answer<ArrayList<TransactionData>> txs = new AppRun.Answer<>();
        manager.getAddressTxs(queue, txs, receiver, "1");
        assertEquals(sent.data, txs.await().get(0).getHash());
        assertEquals(pool.getAddress(), txs.data.get(0).getFrom());

        AppRun.Answer<String> replayed = new AppRun.Answer<>();
        // This uses the same nonce with the value one higher, so the signed bytes differ and it
        // isn't an identical resend. The server must still refuse it, with "nonce" in the failure
        // text.
        manager.sendRawTransaction(queue, replayed, sign(pool, poolNonce, receiver, value.add(BigInteger.ONE)));
        replayed.await();
        assertTrue(replayed.failure, replayed.failure.contains("nonce"));
    }

    @Test
    public void aReplyMissingItsFieldsOrAnErrorWithoutJsonReachesOnFailOnce() {
        // The fixed body holds only token_type and expires_in. Each parser below must treat it as
        // incomplete, so every await yields null instead of data.
        RequestQueue partial = AppRun.queueReplying("", 200, "{\"token_type\":\"Bearer\",\"expires_in\":60}");
        AppRun.Answer<LoginSessionData> signUp = new AppRun.Answer<>();
        manager.getNewSignUp(partial, signUp, "id", "id@mail.example", "device-1", "0x1");
        assertNull(signUp.await());
        AppRun.Answer<LoginSessionData> login = new AppRun.Answer<>();
        manager.getNewLogin(partial, login, "id", "0x1", "device-1");
        assertNull(login.await());
        AppRun.Answer<Boolean> loginId = new AppRun.Answer<>();
        manager.getLoginID(partial, loginId, "id");
        assertNull(loginId.await());
        AppRun.Answer<IdPasswordCheckData> check = new AppRun.Answer<>();
        manager.getIDandPasswordCheck(partial, check, "id", "id@mail.example");
        assertNull(check.await());

        // A one-element array lets the anonymous subclass append to the string from inside its
        // overrides.
        String[] failures = {""};
        AppRun.Answer<LoginSessionData> refused = new AppRun.Answer<LoginSessionData>() {
            @Override public void onFail(String errorMsg) { failures[0] += "text;"; }
            // The structured overload records the message and calls super so that await can
            // return. The text overload, if reached, would add "text;" and break the expected
            // string.
            @Override public void onFail(ResponseErrorData errorData) { failures[0] += errorData.getMessage() + ";"; super.onFail(errorData); }
        };
        manager.getLogin(AppRun.queueReplying("", 500, "<html>busy</html>"), refused, "id", "pw", "device-1");
        refused.await();
        // A match means the structured onFail ran exactly once with the message "server error" and
        // the text overload never ran, even though the 500 body was HTML.
        assertEquals(";server error;", ";" + failures[0]);
    }

    private static String sign(Credentials from, BigInteger nonce, String to, BigInteger value) {
        // Builds a plain ether transfer at a gas price of 1000000000 wei and a 100000 gas limit,
        // signed with no chain id and hex-encoded for sendRawTransaction.
        RawTransaction tx = RawTransaction.createEtherTransaction(nonce, BigInteger.valueOf(1000000000L), BigInteger.valueOf(100000), to, value);
        return Numeric.toHexString(TransactionEncoder.signMessage(tx, from));
    }
}
