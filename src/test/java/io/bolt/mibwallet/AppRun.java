package io.bolt.mibwallet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.web3j.crypto.WalletUtils;

import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a device would under Robolectric: the user's answers to the permission prompts,
 * and the main looper turned while the servers' answers arrive.
 */
public final class AppRun {

    /** The pool's key: .ci/run gives its address the opening balance that the tests pay from. */
    public static final String POOL_KEY = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318";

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

    /** Turns the main looper through the given time, for the app's delayed messages. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A new keystore (light scrypt) for the password, written in the app's /MIB folder. */
    public static File newKeystore(String password) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "MIB");
        dir.mkdirs();
        return new File(dir, WalletUtils.generateLightNewWalletFile(password, dir));
    }

    /**
     * A user logged in by importing one keystore, stored as SelectKeystoreFileFragment stores it
     * (preferences, the "Main Wallet" row, MAPP). Returns the keystore file; start MainActivity next.
     */
    public static File importLogin(String password) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        File file = newKeystore(password);
        String address = WalletUtils.loadCredentials(password, file).getAddress();
        String json = new String(Files.readAllBytes(file.toPath()));
        SharedPreferencesUtil.setIsUserLoginImport(c, true);
        SharedPreferencesUtil.setPassword(c, Util.aceEncode(password));
        SharedPreferencesUtil.setUserWalletAddress(c, Util.aceEncode(address));
        SharedPreferencesUtil.setUserWalletKeyStore(c, Util.aceEncode(json));
        SharedPreferencesUtil.setUserWalletKeyStoreFilePath(c, Util.aceEncode(file.getPath()));
        SharedPreferencesUtil.setUserWalletKeyStoreFileName(c, Util.aceEncode(file.getName()));
        SharedPreferencesUtil.setMainGuidePage(c, true);
        SharedPreferencesUtil.setSettingGuidePage(c, true);
        DbOpenHelper db = new DbOpenHelper(c).open();
        db.create();
        WalletDBData row = new WalletDBData();
        row.setWalletAddress(SharedPreferencesUtil.getUserWalletAddress(c));
        row.setWalletName("Main Wallet");
        row.setBalance("");
        row.setKeyStore(SharedPreferencesUtil.getUserWalletKeyStoreFileName(c));
        row.setKeystorePassword(SharedPreferencesUtil.getPassword(c));
        row.setKeystoreFilePath(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(c));
        db.insertColumn(row);
        MAPP.USER_WALLET_LIST_DATA = new ArrayList<>();
        return file;
    }

    /** As waitUntil, with the clock moving on 20 ms a turn, for screens that post delayed updates. */
    public static void waitUntilLater(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }
}
