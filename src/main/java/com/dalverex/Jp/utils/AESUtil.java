/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode, passing ciphertext around as unwrapped
 * Base64 text. Each public call hashes the stored secret into a key, runs the cipher through a
 * private byte-level helper and converts the result. encrypt and decrypt undo each other only
 * while both see the same secret. The secret is shared static state fixed by setSecretKey, and
 * failures come back as an empty string rather than an exception.
 */
package com.dalverex.Jp.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String ALGORITHM = "AES";
    private static final String HASH_ALGORITHM = "SHA-256"; // 使用标准哈希算法
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static String secretKey = "";

    /**
     * SHA-256 always yields 32 bytes, so a secret of any length becomes a 256-bit AES key; a
     * 5-character ASCII secret still gives a 32-byte key.
     */
    private static SecretKeySpec deriveKey(String secretKey) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
        byte[] keyBytes = secretKey.getBytes(StandardCharsets.UTF_8);
        digest.update(keyBytes, 0, keyBytes.length);
        byte[] hashedKey = digest.digest();
        return new SecretKeySpec(hashedKey, ALGORITHM);
    }

    private static byte[] decryptBytes(SecretKeySpec aesKey, byte[] encryptedData) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Both directions build the same fixed 16-byte IV, which is why decrypt can undo
            // encrypt without the IV being carried in the Base64 text.
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
            cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
            return cipher.doFinal(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
            // A null here makes the String constructor in decrypt throw, and its catch turns that
            // into "".
            return null;
        }
    }

    private static byte[] encryptBytes(SecretKeySpec aesKey, byte[] clearData) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec);
            return cipher.doFinal(clearData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String base64EncryptedData) {
        try {
            SecretKeySpec aesKey = deriveKey(secretKey);
            byte[] decodedData = Base64.decode(base64EncryptedData, Base64.NO_WRAP);
            byte[] decryptedBytes = decryptBytes(aesKey, decodedData);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encrypt(String clearData) {
        try {
            SecretKeySpec aesKey = deriveKey(secretKey);
            byte[] clearBytes = clearData.getBytes(StandardCharsets.UTF_8);
            byte[] encryptedBytes = encryptBytes(aesKey, clearBytes);
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void setSecretKey(String secretKey) {
        // Only the first non-empty value is kept and later calls are ignored, so the secret can't
        // be swapped once set. A null argument leaves the field empty; deriveKey then throws
        // inside encrypt or decrypt, and both return "".
        if (TextUtils.isEmpty(AESUtil.secretKey)) {
            AESUtil.secretKey = secretKey;
        }
    }
}
