/*
 * Application class built on MultiDexApplication that also holds process-wide session, worker,
 * mining, wallet and income data in public static fields. Any screen can read or replace these
 * values directly; they start empty or at defaults and last only as long as the process.
 */
package io.bolt.mibwallet.Utils;

import android.support.multidex.MultiDexApplication;

import io.bolt.mibwallet.Data.IncomesData;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.UserWorkerData;

import java.util.ArrayList;

public class MAPP extends MultiDexApplication {

    private static volatile MAPP instance;

    public static LoginSessionData LOGIN_SESSION_DATA = new LoginSessionData();
    public static LoginSuccessUserData LOGIN_SUCCESS_USER_DATA = new LoginSuccessUserData();
    public static ArrayList<UserWorkerData> USER_WORKER_LIST_DATA = new ArrayList<>();
    public static String WORKER_NAME = null;
    public static ArrayList<IncomesData> USER_MINER_LIST_DATA = new ArrayList<>();
    public static ArrayList<TransactionData> USER_WALLET_LIST_DATA = new ArrayList<>();
    public static ArrayList<IncomesData> USER_INCOMES_LIST_DATA = new ArrayList<>();
    public static int TRANSACTION_COUNT = 0;
    /**
     * These three feature flags stay true until some caller changes them.
     */
    public static boolean mIsNewVersion = true;
    public static boolean mIsDoubleSecurity = true;
    public static boolean mIsMultiWallet = true;
    public static String BALANCE = null;

}
