/*
 * Caps how many bytes can be taken from the wrapped stream. Every read, skip and available call is
 * clipped by a remaining count, and that count drops by the bytes actually consumed. mark and
 * reset save and restore the count together with the wrapped stream's position.
 */
package com.talrero.caf.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes on at most <code>limit</code> bytes of the wrapped stream, then reports its end.
 */
public class LimitedInputStream extends FilterInputStream {

    private long m_remaining;
    private long m_mark = -1;

    public LimitedInputStream(InputStream in, int limit) {
        super(in);
        // A negative limit becomes zero, so the stream reports its end at once.
        m_remaining = Math.max(0, limit);
    }

    @Override
    public int read() throws IOException {
        if (m_remaining <= 0)
            return -1;
        int b = super.read();
        if (b >= 0)
            m_remaining--;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (m_remaining <= 0)
            return -1;
        // The cast cannot overflow because the minimum is at most len, an int; e.g. len 100 with
        // 30 remaining asks the wrapped stream for 30 bytes.
        int n = super.read(b, off, (int) Math.min(len, m_remaining));
        if (n > 0)
            m_remaining -= n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(Math.min(n, m_remaining));
        m_remaining -= skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(super.available(), m_remaining);
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        // The count is saved here so that reset can rewind it together with the wrapped stream's
        // position.
        m_mark = m_remaining;
    }

    @Override
    public synchronized void reset() throws IOException {
        // Without an earlier mark there is no saved count, so reset fails here before the wrapped
        // stream is touched.
        if (m_mark < 0)
            throw new IOException("Mark not set");
        super.reset();
        m_remaining = m_mark;
    }
}
