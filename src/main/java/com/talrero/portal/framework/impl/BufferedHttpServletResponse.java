package com.talrero.portal.framework.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.system.PortalIOException;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.rtl.io.IFastPrintWriter;
import com.talrero.rtl.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buffers the whole response body in memory instead of passing it to the wrapped response, so
 * content can be measured or transformed before it reaches the client. Either getOutputStream or
 * getWriter may be used on an instance, never both.
 */
public class BufferedHttpServletResponse extends HttpServletResponseWrapper
{
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    private static final String SYSTEM_ENCODING = StringTools.SYSTEM_ENCODING;

    /**
     * Hook for subclasses to choose where buffered bytes go. The base class keeps them in memory,
     * and getContentLength relies on that by casting to ByteArrayOutputStream.
     */
    protected OutputStream createOutputStream(HttpServletResponse response) throws IOException
    {
        return new ByteArrayOutputStream();
    }

    // internal method, do not call
    public OutputStream getInternalOutputStream() throws IOException
    {
        // The stream is created lazily on first use, so a subclass's createOutputStream runs only
        // once something is written or the length is asked for.
        if (internalOutputStream == null)
        {
            internalOutputStream = createOutputStream(response);
        }
        return internalOutputStream;
    }

    public BufferedHttpServletResponse(HttpServletResponse response)
    {
        super(response);
        this.response = response;
    }

    public long getContentLength()
    {
        try
        {    	
            // This cast holds only while createOutputStream returns a ByteArrayOutputStream;
            // subclasses that change the stream must also override this method.
            return ((ByteArrayOutputStream) getInternalOutputStream()).size();
        }
        catch (IOException e)
        {
            logger.warn(e.getMessage(), e);
            return 0;
        }
    }

    // We want to override this so that it does nothing.  We don't
    // want the content length to be explicitly set, because we could
    // be compressing the data we're going to forward to the real output
    // stream, in which case we will not be able to guarantee the length
    // right.  We let the Response object handle content length, which will
    // be done properly because it gets the getContentLength method here, 
    // above.
    public void setContentLength(int len)
    {
    }

