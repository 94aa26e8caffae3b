/*
 * Stands in for a web container's ServletContext when faces code runs without one. Resource
 * lookups go to the thread's context class loader, or this class's loader, with the leading slash
 * removed; log calls go to SLF4J; attributes and init parameters live in maps. Every registration
 * call for servlets, filters, listeners, roles, session tracking or cookie config throws
 * IllegalStateException, as a container does after start-up, while the create methods still build
 * instances through a no-argument constructor. Dispatchers, servlets, registrations, real paths
 * and JSP config come back null or empty, and versions report 3.1.
 */
package com.talrero.caf.faces.context.inproc;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A servlet context for running faces code inside the server process, outside any web
 * container. Resources come from the class loader, attributes and init parameters are kept in
 * memory. The context counts as already initialized, so servlets, filters and listeners cannot be
 * added to it; there is nothing to dispatch to.
 */
public class InprocServletContext implements ServletContext
{
    private static final Logger logger = LoggerFactory.getLogger(InprocServletContext.class);

    /**
     * Concurrent map, so null names or values cannot be stored; setAttribute maps a null value to
     * a removal.
     */
    protected final Map<String, Object> m_attributes = new ConcurrentHashMap<String, Object>();
    protected final Map<String, String> m_initParameters = new HashMap<String, String>();

    public InprocServletContext()
    {
    }

    public String getContextPath()
    {
        return "";
    }

    public ServletContext getContext(String uripath)
    {
        return null;
    }

    public int getMajorVersion()
    {
        return 3;
    }

    public int getMinorVersion()
    {
        return 1;
    }

    public int getEffectiveMajorVersion()
    {
        return 3;
    }

    public int getEffectiveMinorVersion()
    {
        return 1;
    }

    public String getMimeType(String file)
    {
        // Guesses from the file name's extension using the JDK's built-in table; an unknown
        // extension gives null.
        return URLConnection.guessContentTypeFromName(file);
    }

    public Set<String> getResourcePaths(String path)
    {
        return Collections.emptySet();
    }

    public URL getResource(String path) throws MalformedURLException
    {
        // Class loader resource names carry no leading slash, so "/WEB-INF/faces-config.xml" is
        // looked up as "WEB-INF/faces-config.xml".
        return getClassLoader().getResource(stripSlash(path));
    }

    public InputStream getResourceAsStream(String path)
    {
        return getClassLoader().getResourceAsStream(stripSlash(path));
    }

    private static String stripSlash(String path)
    {
        // Null passes through unchanged, and only one slash is removed: "//a" becomes "/a".
        return path != null && path.startsWith("/") ? path.substring(1) : path;
    }

    public RequestDispatcher getRequestDispatcher(String path)
    {
        return null;
    }

    public RequestDispatcher getNamedDispatcher(String name)
    {
        return null;
    }

    @Deprecated
    public Servlet getServlet(String name)
    {
        return null;
    }

    @Deprecated
    public Enumeration<Servlet> getServlets()
    {
        return Collections.emptyEnumeration();
    }

    @Deprecated
    public Enumeration<String> getServletNames()
    {
        return Collections.emptyEnumeration();
    }

    public void log(String msg)
    {
        // Plain messages go out at info level; both variants carrying an exception go out at error
        // level.
        logger.info(msg);
    }

    @Deprecated
    public void log(Exception exception, String msg)
    {
        logger.error(msg, exception);
    }

    public void log(String message, Throwable throwable)
    {
        logger.error(message, throwable);
    }

    /**
     * There is no file system behind the context.
     */
    public String getRealPath(String path)
    {
        return null;
    }

    public String getServerInfo()
    {
        return "inproc/3.1";
    }

    public String getInitParameter(String name)
    {
        return m_initParameters.get(name);
    }

    public Enumeration<String> getInitParameterNames()
    {
        // Copying into a Hashtable yields an Enumeration that is a snapshot, unaffected by later
        // setInitParameter calls.
        return new Hashtable<String, String>(m_initParameters).keys();
    }

