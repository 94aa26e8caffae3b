package com.talrero.caf.faces.context.inproc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.ReadListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * A request made inside the server process (no network, no container): a GET on the context
 * root with in-memory attributes, parameters, headers and body, for running faces code such as
 * rule bindings outside a real request. Values can be set through the setters.
 */
public class InprocServletRequest implements HttpServletRequest
{
    private final Map<String, Object> m_attributes = new LinkedHashMap<String, Object>();
    private final Map<String, String[]> m_parameters = new LinkedHashMap<String, String[]>();
    /**
     * Case-insensitive keys make "Content-Type" and "content-type" share one value list;
     * getHeaderNames lists names in case-insensitive sorted order, spelled as first added.
     */
    private final Map<String, List<String>> m_headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    private final List<Cookie> m_cookies = new ArrayList<Cookie>();
    private ServletContext m_servletContext;
    private InprocHttpSession m_session;
    private String m_method = "GET";
    private String m_contextPath = "";
    private String m_servletPath = "";
    private String m_pathInfo;
    private String m_queryString;
    /**
     * UTF-8 unless setCharacterEncoding changes it; getReader decodes the body with this value.
     */
    private String m_characterEncoding = StandardCharsets.UTF_8.name();
    private String m_contentType;
    /**
     * Starts empty, so the content length is 0 and both body streams read nothing until setContent
     * is called.
     */
    private byte[] m_content = new byte[0];
    private String m_remoteUser;
    private Principal m_userPrincipal;
    /**
     * The JVM default locale at construction time; getLocales reports only this one locale.
     */
    private Locale m_locale = Locale.getDefault();
    private boolean m_bodyRead = false;

    public InprocServletRequest()
    {
        this(null);
    }

    public InprocServletRequest(ServletContext servletContext)
    {
        m_servletContext = servletContext;
    }

    // ---- setters for the caller building the request

    public void setServletContext(ServletContext servletContext)
    {
        m_servletContext = servletContext;
    }

    public void setMethod(String method)
    {
        m_method = method;
    }

    public void setContextPath(String contextPath)
    {
        m_contextPath = contextPath;
    }

    public void setServletPath(String servletPath)
    {
        m_servletPath = servletPath;
    }

    public void setPathInfo(String pathInfo)
    {
        m_pathInfo = pathInfo;
    }

    public void setQueryString(String queryString)
    {
        m_queryString = queryString;
    }

    public void setParameter(String name, String... values)
    {
        // Replaces any earlier values for the name. With no values given, getParameter returns
        // null while getParameterValues returns an empty array.
        m_parameters.put(name, values);
    }

    public void addHeader(String name, String value)
    {
        // Appends to the name's value list, so repeated headers are kept; getHeader returns the
        // first value added.
        m_headers.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
    }

    public void addCookie(Cookie cookie)
    {
        m_cookies.add(cookie);
    }

    public void setContent(byte[] content, String contentType)
    {
        // Null is stored as an empty array so getContentLength and the streams never see a null
        // body.
        m_content = content != null ? content : new byte[0];
        m_contentType = contentType;
    }

    public void setRemoteUser(String remoteUser)
    {
        m_remoteUser = remoteUser;
        // Principal has one abstract method, getName, so the lambda is a principal named after the
        // user. Passing null clears both fields, which also makes getAuthType return null.
        m_userPrincipal = remoteUser == null ? null : () -> remoteUser;
    }

    public void setLocale(Locale locale)
    {
        m_locale = locale;
    }

    // ---- ServletRequest

    public Object getAttribute(String name)
    {
        return m_attributes.get(name);
    }

    public Enumeration<String> getAttributeNames()
    {
        // Names are copied so the enumeration is unaffected by attributes set or removed while it
        // is being read.
        return Collections.enumeration(new ArrayList<String>(m_attributes.keySet()));
    }

    public String getCharacterEncoding()
    {
        return m_characterEncoding;
    }

    public void setCharacterEncoding(String env) throws UnsupportedEncodingException
    {
        // Charset.isSupported throws IllegalCharsetNameException for a malformed name and
        // IllegalArgumentException for null, before the UnsupportedEncodingException check
        // applies.
        if (!Charset.isSupported(env))
            throw new UnsupportedEncodingException(env);
        m_characterEncoding = env;
    }

    public int getContentLength()
    {
        return m_content.length;
    }

    public long getContentLengthLong()
    {
        return m_content.length;
    }

    public String getContentType()
    {
        return m_contentType;
    }