    public ServletOutputStream getOutputStream() throws IOException
    {
        // The servlet contract allows one output channel per response: asking for the stream after
        // the writer throws here, and asking for the writer after the stream throws in getWriter.
        if (null == out)
        {
            if (null == writer)
            {
                out = new ServletOutputStream()
                {
                    public void write(int b) throws IOException
                    {
                        getInternalOutputStream().write(b);
                    }
                    
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                    	getInternalOutputStream().write(b, off, len);
                    }

					// Writes never block because they land in the internal stream, so the stream
					// reports itself always ready and ignores write listeners.
					@Override
					public boolean isReady() {
						return true;
					}

					@Override
					public void setWriteListener(WriteListener writeListener) {
					}
                };
            }
            else
            {
                throw new PortalIOException(Framework.class, "POP.007.0023");
            }
        }
        return out;
    }

    public PrintWriter getWriter() throws IOException
    {
        if (null == writer)
        {
            if (null == out)
            {
                // Characters are encoded straight to the internal stream by
                // FastOutputStreamWriter, with no intermediate char buffer in between.
                writer = new FastPrintWriter(new FastOutputStreamWriter(getInternalOutputStream()));
            }
            else
            {
                throw new PortalIOException(Framework.class, "POP.007.0024");
            }
        }
        return writer;
    }
    
    public void flushBuffer()
    {
        try {
            if (writer != null)
            {
                // The committed flag is set before flushing, so reset and resetBuffer are refused
                // after this point even if the flush throws and is only logged.
                fCommitted = true;
                writer.flush();
            } else if (out != null) {
            	fCommitted = true;
            	out.flush();
            }
        }
        catch (IOException e)
        {
            logger.warn(e.getMessage(), e);
        }
    }
    
    public boolean isCommitted()
    {
        return fCommitted;
    }
    
	public void reset()
    {
        if (isCommitted())
        {
            throw new PortalRuntimeException(Framework.class, "POP.007.0025");
        }
        if (internalOutputStream instanceof ByteArrayOutputStream)
            ((ByteArrayOutputStream) internalOutputStream).reset();
        super.reset();
    }

    /**
     * Refuses once flushBuffer has run; before that it clears bytes held in an in-memory internal
     * stream and delegates to the wrapped response.
     */
    public void resetBuffer()
    {
        if (isCommitted())
        {
            throw new PortalRuntimeException(Framework.class, "POP.007.0025");
        }
        if (internalOutputStream instanceof ByteArrayOutputStream)
            ((ByteArrayOutputStream) internalOutputStream).reset();
        super.resetBuffer();
    }

    /**
     * The requested size is ignored because the internal stream grows as needed; only the
     * committed check is kept.
     */
    public void setBufferSize(int size)
    {
        if (isCommitted())
        {
            throw new PortalRuntimeException(Framework.class, "POP.007.0026");
        }
    }

    public void finish() throws IOException
    {
        // Do not change this sequence!  We must flush the writer to the
        // underlying stream first, then close the stream.
        flushBuffer();
        // Closing may also finalize the stream, for example a compressed stream in a subclass, so
        // nothing should be written after finish.
        getInternalOutputStream().close();
    }
    
    /**
     * Swallows IOExceptions from the wrapped writer and stops writing after the first failure, as
     * PrintWriter does, but keeps its own flag instead of checkError.
     */
    public static class FastPrintWriter extends PrintWriter
    {
        private Logger logger = LoggerFactory.getLogger(getClass());
        protected Writer m_writer = null;
        protected boolean m_stream_ok;

        public FastPrintWriter(Writer writer)
        {
            super(writer);
            m_writer = writer;
            m_stream_ok = true;
        }

        public void write(int c)
        {
            if (m_stream_ok)
            {
                try
                {
                    m_writer.write(c);
                }
                catch (IOException e)
                {
                    logger.warn("FastPrintWriter got exception writing to stream", e);
                    m_stream_ok = false;
                }
            }
        }

        public void write(char buf[], int off, int len)
        {
            if (m_stream_ok)
            {
                try
                {
                    m_writer.write(buf, off, len);
                }
                catch (IOException e)
                {
                    logger.warn("FastPrintWriter got exception writing to stream", e);
                    m_stream_ok = false;
                }
            }
        }

        public void write(String s, int off, int len)
        {
            if (m_stream_ok)
            {
                try
                {
                    m_writer.write(s, off, len);
                }
                catch (IOException e)
                {
                    logger.warn("FastPrintWriter got exception writing to stream", e);
                    m_stream_ok = false;
                }
            }
        }

        /**
         * getOutputStream() method that provides access to the underlying
         * stream we are writing to.
         */
        public OutputStream getOutputStream()
        {
            // Works only when the wrapped writer is a FastOutputStreamWriter, as getWriter builds
            // it; any other writer raises ClassCastException.
            return ((FastOutputStreamWriter) m_writer).getOutputStream();
        }

        /** Intentionally does nothing; data is written straight through to the stream. */
        public void flush()
        {
        }
    }

    /**
     * Encodes characters in the system encoding directly onto the byte stream. Single characters
     * below 256 come from a precomputed table.
     */
    protected class FastOutputStreamWriter extends Writer implements IFastPrintWriter.IWrappedOutputStream
    {
        protected byte [] m_buffer = null;
        protected OutputStream m_stream = null;

        public FastOutputStreamWriter(OutputStream outputstream)
        {
            super(outputstream);
            m_stream = outputstream;
        }

        public OutputStream getOutputStream()
        {
            return m_stream;
        }

        public void write(int c) throws IOException
        {
            // This throws NullPointerException if the static table failed to build in the
            // initializer.
            byte[] bytes = m_utf8ConversionTable.getBytes(c);
            if (bytes == null)
            {
                // Writer.write(int) routes through write(char[],int,int), so characters outside
                // the table are still encoded in the system encoding.
                super.write(c);
            }
            else
            {
                m_stream.write(bytes);
            }
        }

        public void write(String str, int off, int len) throws IOException
        {
            // A negative off is not checked here; substring throws StringIndexOutOfBoundsException
            // for it instead.
            if (len < 0
                || off + len > str.length())
            {
                throw new IndexOutOfBoundsException();
            }
            else if (len == 0)
            {
                return;
            }
            else
            {
                // Encoding each slice on its own means a surrogate pair split across two calls
                // cannot be encoded as one character.
                byte [] buf = str.substring(off, off + len).getBytes(SYSTEM_ENCODING);
                m_stream.write(buf);
            }
        }

        public void write(char[] str, int off, int len) throws IOException
        {
            if (off < 0 
                || off > str.length 
                || len < 0
                || off + len > str.length)
            {
                throw new IndexOutOfBoundsException();
            }
            else if (len == 0)
            {
                return;
            }
            else
            {
                byte [] buf = new String(str, off, len).getBytes(SYSTEM_ENCODING);
                m_stream.write(buf);
            }
        }

        public void flush() throws IOException
        {
            m_stream.flush();
        }

        public void close() throws IOException
        {
            flush();
        }

        /**
         * getBuffer() uses a cached buffer if we have one. Otherwise, it
         * allocates a buffer and stores it for later use. The intent is that per
         * Writer there is *one* buffer instead of a different one per call of one
         * of the write(*) methods, and that only one buffer is kept per thread
         * (not one per writer per thread).
         *
         * @return a byte buffer to use for conversion
         */
        protected byte[] getBuffer()
        {
            if (m_buffer == null)
            {
                // The buffer is shared per thread under the class name, so two writers on the same
                // thread get the same array and must not use it at the same time.
                m_buffer = (byte[])ThreadUtil.getTLS(FastOutputStreamWriter.class.getName());
                
                if (m_buffer == null)
                {
                    m_buffer = new byte[4096];
                    ThreadUtil.putTLS(FastOutputStreamWriter.class.getName(), m_buffer);
                }
            }
            return m_buffer;
        }
    }

    /**
     * Table of the encoding of characters in the preferred system charset
     */
    private static class UTF8ConversionTable {
        /**
         * Number of characters to map in the conversion table.
         */
        private static final int SIZE = 256;

        /**
         * The actual conversion lookup table
         */
        private static byte[][] CONVERSION_LOOKUP = null;

        /**
         * Initializes the UTF8ConversionTable by caching the system encoding
         * bytes of the first SIZE characters
         *
         * @throws UnsupportedEncodingException
         *             if bytes conversion fails
         */
        private UTF8ConversionTable() throws UnsupportedEncodingException {
            // Entry i holds the encoded bytes of char i. Under UTF-8, for example, chars 0 to 127
            // map to 1 byte and chars 128 to 255 map to 2 bytes.
            CONVERSION_LOOKUP = new byte[SIZE][];
            for (int i = 0; i < SIZE; i++) {
                final String letter = new String(new char[] {(char) i});
                final byte[] bytes = letter.getBytes(SYSTEM_ENCODING);
                CONVERSION_LOOKUP[i] = bytes;
            }
        }

        /**
         * Returns the system encoding bytes of the specified character
         *
         * @param i
         *            to be converted
         * @return encoded bytes, or null if the character is not in the table
         */
        private final byte[] getBytes(int i) {
            // Negative values are not caught here and would throw ArrayIndexOutOfBoundsException.
            if (i >= SIZE) {
                return null;
            }
            return CONVERSION_LOOKUP[i];
        }
    }
    
    private static UTF8ConversionTable m_utf8ConversionTable;
    static
    {
        try
        {
            // If the encoding is unsupported this only logs, and the table stays null for the
            // lifetime of the class.
            m_utf8ConversionTable = new UTF8ConversionTable();
        }
        catch (UnsupportedEncodingException e)
        {
            Logger logger = LoggerFactory.getLogger(BufferedHttpServletResponse.class);
            logger.warn(e.getMessage(), e);
        }
    }

    private HttpServletResponse response;
    private ServletOutputStream out;
    private OutputStream internalOutputStream;
    private PrintWriter writer;
    private boolean fCommitted;
}
