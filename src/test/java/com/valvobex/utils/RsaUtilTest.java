/*
 * Checks RsaUtil against GameServer's private key in fixed-size RSA blocks, both ways. serverSide
 * does the server's half of the exchange. One test covers three cases: long text sent to the
 * server, a server answer decrypted, and a damaged answer.
 */
package com.valvobex.utils;

import static org.junit.Assert.assertEquals;

import com.selnolix.zw.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RsaUtilTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** The stand-in server's side: its private key over blocks of that size. */
    private static byte[] serverSide(int mode, byte[] in, int block) throws Exception {
        // Reads GameServer's Base64 PKCS#8 key by reflection on each call, so the test uses the
        // same key the server holds.
        String der = ReflectionHelpers.getStaticField(GameServer.class, "PRIVATE_KEY");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(der)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each slice gets its own doFinal, and Math.min trims the last slice: 218 plaintext bytes
        // in 117-byte slices give 117, then 101.
        for (int off = 0; off < in.length; off += block) out.write(cipher.doFinal(in, off, Math.min(block, in.length - off)));
        return out.toByteArray();
    }

    @Test
    public void longTextRoundTripsInSegments() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) sb.append("{\"role\":\"角色").append(i).append("\"}");
        String text = sb.toString();
        byte[] sent = Base64.getDecoder().decode(RsaUtil.rsaEncrypt(text));

        // PKCS#1 v1.5 padding takes 11 bytes, so a 128-byte block carries at most 117. The text is
        // 218 UTF-8 bytes, so (218 + 116) / 117 = 2 blocks, or 256 bytes.
        assertEquals(128 * ((text.getBytes(StandardCharsets.UTF_8).length + 116) / 117), sent.length);
        assertEquals(text, new String(serverSide(Cipher.DECRYPT_MODE, sent, 128), StandardCharsets.UTF_8));
        String answer = Base64.getEncoder().encodeToString(serverSide(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), 117));
        assertEquals(text, RsaUtil.rsaDecrypt(answer));
        // Dropping 8 Base64 characters removes 6 bytes and leaves 250, which no longer splits into
        // 128-byte blocks; rsaDecrypt must then answer with an empty string instead of throwing.
        assertEquals("", RsaUtil.rsaDecrypt(answer.substring(8)));
    }
}
