/*
 * Turns strings into Base64 ciphertext and back with either DES or AES, using the UTF-8 bytes of a
 * caller-supplied string as the key. The encrypt side takes the UTF-8 bytes of the data, ciphers
 * them and Base64-encodes the result with Android's DEFAULT flags; the decrypt side runs the same
 * steps in reverse. The two algorithm families do not interoperate, so data must be decrypted with
 * the same family and key that encrypted it. Nothing is kept between calls, and every call builds
 * a fresh key and Cipher.
 */
package com.dc.heijian.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    private final static String DES = "DES";
    private final static String AES = "AES";
    private final static String AES_ECB_PKCS7 = "AES/ECB/PKCS7Padding";
    private final static String ENCODE = "utf-8";

    /**
     * DESKeySpec reads only the first 8 key bytes and throws InvalidKeyException for shorter keys.
     * The bare "DES" transformation takes the provider's default mode and padding, and encrypt
     * uses the same transformation.
     */
    private static byte[] decrypt(byte[] src, byte[] key) throws  Exception{
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        return cipher.doFinal(src);
    }

    /**
     * The key bytes are used as the AES key directly, so the key string must encode to 16, 24 or
     * 32 bytes, or init throws InvalidKeyException.
     */
    private static byte[] decryptAES(byte[] src, byte[] key) throws  Exception{
        SecretKeySpec skeySpec = new SecretKeySpec(key, AES);
        Cipher cipher = Cipher.getInstance(AES_ECB_PKCS7);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(src);
    }

    /**
     * Null data returns null, but a null key still throws.
     */
    public static String decryptByBase64(String data, String key) throws Exception {
        if (data == null)
            return null;
        byte[] buf = decrypt(android.util.Base64.decode(data, android.util.Base64.DEFAULT), key.getBytes(ENCODE));
        return new String(buf, ENCODE);
    }

    public static String decryptByBase64AES(String data, String key) throws Exception {
        if (data == null)
            return null;
        byte[] buf = decryptAES(android.util.Base64.decode(data, android.util.Base64.DEFAULT), key.getBytes(ENCODE));
        return new String(buf, ENCODE);
    }

    private static byte[] encrypt(byte[] src, byte[] key) throws Exception{
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        return cipher.doFinal(src);
    }

    private static byte[] encryptAES(byte[] src, byte[] key) throws  Exception{
        SecretKeySpec skeySpec = new SecretKeySpec(key, AES);
        Cipher cipher = Cipher.getInstance(AES_ECB_PKCS7);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(src);
    }

    /**
     * Base64.DEFAULT wraps long output into lines and ends it with a newline; the decrypt methods
     * decode with the same flag, which accepts that form.
     */
    public static String encryptByBase64(String data, String key) throws Exception {
        byte[] buf = encrypt(data.getBytes(ENCODE), key.getBytes(ENCODE));
        return android.util.Base64.encodeToString(buf, android.util.Base64.DEFAULT);
    }

    public static String encryptByBase64AES(String data, String key) throws Exception {
        byte[] buf = encryptAES(data.getBytes(ENCODE), key.getBytes(ENCODE));
        return android.util.Base64.encodeToString(buf, android.util.Base64.DEFAULT);
    }
}
