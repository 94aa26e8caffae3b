package com.talrero.rtl.script.jsp;

import com.talrero.rtl.script.jsp.tagext.DCBodyContent;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.ResourceBundleELResolver;
import javax.el.StandardELContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.Expression;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * A reusable PageContext for the pages compiled by the portal: page attributes, the four
 * attribute scopes, the writer stack for tag bodies, forward/include and error page handling.
 * EL expressions resolve names through the scopes (page, request, session, application).
 */
@SuppressWarnings("deprecation")
public class DCPageContext extends PageContext {

    private static final String JSP_EXCEPTION = "javax.servlet.jsp.jspException";

    /** Request attribute under which the caller may pass the writer the page renders into. */
    public static final String OUT_ATTRIBUTE = "com.talrero.rtl.script.jsp.OUT";

    private Servlet m_servlet;
    private ServletConfig m_config;
    private ServletContext m_context;
    private ServletRequest m_request;
    private ServletResponse m_response;
    private HttpSession m_session;
    private String m_errorPageURL;
    private JspWriter m_baseOut;
    private boolean m_ownOut;
    private JspWriter m_out;
    private final Deque<JspWriter> m_outStack = new ArrayDeque<>();
    private final Map<String, Object> m_page = new HashMap<>();
    private ELContext m_elContext;

