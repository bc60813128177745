/*
 * Encrypts and decrypts UTF-8 text with Triple DES, carrying the ciphertext as Base64. The 24-byte
 * key is rebuilt on every call from the two static strings and the key argument, so decryption
 * needs the same static values that were set when the text was encrypted.
 */
package com.wellebex.hybrid.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加解密：三段密钥依次为sEncryptKey1、sEncryptKey2和调用时给出的key（各取前8字节，不足补0），
 * 密文为Base64文本
 */
public class Encrypt3Des {
    public static String sEncryptKey1;
    public static String sEncryptKey2;

    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

    /**
     * Each part fills its own 8-byte slot. Only the first 8 UTF-8 bytes of a part are used, and a
     * shorter part leaves the rest of its slot as zero bytes.
     */
    private static SecretKeySpec keyOf(String key3) {
        byte[] key = new byte[24];
        String[] parts = {sEncryptKey1, sEncryptKey2, key3};
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                byte[] b = parts[i].getBytes(StandardCharsets.UTF_8);
                System.arraycopy(b, 0, key, i * 8, Math.min(8, b.length));
            }
        }
        return new SecretKeySpec(key, "DESede");
    }

    public static String encrypt(String plainText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
        byte[] out = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 text on one line, with no line breaks.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        // Null or empty input returns an empty string without running the cipher.
        if (cipherText == null || cipherText.length() == 0) {
            return "";
        }
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
        byte[] out = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }
}
