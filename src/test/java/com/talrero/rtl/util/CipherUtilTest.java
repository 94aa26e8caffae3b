/*
 * Tests CipherUtil's command-line entry point, encryption, decryption and hashing. Encrypted
 * values carry a prefix ending at a closing brace, followed by Base64 data. They are recognised by
 * isEncrypted, decrypt back to the input, differ between two runs on the same text, and are
 * rejected once altered. Text that is not encrypted passes through decrypt unchanged, and hashes
 * are told apart from both.
 */
package com.talrero.rtl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import com.talrero.portal.PortalException;

public class CipherUtilTest {

    /**
     * Runs once before any test in the class, so every CipherUtil call sees the key property; a
     * key given from outside is kept.
     */
    @BeforeClass
    public static void key() {
        // a fixed key, so no key file is written into the working directory
        if (System.getProperty("com.talrero.cipher.key") == null) {
            System.setProperty("com.talrero.cipher.key", Base64.getEncoder().encodeToString(new byte[32]));
        }
    }

    /**
     * Redirects System.out to a buffer while main runs and restores it in finally even if main
     * throws. The printed text is decoded as UTF-8 and trimmed of its line break.
     */
    private static String runMain(String arg) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            CipherUtil.main(new String[] {arg});
        } finally {
            System.setOut(old);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void mainPrintsEncryptedFormThatDecryptsBack() throws Exception {
        String printed = runMain("s3cret pässword");

        assertTrue(printed, CipherUtil.isEncrypted(printed));
        assertFalse(printed.contains("s3cret"));
        assertEquals("s3cret pässword", CipherUtil.decrypt(printed));
        // A second run on the same input must print something different, so each encryption
        // includes a part that varies.
        assertNotEquals(printed, runMain("s3cret pässword"));
    }

    @Test
    public void plainValuesPassThroughDecrypt() throws Exception {
        assertEquals("plain", CipherUtil.decrypt("plain"));
        assertFalse(CipherUtil.isEncrypted("plain"));
    }

    @Test
    public void tamperedValueIsRejected() throws Exception {
        String enc = CipherUtil.encrypt("value");
        // Everything after the first } is decoded as the Base64 payload; flipping the lowest bit
        // of its last byte alters the data and keeps the prefix.
        byte[] raw = Base64.getDecoder().decode(enc.substring(enc.indexOf('}') + 1));
        raw[raw.length - 1] ^= 1;
        String tampered = enc.substring(0, enc.indexOf('}') + 1) + Base64.getEncoder().encodeToString(raw);
        try {
            // The altered value is expected to throw PortalException rather than return wrong
            // text.
            CipherUtil.decrypt(tampered);
            fail("tampered value decrypted");
        } catch (PortalException expected) {
        }
    }

    @Test
    public void hashMatchesOnlyTheSameText() throws Exception {
        String h = CipherUtil.hash("password");
        assertTrue(CipherUtil.isHash(h));
        assertFalse(CipherUtil.isEncrypted(h));
        // The hash matches only the exact text; a change of case gives false.
        assertTrue(CipherUtil.hashEquals(h, "password"));
        assertFalse(CipherUtil.hashEquals(h, "Password"));
        assertFalse(CipherUtil.isHash("password"));
    }
}
