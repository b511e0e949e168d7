/*
 * Wraps one SQLite file of wallet rows. open() builds the helper and stores a writable handle in
 * the static mDB, and every other method works through that handle, so open() must run first and
 * close() shuts the handle all instances share. Rows are copied field by field between
 * WalletDBData and the table on insert, update and read. The address check encodes its input
 * before it looks for an existing row.
 */
package io.bolt.mibwallet.SQLDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.Utils.Util;

import java.util.ArrayList;

public class DbOpenHelper {

    /**
     * Static, so a later open() from any instance replaces the handle that all instances use; it
     * stays null until the first open().
     */
    public static SQLiteDatabase mDB;
    private Context context = null;
    private SqliteHelper dbHelper;

    /**
     * SQLiteOpenHelper calls onCreate when the file has no schema, onUpgrade when the stored
     * version is lower than the one passed in open(), and onOpen on every open.
     */
    private class SqliteHelper extends SQLiteOpenHelper {

        public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //create table
            db.execSQL(DataBases.CreateDB._CREATE0);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and recreates it empty, so stored rows are not carried
            // over.
            db.execSQL("DROP TABLE IF EXISTS " + DataBases.CreateDB._TABLENAME);
            onCreate(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Runs on every open, so the file always uses the rollback journal rather than
            // write-ahead logging.
            db.disableWriteAheadLogging();
        }
    }

    public DbOpenHelper(Context context) {
        this.context = context;
    }