    public ServletInputStream getInputStream() throws IOException
    {
        // Each call builds a new stream from byte 0, so the body can be read any number of times,
        // through getInputStream and getReader alike.
        markBodyRead();
        final ByteArrayInputStream in = new ByteArrayInputStream(m_content);
        return new ServletInputStream()
        {
            @Override
            public int read() throws IOException
            {
                return in.read();
            }

            @Override
            public boolean isFinished()
            {
                // True once every byte has been consumed; for an empty body it is true at once.
                return in.available() == 0;
            }

            @Override
            public boolean isReady()
            {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener)
            {
                // With the whole body in memory and isReady always true, the listener is driven
                // synchronously on the caller's thread: onDataAvailable, then onAllDataRead, with
                // an IOException from either passed to onError.
                try
                {
                    readListener.onDataAvailable();
                    readListener.onAllDataRead();
                }
                catch (IOException e)
                {
                    readListener.onError(e);
                }
            }
        };
    }

    public BufferedReader getReader() throws IOException
    {
        markBodyRead();
        InputStream in = new ByteArrayInputStream(m_content);
        // The encoding is read now, so changing it later affects only readers obtained afterwards.
        return new BufferedReader(new InputStreamReader(in, m_characterEncoding));
    }

    private void markBodyRead()
    {
        m_bodyRead = true;
    }

    public boolean isBodyRead()
    {
        return m_bodyRead;
    }

    public String getParameter(String name)
    {
        String[] values = m_parameters.get(name);
        // A name mapped to an empty array gives null, like a name that was never set.
        return values != null && values.length > 0 ? values[0] : null;
    }

    public Enumeration<String> getParameterNames()
    {
        return Collections.enumeration(m_parameters.keySet());
    }

    public String[] getParameterValues(String name)
    {
        return m_parameters.get(name);
    }

    public Map<String, String[]> getParameterMap()
    {
        // A read-only view, not a copy: values added later through setParameter still show through
        // it.
        return Collections.unmodifiableMap(m_parameters);
    }

    public String getProtocol()
    {
        return "HTTP/1.1";
    }

    public String getScheme()
    {
        return "http";
    }

    public String getServerName()
    {
        return "localhost";
    }

    public int getServerPort()
    {
        return 80;
    }

    public String getRemoteAddr()
    {
        return "127.0.0.1";
    }

    public String getRemoteHost()
    {
        return "localhost";
    }

    public void setAttribute(String name, Object o)
    {
        if (o == null)
            m_attributes.remove(name);
        else
            m_attributes.put(name, o);
    }

    public void removeAttribute(String name)
    {
        m_attributes.remove(name);
    }

    public Locale getLocale()
    {
        return m_locale;
    }

    public Enumeration<Locale> getLocales()
    {
        return Collections.enumeration(Collections.singletonList(m_locale));
    }

    public boolean isSecure()
    {
        return false;
    }

    /**
     * Nothing to dispatch to in process.
     */
    public RequestDispatcher getRequestDispatcher(String path)
    {
        // Delegates to the servlet context; InprocServletContext answers null, and without a
        // context the result is null too.
        return m_servletContext != null ? m_servletContext.getRequestDispatcher(path) : null;
    }

    @Deprecated
    public String getRealPath(String path)
    {
        return m_servletContext != null ? m_servletContext.getRealPath(path) : null;
    }

    public int getRemotePort()
    {
        return 0;
    }

    public String getLocalName()
    {
        return "localhost";
    }

    public String getLocalAddr()
    {
        return "127.0.0.1";
    }

    public int getLocalPort()
    {
        return 80;
    }

    public ServletContext getServletContext()
    {
        return m_servletContext;
    }

    private static IllegalStateException noAsync()
    {
        return new IllegalStateException("In-process requests do not support asynchronous processing");
    }

    public AsyncContext startAsync() throws IllegalStateException
    {
        throw noAsync();
    }

