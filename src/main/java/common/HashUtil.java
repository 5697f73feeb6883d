/*
 * Turns a string into the lowercase hex SHA-1 digest of its UTF-8 bytes, so the same input always
 * gives the same 40-character name.
 */
package common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable names for local copies of remote files: the hex SHA-1 of a path.
 */
public final class HashUtil {
    private HashUtil() {
    }

    public static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two zero-padded digits per byte, so 0x0a becomes "0a"; negative bytes print
                // unsigned.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer SHA-1, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
