package io.bolt.mibwallet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.crypto.WalletUtils;
import org.web3j.utils.Numeric;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.Main.MainActivity;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.MibManager;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a device would under Robolectric: the user's answers to the permission prompts,
 * and the main looper turned while the servers' answers arrive.
 */
public final class AppRun {

    private AppRun() {
    }

    public static void grantPermissions() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Turns the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another screen and returns that screen's intent. */
    public static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("the next screen after " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** One answer of a MibManager call: its data, or its failure as text. */
    public static class Answer<T> implements MibManager.RequestListener<T> {
        public T data;
        public String failure;
        private boolean answered;

        @Override public void onSuccess(T data) { this.data = data; answered = true; }
        @Override public void onFail(String errorMsg) { failure = errorMsg; answered = true; }
        @Override public void onFail(ResponseErrorData errorData) { failure = errorData.getMessage(); answered = true; }
        @Override public void onFail(SignUpErrorData errorData) { failure = "sign-up refused"; answered = true; }

        /** Waits for the answer and returns its data (null after a failure). */
        public T await() {
            waitUntil("a server answer", () -> answered);
            return data;
        }
    }

    /**
     * A request queue that asks the servers, but answers each request whose URL ends with path
     * with this status and body itself (a status from 300 up as an HTTP error).
     */
    public static RequestQueue queueReplying(String path, int status, String body) {
        BasicNetwork network = new BasicNetwork(new HurlStack());
        NetworkResponse reply = new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            if (!request.getUrl().endsWith(path)) return network.performRequest(request);
            if (status >= 300) throw new ServerError(reply);
            return reply;
        });
        queue.start();
        return queue;
    }

    /** Puts the queue in place of the one that the fragment made for its requests. */
    public static void useQueue(Object fragment, RequestQueue queue) throws Exception {
        Field field = fragment.getClass().getDeclaredField("requestQueue");
        field.setAccessible(true);
        field.set(fragment, queue);
    }

    /** Registers the wallet on the pool server as the sign-up does; the email is the id at mail.example. */
    public static LoginSessionData signUp(String loginId, String deviceId, String address) {
        Answer<LoginSessionData> answer = new Answer<>();
        MibManager.getInstance().getNewSignUp(Volley.newRequestQueue(RuntimeEnvironment.getApplication()), answer,
                loginId, loginId + "@mail.example", deviceId, address);
        assertNotNull(answer.failure, answer.await());
        return answer.data;
    }

    // ---- a wallet on the stand-in chain, logged in ----

    /** The pool: .ci/run gives its address 10^6 MIB, and it pays the test wallets. */
    public static final Credentials POOL =
            Credentials.create("4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318");

    /** A new random key (below the curve order, never zero). */
    public static Credentials newWallet() {
        return Credentials.create(ECKeyPair.create(new BigInteger(255, new SecureRandom()).setBit(254)));
    }

    public static BigInteger mib(long n) {
        return BigInteger.TEN.pow(18).multiply(BigInteger.valueOf(n));
    }

    /** Calls the chain explorer as the app does (GET, or POST of params) and returns its data. */
    public static JSONObject chain(String path, String... params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.chain-explorer.example" + path).openConnection();
        if (params.length > 0) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(new JSONObject().put("params", new JSONArray(Arrays.asList(params)))
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** Signs a transfer with the sender's key at its nonce, posts it and returns its hash. */
    public static String transfer(Credentials from, String to, BigInteger wei) throws Exception {
        BigInteger gasPrice = Numeric.decodeQuantity(chain("/app/api1/mib/gasPrice").getString("result"));
        for (int attempt = 0; ; attempt++) {
            BigInteger nonce = BigInteger.valueOf(chain("/app/api1/mib/nonce/" + from.getAddress()).getInt("address_nonce"));
            RawTransaction tx = RawTransaction.createEtherTransaction(nonce, gasPrice, BigInteger.valueOf(100000), to, wei);
            JSONObject data = chain("/app/api1/mib/sendRawTransaction", Numeric.toHexString(TransactionEncoder.signMessage(tx, from)));
            if (data.has("result")) return data.getString("result");
            // Others pay from the pool too: a nonce taken meanwhile is read again.
            assertTrue(data.toString(), attempt < 20 && data.toString().contains("nonce too"));
        }
    }

    /** A new keystore (light scrypt) for the password, written in the app's /MIB folder. */
    public static File newKeystore(String password) throws Exception {
        return keystore(newWallet(), password);
    }

    private static File keystore(Credentials wallet, String password) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "MIB");
        dir.mkdirs();
        return new File(dir, WalletUtils.generateWalletFile(password, wallet.getEcKeyPair(), dir, false));
    }

    /**
     * A user logged in by importing a new keystore, with the guides already seen. Returns the
     * keystore file; start MainActivity next.
     */
    public static File importLogin(String password) throws Exception {
        File file = importLogin(newWallet(), password);
        SharedPreferencesUtil.setMainGuidePage(RuntimeEnvironment.getApplication(), true);
        SharedPreferencesUtil.setSettingGuidePage(RuntimeEnvironment.getApplication(), true);
        return file;
    }

    /**
     * Stores what the import login (Login/SelectKeystoreFileFragment) stores for the wallet: its
     * keystore file in /MIB, the preferences, the "Main Wallet" row and MAPP.
     */
    public static File importLogin(Credentials wallet, String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        File file = keystore(wallet, password);
        SharedPreferencesUtil.setIsUserLoginImport(app, true);
        SharedPreferencesUtil.setPassword(app, Util.aceEncode(password));
        SharedPreferencesUtil.setUserWalletAddress(app, Util.aceEncode(wallet.getAddress()));
        SharedPreferencesUtil.setUserWalletKeyStore(app, Util.aceEncode(new String(Files.readAllBytes(file.toPath()))));
        SharedPreferencesUtil.setUserWalletKeyStoreFilePath(app, Util.aceEncode(file.getPath()));
        SharedPreferencesUtil.setUserWalletKeyStoreFileName(app, Util.aceEncode(file.getName()));
        WalletDBData row = new WalletDBData();
        row.setWalletAddress(SharedPreferencesUtil.getUserWalletAddress(app));
        row.setWalletName("Main Wallet");
        row.setBalance("");
        row.setKeyStore(SharedPreferencesUtil.getUserWalletKeyStoreFileName(app));
        row.setKeystorePassword(SharedPreferencesUtil.getPassword(app));
        row.setKeystoreFilePath(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(app));
        DbOpenHelper db = new DbOpenHelper(app).open();
        db.create();
        db.insertColumn(row);
        MAPP.USER_WALLET_LIST_DATA = new ArrayList<TransactionData>();
        return file;
    }

    /** Logs the wallet in as the import login does and opens the main screen as that login does. */
    public static MainActivity launchMain(Credentials wallet) throws Exception {
        importLogin(wallet, "password1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("arg_user_wallet_list_data", MAPP.USER_WALLET_LIST_DATA);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Turns the main looper through the given time, for the app's delayed messages. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** As waitUntil, with the clock moving on 20 ms a turn, for screens that post delayed updates. */
    public static void waitUntilLater(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            idleFor(20);
            return condition.getAsBoolean();
        });
    }

    /** The text of the QR code an image view shows. */
    public static String decodeQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
