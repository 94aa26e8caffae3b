/*
 * Collects a tag body's output in memory in a char array that grows as needed. Every print and
 * println variant goes through append or directly to write(char[], int, int), which is where
 * capacity grows and the closed state is checked. initialize must be called before use: it binds
 * the enclosing writer, resets the length and reopens the body. After close, writes fail but
 * getString, getReader and writeOut still return the collected text. uninitialize drops the writer
 * and text but keeps the array, so a pooled instance reuses its capacity.
 */
package com.talrero.rtl.script.jsp.tagext;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * A reusable, unbounded BodyContent that collects the body of a tag in memory.
 */
public class DCBodyContent extends BodyContent {

    /**
     * newLine writes this platform separator, so collected text holds "\r\n" or "\n" depending on
     * the system.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private JspWriter m_enclosing;
    /**
     * Kept across initialize and uninitialize and never shrunk; it is only replaced by a larger
     * array.
     */
    private char[] m_buf = new char[512];
    /**
     * Count of valid chars at the start of m_buf; every reader and writeOut uses only this prefix.
     */
    private int m_count;
    private boolean m_closed;

    public DCBodyContent() {
        // No writer is passed to the superclass; getEnclosingWriter returns m_enclosing instead.
        super(null);
    }

    public void initialize(JspWriter enclosing, int bufferSize) {
        m_enclosing = enclosing;
        m_count = 0;
        m_closed = false;
        // bufferSize only raises capacity: 8192 against a 512-char array allocates 8192, while 100
        // keeps the array. Old text is discarded by zeroing the count, not by clearing the array.
        if (bufferSize > m_buf.length)
            m_buf = new char[bufferSize];
    }

    /**
     * Detaches the body from its enclosing writer so it can be pooled.
     */
    public void uninitialize() {
        // m_closed is left as is here; initialize reopens the body.
        m_enclosing = null;
        m_count = 0;
    }

    @Override
    public JspWriter getEnclosingWriter() {
        return m_enclosing;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        if (m_closed)
            throw new IOException("Body content is closed");
        // Grows to the larger of double the capacity or the exact need: with capacity 512 and
        // count 500, len 100 gives 1024 and len 2000 gives 2500.
        if (m_count + len > m_buf.length) {
            char[] n = new char[Math.max(m_buf.length * 2, m_count + len)];
            System.arraycopy(m_buf, 0, n, 0, m_count);
            m_buf = n;
        }
        // Out-of-range off or len throws here, before m_count is raised, so the collected text
        // stays unchanged.
        System.arraycopy(cbuf, off, m_buf, m_count, len);
        m_count += len;
    }

    @Override
    public void write(String s, int off, int len) throws IOException {
        // off and len index into s; the whole string is copied to an array first.
        write(s.toCharArray(), off, len);
    }

    private void append(String s) throws IOException {
        write(s.toCharArray(), 0, s.length());
    }

    @Override
    public void newLine() throws IOException {
        append(LINE_SEPARATOR);
    }

    @Override
    public void print(boolean b) throws IOException {
        append(String.valueOf(b));
    }

    @Override
    public void print(char c) throws IOException {
        append(String.valueOf(c));
    }

    @Override
    public void print(int i) throws IOException {
        append(String.valueOf(i));
    }

    @Override
    public void print(long l) throws IOException {
        append(String.valueOf(l));
    }

    @Override
    public void print(float f) throws IOException {
        append(String.valueOf(f));
    }

    @Override
    public void print(double d) throws IOException {
        append(String.valueOf(d));
    }

    @Override
    public void print(char[] s) throws IOException {
        write(s, 0, s.length);
    }

    @Override
    public void print(String s) throws IOException {
        // A null String prints as the text "null".
        append(s == null ? "null" : s);
    }

    @Override
    public void print(Object obj) throws IOException {
        append(String.valueOf(obj));
    }

    @Override
    public void println() throws IOException {
        newLine();
    }

    @Override
    public void println(boolean x) throws IOException {
        print(x);
        newLine();
    }

    @Override
    public void println(char x) throws IOException {
        print(x);
        newLine();
    }

    @Override
    public void println(int x) throws IOException {
        print(x);
        newLine();
    }

    @Override
    public void println(long x) throws IOException {
        print(x);
        newLine();
    }

    @Override
    public void println(float x) throws IOException {
        print(x);
        newLine();
    }

    @Override
    public void println(double x) throws IOException {
        print(x);
        newLine();
    }

    @Override
    public void println(char[] x) throws IOException {
        print(x);
        newLine();
    }

    @Override
    public void println(String x) throws IOException {
        print(x);
        newLine();
    }

    @Override
    public void println(Object x) throws IOException {
        print(x);
        newLine();
    }

    @Override
    public void clear() {
        // Only drops the collected chars; nothing was ever flushed, so this never throws.
        m_count = 0;
    }

    @Override
    public void clearBuffer() {
        m_count = 0;
    }

    /**
     * Ends writing; the collected body stays readable.
     */
    @Override
    public void close() {
        // Only write checks this flag; clear and the readers keep working.
        m_closed = true;
    }

    @Override
    public int getRemaining() {
        // The buffer is unbounded, so this is the distance to the int limit, e.g.
        // Integer.MAX_VALUE - 100 after 100 chars.
        return Integer.MAX_VALUE - m_count;
    }

    @Override
    public Reader getReader() {
        // CharArrayReader reads m_buf directly, so writing after a clear can change what an unread
        // reader returns.
        return new CharArrayReader(m_buf, 0, m_count);
    }

    @Override
    public String getString() {
        return new String(m_buf, 0, m_count);
    }

    @Override
    public void writeOut(Writer out) throws IOException {
        // The body is not cleared after writing out.
        out.write(m_buf, 0, m_count);
    }
}
