/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package utils;

import java.security.MessageDigest;

/**
 * MD5 as lowercase hex.
 */
public class Md5Util {

    public static String md5Encode(String source) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff stops negative bytes from sign-extending into longer hex.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
