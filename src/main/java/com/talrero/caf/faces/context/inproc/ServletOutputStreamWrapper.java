/*
 * Adapts a plain OutputStream to the servlet stream API: each write is forwarded to the wrapped
 * stream and sets m_written, while flush and close pass straight through. A registered write
 * listener is called back at once on the registering thread, and an IOException from that callback
 * is handed to the listener's onError.
 */
package com.talrero.caf.faces.context.inproc;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * A servlet output stream writing to another stream; records whether anything was written.
 */
public class ServletOutputStreamWrapper extends ServletOutputStream
{
    protected final OutputStream m_wrapped;
    /**
     * Set by both write methods and never cleared here; being protected, subclasses can read it.
     */
    protected boolean m_written = false;

    public ServletOutputStreamWrapper(OutputStream wrapped)
    {
        m_wrapped = wrapped;
    }

    @Override
    public void write(int b) throws IOException
    {
        m_written = true;
        m_wrapped.write(b);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException
    {
        m_written = true;
        m_wrapped.write(buffer, offset, length);
    }

    @Override
    public void flush() throws IOException
    {
        m_wrapped.flush();
    }

    @Override
    public void close() throws IOException
    {
        m_wrapped.close();
    }

    /**
     * Writes are blocking, so the stream is always ready.
     */
    @Override
    public boolean isReady()
    {
        return true;
    }

    @Override
    public void setWriteListener(WriteListener writeListener)
    {
        try
        {
            // Called once and synchronously, since the stream can always be written to.
            writeListener.onWritePossible();
        }
        catch (IOException e)
        {
            writeListener.onError(e);
        }
    }
}