    public boolean setInitParameter(String name, String value)
    {
        // The first value wins, as the ServletContext contract asks: setInitParameter("a", "1")
        // returns true, then setInitParameter("a", "2") returns false and getInitParameter("a")
        // stays "1".
        if (m_initParameters.containsKey(name))
            return false;
        m_initParameters.put(name, value);
        return true;
    }

    public Object getAttribute(String name)
    {
        return m_attributes.get(name);
    }

    public Enumeration<String> getAttributeNames()
    {
        return Collections.enumeration(m_attributes.keySet());
    }

    public void setAttribute(String name, Object object)
    {
        // A null value removes the attribute, matching the ServletContext contract for
        // setAttribute.
        if (object == null)
            m_attributes.remove(name);
        else
            m_attributes.put(name, object);
    }

    public void removeAttribute(String name)
    {
        m_attributes.remove(name);
    }

    public String getServletContextName()
    {
        // Same as the context path, so the name is the empty string.
        return getContextPath();
    }

    /**
     * One factory so that every refused registration call throws the same exception type and
     * message.
     */
    private static IllegalStateException initialized()
    {
        return new IllegalStateException("The in-process servlet context is already initialized");
    }

    public ServletRegistration.Dynamic addServlet(String servletName, String className)
    {
        throw initialized();
    }

    public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet)
    {
        throw initialized();
    }

    public ServletRegistration.Dynamic addServlet(String servletName, Class<? extends Servlet> servletClass)
    {
        throw initialized();
    }

    public <T extends Servlet> T createServlet(Class<T> clazz)
    {
        // Instantiation is allowed even though registration is not; see newInstance for the
        // failure cases.
        return newInstance(clazz);
    }

    public ServletRegistration getServletRegistration(String servletName)
    {
        return null;
    }

    public Map<String, ? extends ServletRegistration> getServletRegistrations()
    {
        return Collections.emptyMap();
    }

    public FilterRegistration.Dynamic addFilter(String filterName, String className)
    {
        throw initialized();
    }

    public FilterRegistration.Dynamic addFilter(String filterName, Filter filter)
    {
        throw initialized();
    }

    public FilterRegistration.Dynamic addFilter(String filterName, Class<? extends Filter> filterClass)
    {
        throw initialized();
    }

    public <T extends Filter> T createFilter(Class<T> clazz)
    {
        return newInstance(clazz);
    }

    public FilterRegistration getFilterRegistration(String filterName)
    {
        return null;
    }

    public Map<String, ? extends FilterRegistration> getFilterRegistrations()
    {
        return Collections.emptyMap();
    }

    public SessionCookieConfig getSessionCookieConfig()
    {
        throw initialized();
    }

    public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes)
    {
        throw initialized();
    }

    public Set<SessionTrackingMode> getDefaultSessionTrackingModes()
    {
        return Collections.emptySet();
    }

    public Set<SessionTrackingMode> getEffectiveSessionTrackingModes()
    {
        return Collections.emptySet();
    }

    public void addListener(String className)
    {
        throw initialized();
    }

    public <T extends EventListener> void addListener(T t)
    {
        throw initialized();
    }

    public void addListener(Class<? extends EventListener> listenerClass)
    {
        throw initialized();
    }

    public <T extends EventListener> T createListener(Class<T> clazz)
    {
        return newInstance(clazz);
    }

    public JspConfigDescriptor getJspConfigDescriptor()
    {
        return null;
    }

    public ClassLoader getClassLoader()
    {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // Falls back to this class's loader when the thread has no context class loader, so
        // resource lookups always have a loader to ask.
        return cl != null ? cl : InprocServletContext.class.getClassLoader();
    }

    public void declareRoles(String... roleNames)
    {
        throw initialized();
    }

    public String getVirtualServerName()
    {
        return "inproc";
    }

    /**
     * Uses the declared no-argument constructor; a missing constructor, an abstract class, an
     * access failure or an exception thrown by the constructor all arrive as
     * ReflectiveOperationException.
     */
    private static <T> T newInstance(Class<T> clazz)
    {
        try
        {
            return clazz.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            // The reflective failure is kept as the cause so the underlying reason stays in the
            // stack trace.
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }
}
