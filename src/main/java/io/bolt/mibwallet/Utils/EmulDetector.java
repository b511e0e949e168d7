/*
 * Decides whether the app runs on an emulator from three signals: build and CPU text containing
 * known markers, a battery reading of exactly 99 percent while on USB power, and any listed
 * su-related file under the external storage path. isEmulator only delegates to
 * checkEmulatorSignals, which needs the constructor's Context for the battery query. Any exception
 * during the checks is logged, and the result gathered so far is returned.
 */
package io.bolt.mibwallet.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Emulator detect class.
 */
public class EmulDetector {

    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    /**
     * Prefix joined to each rooting path, so the files checked sit below the external storage
     * directory rather than the device root.
     */
    public static final String ROOT_PATH = "" + Environment.getExternalStorageDirectory();

    public String[] RootFilesPath = new String[]{ROOT_PATH + ROOTING_PATH_1, ROOT_PATH + ROOTING_PATH_2,
            ROOT_PATH + ROOTING_PATH_3, ROOT_PATH + ROOTING_PATH_4};

    /**
     * Used only for the battery lookup; a null context makes it throw, and the outer catch then
     * returns false.
     */
    Context context;

    public EmulDetector(Context context) {
        this.context = context;
    }
    /**
     * Emulator detect checking OS build params, battery state and rooting files.
     * @return true if emulator signs were found.
     */
    public boolean isEmulator(){
        return  checkEmulatorSignals();
    }

    /**
     * Checking various OS build parameters and compare it with Emulator's build params.
     * If "su" can't be executed, the existence of a rooting file also counts as a sign.
     * @return true if emulator signs were found.
     */
    private boolean checkEmulatorSignals()
    {
        // Starts false and is only ever raised by the file, text and battery checks below.
        boolean isEmulator = false;
        try{
            // All fields go into one text block, so the marker checks later are plain substring
            // searches across every field at once.
            final StringBuilder infos = new StringBuilder();
            infos.append("Debug-infos:");
            infos.append("\n OS Version: ").append(System.getProperty("os.version")).append("(").append(Build.VERSION.INCREMENTAL).append(")");
            infos.append("\n OS API Level: ").append(Build.VERSION.SDK_INT);
            infos.append("\n Device: ").append(Build.DEVICE);
            infos.append("\n Model (and Product): ").append(Build.MODEL).append (" (").append(Build.PRODUCT).append(")");
            infos.append("\n FINGERPRINT: ").append(Build.FINGERPRINT);
            infos.append("\n MANUFACTURER: ").append(Build.MANUFACTURER);
            infos.append("\n RELEASE: ").append(Build.VERSION.RELEASE);
            infos.append("\n BRAND: ").append(Build.BRAND);
            infos.append("\n DISPLAY: ").append(Build.DISPLAY);
            infos.append("\n CPU_ABI: ").append(Build.CPU_ABI);
            infos.append("\n CPU_ABI2: ").append(Build.CPU_ABI2);
            infos.append("\n UNKNOWN: ").append(Build.UNKNOWN);
            infos.append("\n HARDWARE: ").append(Build.HARDWARE);
            infos.append("\n Build ID: ").append(Build.ID);
            infos.append("\n MANUFACTURER: ").append(Build.MANUFACTURER);
            infos.append("\n SERIAL: ").append(Build.SERIAL);
            infos.append("\n USER: ").append(Build.USER);
            infos.append("\n HOST: ").append(Build.HOST);

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver just returns the last sticky battery intent without registering; if
            // that intent is null, the next line throws and false is returned.
            Intent batteryStatus = context.registerReceiver(null, ifilter);

            boolean isCharging = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ==  BatteryManager.BATTERY_PLUGGED_USB;
            // Level divided by scale times 100, e.g. level 99 and scale 100 give 99.0; missing
            // extras default to -1.
            final float batteryPct = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / (float) batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) * 100;
            infos.append("\n batteryPct: ").append(String.valueOf(batteryPct));

            boolean rooting = false;

            try{
                // Only tests whether an su process can be started; a successful start skips the
                // file check below and does not itself set the result.
                Runtime.getRuntime().exec("su");
                Log.d("detectvm", 0+"");
                rooting = true;
            } catch (Exception e){
                Log.d("detectvm", -1+"");
            }

            if(!rooting){
                isEmulator = anyFileExists(toFiles(this.RootFilesPath));
            }

            String result = infos.toString();

            // Case-sensitive search over the whole text: x86 can come from any field such as
            // CPU_ABI, and USER: BUILD matches when Build.USER begins with BUILD.
            if(result.contains("x86") || result.contains("USER: BUILD")){
                Log.d("detectvm", 1+"");
                isEmulator=true;
            }

            // Exact float comparison, so 99.0 on USB triggers, while 99.5 or AC charging does not.
            if(batteryPct == 99 && isCharging){
                Log.d("detectvm", 2+"");
                isEmulator=true;
            }
        }catch(Exception e)
        {
            Log.e("detectvm", "Error getting Device INFO");
        }
        return isEmulator;
    }

    private File[] toFiles( String[] s_paths)
    {
        // One File per path, in the same order.
        File[] f_paths = new File[ s_paths.length ];
        for( int i=0; i<s_paths.length; i++)
        {
            f_paths[i] = new File( s_paths[i]);
        }
        return f_paths;
    }

    /**
     * Returns true at the first entry that exists as a regular file, skipping nulls and
     * directories; an empty list gives false.
     */
    private boolean anyFileExists( File... files)
    {
        boolean exist = false;
        for( File f_path : files)
        {
            if( f_path != null && (f_path.exists() && f_path.isFile()))
            {
                exist = true;
                break;
            }
        }
        return exist;
    }
}
