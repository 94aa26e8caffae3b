/*
 * Serves NBS pages as a presentation handler: the translator's generated classes extend a
 * configurable base class, defaulting to NBSPage. The cache keeps compiled page classes, not
 * instances, and each render creates a fresh INBSPage. Each page is initialized with this handler
 * as its runtime and prepared with a params map, then rendered and cleared. The params map carries
 * "request", "response" and "context". The lookup methods resolve a name from that map, then
 * request attributes, session, URL parameters and the context scopes. A file whose extension names
 * another handler is delegated: the Jsp handler writes through the caller's writer, and any other
 * handler's returned content is copied into it.
 */
package com.talrero.portal.framework.presentation.handlers;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.INBSPRuntime;
import com.talrero.portal.framework.presentation.INBSPage;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.IPresentationHandler;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.script.jsp.DCJspWriter;
import com.talrero.rtl.script.nbsp.NBSPage;
import com.talrero.rtl.script.processor.NbspToJava;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.SystemPaths;
import com.talrero.rtl.util.http.ParametersUtil;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

/**
 * A sub-system's default implementation of the presentation handler. It is a
 * dynamic compiler that translates source NBS pages into corresponding Java
 * source code, compiles them using java compiler, and caches the object code
 * later for consecutive use.
 */
@Component (service = IPresentationHandler.class, property = {"name:String=nbsp", "nbspage.class:String="}, immediate = true)

