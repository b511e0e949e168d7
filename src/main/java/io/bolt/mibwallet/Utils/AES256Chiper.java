/*
 * Reversibly encrypts text. Encoding runs the UTF-8 bytes through a freshly built
 * AES/CBC/PKCS5Padding cipher and returns Base64 without line breaks, and decoding undoes those
 * steps in reverse. A new Cipher is made per call, so the static methods share no mutable state.
 */
package io.bolt.mibwallet.Utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode over UTF-8 text, Base64 out, for the values kept in preferences. The key and
 * IV are fixed, so the same text always encodes the same way (DbOpenHelper compares encoded
 * addresses).
 */
public class AES256Chiper {

    private static final String SECRET_KEY = "io.bolt.mibwallet.preference.key";
    /**
     * CBC needs exactly 16 bytes of IV, taken here as the first 16 characters of the key string.
     */
    private static final byte[] IV = SECRET_KEY.substring(0, 16).getBytes();

    public static String AES_Encode(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // PKCS5 padding rounds up to the next 16-byte block. A 5-byte text gives 16 cipher bytes
        // and 24 Base64 characters, and a 16-byte text gives 32 bytes and 44 characters.
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String AES_Decode(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // Input that isn't this cipher's output usually fails here with BadPaddingException after
        // Base64 decoding.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(decrypted, "UTF-8");
    }

    private static Cipher cipher(int mode) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key string is 32 UTF-8 bytes, which selects AES-256. A length other than 16, 24 or
        // 32 bytes would make init throw InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
