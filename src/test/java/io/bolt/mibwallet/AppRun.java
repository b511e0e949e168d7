package io.bolt.mibwallet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import org.web3j.crypto.WalletUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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

    /**
     * Leaves a saved import login as the keystore import does (Login/SelectKeystoreFileFragment):
     * a new keystore file in /MIB, its values in the preferences and the wallet's row, with the
     * guides already seen. Returns the wallet's address.
     */
    public static String saveImportLogin(String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "MIB");
        dir.mkdirs();
        File file = new File(dir, WalletUtils.generateLightNewWalletFile(password, dir));
        String address = WalletUtils.loadCredentials(password, file).getAddress();
        SharedPreferencesUtil.setIsUserLoginImport(app, true);
        SharedPreferencesUtil.setPassword(app, Util.aceEncode(password));
        SharedPreferencesUtil.setUserWalletAddress(app, Util.aceEncode(address));
        SharedPreferencesUtil.setUserWalletKeyStore(app, Util.aceEncode(new String(Files.readAllBytes(file.toPath()))));
        SharedPreferencesUtil.setUserWalletKeyStoreFilePath(app, Util.aceEncode(file.getPath()));
        SharedPreferencesUtil.setUserWalletKeyStoreFileName(app, Util.aceEncode(file.getName()));
        SharedPreferencesUtil.setMainGuidePage(app, true);
        SharedPreferencesUtil.setSettingGuidePage(app, true);
        DbOpenHelper db = new DbOpenHelper(app).open();
        db.create();
        WalletDBData row = new WalletDBData();
        row.setWalletAddress(SharedPreferencesUtil.getUserWalletAddress(app));
        row.setWalletName("Main Wallet");
        row.setBalance("");
        row.setKeyStore(SharedPreferencesUtil.getUserWalletKeyStoreFileName(app));
        row.setKeystorePassword(SharedPreferencesUtil.getPassword(app));
        row.setKeystoreFilePath(SharedPreferencesUtil.getUserWalletKeyStoreFilePath(app));
        db.insertColumn(row);
        return address;
    }
}
