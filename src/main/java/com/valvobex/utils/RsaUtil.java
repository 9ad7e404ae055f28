/*
 * Encrypts and decrypts UTF-8 text with RSA under a single public key, taken from the plugin's dev
 * info when set and otherwise from the built-in constant. Both directions split the bytes into
 * fixed-size chunks, run each chunk through its own doFinal with PKCS#1 padding, and concatenate
 * the outputs. Base64 without line wraps is the text form of the ciphertext. Any exception is
 * logged through SDKLogger and turned into an empty string, so callers cannot tell a failure from
 * empty input.
 */
package com.valvobex.utils;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Base64;

import com.valvobex.psdk.plugin.PluginFactory;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    private static final String TAG = "RsaUtil";

    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXplhSI08Gv6dVWy601NciEzx1g5dVcCalndIJangpilblNcBfSMaN9fKLrVKBdP5uDOsB5l5ROhELgpz9L/LmZ/nry4PAxI6CDeB4fC7Bpdqbl0iErKOwgPbvc7CdeF3lXTip53PnbvCT9r/mWNqlunbuZ6j+5VVIMnJrewchHQIDAQAB";

    private static final String ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    /**
     * PKCS#1 v1.5 padding uses 11 bytes of each block, so a 117-byte chunk fills a 128-byte block,
     * and 128 is the ciphertext slice that rsaDecrypt reads back. These sizes match only a key
     * with a 128-byte modulus.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    private static final int MAX_DECRYPT_BLOCK = 128;

    /**
     * The dev info's PUBLIC_KEY when present and non-empty, else the constant.
     */
    private static String publicKey() {
        ArrayMap<String, String> devInfo = PluginFactory.getInstance().getDevInfo();
        return devInfo.containsKey("PUBLIC_KEY") && !TextUtils.isEmpty(devInfo.get("PUBLIC_KEY")) ? devInfo.get("PUBLIC_KEY") : PUBLIC_KEY;
    }

    /**
     * Returns Base64 text of the concatenated ciphertext blocks. For example, 300 UTF-8 bytes are
     * cut at offsets 0, 117 and 234 into chunks of 117, 117 and 66 bytes; offSet then becomes 351,
     * the loop ends, and the three blocks are joined. Empty input skips the loop and returns "".
     */
    public static String rsaEncrypt(String data) {
        byte[] encryptedData = null;

        try {
            // base64 decode the public key
            byte[] publicKeyBytes = Base64.decode(publicKey().getBytes(), Base64.NO_WRAP);
            // use x509 generate key obj
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            // rsa
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            // generate public key
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
            // cipher
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // Null data throws here and is reported as "".
            byte[] dataBytes = data.getBytes(CHARSET_UTF8);
            int inputLength = dataBytes.length;
            // 最大加密字节数，超出最大字节数需要分段加密
            int offSet = 0;
            byte[] cache;
            int i = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 分段加密
            while (inputLength - offSet > 0) {
                if (inputLength - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(dataBytes, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(dataBytes, offSet, inputLength - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // offSet is recomputed from the chunk count rather than by adding the chunk
                // length; this gives the same value because only the last chunk can be short.
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            encryptedData = Base64.encode(out.toByteArray(), Base64.NO_WRAP);
            out.close();
            return new String(encryptedData, CHARSET_UTF8);
        } catch (Exception e) {
            SDKLogger.d(TAG, "rsaEncrypt exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reverses rsaEncrypt's format: Base64-decode, decrypt in 128-byte slices, join the plaintext
     * and read it as UTF-8. The cipher is initialised in DECRYPT_MODE with the public key, so the
     * input must have been encrypted with the matching private key.
     */
    public static String rsaDecrypt(String cipherText) {
        byte[] decryptedData = null;

        try {
            // base64 decode the public key
            byte[] publicKeyBytes = Base64.decode(publicKey().getBytes(), Base64.NO_WRAP);
            // use x509 generate key obj
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            // Get the RSA key factory instance (X.509 standard)
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            // Generate the RSA public key according to the specifications on X509
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
            // cipher
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            byte[] encryptedData = Base64.decode(cipherText.getBytes(CHARSET_UTF8), Base64.NO_WRAP);
            int inputLength = encryptedData.length;
            // segment decrypt
            int offSet = 0;
            byte[] cache;
            int i = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (inputLength - offSet > 0) {
                if (inputLength - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(encryptedData, offSet, inputLength - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_DECRYPT_BLOCK;
            }
            decryptedData = out.toByteArray();
            out.close();
            return new String(decryptedData, CHARSET_UTF8);
        } catch (Exception e) {
            SDKLogger.d(TAG, "rsaDecrypt exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return "";
    }
}
