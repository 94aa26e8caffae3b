package com.talrero.portal.framework.impl;

import com.talrero.caf.common.MutableInt;
import com.talrero.caf.common.ServerCommon;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.impl.Context;
import com.talrero.portal.framework.ICurrentResourceResolver;
import com.talrero.portal.framework.IDispatchManager;
import com.talrero.portal.framework.IErrorManager;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.ResourceNotFoundException;
import com.talrero.portal.framework.portletcontainer.servlet.JettyPortletRequestWrapper;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.impl.MetaManager;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.IURIResolver;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.pool.impl.ThreadCheckedOutList;
import com.talrero.rtl.process.ShutdownManager;
import com.talrero.rtl.util.HiResTimeUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.UrlEncoded;
import com.talrero.rtl.util.http.ParametersUtil;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.ThreadContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the servlet that receives all Http requests and sends them to the
 * appropriate portlet or servlet.
 */
public class PortalServlet extends HttpServlet implements IPortalServlet {

    private static final long serialVersionUID = 4403711981468382315L;

    /** The class logger */
    private Logger logger = LoggerFactory.getLogger(getClass());

    public static final String PORTAL_PROPERTY = "portal.properties";

    public static final String DEFAULT_PROPERTY = "config:/portal.properties";

    /** Declare static strings to identify the portal layer in PerfUtil */
    public static final String PORTAL_REQUEST_TOKENNAME = "Http Request";

    public static final String REQUEST_ID_ATTR = "rid";

    public static final String PREVIOUS_REQUEST_ID_ATTR = "previous_rid";

    public static final String PORTAL_SERVLET_LOCK_OBJ = "PortalServlet-LockObj";

    /**
     * The PortalServlet init property that specifies whether or not debugging
     * features are enabled.
     */
    public static final String DEBUG = "debug";

    protected final static String REDIRECT_KEY = "portal.servlet.redirect.key";

    protected static final String s_systemEncoding = System.getProperty("file.encoding");

    protected static final String TIME_PARAM = "time=";

    protected static final String TIME_PARAM_ONE = "?" + TIME_PARAM;

    protected static final String TIME_PARAM_TWO = "&" + TIME_PARAM;

    /**
     * Random source seeded from the high resolution counter, used for the
     * time parameter appended to redirects.
     */
    protected static Random m_randomSource = new Random(HiResTimeUtil.getCounterValue());

    protected static int m_rid = 1;

    /**
     * Static PerfUtil token for this call.
     */
    protected static Object m_portalRequestToken = null;

    /** Max URL length for redirect. */
    protected static int MAX_REDIRECT_LENGTH = 4000;

    protected static final long responseThreshold = Long.getLong("mws.request.responseThreshold", 0L);

    protected IDispatchManager m_dispatchManager;

    protected IErrorManager m_errorManager;

    protected IComponent m_componentImpl = new BaseComponent();

    protected boolean m_debug = false;

    protected int m_outstandingRequests = 0;

    private ServiceRegistration<IPortalServlet> serviceRegistration;

    /**
     * Called when the servlet engine starts up.
     */
    public void init(ServletConfig config) throws ServletException {
        // check for the global system property
        // if none found, use default property file

        super.init(config);

        try {
            // PortalSystem state -1 means the system has not been started yet, so the first
            // servlet to initialize boots it from the configured properties file; any failure
            // aborts servlet init.
            if (PortalSystem.getState() == PortalSystem.UNINITIALIZED_STATE) {

                String portalProps = PortalSystem.getSystemProperty(PORTAL_PROPERTY, DEFAULT_PROPERTY);

                PortalSystem.main(new String[] { portalProps });
            }
        } catch (Exception ex) {

            throw new ServletException(ex);
        }

        Hashtable<String, Object> serviceProperties = new Hashtable<String, Object>();
        serviceProperties.put("name", "portalServlet");
        serviceProperties.put("debug", Boolean.FALSE);

        // Registering this servlet as an OSGi service lets other bundles reach it through
        // IPortalServlet; destroy() unregisters it, so this must stay paired with that call.
        serviceRegistration = FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(IPortalServlet.class, this, serviceProperties);
        IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);

