/*
 * Decrypts Base64 AES/CBC text into a UTF-8 string, building the key on each call from
 * ClipboadListenerService.secretKey followed by MainActivity.adId. Any failure, such as bad
 * Base64, a wrong key or bad padding, is caught and yields an empty string.
 */
package com.raltevo.english;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String aesKey="abc12345678";
    public static String transformation="AES/CBC/PKCS5Padding";

    public static String decrypt(String cipherText) {
        String planeText = "";
        try {
            Cipher dcipher = Cipher.getInstance(transformation);
            byte[] key = new byte[16];
            // aesKey is reassigned before every use here, so its initial value never reaches the
            // cipher.
            aesKey=ClipboadListenerService.secretKey+MainActivity.adId;
            byte[] keyBytes = aesKey.getBytes("UTF-8");
            int len = keyBytes.length;
            // The key is zero-padded or cut to 16 bytes: a 10-byte string fills bytes 0–9 and
            // leaves 10–15 zero, while a 20-byte string keeps only its first 16.
            System.arraycopy(keyBytes, 0, key, 0, len>key.length?key.length:len);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            // The key bytes double as the IV
            dcipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(key));
            byte[] encrypted_cipher_text_decode = Base64.decode(cipherText,Base64.DEFAULT);
            byte[] plainText = dcipher.doFinal(encrypted_cipher_text_decode);
            planeText = new String(plainText, "UTF-8");
        } catch (Exception e) {
        }
        return planeText;
    }
}
