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
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.NonceData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.VersionCheckData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's server calls, through Volley as the screens make them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MibManagerTest {

    private final MibManager manager = MibManager.getInstance();
    private final RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());

    /** Waits for one answer of a call: its data, or its failure as text. */
    static class Answer<T> implements MibManager.RequestListener<T> {
        T data;
        String failure;
        boolean answered;

        @Override public void onSuccess(T data) { this.data = data; answered = true; }
        @Override public void onFail(String errorMsg) { failure = errorMsg; answered = true; }
        @Override public void onFail(ResponseErrorData errorData) { failure = errorData.getMessage(); answered = true; }
        @Override public void onFail(SignUpErrorData errorData) { failure = "sign-up refused"; answered = true; }

        T await() {
            AppRun.waitUntil("a server answer", () -> answered);
            return data;
        }
    }

    @Test
    public void versionCheckSignUpLoginAndLogoutOfTheSameUser() throws Exception {
        Answer<VersionCheckData> version = new Answer<>();
        manager.getVersionCheck(queue, version);
        assertEquals("1.0.0", version.await().getDisplayVersion());

        String id = "u" + UUID.randomUUID().toString().substring(0, 8);
        String wallet = Credentials.create(Keys.createEcKeyPair()).getAddress();
        Answer<LoginSessionData> signUp = new Answer<>();
        manager.getNewSignUp(queue, signUp, id, id + "@mail.example", "device-1", wallet);
        assertNotNull(signUp.await().getAccessToken());

        Answer<LoginSessionData> login = new Answer<>();
        manager.getNewLogin(queue, login, id, wallet, "device-1");
        LoginSessionData session = login.await();
        assertEquals("Bearer", session.getTokenType());
        assertTrue(!session.getAccessToken().equals(signUp.data.getAccessToken()));

        Answer<Object> logout = new Answer<>();
        manager.getLogout(queue, logout, "Bearer " + session.getAccessToken());
        assertNotNull(logout.failure, logout.await());
    }

    @Test
    public void aSignedTransferMovesBalanceAndShowsInTheReceiversListAndARefusalReachesOnFail() throws Exception {
        Credentials pool = AppRun.POOL;
        String receiver = Credentials.create(Keys.createEcKeyPair()).getAddress();
        BigInteger value = new BigInteger("2500000000000000000");

        Answer<NonceData> nonce = new Answer<>();
        manager.getNonce(queue, nonce, pool.getAddress());
        BigInteger poolNonce = BigInteger.valueOf(nonce.await().getAddressNonce());

        Answer<String> sent = new Answer<>();
        manager.sendRawTransaction(queue, sent, sign(pool, poolNonce, receiver, value));
        assertTrue(sent.await(), sent.data.startsWith("0x"));

        Answer<String> balance = new Answer<>();
        manager.getSendBalance(queue, balance, receiver);
        assertEquals(value, Numeric.decodeQuantity(balance.await()));

        Answer<ArrayList<TransactionData>> txs = new Answer<>();
        manager.getAddressTxs(queue, txs, receiver, "1");
        assertEquals(sent.data, txs.await().get(0).getHash());
        assertEquals(pool.getAddress(), txs.data.get(0).getFrom());

        Answer<String> replayed = new Answer<>();
        manager.sendRawTransaction(queue, replayed, sign(pool, poolNonce, receiver, value.add(BigInteger.ONE)));
        replayed.await();
        assertTrue(replayed.failure, replayed.failure.contains("nonce"));
    }

    private static String sign(Credentials from, BigInteger nonce, String to, BigInteger value) {
        RawTransaction tx = RawTransaction.createEtherTransaction(nonce, BigInteger.valueOf(1000000000L), BigInteger.valueOf(100000), to, value);
        return Numeric.toHexString(TransactionEncoder.signMessage(tx, from));
    }
}
