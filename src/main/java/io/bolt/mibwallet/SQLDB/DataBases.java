/*
 * Defines the column names and the create statement for the wallet table. DbOpenHelper builds
 * every insert, update and query from these constants, so a column renamed here changes both the
 * schema text and the code that reads and writes it.
 */
package io.bolt.mibwallet.SQLDB;

import android.provider.BaseColumns;

public class DataBases {
    /**
     * Implementing BaseColumns supplies _ID, which the create statement uses as the autoincrement
     * primary key and which the update and delete methods match on.
     */
    public static final class CreateDB implements BaseColumns {
        public static final String WALLET_INDEX = "wallet_index";
        public static final String WALLET_ADDRESS = "wallet_address";
        public static final String WALLET_NAME = "wallet_name";
        public static final String WALLET_BALANCE = "wallet_balance";
        public static final String WALLET_KEYSTORE = "wallet_keystore";
        public static final String WALLET_KEYSTORE_PASSWORD = "wallet_keystore_password";
        public static final String WALLET_KEYSTORE_FILE_PATH = "wallet_keystore_file_path";
        public static final String IS_MAIN = "is_main";
        public static final String IS_SELECT = "is_select";
        public static final String IS_KEYSTORE = "is_keystore";
        public static final String _TABLENAME = "wallet_keystore_table";
        /**
         * Every column except _id is declared not null, so an insert that leaves any of them null
         * is rejected. wallet_index has text affinity, so its values are stored and compared as
         * text even when integers are put in.
         */
        public static final String _CREATE0 = "create table if not exists " + _TABLENAME + "("
                + _ID + " integer primary key autoincrement, "
                + WALLET_INDEX + " text not null , "
                + WALLET_ADDRESS + " text not null , "
                + WALLET_NAME + " text not null , "
                + WALLET_BALANCE + " text not null , "
                + WALLET_KEYSTORE_PASSWORD + " text not null , "
                + WALLET_KEYSTORE_FILE_PATH + " text not null , "
                + WALLET_KEYSTORE + " text not null , "
                + IS_MAIN + " integer not null , "
                + IS_SELECT + " integer not null , "
                + IS_KEYSTORE + " integer not null "
                + ");";
    }
}
