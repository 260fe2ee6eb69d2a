/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashEncryption {

    public static class SHA2 {

        /** The SHA-256 of the text, as lower-case hex. */
        public static String sha256(String text) {
            byte[] digest;
            try {
                digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
    }
}