public class Nbsp extends CompileHelper implements
        IPresentationHandler, INBSPRuntime {

    // Keys under which the request and response travel in the params map given to each page.
    public final static String PARAM_REQUEST = "request";
    public final static String PARAM_RESPONSE = "response";
    // Both the params-map key for the encoded image URL and the file name appended to the images
    // path.
    public final static String PARAM_DOTGIF = "dot.gif";
    
    // nbspage base class name - name of the base class of the compiled NBS page
    public static final String PROPERTY_BASE_CLASS_NAME = "nbspage.class";
    
    // Created in init and used by parse.
    private NbspToJava m_nbspToJava = null;
    // Maps a file path to its compiled page class; created lazily with capacity 256 by
    // getFilePageCache.
    private Map<String, Class<?>> m_filePageCache = null;
    
    @Override
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
        super.bindEventSystem(eventSystem);
    }
    
    // initialize as OSGI component
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }
    
    // uninitialize as OSGI component
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * @see com.talrero.rtl.util.Lifecycle#initialize()
     */
    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException {
        super.init(componentData, phase);
        try {
            final  Map<String, Object> properties = componentData.getProperties();
     
            // retrieving class name from properties
                                            
            String baseClassName =  MapUtils.getStringDef(properties,PROPERTY_BASE_CLASS_NAME, null);
            // The component declares this property as an empty string, so unless it is configured,
            // NBSPage is the base class.
            if (StringTools.isEmpty(baseClassName)) {
                baseClassName = NBSPage.class.getName();
            }
            
            m_nbspToJava = new NbspToJava(SystemPaths.getSystemPath("webroot"), SystemPaths.getSystemPath("webinf"), baseClassName);
        } catch (PortalException e) {
            // A PortalException raised here is turned into InitializationException with code 2.
            throw new InitializationException (e, 2);
        }
    }

    /**
     * Translates the NBS source file into Java source using NbspToJava.
     */
    @Override
    protected List<?> parse(String fileName, String className, String javaFile) throws Exception {
        // The translator writes the Java file; the base always receives an empty list, whatever
        // the translator produced.
        m_nbspToJava.parse(fileName, className, javaFile);
        return Collections.emptyList();
    }

    @Override
    protected Object getPageFromCache(String file, boolean needToReload) throws Exception {
        // needToReload is not consulted; the cached class is returned as is.
        return getFilePageCache().get(file);
    }

    @Override
    protected Object createAndCachePage(String file, Class<?> pageClass) throws Exception {
        // The class itself is cached; render makes a new instance from it on every call.
        getFilePageCache().put(file, pageClass);
        return pageClass;
    }

    @Override
    protected void flushPageCache() {
        // Does nothing if the cache was never created.
        if (m_filePageCache != null) {
            m_filePageCache.clear();
        }
    }

    private Map<String, Class<?>> getFilePageCache() {
        // Created on first use, so the cache works even before any other setup.
        if (m_filePageCache == null) {
            m_filePageCache = new HashMap<String, Class<?>>(256);
        }
        return m_filePageCache;
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) 
    throws FrameworkException
    {
        IPresentationData pdo = PresentationData.getPresentationData(request);
        String layout = pdo.getResource();
        try {
            // The page sees the request, response and context under fixed keys.
            Map<String, Object> params = new HashMap<String, Object>(8);
            params.put(Nbsp.PARAM_REQUEST, request);
            params.put(Nbsp.PARAM_RESPONSE, response);
            final IContext ctx = ContextFactory.acquireContext(request);
            params.put("context", ctx);
            // Writes directly to the response writer with no locale.
            render(layout, response.getWriter(), params);
        } catch(Exception exc) {
            // Any failure becomes a FrameworkException with message key POP.007.0003, carrying the
            // layout and the cause's message.
            throw new FrameworkException
            (Framework.class, "POP.007.0003", new Object[]{layout, exc.getMessage()});
        }
    }

    /**
     * Renders the page into a buffer and returns the buffered content.
     */
    @Override
    public Reader render(IPresentationData pdo) throws FrameworkException {
        // Buffers the whole output; the 8192-char size is only the initial capacity.
        CharArrayWriter result = new CharArrayWriter(8192);
        String layout = pdo.getResource();
        try {
            // With null params a file that names another handler is skipped, because the
            // delegating render returns on null params, so its content is empty.
            render(layout, result, null);
        } catch(Exception e) {
            throw new FrameworkException
            (Framework.class, "POP.007.0003", new Object[]{layout, e.getMessage()});
        }
        // The reader works on a copy of the buffer.
        return new CharArrayReader(result.toCharArray());
    }

    /**
     * Renders straight into the page context's writer unless the output has
     * to be grabbed or no page context is available; otherwise returns the
     * buffered content.
     */
    @Override
    public Reader render(IPresentationData pdo, boolean bGrabOutput) throws FrameworkException {
        String layout = pdo.getResource();
        Object potentialContext = pdo.getContext();
        PageContext context = null;
        // the context is not necessarily a PageContext
        if (potentialContext instanceof PageContext) {
            context = (PageContext)potentialContext;
        }
        // Grabbing, or lacking a page context, returns buffered content; otherwise output goes to
        // the page writer and null is returned.
        if (bGrabOutput || context == null) {
            return render(pdo);
        }
        Map<String, Object> params = new HashMap<String, Object>(8);
        params.put(Nbsp.PARAM_REQUEST, context.getRequest());
        params.put(Nbsp.PARAM_RESPONSE, context.getResponse());
        try {
            final IContext ctx = ContextFactory.acquireContext((HttpServletRequest) context.getRequest());
            params.put("context", ctx);
            render(layout, context.getOut(), params);
        } catch(Exception exc) {
            throw new FrameworkException
            (Framework.class, "POP.007.0003", new Object[]{layout, exc.getMessage()});
        }
        return null;
    }

    public boolean canReturnContent() throws FrameworkException {
        return true;
    }

    /**
     * Invokes NBS page.
     */
    public void render(String file, Writer out, Map<String, Object> params, Locale locale) throws Exception {
        String type = null;
        // The type is the text after the last dot of the whole path, so "a/b.jsp" gives "jsp" and
        // is delegated. A file whose extension equals this component's name, or one with no dot,
        // renders here. "a.b/c" gives "b/c".
        int dotPos = file.lastIndexOf('.');
        if (dotPos != -1) {
            type = file.substring(dotPos + 1);
        }
        if  ((type != null) && !getComponentName().equals(type)) {
            render(file, out, params, type);
        } else {
            // use pre-prepared page class
            Class<?> pagecls = (Class<?>) getPage(file, locale);
            // Each call works on its own page object, so no page state is shared between renders.
            INBSPage page = (INBSPage) pagecls.newInstance();
            page.init(this);

		    Object token = PerfUtil.actionInit("RTL/UI",file); 

		    PerfUtil.actionStart(token); 					

            try {               
                // A null params map becomes an empty one, leaving the page without request or
                // response.
                if (params == null) {
                    params = new HashMap<String, Object>(8);
                }
                page.prepare(params);
                page.set("out", out);
                final HttpServletRequest req = (HttpServletRequest)params.get(
                        Nbsp.PARAM_REQUEST);
                String dotGif = null;
                if (req != null) {
                    // For example, an images path "img/" gives "img/dot.gif"; without a request
                    // there is no path.
                    dotGif = PresentationData.getPresentationData(req).getImages() + Nbsp.PARAM_DOTGIF;
                }
                final HttpServletResponse res = (HttpServletResponse)params.get(
                        Nbsp.PARAM_RESPONSE);
                // encodeURL is applied only when a response is present.
                if (res != null) {
                    // encoding URL to preserve session ID
                    // and whatever else may be necessary for retaining the link.
                    page.set(Nbsp.PARAM_DOTGIF, res.encodeURL(dotGif));
                }
                page.render();
            } finally {
                PerfUtil.actionEnd(token); 
                // Clearing runs even when rendering fails; the instance is discarded afterwards.
                releasePage(file, page);
            }
        }
    }

    @Override
    public void render(String file, Writer out, Map<String, Object> params) throws Exception {
        render(file, out, params, (Locale)null);
    }

    /**
     * Delegates rendering of the file to the presentation handler registered
     * for the given type.
     */
    public void render(String file, Writer out, Map<String, Object> params, String type) throws Exception {
        // Without params or a request in them, nothing is written and no error is raised.
        if (params == null) return;
        final HttpServletRequest request = (HttpServletRequest)params.get(
                Nbsp.PARAM_REQUEST);
        if (request == null) return;
        IPresentationData pdo = PresentationData.getPresentationData(request);
        final IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
        // The handler is found by the extension type in the presentation manager; if none is
        // found, nothing is rendered.
        IPresentationHandler handler = (IPresentationHandler)webApplication.getPresManager().getComponent(type);
        if (pdo != null && handler != null) {
            // String params are copied into request attributes for the delegated render and
            // removed in the finally block.
            ParametersUtil.addStringsToAttrs(request, params);
            try {
                if (handler instanceof Jsp) {
                    HttpServletResponse response = (HttpServletResponse) params.get(Nbsp.PARAM_RESPONSE);
                    JspWriter jspOut = null;
                    DCJspWriter dcjspOut = null;

                    try {
                        // A caller's JspWriter is passed through; any other writer gets a new
                        // DCJspWriter wrapped around it.
                        if (out instanceof JspWriter) {
                            jspOut = (JspWriter) out;
                        } else {
                            dcjspOut = new DCJspWriter(0, true);
                            dcjspOut.initialize(out);
                            jspOut = dcjspOut;
                        }
                        ((Jsp)handler).render(request, response, file, params, jspOut);
                    } finally {
                        // Only the wrapper this method created is closed; a caller-supplied
                        // JspWriter stays open, as the caller keeps writing to it.
                        if (dcjspOut != null) {
                            dcjspOut.close();
                        }
                    }
                } else {
                    // The resource is swapped to the file and restored in the finally block, so
                    // the caller's layout survives the nested render.
                    String oldLayout = pdo.getResource();
                    try {
                        pdo.setResource(file);
                        Reader content = handler.render(pdo);
                        if (content != null) {
                            // The content is copied in 4096-char chunks; a null reader copies
                            // nothing.
                            char[] buf = new char[4096];
                            int n;
                            while ((n = content.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                        }
                    } finally {
                        pdo.setResource(oldLayout);
                    }
                }
            } finally {
                ParametersUtil.removeStringsFromAttrs(request, params);
            }            
        }
    }

    @Override
    public Object lookup(Map<String, Object> params, String name) {
        // Search order: the params map, request attribute, session attribute, request parameter,
        // then the context's request and session scopes; the first non-null value wins.
        Object result = params.get(name);
        if (result == null) {
            final HttpServletRequest request = (HttpServletRequest)
            params.get(Nbsp.PARAM_REQUEST);
            if (request != null) {
                result = request.getAttribute(name);
                if (result == null) {
                    // The no-argument getSession creates a session if none exists.
                    result = request.getSession().getAttribute(name);
                }
                if (result == null) {
                    result = request.getParameter(name);
                }
            }
            if (result == null) {
                IContext context = (IContext)params.get("context");
                if (context != null) {
                    result = context.getAttribute(name, IContext.SCOPE_REQUEST);
                    if (result == null) {
                        result = context.getAttribute(
                                name, IContext.SCOPE_SESSION);
                    }
                }
            }
        }
        return result;
    }

    // Fills the caller's map, or a new one, with request, response and context from the page
    // context, overwriting any entries under those keys.
    public void render(
            String file,
            PageContext context,
            Map<String, Object> params)
    throws Exception
    {
        if (params == null) {
            params = new HashMap<String, Object>(8);
        }
        params.put(Nbsp.PARAM_REQUEST, context.getRequest());
        params.put(Nbsp.PARAM_RESPONSE, context.getResponse());
        final IContext ctx = ContextFactory.acquireContext((HttpServletRequest) context.getRequest());
        params.put("context", ctx);
        render(file, context.getOut(), params);
    }

    private void releasePage(String file, INBSPage page) {
        // Clears the page's state; the file argument is not used.
        page.clear();
    }

    /**
     * Intended as an <code>Nbsp</code> version of <code>ILookup</code>.
     */
    @Override
    public Object lookup(
            Map<String, Object> params,
            String name,
            boolean ignoreUrlParams)
    {
        // The search order is the same as in the two-argument lookup, but ignoreUrlParams skips
        // both the request parameters and the context's request scope.
        Object result = params.get(name);
        if (result == null) {
            final HttpServletRequest request = (HttpServletRequest)
            params.get(Nbsp.PARAM_REQUEST);
            if (request != null) {
                result = request.getAttribute(name);
                if (result == null) {
                    result = request.getSession().getAttribute(name);
                }
                if (result == null && !ignoreUrlParams) {
                    result = request.getParameter(name);
                }
            }
            if (result == null) {
                IContext context = (IContext)params.get("context");
                if (context != null) {
                    if (!ignoreUrlParams) {
                        result = context.getAttribute(name, IContext.SCOPE_REQUEST);
                    }
                    if (result == null) {
                        result = context.getAttribute(
                                name, IContext.SCOPE_SESSION);
                    }
                }
            }
        }
        return result;
    }

}