    @Override
    public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL,
            boolean needsSession, int bufferSize, boolean autoFlush) throws IOException {
        m_servlet = servlet;
        m_config = servlet == null ? null : servlet.getServletConfig();
        m_context = m_config == null ? request.getServletContext() : m_config.getServletContext();
        m_request = request;
        m_response = response;
        m_errorPageURL = errorPageURL;
        m_session = needsSession && request instanceof HttpServletRequest ? ((HttpServletRequest) request).getSession(true) : null;
        Object given = request.getAttribute(OUT_ATTRIBUTE);
        JspWriter out;
        if (given instanceof JspWriter) {
            out = (JspWriter) given;
            m_ownOut = false;
        } else {
            DCJspWriter w = new DCJspWriter(bufferSize, autoFlush);
            w.initialize(given instanceof Writer ? (Writer) given : response.getWriter(), bufferSize, autoFlush);
            out = w;
            m_ownOut = true;
        }
        m_baseOut = out;
        m_out = out;
        m_page.clear();
        m_page.put(OUT, out);
        m_page.put(REQUEST, request);
        m_page.put(RESPONSE, response);
        m_page.put(PAGECONTEXT, this);
        if (servlet != null)
            m_page.put(PAGE, servlet);
        if (m_config != null)
            m_page.put(CONFIG, m_config);
        if (m_context != null)
            m_page.put(APPLICATION, m_context);
        if (m_session != null)
            m_page.put(SESSION, m_session);
    }

    /**
     * Flushes the page output (when the context created the writer) and forgets the request so
     * the context can be reused.
     */
    @Override
    public void release() {
        try {
            if (m_baseOut != null && m_ownOut)
                m_baseOut.flush();
        } catch (IOException e) {
            // the client has gone; nothing more can be written
        } finally {
            m_outStack.clear();
            m_page.clear();
            m_servlet = null;
            m_config = null;
            m_context = null;
            m_request = null;
            m_response = null;
            m_session = null;
            m_errorPageURL = null;
            m_baseOut = null;
            m_out = null;
            m_elContext = null;
        }
    }

    @Override
    public void setAttribute(String name, Object value) {
        setAttribute(name, value, PAGE_SCOPE);
    }

    @Override
    public void setAttribute(String name, Object value, int scope) {
        if (name == null)
            throw new NullPointerException("attribute name");
        if (value == null) {
            removeAttribute(name, scope);
            return;
        }
        switch (scope) {
            case PAGE_SCOPE: m_page.put(name, value); break;
            case REQUEST_SCOPE: m_request.setAttribute(name, value); break;
            case SESSION_SCOPE: requireSession().setAttribute(name, value); break;
            case APPLICATION_SCOPE: m_context.setAttribute(name, value); break;
            default: throw new IllegalArgumentException("scope " + scope);
        }
    }

    private HttpSession requireSession() {
        if (m_session == null)
            throw new IllegalStateException("Page has no session");
        return m_session;
    }

    @Override
    public Object getAttribute(String name) {
        return getAttribute(name, PAGE_SCOPE);
    }

    @Override
    public Object getAttribute(String name, int scope) {
        if (name == null)
            throw new NullPointerException("attribute name");
        switch (scope) {
            case PAGE_SCOPE: return m_page.get(name);
            case REQUEST_SCOPE: return m_request.getAttribute(name);
            case SESSION_SCOPE: return requireSession().getAttribute(name);
            case APPLICATION_SCOPE: return m_context.getAttribute(name);
            default: throw new IllegalArgumentException("scope " + scope);
        }
    }

    @Override
    public Object findAttribute(String name) {
        int scope = getAttributesScope(name);
        return scope == 0 ? null : getAttribute(name, scope);
    }

    @Override
    public void removeAttribute(String name) {
        m_page.remove(name);
        m_request.removeAttribute(name);
        if (m_session != null)
            m_session.removeAttribute(name);
        if (m_context != null)
            m_context.removeAttribute(name);
    }

    @Override
    public void removeAttribute(String name, int scope) {
        switch (scope) {
            case PAGE_SCOPE: m_page.remove(name); break;
            case REQUEST_SCOPE: m_request.removeAttribute(name); break;
            case SESSION_SCOPE: requireSession().removeAttribute(name); break;
            case APPLICATION_SCOPE: m_context.removeAttribute(name); break;
            default: throw new IllegalArgumentException("scope " + scope);
        }
    }

    @Override
    public int getAttributesScope(String name) {
        if (m_page.containsKey(name))
            return PAGE_SCOPE;
        if (m_request.getAttribute(name) != null)
            return REQUEST_SCOPE;
        if (m_session != null && m_session.getAttribute(name) != null)
            return SESSION_SCOPE;
        if (m_context != null && m_context.getAttribute(name) != null)
            return APPLICATION_SCOPE;
        return 0;
    }

    @Override
    public Enumeration<String> getAttributeNamesInScope(int scope) {
        switch (scope) {
            case PAGE_SCOPE: return Collections.enumeration(m_page.keySet());
            case REQUEST_SCOPE: return m_request.getAttributeNames();
            case SESSION_SCOPE: return requireSession().getAttributeNames();
            case APPLICATION_SCOPE: return m_context.getAttributeNames();
            default: throw new IllegalArgumentException("scope " + scope);
        }
    }

    @Override
    public JspWriter getOut() {
        return m_out;
    }

    @Override
    public BodyContent pushBody() {
        DCBodyContent body = new DCBodyContent();
        body.initialize(m_out, 0);
        push(body);
        return body;
    }

    @Override
    public JspWriter pushBody(Writer writer) {
        DCJspWriter out = new DCJspWriter(0, true);
        out.initialize(writer, 0, true);
        push(out);
        return out;
    }

    private void push(JspWriter out) {
        m_outStack.push(m_out);
        m_out = out;
        m_page.put(OUT, out);
    }

    @Override
    public JspWriter popBody() {
        m_out = m_outStack.isEmpty() ? m_baseOut : m_outStack.pop();
        m_page.put(OUT, m_out);
        return m_out;
    }

    @Override
    public HttpSession getSession() {
        return m_session;
    }

    @Override
    public Object getPage() {
        return m_servlet;
    }

    @Override
    public ServletRequest getRequest() {
        return m_request;
    }

    @Override
    public ServletResponse getResponse() {
        return m_response;
    }

    @Override
    public Exception getException() {
        Object t = m_request.getAttribute(JSP_EXCEPTION);
        if (t instanceof Exception)
            return (Exception) t;
        return t instanceof Throwable ? new ServletException((Throwable) t) : null;
    }

    @Override
    public ServletConfig getServletConfig() {
        return m_config;
    }

    @Override
    public ServletContext getServletContext() {
        return m_context;
    }

    /**
     * A path not starting with '/' is relative to the folder of the current page.
     */
    private String resolve(String path) {
        if (path.startsWith("/") || !(m_request instanceof HttpServletRequest))
            return path;
        HttpServletRequest req = (HttpServletRequest) m_request;
        String current = (String) req.getAttribute(RequestDispatcher.INCLUDE_SERVLET_PATH);
        if (current == null)
            current = req.getServletPath();
        int slash = current == null ? -1 : current.lastIndexOf('/');
        return (slash < 0 ? "/" : current.substring(0, slash + 1)) + path;
    }

    private RequestDispatcher dispatcher(String path) throws ServletException {
        RequestDispatcher rd = m_request.getRequestDispatcher(resolve(path));
        if (rd == null)
            throw new ServletException("No request dispatcher for " + path);
        return rd;
    }

    @Override
    public void forward(String relativeUrlPath) throws ServletException, IOException {
        m_baseOut.clearBuffer();
        dispatcher(relativeUrlPath).forward(m_request, m_response);
    }

    @Override
    public void include(String relativeUrlPath) throws ServletException, IOException {
        include(relativeUrlPath, true);
    }

    @Override
    public void include(String relativeUrlPath, boolean flush) throws ServletException, IOException {
        if (flush)
            m_out.flush();
        dispatcher(relativeUrlPath).include(m_request, m_response);
    }

    @Override
    public void handlePageException(Exception e) throws ServletException, IOException {
        handlePageException((Throwable) e);
    }

    /**
     * Forwards to the error page with the error in the request, or rethrows it when the page
     * has none.
     */
    @Override
    public void handlePageException(Throwable t) throws ServletException, IOException {
        if (t == null)
            throw new NullPointerException("exception");
        if (m_errorPageURL == null || m_errorPageURL.isEmpty()) {
            if (t instanceof ServletException)
                throw (ServletException) t;
            if (t instanceof IOException)
                throw (IOException) t;
            if (t instanceof RuntimeException)
                throw (RuntimeException) t;
            if (t instanceof Error)
                throw (Error) t;
            throw new ServletException(t);
        }
        m_request.setAttribute(JSP_EXCEPTION, t);
        m_request.setAttribute(RequestDispatcher.ERROR_EXCEPTION, t);
        m_request.setAttribute(RequestDispatcher.ERROR_STATUS_CODE, Integer.valueOf(500));
        if (m_request instanceof HttpServletRequest)
            m_request.setAttribute(RequestDispatcher.ERROR_REQUEST_URI, ((HttpServletRequest) m_request).getRequestURI());
        forward(m_errorPageURL);
    }

    /**
     * EL resolution: names are looked up in the page scopes, properties through maps, lists,
     * arrays, resource bundles and bean properties.
     */
    @Override
    public ELContext getELContext() {
        if (m_elContext == null) {
            final CompositeELResolver resolver = new CompositeELResolver();
            resolver.add(new ScopeELResolver());
            resolver.add(new MapELResolver());
            resolver.add(new ResourceBundleELResolver());
            resolver.add(new ListELResolver());
            resolver.add(new ArrayELResolver());
            resolver.add(new BeanELResolver());
            StandardELContext ctx = new StandardELContext(ExpressionFactory.newInstance()) {
                @Override
                public ELResolver getELResolver() {
                    return resolver;
                }
            };
            ctx.putContext(javax.servlet.jsp.JspContext.class, this);
            m_elContext = ctx;
        }
        return m_elContext;
    }

    /** Resolves top level names as attributes of the page scopes. */
    private class ScopeELResolver extends ELResolver {

        @Override
        public Object getValue(ELContext context, Object base, Object property) {
            if (base != null || property == null)
                return null;
            context.setPropertyResolved(true);
            return findAttribute(property.toString());
        }

        @Override
        public Class<?> getType(ELContext context, Object base, Object property) {
            if (base != null || property == null)
                return null;
            context.setPropertyResolved(true);
            return Object.class;
        }

        @Override
        public void setValue(ELContext context, Object base, Object property, Object value) {
            if (base != null || property == null)
                return;
            context.setPropertyResolved(true);
            String name = property.toString();
            int scope = getAttributesScope(name);
            setAttribute(name, value, scope == 0 ? PAGE_SCOPE : scope);
        }

        @Override
        public boolean isReadOnly(ELContext context, Object base, Object property) {
            if (base == null && property != null)
                context.setPropertyResolved(true);
            return false;
        }

        @Override
        public java.util.Iterator<java.beans.FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
            return Collections.emptyIterator();
        }

        @Override
        public Class<?> getCommonPropertyType(ELContext context, Object base) {
            return base == null ? String.class : null;
        }
    }

    @Override
    public VariableResolver getVariableResolver() {
        return new VariableResolver() {
            @Override
            public Object resolveVariable(String name) {
                return findAttribute(name);
            }
        };
    }

    @Override
    public ExpressionEvaluator getExpressionEvaluator() {
        return new ExpressionEvaluator() {
            @Override
            public Expression parseExpression(final String expression, final Class expectedType,
                    javax.servlet.jsp.el.FunctionMapper fMapper) {
                return new Expression() {
                    @Override
                    public Object evaluate(VariableResolver vResolver) throws ELException {
                        return evaluateExpression(expression, expectedType);
                    }
                };
            }

            @Override
            public Object evaluate(String expression, Class expectedType, VariableResolver vResolver,
                    javax.servlet.jsp.el.FunctionMapper fMapper) throws ELException {
                return evaluateExpression(expression, expectedType);
            }
        };
    }

    private Object evaluateExpression(String expression, Class<?> expectedType) throws ELException {
        try {
            ELContext ctx = getELContext();
            return ExpressionFactory.newInstance().createValueExpression(ctx, expression,
                    expectedType == null ? Object.class : expectedType).getValue(ctx);
        } catch (javax.el.ELException e) {
            throw new ELException(e.getMessage(), e);
        }
    }
}
