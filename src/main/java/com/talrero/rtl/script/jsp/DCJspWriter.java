package com.talrero.rtl.script.jsp;

import com.talrero.rtl.io.IFastPrintWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.servlet.jsp.JspWriter;

/**
 * A reusable JspWriter that buffers page output and passes it to a parent writer. A buffer size
 * of 0 writes through. Without auto flush a full buffer is an error, as the JSP specification
 * requires. Closing flushes the output but leaves the parent writer open.
 */
public class DCJspWriter extends JspWriter {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final int DEFAULT_SIZE = 8192;

    private Writer m_out;
    private char[] m_buf;
    private int m_count;
    private boolean m_flushed;
    private boolean m_closed;

    public DCJspWriter() {
        this(DEFAULT_SIZE, true);
    }

    public DCJspWriter(int bufferSize, boolean autoFlush) {
        super(bufferSize, autoFlush);
    }

    public void initialize(Writer out) {
        initialize(out, bufferSize, autoFlush);
    }

    public void initialize(Writer out, int bufferSize, boolean autoFlush) {
        m_out = out;
        this.bufferSize = bufferSize == UNBOUNDED_BUFFER ? DEFAULT_SIZE : Math.max(0, bufferSize);
        this.autoFlush = autoFlush || bufferSize == UNBOUNDED_BUFFER;
        if (this.bufferSize > 0 && (m_buf == null || m_buf.length != this.bufferSize))
            m_buf = new char[this.bufferSize];
        m_count = 0;
        m_flushed = false;
        m_closed = false;
    }

    /**
     * Detaches the writer from its parent so it can be pooled; unwritten output is dropped.
     */
    public void uninitialize() {
        m_out = null;
        m_count = 0;
        m_flushed = false;
        m_closed = false;
    }

    /**
     * The byte stream behind the parent writer, when the parent exposes one; buffered
     * characters are written out first so that bytes written to the stream follow them.
     */
    public OutputStream getOutputStream() throws IOException {
        if (m_out instanceof IFastPrintWriter) {
            flushBuffer();
            return ((IFastPrintWriter) m_out).getOutputStream();
        }
        if (m_out instanceof IFastPrintWriter.IWrappedOutputStream) {
            flushBuffer();
            return ((IFastPrintWriter.IWrappedOutputStream) m_out).getOutputStream();
        }
        return null;
    }

    private void ensureOpen() throws IOException {
        if (m_closed || m_out == null)
            throw new IOException("Writer is closed");
    }

    private void flushBuffer() throws IOException {
        ensureOpen();
        if (m_count > 0) {
            m_out.write(m_buf, 0, m_count);
            m_count = 0;
            m_flushed = true;
        }
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        ensureOpen();
        if (bufferSize == 0) {
            m_out.write(cbuf, off, len);
            m_flushed = true;
            return;
        }
        while (len > 0) {
            int room = bufferSize - m_count;
            if (room == 0) {
                if (!autoFlush)
                    throw new IOException("JSP buffer overflow");
                flushBuffer();
                room = bufferSize;
            }
            int n = Math.min(room, len);
            System.arraycopy(cbuf, off, m_buf, m_count, n);
            m_count += n;
            off += n;
            len -= n;
        }
    }

    @Override
    public void write(String s, int off, int len) throws IOException {
        write(s.toCharArray(), off, len);
    }

    @Override
    public void newLine() throws IOException {
        write(LINE_SEPARATOR);
    }

    @Override
    public void print(boolean b) throws IOException {
        write(String.valueOf(b));
    }

    @Override
    public void print(char c) throws IOException {
        write(String.valueOf(c));
    }

    @Override
    public void print(int i) throws IOException {
        write(String.valueOf(i));
    }

    @Override
    public void print(long l) throws IOException {
        write(String.valueOf(l));
    }

    @Override
    public void print(float f) throws IOException {
        write(String.valueOf(f));
    }

    @Override
    public void print(double d) throws IOException {
        write(String.valueOf(d));
    }

    @Override
    public void print(char[] s) throws IOException {
        write(s);
    }

    @Override
    public void print(String s) throws IOException {
        write(s == null ? "null" : s);
    }

    @Override
    public void print(Object obj) throws IOException {
        write(String.valueOf(obj));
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

    /**
     * Discards the buffer; fails when part of the output was already flushed.
     */
    @Override
    public void clear() throws IOException {
        if (m_flushed)
            throw new IOException("JSP buffer already flushed");
        m_count = 0;
    }

    @Override
    public void clearBuffer() throws IOException {
        m_count = 0;
    }

    @Override
    public void flush() throws IOException {
        flushBuffer();
        m_out.flush();
    }

    @Override
    public void close() throws IOException {
        if (m_closed || m_out == null)
            return;
        flush();
        m_closed = true;
    }

    @Override
    public int getRemaining() {
        return bufferSize - m_count;
    }
}