    public DbOpenHelper open() throws SQLException {
        // A new helper is made on each call; with the version fixed at 1, only onCreate or onOpen
        // run from here.
        dbHelper = new SqliteHelper(context, "InnerDatabase(SQLite).db", null, 1);
        mDB = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Uses dbHelper and mDB, so it needs open() first. Because the statement says "if not exists",
     * it does nothing when the table is already there.
     */
    public void create() {
        dbHelper.onCreate(mDB);
    }

    public void close() {
        mDB.close();
    }

    /**
     * Returns the new row id, or -1 when the insert is rejected (for example a null in a not-null
     * column) or throws.
     */
    public long insertColumn(WalletDBData walletDBData) {
        try {
            ContentValues values = new ContentValues();
            values.put(DataBases.CreateDB.WALLET_INDEX, walletDBData.getIndex());
            values.put(DataBases.CreateDB.WALLET_ADDRESS, walletDBData.getWalletAddress());
            values.put(DataBases.CreateDB.WALLET_NAME, walletDBData.getWalletName());
            values.put(DataBases.CreateDB.WALLET_BALANCE, walletDBData.getBalance());
            values.put(DataBases.CreateDB.WALLET_KEYSTORE, walletDBData.getKeyStore());
            values.put(DataBases.CreateDB.WALLET_KEYSTORE_PASSWORD, walletDBData.getKeystorePassword());
            values.put(DataBases.CreateDB.WALLET_KEYSTORE_FILE_PATH, walletDBData.getKeystoreFilePath());
            values.put(DataBases.CreateDB.IS_MAIN, walletDBData.getIsMain());
            values.put(DataBases.CreateDB.IS_SELECT, walletDBData.getIsSelect());
            values.put(DataBases.CreateDB.IS_KEYSTORE, walletDBData.getIsKeyStore());
            return mDB.insert(DataBases.CreateDB._TABLENAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Overwrites all ten columns of the row whose _id equals id. It returns true only when a row
     * changed, so an unknown id and any exception both give false.
     */
    public boolean updateColumn(long id, WalletDBData walletDBData) {
        try {
            ContentValues values = new ContentValues();
            values.put(DataBases.CreateDB.WALLET_INDEX, walletDBData.getIndex());
            values.put(DataBases.CreateDB.WALLET_ADDRESS, walletDBData.getWalletAddress());
            values.put(DataBases.CreateDB.WALLET_NAME, walletDBData.getWalletName());
            values.put(DataBases.CreateDB.WALLET_BALANCE, walletDBData.getBalance());
            values.put(DataBases.CreateDB.WALLET_KEYSTORE, walletDBData.getKeyStore());
            values.put(DataBases.CreateDB.WALLET_KEYSTORE_PASSWORD, walletDBData.getKeystorePassword());
            values.put(DataBases.CreateDB.WALLET_KEYSTORE_FILE_PATH, walletDBData.getKeystoreFilePath());
            values.put(DataBases.CreateDB.IS_MAIN, walletDBData.getIsMain());
            values.put(DataBases.CreateDB.IS_SELECT, walletDBData.getIsSelect());
            values.put(DataBases.CreateDB.IS_KEYSTORE, walletDBData.getIsKeyStore());
            return mDB.update(DataBases.CreateDB._TABLENAME, values, "_id=" + id, null) > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null where clause removes every row but keeps the table.
     */
    public void deleteAllColumns() {
        mDB.delete(DataBases.CreateDB._TABLENAME, null, null);
    }

    /**
     * Returns true only when a row with that _id existed and was removed.
     */
    public boolean deleteColumn(long id) {
        return mDB.delete(DataBases.CreateDB._TABLENAME, "_id=" + id, null) > 0;
    }

    /**
     * Cursor over every row in no set order; the caller must close it.
     */
    public Cursor selectColumns() {
        return mDB.query(DataBases.CreateDB._TABLENAME, null, null, null, null, null, null);
    }

    /**
     * Reads all rows ordered by wallet_index into new objects. An empty table gives an empty list,
     * and any exception gives null.
     */
    public ArrayList<WalletDBData> getWalletDBData() {
        try {
            String SQL = "SELECT * FROM " + DataBases.CreateDB._TABLENAME + " ORDER BY " + DataBases.CreateDB.WALLET_INDEX + ";";
            Cursor cursor = mDB.rawQuery(SQL, null);
            ArrayList<WalletDBData> walletDBDataList = new ArrayList<>();
            while (cursor.moveToNext()) {
                WalletDBData walletDBData = new WalletDBData();
                // wallet_index is a text column but is read with getInt, so SQLite converts the
                // stored text to a number.
                walletDBData.setIndex(cursor.getInt(cursor.getColumnIndex(DataBases.CreateDB.WALLET_INDEX)));
                walletDBData.setWalletAddress(cursor.getString(cursor.getColumnIndex(DataBases.CreateDB.WALLET_ADDRESS)));
                walletDBData.setWalletName(cursor.getString(cursor.getColumnIndex(DataBases.CreateDB.WALLET_NAME)));
                walletDBData.setBalance(cursor.getString(cursor.getColumnIndex(DataBases.CreateDB.WALLET_BALANCE)));
                walletDBData.setKeyStore(cursor.getString(cursor.getColumnIndex(DataBases.CreateDB.WALLET_KEYSTORE)));
                walletDBData.setKeystorePassword(cursor.getString(cursor.getColumnIndex(DataBases.CreateDB.WALLET_KEYSTORE_PASSWORD)));
                walletDBData.setKeystoreFilePath(cursor.getString(cursor.getColumnIndex(DataBases.CreateDB.WALLET_KEYSTORE_FILE_PATH)));
                walletDBData.setIsMain(cursor.getInt(cursor.getColumnIndex(DataBases.CreateDB.IS_MAIN)));
                walletDBData.setIsSelect(cursor.getInt(cursor.getColumnIndex(DataBases.CreateDB.IS_SELECT)));
                walletDBData.setIsKeyStore(cursor.getInt(cursor.getColumnIndex(DataBases.CreateDB.IS_KEYSTORE)));
                walletDBDataList.add(walletDBData);
            }
            cursor.close();
            return walletDBDataList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same ordered query as getWalletDBData, but it hands back the raw cursor, which the caller
     * must close.
     */
    public Cursor sortColumn() {
        String SQL = "SELECT * FROM " + DataBases.CreateDB._TABLENAME + " ORDER BY " + DataBases.CreateDB.WALLET_INDEX + ";";
        return mDB.rawQuery(SQL, null);
    }

    /**
     * Returns true when no row holds the address yet, and false for null or empty input or when a
     * match exists. The input is passed through Util.aceEncode first, so a row matches only if it
     * stores that encoded form.
     */
    public boolean isCompareAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        address = Util.aceEncode(address);
        boolean isCompare = true;
        String SQL = "SELECT * FROM " + DataBases.CreateDB._TABLENAME + " WHERE " + DataBases.CreateDB.WALLET_ADDRESS + "=?;";
        Cursor cursor = mDB.rawQuery(SQL, new String[]{address});
        // moveToFirst succeeds only when at least one row matched.
        if ((cursor != null) && cursor.moveToFirst()) {
            isCompare = false;
        }
        cursor.close();
        return isCompare;
    }

    /**
     * Returns false if the handle is closed. It also returns false when open() never ran, because
     * the exception from the null mDB is caught.
     */
    public boolean isOpen() {
        try {
            return mDB.isOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
