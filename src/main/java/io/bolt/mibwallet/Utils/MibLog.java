/*
 * Wraps android.util.Log so String, int or boolean messages share the MibLog tag and a fixed
 * marker prefix; e logs at error level.
 */
package io.bolt.mibwallet.Utils;

import android.util.Log;

public class MibLog {

    public static void d(String message){
        Log.d("MibLog","jdoe ====================\t : "+message);
    }

    public static void d(int message){
        Log.d("MibLog","jdoe ====================\t : "+message);
    }

    public static void d(boolean message){
        Log.d("MibLog","jdoe ====================\t : "+message);
    }

    public static void e(String message){
        Log.e("MibLog","jdoe ====================\t : "+message);
    }
}