        m_dispatchManager = webApplication.getDispatchManager();

        m_errorManager = webApplication.getErrorManager();

        // retrieve debugging property, default to false
        m_debug = MapUtils.getBoolDef(serviceProperties, DEBUG, false);

        // The PerfUtil token is static and shared by every instance; service() starts and ends an
        // action on it for each request.
        m_portalRequestToken = PerfUtil.actionInit("RTL/UI", PORTAL_REQUEST_TOKENNAME);

        try {
            m_componentImpl.init(new SimpleComponentData(serviceProperties, webApplication), "runtime");

            /*
             * Register a shutdown hook that shuts this servlet down during the shutdown process.
             */
            // CHECKSTYLE IGNORE AnonInnerLength FOR NEXT 1 LINE
            ShutdownManager.addShutdownHook(new Thread("MWS PortalServlet Shutdown Hook") {

                @Override
                public void run() {

                    shutdown();
                }
            }, ShutdownManager.FIRST);

        } catch (InitializationException ex) {
            throw new ServletException(ex);
        }
    }

    /**
     * Called when the servlet engine shuts down
     */
    public void destroy() {
        super.destroy();
        if (serviceRegistration != null) {
            serviceRegistration.unregister();
            serviceRegistration = null;
        }
        m_dispatchManager = null;
        m_errorManager = null;
    }

    /**
     * This method is the central access point into the portal for all http
     * requests.
     * 
     * @param request the request to service
     * @param response the response
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Requests are rejected with 503 until both this component and PortalSystem (state 3) are
        // initialized; during the bootstrap phase a header tells clients why.
        if (!isInitialized(0)) {
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            if (mm != null && mm instanceof MetaManager) {
                if (((MetaManager) mm).isBootstrapPhase()) {
                    response.addHeader("MWS_STATE", ServerCommon.MWS_STATE.BOOTSTRAP.toString());
                }
            }

            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
        }

        // CHECKSTYLE IGNORE ModifiedControlVariable FOR NEXT 1 LINES
        request = new JettyPortletRequestWrapper(request);

        // These thread locals back getCurrentRequest()/getCurrentResponse(); the finally block
        // removes them so a pooled thread never exposes a previous request.
        ThreadUtil.putThreadLocalStorage("porta.servlet.currentRequest", request);
        ThreadUtil.putThreadLocalStorage("porta.servlet.currentResponse", response);
        IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
        try {
            // check for a stale IContext on the thread in case something failed during previous request
            if (contextProvider.getCurrentContextForThread() != null) {
                if (logger.isWarnEnabled()) {
                    String msg = MessageFormat.format("Detected an old IContext for this thread ({0}), clearing it.", Thread.currentThread().getName());

                    logger.warn(msg);
                }
                contextProvider.setCurrentContext(null);
            }
        } catch (PortalException e) {

            logger.warn(e.getMessage(), e);
        }

        // Hold this session around since a user could invalidate this session
        // later on.
        HttpSession session = request.getSession();

        Object lock = null;

        // The per-session lock object is created under the session monitor so two concurrent first
        // requests cannot each install a different lock.
        synchronized (session) {

            try {
                lock = session.getAttribute(PORTAL_SERVLET_LOCK_OBJ);
            } catch (IllegalStateException iise) {

                logger.info("Invalid session state detected while getting the " + PORTAL_SERVLET_LOCK_OBJ + " attribute.");
            }
            if (lock == null) {
                lock = new Object();

                session.setAttribute(PORTAL_SERVLET_LOCK_OBJ, lock);
            }
        }

        // m_rid is a static counter shared by all threads; incrementing it under the class lock
        // keeps each log tag unique.
        synchronized (PortalServlet.class) {
            String msg = " [RID:" + m_rid++ + "]";
            ThreadContext.push(msg);
        }

        // Requests for the same session are serialized on this lock, so the request-id counters
        // below and session state are updated one at a time.
        synchronized (lock) {

            MutableInt rid = null;
            MutableInt previous_rid = null;
            long requestStartTime = System.currentTimeMillis();
            try {

                try {

                    rid = (MutableInt) session.getAttribute(REQUEST_ID_ATTR);
                    previous_rid = (MutableInt) session.getAttribute(PREVIOUS_REQUEST_ID_ATTR);
                } catch (IllegalStateException iise) {
                    // the session is no longer valid, so we
                    // invalidate and recreate the session.

                    logger.info("Invalid session state detected while getting the request id attributes, creating a new session.");

                    try {
                        session.invalidate();
                    } catch (IllegalStateException ise) {
                        // if this was the cause, then the invalidate will throw another
                        // exception complaining its already invalid.
                    }
                    // If the session died between calls, a fresh one is created; rid stays null so
                    // the counters are re-initialized below.
                    session = request.getSession(true);
                }

                // default to the system encoding
                if (request.getCharacterEncoding() == null) {
                    // Must run before any parameter is read, since the container fixes the
                    // encoding on first parameter access.
                    request.setCharacterEncoding(s_systemEncoding);
                }

                // rid counts regular requests per session and previous_rid holds the value before
                // the latest one; e.g. after rid 5 a normal request gives previous 5, rid 6.
                // Hidden requests leave both unchanged.
                if (rid == null) {
                    // first time request
                    rid = new MutableInt(1);
                    previous_rid = new MutableInt(0);
                    session.setAttribute(REQUEST_ID_ATTR, rid);
                    session.setAttribute(PREVIOUS_REQUEST_ID_ATTR, previous_rid);
                } else if ("true".equals(request.getParameter("hiddenRequest"))) {
                    // we don't care if a hidden request is cancelled
                    // NOP
                } else {
                    // we care if some other regular request comes in
                    previous_rid.setValue(rid.getValue());
                    rid.setValue(rid.getValue() + 1);
                }

                request.setAttribute(REQUEST_ID_ATTR, rid);
                request.setAttribute(PREVIOUS_REQUEST_ID_ATTR, previous_rid);

                PerfUtil.actionStart(m_portalRequestToken);
                // Paired with the decrement in finally; shutdown() waits for this count to reach
                // zero.
                addOutstandingRequests(1);

                if (m_debug) {
                    ParametersUtil.dumpRequest(request);
                } else {
                    if (logger.isInfoEnabled()) {
                        // log a message indicating the request and user issued
                        // the request
                        IContext context = (IContext) session.getAttribute(IContext.ID);
                        String logUserName = null;
                        if (context != null) {
                            logUserName = context.getUserName();
                        }

                        StringBuffer buf = new StringBuffer(255);

                        buf.append("Request [").append(session.getId()).append(":");

                        buf.append(logUserName).append("] ").append(request.getRequestURL());
                        buf.append(" (").append(request.getMethod()).append(") ");

                        logger.info(buf.toString());
                    }
                }
                request.setAttribute("processing.mws.request", Boolean.TRUE);
                ThreadCheckedOutList.activate();

                m_dispatchManager.handleDispatch(request, response);

            } catch (Throwable t) {

                // Decrement RID on errors
                if (t.getCause() instanceof ResourceNotFoundException) {
                    if (previous_rid != null) {
                        previous_rid.setValue(previous_rid.getValue() - 1);
                    }
                    if (rid != null) {
                        rid.setValue(rid.getValue() - 1);
                    }
                }

                // make sure to get these in the log!
                ParametersUtil.dumpRequestWarn(request, new String[] { "password" });
                // Once the response is committed, an error page can no longer be written, so the
                // error is only logged.
                if (!response.isCommitted()) {
                    // response has not been committed
                    // this means the client does not have a stale page that it can use
                    // we should do our own error handling and display an error page

                    m_errorManager.handleException(request, response, t);
                } else {
                    logger.error(t.getMessage(), t);
                }
            } finally {
                // Everything below runs for success and failure alike and undoes the per-thread
                // state set up for this request; the order ends with the log tag pop and PerfUtil
                // end.
                addOutstandingRequests(-1);
                setCurrentResource(null);
                ThreadCheckedOutList.deactivate();
                ThreadCheckedOutList.release();
                ThreadUtil.removeThreadLocalStorage("porta.servlet.currentRequest");
                ThreadUtil.removeThreadLocalStorage("porta.servlet.currentResponse");
                // just in case the portal (or some poorly behaved portlet) leaves a
                // PortalException in the thread local
                PortalException.reset();

                try {
                    if (contextProvider.getCurrentContextForThread() != null) {
                        if (logger.isWarnEnabled()) {
                            String msg = MessageFormat.format("Detected that the IContext for this thread ({0}) was not released, clearing it.",
                                    Thread.currentThread().getName());
                            logger.warn(msg);
                        }
                        contextProvider.setCurrentContext(null);
                    }
                } catch (PortalException e) {
                    logger.warn(e.getMessage(), e);
                }
                try {
                    Context context = (Context) session.getAttribute(IContext.ID);
                    if (context != null) {
                        context.clearThreadAttributes();
                    }
                } catch (IllegalStateException e) {
                    logger.debug("Invalid session state: " + e.getMessage());
                }
                if (logger.isDebugEnabled()) {
                    StringBuffer buf = new StringBuffer(50);

                    // record the response time
                    long responsTime = System.currentTimeMillis() - requestStartTime;
                    buf.append("Completed request. Response time=");

                    buf.append(responsTime).append("ms");

                    // A threshold of 0 (the default) turns off the slow-request detail; otherwise,
                    // e.g. with 2000, a 2500 ms request logs its URL and filtered parameters.
                    if (responseThreshold != 0 && (responsTime) > responseThreshold) {
                        buf.append(" Threshold ").append(responseThreshold).append("ms reached for Request: ");
                        buf.append(request.getRequestURL());
                        buf.append(" (").append(request.getMethod()).append(") ");
                        appendRequestParameters(request, buf, new String[] { "password", "com.sun.faces.view" });

                    }
                    logger.debug(buf.toString());
                }

                // Pops the RID tag pushed before the lock was taken, keeping the log context stack
                // balanced per request.
                ThreadContext.pop();

                PerfUtil.actionEnd(m_portalRequestToken);
            } // finally
        } // synchronize
    } // service

    /**
     * Gets the HttpServletRequest object for the current thread.
     * 
     * @return the current HttpServletRequest
     */
    public static HttpServletRequest getCurrentRequest() {

        return (HttpServletRequest) ThreadUtil.getThreadLocalStorage("porta.servlet.currentRequest");
    }

    /**
     * Gets the HttpServletResponse object for the current thread.
     * 
     * @return the current HttpServletResponse
     */
    public static HttpServletResponse getCurrentResponse() {

        return (HttpServletResponse) ThreadUtil.getThreadLocalStorage("porta.servlet.currentResponse");
    }

    public static void setCurrentRequest(HttpServletRequest request) {

        ThreadUtil.putThreadLocalStorage("porta.servlet.currentRequest", request);
    }

    public static void setCurrentResponse(HttpServletResponse response) {

        ThreadUtil.putThreadLocalStorage("porta.servlet.currentResponse", response);
    }

    //interface methods
    /**
     * Return the HTTP request object for the current request via the thread
     * context.
     * 
     * @return the current HTTP request
     */
    public HttpServletRequest getCurrentRequestForThread() {

        return getCurrentRequest();
    }

    /**
     * Return the HTTP response object for the current request via the thread
     * context.
     * 
     * @return the current HTTP response
     */
    public HttpServletResponse getCurrentResponseForThread() {

        return getCurrentResponse();
    }

    public IURI getURI() {

        return m_componentImpl.getURI();
    }

    /**
     * This component init path registers its own shutdown hook, separate from the one added in the
     * servlet init.
     */
    public void init(IComponentData data, String phase) throws InitializationException {

        m_componentImpl.init(data, phase);

        ShutdownManager.addShutdownHook(new Thread("MWS PortalServlet Shutdown Hook") {

            @Override
            public void run() {

                shutdown();
            }
        }, ShutdownManager.FIRST);
    }

    public String getComponentName() {

        return m_componentImpl.getComponentName();
    }

    /**
     * Waits at most 10 seconds, polling every 10 ms, for in-flight requests to finish; interrupts
     * are ignored and the wait just goes on.
     */
    public void shutdown() {
        logger.debug("Shutting down PortalServlet");
        m_componentImpl.shutdown();

        long waitUntil = System.currentTimeMillis() + 1000 * 10;

        // Reads the counter without the lock used by addOutstandingRequests.
        while (m_outstandingRequests > 0 && System.currentTimeMillis() < waitUntil) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            }
        }
    }

    public IComponentData getComponentData() {

        return m_componentImpl.getComponentData();
    }

    public void setComponentData(IComponentData componentData) {

        m_componentImpl.setComponentData(componentData);
    }

    public void setComponentProvider(IComponentProvider componentProvider) {

        m_componentImpl.setComponentProvider(componentProvider);
    }

    public boolean isInitialized(int phase) {

        // State 3 is the same PortalSystem state service() requires before handling requests.
        return m_componentImpl.isInitialized(phase) && PortalSystem.getState() == PortalSystem.READY_STATE;
    }

    public IComponentProvider getComponentProvider() {

        return m_componentImpl.getComponentProvider();
    }

    /**
     * Method to redirect requests safely. This prevents the system from getting
     * a duplicate redirect request and issuing it twice.
     * 
     * @param request the Http request object
     * @param response the Http response object
     * @param redirectURL the string form of the URL to redirect to.
     */
    public void sendRedirect(HttpServletRequest request, HttpServletResponse response, String redirectURL) {

        // A null or empty target does nothing, and no redirect key is set.
        if (StringTools.isEmpty(redirectURL)) {

            return;
        }

        try {
            redirectURL = UrlEncoded.encodeURL(redirectURL);

        } catch (MalformedURLException ex) {

            logger.warn(ex.getMessage());
        }

        // Only the first redirect per request is sent; the stored URL marks the request as
        // redirected and later calls are logged and dropped.
        if (request.getAttribute(REDIRECT_KEY) == null) {
            request.setAttribute(REDIRECT_KEY, redirectURL);

            if (logger.isDebugEnabled()) {
                logger.debug("redirecting to: " + redirectURL);
            }

            // append a random time parameter when redirecting to the current URL
            boolean appendTime = false;
            if (!appendTime) {
                // only do this check if timeParam is not already true

                String requestURI = request.getRequestURI();
                String queryString = request.getQueryString();

                int currentURL = 0;

                if (requestURI != null) {
                    currentURL += requestURI.length();
                }
                if (queryString != null) {
                    // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
                    currentURL += queryString.length() + 1;
                }

                // The cheap length comparison runs first; the full string is built only when the
                // lengths match.
                if (redirectURL != null && redirectURL.length() == currentURL) {
                    StringBuffer buf = new StringBuffer(256);
                    buf.append(requestURI);
                    if (queryString != null) {
                        buf.append('?').append(queryString);
                    }
                    // When the redirect points at the current URL, a random time value is added so
                    // the browser fetches it again rather than treating it as the same page.
                    if (redirectURL.equals(buf.toString())) {
                        appendTime = true;
                    }
                }
            }

            if (appendTime) {
                if (redirectURL.indexOf('?') == -1) {
                    redirectURL += TIME_PARAM_ONE + m_randomSource.nextLong();
                } else {
                    // An existing time value is replaced in place up to the next '&', or to the
                    // end of the URL, rather than adding a second one.
                    int timeStart = redirectURL.indexOf(TIME_PARAM_ONE);
                    if (timeStart == -1) {
                        timeStart = redirectURL.indexOf(TIME_PARAM_TWO);
                    }

                    if (timeStart == -1) {
                        redirectURL += TIME_PARAM_TWO + m_randomSource.nextLong();
                    } else {
                        timeStart += TIME_PARAM_ONE.length();

                        int timeEnd = redirectURL.indexOf('&', timeStart);

                        // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
                        StringBuffer buf = new StringBuffer(redirectURL.length() + 10);
                        buf.append(redirectURL.substring(0, timeStart));
                        buf.append(m_randomSource.nextLong());

                        if (timeEnd != -1) {
                            buf.append(redirectURL.substring(timeEnd));
                        }
                        redirectURL = buf.toString();
                    }
                }
            }
            // URLs of MAX_REDIRECT_LENGTH (4000) characters or more are cut to 3999.
            if (redirectURL.length() >= MAX_REDIRECT_LENGTH) {
                logger.error("Redirect string too long: " + redirectURL);
                redirectURL = redirectURL.substring(0, MAX_REDIRECT_LENGTH - 1);
                logger.error("Truncating to: " + redirectURL);
            }
            // set the status and header directly instead of calling sendRedirect
            try {
                // Set the response to 303 which means the result to another URI
                // using the GET method.
                response.setStatus(HttpServletResponse.SC_SEE_OTHER);
                response.addHeader("Location", redirectURL);
                // Flushing commits the response, so later error handling sees isCommitted() and
                // does not write over the redirect.
                response.flushBuffer();
            } catch (Exception ex) {

                // I/O errors, e.g. from a closed client connection, are ignored
                if (!(ex instanceof IOException) && !(ex instanceof SocketException)) {
                    logger.warn(ex.getMessage(), ex);
                }

            }
        } else {

            logger.warn("Attempt to redirect cancelled. Redirect already present.");
        }
    } // sendRedirect

    // ------------------------------

    //ICurrentResourceResolver interface methods

    public IURI getCurrentResource() throws PortalException {
        IWebApplication webAppCtx = PortalSystem.getComponentProvider(IWebApplication.class);
        ICurrentResourceResolver currentResourceResolver = webAppCtx.getCurrentResourceResolver();
        return currentResourceResolver.getCurrentResource();
    }

    public void setCurrentResource(IURI uri) {
        IWebApplication webAppCtx = PortalSystem.getComponentProvider(IWebApplication.class);
        ICurrentResourceResolver currentResourceResolver = webAppCtx.getCurrentResourceResolver();
        currentResourceResolver.setCurrentResource(uri);
    }

    // IURIResolver interface methods

    public IURI acquireURI(String uri) throws PortalException {
        IWebApplication webAppCtx = PortalSystem.getComponentProvider(IWebApplication.class);
        ICurrentResourceResolver currentResourceResolver = webAppCtx.getCurrentResourceResolver();
        if (!(currentResourceResolver instanceof IURIResolver)) {
            // resolver does not support this interface
            return null;
        }
        return ((IURIResolver) currentResourceResolver).acquireURI(uri);
    }

    /**
     * Synchronized because concurrent requests update the counter from different threads.
     */
    protected synchronized void addOutstandingRequests(int value) {
        m_outstandingRequests += value;
    }

    protected void appendRequestParameters(HttpServletRequest request, StringBuffer buf, String[] ignore) {
        buf.append("{");
        Enumeration<?> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (name != null) {
                String lowercaseName = name.toLowerCase();
                for (int i = 0; i < ignore.length; i++) {
                    // Names are matched by case-insensitive substring, so "userPassword" is left
                    // out as well as "password".
                    if (lowercaseName.indexOf(ignore[i]) >= 0) {
                        name = null; // no need to log ignored parameters
                        break;
                    }
                }
            }
            if (name != null) {
                buf.append(name).append(" = ");
                String[] value = request.getParameterValues(name);
                if (value.length == 1) {
                    buf.append(value[0]);
                } else {
                    for (int i = 0; i < value.length; i++) {
                        buf.append(value[i]);
                        if (i < value.length - 1) {
                            buf.append(",");
                        }
                    }
                }
                // The separator goes in only when more names follow; a trailing skipped name can
                // still leave a trailing "; ".
                if (names.hasMoreElements()) {
                    buf.append("; ");
                }
            }
        }
        buf.append("}");
    }
}
