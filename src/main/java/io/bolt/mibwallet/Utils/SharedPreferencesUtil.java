/*
 * Reads and writes per-user settings in one private SharedPreferences file, with each setter and
 * getter pair sharing a string key. Every accessor goes through getPreferences, so a null Context
 * makes setters do nothing and getters return null for strings or false for booleans; only
 * removeAllPreferences skips that guard. Setters write with commit, which blocks the calling
 * thread until the value is persisted.
 */
package io.bolt.mibwallet.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * Single place that resolves storage for every other method; returns null instead of throwing
     * when context is null, and callers branch on that.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }

        return context.getSharedPreferences("io.bolt.mibwallet.pref", Context.MODE_PRIVATE);
    }

    /**
     * Creates a fresh Editor per call, so each setter's put and commit form their own batch; null
     * passes through from getPreferences.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return null;
        }

        return pref.edit();
    }

    /**
     * Passing null as id makes putString remove the key, so getLoginID then returns null again.
     */
    public static void setLoginID(Context context, String id) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_login_id", id);
            // commit reports whether the write succeeded, but here and in every other setter that
            // result is not checked.
            editor.commit();
        }
    }

    /**
     * Returns null both when nothing was stored and when context is null, so callers cannot tell
     * the two cases apart.
     */
    public static String getLoginID(Context context) {
        SharedPreferences sp = getPreferences(context);
        String ID;
        if (sp != null) {
            ID = sp.getString("pref_key_user_login_id", null);
        } else {
            ID = null;
        }

        return ID;
    }

    /**
     * Saved as the given string under its own key, with the same null-context and null-value rules
     * as setLoginID.
     */
    public static void setPassword(Context context, String password) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_password", password);
            editor.commit();
        }
    }

    /**
     * Returns exactly what setPassword last committed, or null.
     */
    public static String getPassword(Context context) {
        SharedPreferences sp = getPreferences(context);
        String Password;
        if (sp != null) {
            Password = sp.getString("pref_key_user_password", null);
        } else {
            Password = null;
        }

        return Password;
    }

    /**
     * Overwrites any earlier email in a single commit.
     */
    public static void setEmail(Context context, String email) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_email", email);
            editor.commit();
        }
    }

    public static String getEmail(Context context) {
        SharedPreferences sp = getPreferences(context);
        String Email;
        if (sp != null) {
            Email = sp.getString("pref_key_user_email", null);
        } else {
            Email = null;
        }

        return Email;
    }

    /**
     * The language is kept as an opaque string; nothing here checks its format.
     */
    public static void setLanguage(Context context, String language) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_language", language);
            editor.commit();
        }
    }

    public static String getLanguage(Context context) {
        SharedPreferences sp = getPreferences(context);
        String Language;
        if (sp != null) {
            Language = sp.getString("pref_key_user_language", null);
        } else {
            Language = null;
        }

        return Language;
    }

    /**
     * The currency is likewise kept as an opaque string with no validation.
     */
    public static void setCurrency(Context context, String currency) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_currency", currency);
            editor.commit();
        }
    }

    public static String getCurrency(Context context) {
        SharedPreferences sp = getPreferences(context);
        String Currency;
        if (sp != null) {
            Currency = sp.getString("pref_key_user_currency", null);
        } else {
            Currency = null;
        }

        return Currency;
    }

    /**
     * Each call replaces the previous token; getAccessToken returns the latest committed value or
     * null.
     */
    public static void setAccessToken(Context context, String accessToken) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_access_token", accessToken);
            editor.commit();
        }
    }

    public static String getAccessToken(Context context) {
        SharedPreferences sp = getPreferences(context);
        String AccessToken;
        if (sp != null) {
            AccessToken = sp.getString("pref_key_user_access_token", null);
        } else {
            AccessToken = null;
        }

        return AccessToken;
    }

    /**
     * Uses a different key from setUserWalletAddress, so the two addresses are stored and cleared
     * independently.
     */
    public static void setAddress(Context context, String address) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_address", address);
            editor.commit();
        }
    }

    public static String getAddress(Context context) {
        SharedPreferences sp = getPreferences(context);
        String Address;
        if (sp != null) {
            Address = sp.getString("pref_key_user_address", null);
        } else {
            Address = null;
        }

        return Address;
    }

    /**
     * The stored uuid is whatever the caller supplies; this class never generates one.
     */
    public static void setDeviceUuid(Context context, String deviceUuid) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_device_uuid", deviceUuid);
            editor.commit();
        }
    }

    public static String getDeviceUuid(Context context) {
        SharedPreferences sp = getPreferences(context);
        String DeviceUuid;
        if (sp != null) {
            DeviceUuid = sp.getString("pref_key_user_device_uuid", null);
        } else {
            DeviceUuid = null;
        }

        return DeviceUuid;
    }

    public static void setDoubleAuth(Context context, boolean isDoubleAuth) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean("pref_key_user_double_auth", isDoubleAuth);
            editor.commit();
        }
    }

    /**
     * Boolean flags read back as false when never set, so false cannot tell an explicit choice
     * from a missing value.
     */
    public static boolean getDoubleAuth(Context context) {
        SharedPreferences sp = getPreferences(context);
        boolean DoubleAuth;
        if (sp != null) {
            DoubleAuth = sp.getBoolean("pref_key_user_double_auth", false);
        } else {
            DoubleAuth = false;
        }

        return DoubleAuth;
    }

    /**
     * This flag and the current finger print flag below use separate keys and are read
     * independently.
     */
    public static void setFingerPrintLogin(Context context, boolean isFingerPrintLogin) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean("pref_key_user_finger_print_login", isFingerPrintLogin);
            editor.commit();
        }
    }

    public static boolean getFingerPrintLogin(Context context) {
        SharedPreferences sp = getPreferences(context);
        boolean FingerPrintLogin;
        if (sp != null) {
            FingerPrintLogin = sp.getBoolean("pref_key_user_finger_print_login", false);
        } else {
            FingerPrintLogin = false;
        }

        return FingerPrintLogin;
    }

    public static void setCurrentFingerPrint(Context context, boolean isCurrentFingerPrint) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean("pref_key_user_current_finger_print", isCurrentFingerPrint);
            editor.commit();
        }
    }

    public static boolean getCurrentFingerPrint(Context context) {
        SharedPreferences sp = getPreferences(context);
        boolean CurrentFingerPrint;
        if (sp != null) {
            CurrentFingerPrint = sp.getBoolean("pref_key_user_current_finger_print", false);
        } else {
            CurrentFingerPrint = false;
        }

        return CurrentFingerPrint;
    }

    /**
     * Only records whether PIN login is on; the digits themselves live under the separate key
     * written by setPinCodeNumber.
     */
    public static void setPinCode(Context context, boolean isPinCode) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean("pref_key_user_pin_code", isPinCode);
            editor.commit();
        }
    }

    public static boolean getPinCode(Context context) {
        SharedPreferences sp = getPreferences(context);
        boolean PinCode;
        if (sp != null) {
            PinCode = sp.getBoolean("pref_key_user_pin_code", false);
        } else {
            PinCode = false;
        }

        return PinCode;
    }

    /**
     * Stored as a string, so leading zeros in the PIN survive.
     */
    public static void setPinCodeNumber(Context context, String pinCodeNumber) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_pin_code_number", pinCodeNumber);
            editor.commit();
        }
    }

    public static String getPinCodeNumber(Context context) {
        SharedPreferences sp = getPreferences(context);
        String PinCodeNumber;
        if (sp != null) {
            PinCodeNumber = sp.getString("pref_key_user_pin_code_number", null);
        } else {
            PinCodeNumber = null;
        }

        return PinCodeNumber;
    }

    /**
     * This notification toggle and the newsletter toggle below default to false when unset.
     */
    public static void setWalletUpdateNotification(Context context, boolean isWalletUpdateNotification) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean("pref_key_user_wallet_update_notification", isWalletUpdateNotification);
            editor.commit();
        }
    }

    public static boolean getWalletUpdateNotification(Context context) {
        SharedPreferences sp = getPreferences(context);
        boolean WalletUpdateNotification;
        if (sp != null) {
            WalletUpdateNotification = sp.getBoolean("pref_key_user_wallet_update_notification", false);
        } else {
            WalletUpdateNotification = false;
        }

        return WalletUpdateNotification;
    }

    public static void setNewsLetterNotification(Context context, boolean isNewsLetterNotification) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean("pref_key_user_news_letter_notification", isNewsLetterNotification);
            editor.commit();
        }
    }

    public static boolean getNewsLetterNotification(Context context) {
        SharedPreferences sp = getPreferences(context);
        boolean NewsLetterNotification;
        if (sp != null) {
            NewsLetterNotification = sp.getBoolean("pref_key_user_news_letter_notification", false);
        } else {
            NewsLetterNotification = false;
        }

        return NewsLetterNotification;
    }

    /**
     * Holds the wallet address string, separate from the keystore, its path and its file name,
     * which each have their own key.
     */
    public static void setUserWalletAddress(Context context, String address) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_wallet_address", address);
            editor.commit();
        }
    }

    public static String getUserWalletAddress(Context context) {
        SharedPreferences sp = getPreferences(context);
        String WalletAddress;
        if (sp != null) {
            WalletAddress = sp.getString("pref_key_user_wallet_address", null);
        } else {
            WalletAddress = null;
        }

        return WalletAddress;
    }

    /**
     * The whole keystore content is kept as one string value in the preferences file.
     */
    public static void setUserWalletKeyStore(Context context, String KeyStore) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_wallet_keystore", KeyStore);
            editor.commit();
        }
    }

    public static String getUserWalletKeyStore(Context context) {
        SharedPreferences sp = getPreferences(context);
        String WalletKeyStore;
        if (sp != null) {
            WalletKeyStore = sp.getString("pref_key_user_wallet_keystore", null);
        } else {
            WalletKeyStore = null;
        }

        return WalletKeyStore;
    }

    /**
     * Stores only the path text; nothing here checks that the file exists.
     */
    public static void setUserWalletKeyStoreFilePath(Context context, String path) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_wallet_keystore_file_path", path);
            editor.commit();
        }
    }

    public static String getUserWalletKeyStoreFilePath(Context context) {
        SharedPreferences sp = getPreferences(context);
        String KeyStoreFilePath;
        if (sp != null) {
            KeyStoreFilePath = sp.getString("pref_key_user_wallet_keystore_file_path", null);
        } else {
            KeyStoreFilePath = null;
        }

        return KeyStoreFilePath;
    }

    /**
     * Flag under its own key that reads false until set.
     */
    public static void setIsUserLoginImport(Context context, boolean isUserLoginImport) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean("pref_key_user_login_import", isUserLoginImport);
            editor.commit();
        }
    }

    public static boolean getIsUserLoginImport(Context context) {
        SharedPreferences sp = getPreferences(context);
        boolean LoginImport;
        if (sp != null) {
            LoginImport = sp.getBoolean("pref_key_user_login_import", false);
        } else {
            LoginImport = false;
        }

        return LoginImport;
    }

    /**
     * Clears every key in this file in one commit, including credentials, keystore data and guide
     * flags. Unlike the other methods it calls edit on getPreferences directly, so a null context
     * throws NullPointerException.
     */
    public static void removeAllPreferences(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Kept apart from the path stored by setUserWalletKeyStoreFilePath, so both must be set to
     * describe the keystore file.
     */
    public static void setUserWalletKeyStoreFileName(Context context, String name) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString("pref_key_user_wallet_keystore_file_name", name);
            editor.commit();
        }
    }

    public static String getUserWalletKeyStoreFileName(Context context) {
        SharedPreferences sp = getPreferences(context);
        String KeyStoreFileName;
        if (sp != null) {
            KeyStoreFileName = sp.getString("pref_key_user_wallet_keystore_file_name", null);
        } else {
            KeyStoreFileName = null;
        }

        return KeyStoreFileName;
    }

    public static void setMainGuidePage(Context context, boolean isNewGuide) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean("pref_key_enabled_guide_main", isNewGuide);
            editor.commit();
        }
    }

    /**
     * Reads false until setMainGuidePage stores true.
     */
    public static boolean getIsMainGuidePage(Context context) {
        SharedPreferences sp = getPreferences(context);
        boolean MainGuidePage;
        if (sp != null) {
            MainGuidePage = sp.getBoolean("pref_key_enabled_guide_main", false);
        } else {
            MainGuidePage = false;
        }

        return MainGuidePage;
    }

    /**
     * Pairs with getIsSettingGuidePage through the shared guide_guide key.
     */
    public static void setSettingGuidePage(Context context, boolean isNewGuide) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean("pref_key_enabled_guide_guide", isNewGuide);
            editor.commit();
        }
    }

    public static boolean getIsSettingGuidePage(Context context) {
        SharedPreferences sp = getPreferences(context);
        boolean EnabledGuide;
        if (sp != null) {
            EnabledGuide = sp.getBoolean("pref_key_enabled_guide_guide", false);
        } else {
            EnabledGuide = false;
        }

        return EnabledGuide;
    }

}
