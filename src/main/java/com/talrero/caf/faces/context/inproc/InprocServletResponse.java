/*
 * Collects a servlet response in memory so the caller can read the body, status, headers and
 * cookies after rendering instead of sending them over a connection. Body bytes go into one byte
 * buffer. That buffer is reached either through a ServletOutputStreamWrapper or through a
 * PrintWriter that encodes with the encoding in force when it is first requested, and only one of
 * the two may be obtained. Because the writer buffers characters, reads of the content and buffer
 * resets flush it first. flushBuffer, sendError and sendRedirect set a committed flag, after which
 * resets, errors and redirects throw and the encoding no longer changes.
 */
package com.talrero.caf.faces.context.inproc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * The response of an in-process request: everything written is kept in memory and can be read
 * back with {@link #getContentAsString()}.
 */
public class InprocServletResponse implements HttpServletResponse
{
    /**
     * The single body buffer shared by the output stream and the writer; its byte count is what
     * setBufferSize checks for written content.
     */
    private final ByteArrayOutputStream m_content = new ByteArrayOutputStream();
    /**
     * Header names compare case-insensitively, so "content-length" and "Content-Length" share one
     * entry; each name maps to its values in the order they were added.
     */
    private final Map<String, List<String>> m_headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    private final List<Cookie> m_cookies = new ArrayList<Cookie>();
    /**
     * UTF-8 unless changed before the writer exists; also the charset used to decode the body in
     * getContentAsString.
     */
    private String m_characterEncoding = StandardCharsets.UTF_8.name();
    private String m_contentType;
    private Locale m_locale = Locale.getDefault();
    private int m_status = SC_OK;
    private String m_statusMessage;
    private int m_bufferSize = 8192;
    private boolean m_committed = false;
    private ServletOutputStream m_outputStream;
    private PrintWriter m_writer;

    public byte[] getContentAsByteArray()
    {
        // The writer may still hold characters not yet encoded into m_content; flushing first
        // makes them part of the returned bytes.
        flushWriter();
        return m_content.toByteArray();
    }

    public String getContentAsString() throws UnsupportedEncodingException
    {
        flushWriter();
        // Throws UnsupportedEncodingException when the current encoding name is not known to the
        // platform.
        return m_content.toString(m_characterEncoding);
    }

    public String getStatusMessage()
    {
        return m_statusMessage;
    }

    public List<Cookie> getCookies()
    {
        return Collections.unmodifiableList(m_cookies);
    }

    private void flushWriter()
    {
        if (m_writer != null)
            m_writer.flush();
    }

    // ---- ServletResponse

    public String getCharacterEncoding()
    {
        return m_characterEncoding;
    }

    public String getContentType()
    {
        return m_contentType;
    }

    public ServletOutputStream getOutputStream() throws IOException
    {
        // The stream and the writer feed the same buffer, so once one is handed out the other is
        // refused, in both directions.
        if (m_writer != null)
            throw new IllegalStateException("getWriter() has already been called");
        if (m_outputStream == null)
            m_outputStream = new ServletOutputStreamWrapper(m_content);
        return m_outputStream;
    }

    public PrintWriter getWriter() throws IOException
    {
        if (m_outputStream != null)
            throw new IllegalStateException("getOutputStream() has already been called");
        if (m_writer == null)
            m_writer = new PrintWriter(new OutputStreamWriter(m_content, m_characterEncoding));
        return m_writer;
    }

    public void setCharacterEncoding(String charset)
    {
        // After getWriter or a commit the call is silently ignored.
        if (m_writer == null && !m_committed)
            m_characterEncoding = charset;
    }

    public void setContentLength(int len)
    {
        setIntHeader("Content-Length", len);
    }

    public void setContentLengthLong(long len)
    {
        setHeader("Content-Length", Long.toString(len));
    }

    public void setContentType(String type)
    {
        m_contentType = type;
        if (type != null)
        {
            // Finds the charset parameter in any letter case; for "text/html; Charset=ISO-8859-1"
            // i is 11, and i + 8 skips "charset=", so the encoding becomes "ISO-8859-1".
            int i = type.toLowerCase(Locale.ROOT).indexOf("charset=");
            if (i >= 0)
                setCharacterEncoding(type.substring(i + 8).trim());
        }
    }

    public void setBufferSize(int size)
    {
        // Counts only bytes already in m_content; characters still held inside the writer do not
        // count as written.
        if (m_content.size() > 0)
            throw new IllegalStateException("Content has already been written");
        m_bufferSize = size;
    }

    public int getBufferSize()
    {
        return m_bufferSize;
    }

    public void flushBuffer() throws IOException
    {
        flushWriter();
        // Only marks the response committed; the bytes stay in m_content for the caller to read.
        m_committed = true;
    }

    public void resetBuffer()
    {
        if (m_committed)
            throw new IllegalStateException("Response already committed");
        // Flushing before the reset discards characters buffered in the writer together with the
        // bytes, instead of letting them reappear at the next flush.
        flushWriter();
        m_content.reset();
    }

    public boolean isCommitted()
    {
        return m_committed;
    }

    public void reset()
    {
        // Throws when committed, before anything is cleared; the character encoding and locale are
        // kept.
        resetBuffer();
        m_headers.clear();
        m_cookies.clear();
        m_status = SC_OK;
        m_statusMessage = null;
        m_contentType = null;
    }

    public void setLocale(Locale loc)
    {
        m_locale = loc;
    }

    public Locale getLocale()
    {
        return m_locale;
    }

    // ---- HttpServletResponse

    public void addCookie(Cookie cookie)
    {
        m_cookies.add(cookie);
    }

    public boolean containsHeader(String name)
    {
        return m_headers.containsKey(name);
    }

    public String encodeURL(String url)
    {
        return url;
    }

    public String encodeRedirectURL(String url)
    {
        return url;
    }

    @Deprecated
    public String encodeUrl(String url)
    {
        return url;
    }

    @Deprecated
    public String encodeRedirectUrl(String url)
    {
        return url;
    }

    public void sendError(int sc, String msg) throws IOException
    {
        if (m_committed)
            throw new IllegalStateException("Response already committed");
        // Discards any body written so far; committing afterwards makes a second sendError or a
        // sendRedirect throw.
        resetBuffer();
        m_status = sc;
        m_statusMessage = msg;
        m_committed = true;
    }

    public void sendError(int sc) throws IOException
    {
        sendError(sc, null);
    }

    public void sendRedirect(String location) throws IOException
    {
        if (m_committed)
            throw new IllegalStateException("Response already committed");
        resetBuffer();
        // Replaces any earlier Location values; the status becomes 302 (SC_FOUND).
        setHeader("Location", location);
        m_status = SC_FOUND;
        m_committed = true;
    }

    private static String formatDate(long date)
    {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // English day and month names, so 0 becomes "Thu, 01 Jan 1970 00:00:00 GMT".
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(date));
    }

    public void setDateHeader(String name, long date)
    {
        setHeader(name, formatDate(date));
    }

    public void addDateHeader(String name, long date)
    {
        addHeader(name, formatDate(date));
    }

    public void setHeader(String name, String value)
    {
        // Replaces every earlier value of the name with this single value.
        List<String> values = new ArrayList<String>();
        values.add(value);
        m_headers.put(name, values);
    }

    public void addHeader(String name, String value)
    {
        // Appends to the values already stored; the first value of a name creates its list.
        m_headers.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
    }

    public void setIntHeader(String name, int value)
    {
        setHeader(name, Integer.toString(value));
    }

    public void addIntHeader(String name, int value)
    {
        addHeader(name, Integer.toString(value));
    }

    public void setStatus(int sc)
    {
        m_status = sc;
    }

    @Deprecated
    public void setStatus(int sc, String sm)
    {
        m_status = sc;
        m_statusMessage = sm;
    }

    public int getStatus()
    {
        return m_status;
    }

    public String getHeader(String name)
    {
        List<String> values = m_headers.get(name);
        // The first value added for the name, or null when the name is unknown.
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    public Collection<String> getHeaders(String name)
    {
        List<String> values = m_headers.get(name);
        // A copy, so callers cannot change the stored headers; unknown names give an empty list.
        return values != null ? new ArrayList<String>(values) : Collections.<String>emptyList();
    }

    public Collection<String> getHeaderNames()
    {
        return new ArrayList<String>(m_headers.keySet());
    }
}
