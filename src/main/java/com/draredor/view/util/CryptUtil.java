/*
 * Wraps the SEED helper, using a new instance for each call, to encrypt and decrypt byte arrays
 * and strings; anything SEED throws reaches the caller.
 */
package com.draredor.view.util;

import jennifer.util.SEED;

public class CryptUtil {

    public static byte[] encrypt(byte[] buffer) throws Exception {
        return new SEED().encryptBytes(buffer);
    }

    public static byte[] decrypt(byte[] buffer) throws Exception {
        return new SEED().decryptBytes(buffer);
    }

    public static String encrypt(String txt) throws Exception {
        return new SEED().encryptString(txt);
    }

    public static String decrypt(String txt) throws Exception {
        return new SEED().decryptString(txt);
    }
}
