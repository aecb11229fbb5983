/*
 * Computes MD5 hex strings three ways: byte arrays and files go through MessageDigest and toHex
 * here, and strings are handed to TimaUtil.md5. A MessageDigest instance holds state, so a new one
 * per call lets several threads use these methods at once.
 */
package com.dc.heijian.util;

import com.dc.lib.dr.res.utils.TimaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits. Strings are digested as UTF-8 (TimaUtil.md5).
 */
public class Md5Util {

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
    }

    private static String toHex(byte[] digest) {
        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking turns the signed byte into 0 to 255, so -1 prints as "ff" rather than the
            // hex of a negative int.
            int v = b & 0xFF;
            // Pads single digits so every byte takes two characters: 0x0A gives "0a", not "a".
            // MD5's 16 bytes therefore always give 32 characters.
            if (v < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(v));
        }
        return hexString.toString();
    }

    public static String getMd5(byte[] data) {
        return toHex(newDigest().digest(data));
    }

    /**
     * null when the file cannot be read.
     */
    public static String getMD5(File file) {
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads in 8 KB blocks, so a large file is never held in memory all at once.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream on every path; in is still null when the file could not be opened.
            TimaUtils.closeIO(in);
        }
    }

    public static String stringToMD5(String s) {
        return TimaUtil.md5(s);
    }

    public static String MD5Encode(String s) {
        return TimaUtil.md5(s);
    }
}
