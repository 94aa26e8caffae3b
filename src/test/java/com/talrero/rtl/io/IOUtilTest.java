/*
 * Tests IOUtil string reading with the two-byte-encoding flag forced on. Before and after each
 * test the flag statics are set and the thread-local chunk buffers are dropped, so state from one
 * test does not carry into the next. The input streams are wrapped in FilterInputStream to return
 * at most three bytes per read or to report zero available bytes. The strings must still come back
 * whole, so the reader has to collect the full length rather than trust one read or available().
 */
package com.talrero.rtl.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.talrero.rtl.util.ThreadUtil;

/** Strings read back by deserializeString on a system with two-byte encoding. */
public class IOUtilTest {

    @Before
    public void twoByteSystem() {
        IOUtil.s_doubleByteEncodingInitialized = true;
        IOUtil.s_doubleByteEncoding = true;
        clearBuffers();
    }

    @After
    public void reset() {
        // Only the initialized flag is cleared here. s_doubleByteEncoding keeps the true value set
        // before the test.
        IOUtil.s_doubleByteEncodingInitialized = false;
        clearBuffers();
    }

    private static void clearBuffers() {
        // The chunk buffers are held per thread, so they are removed around every test. Otherwise
        // a buffer left by one test could be reused by the next test run on the same thread.
        ThreadUtil.removeTLS(IOUtil.TLS_CHUNK_IN_BUFFER);
        ThreadUtil.removeTLS(IOUtil.TLS_CHUNK_OUT_BUFFER);
    }

    @Test
    public void twoByteStringFromStreamReturningOddCounts() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtil.serializeString(out, "hello world");
        InputStream in = new FilterInputStream(new ByteArrayInputStream(out.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps every read at three bytes, an odd count. With two bytes per character, one
                // read then ends halfway through a character and the next read starts with its
                // second byte.
                return super.read(b, off, Math.min(len, 3));
            }
        };

        assertEquals("hello world", IOUtil.deserializeString(in));
    }

    @Test
    public void longSingleByteString() throws Exception {
        char[] chars = new char[1500];
        Arrays.fill(chars, 'a');
        String s = new String(chars);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Hand-built header: a leading byte 1, then the length as two big-endian bytes. For 1500 =
        // 0x05DC these are 5 and 220, and 5 * 256 + 220 gives 1500 back. The body follows in
        // single-byte form, because the last argument to writeString is false.
        out.write(1);
        out.write(s.length() >>> 8);
        out.write(s.length() & 0xFF);
        IOUtil.writeString(out, s, false);

        assertEquals(s, IOUtil.deserializeString(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void readStringFromStreamUnderreportingAvailable() throws Exception {
        char[] chars = new char[1500];
        Arrays.fill(chars, '\u4e2d');
        String s = new String(chars);
        for (boolean db : new boolean[] { true, false }) {
            // In single-byte mode every U+4E2D is swapped for 'a', since one byte per character
            // cannot hold that character.
            String expected = db ? s : s.replace('\u4e2d', 'a');
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtil.writeString(out, expected, db);
            InputStream in = new FilterInputStream(new ByteArrayInputStream(out.toByteArray())) {
                @Override
                public int available() {
                    // With available() reporting zero, readString has to read by the written
                    // length and not by what the stream says is ready.
                    return 0;
                }
            };

            assertEquals(expected, IOUtil.readString(in, db));
        }
    }
}