    public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse)
        throws IllegalStateException
    {
        throw noAsync();
    }

    public boolean isAsyncStarted()
    {
        return false;
    }

    public boolean isAsyncSupported()
    {
        return false;
    }

    public AsyncContext getAsyncContext()
    {
        throw noAsync();
    }

    public DispatcherType getDispatcherType()
    {
        return DispatcherType.REQUEST;
    }

    // ---- HttpServletRequest

    public String getAuthType()
    {
        // BASIC is reported whenever a remote user is set, even though no credentials were ever
        // checked.
        return m_remoteUser != null ? HttpServletRequest.BASIC_AUTH : null;
    }

    public Cookie[] getCookies()
    {
        // Returns null, not an empty array, when no cookie was added, as the HttpServletRequest
        // contract asks.
        return m_cookies.isEmpty() ? null : m_cookies.toArray(new Cookie[0]);
    }

    public long getDateHeader(String name)
    {
        String value = getHeader(name);
        // A missing header gives -1, as the API asks.
        if (value == null)
            return -1;
        try
        {
            // A new formatter per call, because SimpleDateFormat keeps parse state and cannot be
            // shared between threads; the pattern is the HTTP date form, in English with the zone
            // name at the end.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            return format.parse(value).getTime();
        }
        catch (java.text.ParseException e)
        {
            // The API asks for IllegalArgumentException when a header value cannot be read as a
            // date.
            throw new IllegalArgumentException("Not a date: " + value);
        }
    }

    public String getHeader(String name)
    {
        List<String> values = m_headers.get(name);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    public Enumeration<String> getHeaders(String name)
    {
        List<String> values = m_headers.get(name);
        return Collections.enumeration(values != null ? values : Collections.<String>emptyList());
    }

    public Enumeration<String> getHeaderNames()
    {
        return Collections.enumeration(m_headers.keySet());
    }

    public int getIntHeader(String name)
    {
        String value = getHeader(name);
        // The value is trimmed before parsing, so " 42 " gives 42; a non-numeric value throws
        // NumberFormatException.
        return value == null ? -1 : Integer.parseInt(value.trim());
    }

    public String getMethod()
    {
        return m_method;
    }

    public String getPathInfo()
    {
        return m_pathInfo;
    }

    public String getPathTranslated()
    {
        // Maps the path info through getRealPath, so with InprocServletContext the answer is null.
        return m_pathInfo != null ? getRealPath(m_pathInfo) : null;
    }

    public String getContextPath()
    {
        return m_contextPath;
    }

    public String getQueryString()
    {
        return m_queryString;
    }

    public String getRemoteUser()
    {
        return m_remoteUser;
    }

    public boolean isUserInRole(String role)
    {
        return false;
    }

    public Principal getUserPrincipal()
    {
        return m_userPrincipal;
    }

    public String getRequestedSessionId()
    {
        // Reports the id of the session currently held, although no id ever arrived with the
        // request.
        return m_session != null ? m_session.getId() : null;
    }

    public String getRequestURI()
    {
        // Context path "/app", servlet path "/faces" and path info "/x" give "/app/faces/x"; with
        // the defaults the URI is "".
        return m_contextPath + m_servletPath + (m_pathInfo != null ? m_pathInfo : "");
    }

    public StringBuffer getRequestURL()
    {
        return new StringBuffer(getScheme()).append("://").append(getServerName()).append(getRequestURI());
    }

    public String getServletPath()
    {
        return m_servletPath;
    }

    public HttpSession getSession(boolean create)
    {
        // An invalidated session is dropped first, so getSession(false) then returns null and
        // getSession(true) starts a fresh one.
        if (m_session != null && !m_session.isValid())
            m_session = null;
        // access() is called only on a session that already existed, so a newly created session
        // reports isNew true until the next lookup.
        if (m_session == null && create)
            m_session = new InprocHttpSession(m_servletContext);
        else if (m_session != null)
            m_session.access();
        return m_session;
    }

    public HttpSession getSession()
    {
        return getSession(true);
    }

    public String changeSessionId()
    {
        if (m_session == null)
            throw new IllegalStateException("No session");
        InprocHttpSession old = m_session;
        InprocHttpSession replacement = new InprocHttpSession(m_servletContext);
        // The held session must still be valid, or getAttributeNames throws IllegalStateException.
        // Copying through setAttribute fires valueBound on listener values in the replacement,
        // while the old session is left as it is.
        for (Enumeration<String> names = old.getAttributeNames(); names.hasMoreElements();)
        {
            String name = names.nextElement();
            replacement.setAttribute(name, old.getAttribute(name));
        }
        m_session = replacement;
        return replacement.getId();
    }

    public boolean isRequestedSessionIdValid()
    {
        return m_session != null && m_session.isValid();
    }

    public boolean isRequestedSessionIdFromCookie()
    {
        return false;
    }

    public boolean isRequestedSessionIdFromURL()
    {
        return false;
    }

    @Deprecated
    public boolean isRequestedSessionIdFromUrl()
    {
        return false;
    }

    public boolean authenticate(HttpServletResponse response) throws IOException, ServletException
    {
        // True whenever a remote user is set; no challenge is written to the response.
        return m_remoteUser != null;
    }

    public void login(String username, String password) throws ServletException
    {
        throw new ServletException("In-process requests cannot authenticate");
    }

    public void logout() throws ServletException
    {
        // Clears the remote user, the principal and with them the auth type; the session is left
        // untouched.
        setRemoteUser(null);
    }

    public Collection<Part> getParts() throws IOException, ServletException
    {
        throw new ServletException("Not a multipart request");
    }

    public Part getPart(String name) throws IOException, ServletException
    {
        throw new ServletException("Not a multipart request");
    }

    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws IOException, ServletException
    {
        throw new ServletException("In-process requests cannot be upgraded");
    }
}
