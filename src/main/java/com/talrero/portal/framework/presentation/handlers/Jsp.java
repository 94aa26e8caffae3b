/*
 * Serves JSP pages as a presentation handler that translates them to Java, compiles them and keeps
 * one live servlet per file. `init` builds the JSP-to-Java translator for the webroot and webinf
 * paths and a tag pool boy of the configured class. `postInitialize` then creates the servlet
 * cache, which the inherited compile hooks overridden here fill and flush. `handle` and both
 * `render(pdo…)` overloads all end in the five-argument `render`. That method obtains the page and
 * publishes the presentation, auth and context beans and the current resource as request
 * attributes. It exposes the writer under a request attribute, runs `_jspService`, and restores
 * the earlier writer and resource in a `finally` block.
 */
package com.talrero.portal.framework.presentation.handlers;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.FrameworkInitException;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.IPresentationHandler;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.framework.presentation.util.ResponseHeaderRulesResolver;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.webapp.jsp.runtime.WebAppPoolBoy;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.script.jsp.runtime.DCTagPoolBoy;
import com.talrero.rtl.script.jsp.runtime.IDCJspRenderer;
import com.talrero.rtl.script.jsp.runtime.IDCTagPoolBoy;
import com.talrero.rtl.script.processor.JspToJava;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.SystemPaths;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.HttpJspPage;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A sub-system's default implementation of the presentation handler.
 * It is a dynamic compiler that translates source JSP page into
 * corresponding Java source code, compiles them using java compiler,
 * and caches the object code later for consecutive use.
 */
@Component(
       service = IPresentationHandler.class,
       property = {
       "name:String=jsp",
       "default:Boolean=true",
       "poolboy.class:String=com.talrero.portal.webapp.jsp.runtime.WebAppPoolBoy",
       "poolboy.size:Integer=200", 
       
       "PageContext.pool.name:String=PageContext",
       "PageContext.pool.object.class:String=com.talrero.rtl.script.jsp.DCPageContext",
       "PageContext.pool.size.init:Integer=10",
       "PageContext.pool.size.max:Integer=10",
       "PageContext.pool.threads.max:Integer=50",
       
       "JspWriter.pool.name:String=JspWriter",
       "JspWriter.pool.object.class:String=com.talrero.rtl.script.jsp.DCJspWriter",
       "JspWriter.pool.size.init:Integer=10",
       "JspWriter.pool.size.max:Integer=10",
       "JspWriter.pool.threads.max:Integer=50",

       "BodyContent.pool.name:String=BodyContent",
       "BodyContent.pool.object.class:String=com.talrero.rtl.script.jsp.tagext.DCBodyContent",
       "BodyContent.pool.size.init:Integer=10",
       "BodyContent.pool.size.max:Integer=30",
       "BodyContent.pool.threads.max:Integer=50"
 
},
       immediate = true)
public class Jsp extends CompileHelper implements IPresentationHandler, IDCJspRenderer {

	// Used only to report a failure to return a writer to the pool in render.
	private Logger logger = LoggerFactory.getLogger(getClass());

	@Deprecated
	public static final String POOLBOY_XPATH = "POOLBOY";

	@Deprecated
	public static final String POOLBOY_CONFIG = "dcjsp.poolboy.config"; // name of
																		// configuration
																		// file

	protected static final String TEMP_DATA_OBJECT = Jsp.class.getName()+".resource.temp";

	// Created in init and released in shutdown; parse hands every file to it.
	private JspToJava m_jspToJava = null;
	// Pool of writers, body contents and tags, created from the poolboy.class property;
	// createAndCachePage also puts it into the servlet context as "__pool__boy".
	private IDCTagPoolBoy m_poolBoy = null;
	// Maps a JSP file path to its initialized servlet instance; null until postInitialize and
	// again after shutdown.
	private Map<String, HttpJspPage> m_servletCache = null;

	/*
	 * Gets tag pool boy instance (pool of maintained JSP tags).
	 */
	public IDCTagPoolBoy getPoolBoy() {
		// Null before init and after shutdown.
		return m_poolBoy;
	}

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
			// The translator reads sources and writes output relative to the webroot and webinf
			// system paths.
			m_jspToJava = new JspToJava(SystemPaths.getSystemPath("webroot"), SystemPaths.getSystemPath("webinf"));

			Map<String, Object> properties = componentData.getProperties();
			// Falls back to WebAppPoolBoy when the property is missing, the same class the
			// component declaration names.
			String cls = MapUtils.getStringDef(properties, "poolboy.class", WebAppPoolBoy.class.getName());
			try {
				// A failure to load, instantiate or cast the class is wrapped in PortalException,
				// which the outer catch turns into FrameworkInitException.
				m_poolBoy = (IDCTagPoolBoy) ObjectUtil.getClass(cls).newInstance();
			} catch (Exception e) {
				throw new PortalException(e);
			}
			if (m_poolBoy == null) {
				m_poolBoy = new DCTagPoolBoy();				
			}
			// The pool receives all component properties, so the PageContext, JspWriter and
			// BodyContent pool settings declared on the component reach it.
			m_poolBoy.initialize(properties);

		} catch (Exception exc) {
			// Every failure in this block is reported as FrameworkInitException with code 2.
			throw new FrameworkInitException(exc, 2);
		}
	}

	@Override
	public void postInitialize() throws InitializationException {
		super.postInitialize();
		// Until this runs, getPageFromCache returns null for every file and flushPageCache does
		// nothing.
		m_servletCache = new HashMap<String, HttpJspPage>();
	}

	/**
	 * @see com.talrero.rtl.util.Lifecycle#shutdown()
	 */
	@Override
	public void shutdown() {
		// Pool and translator are uninitialized before the base shutdown runs; the fields are
		// nulled only after it.
		if (m_poolBoy != null) {
			m_poolBoy.uninitialize();
		}
		if (m_jspToJava != null) {
			m_jspToJava.uninitialize();
		}
		
		super.shutdown();
			
		m_jspToJava = null;
		m_poolBoy = null;
		if (m_servletCache != null) {
			m_servletCache.clear();
			m_servletCache = null;
		}
	}

	/**
	 * Invoked by base implementation to parse (dynamically compile) JSP file.
	 */
	@Override
	protected List<String> parse(String file, String className, String javaFile) throws Exception {
		// Returns the translator's list unchanged to the inherited compile logic.
		return m_jspToJava.parse(file, className, javaFile);
	}

	/**
	 * Renders the current document using JSP servlet.
	 * 
	 * @param request
	 *            Configured request context object.
	 * @param response
	 *            Configured response context object.
	 * 
	 * @exception FrameworkException
	 *                to rethrow previously occured exceptions.
	 */
	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException {
		// The content type is set before response.getWriter is first called, because under the
		// servlet API a charset set after that call no longer affects the writer.
		PresentationData pdo = PresentationData.getPresentationData(request);
		((IPresentationManager) getComponentProvider()).setContentType(response, pdo);
		try {
			// use pre-allocated JspWriter from pool
			javax.servlet.jsp.JspWriter out = m_poolBoy.acquireWriter(response.getWriter(), 0);
			String resource = pdo.getResource();
			// Header rules from the mechanics manager are applied before any page content is
			// written.
			ResponseHeaderRulesResolver.resolveHeadersForRequest(request, response,PortalSystem.getComponentProvider(IMechanicsManager.class));
			// No params map is passed here, and a writer is supplied, so render does not acquire
			// one of its own.
			render(request, response, resource, null, out);
			// The writer goes back to the pool only after both writers are flushed.
			response.getWriter().flush();
			out.flush();
			m_poolBoy.releaseWriter(out);
			
		} catch (Exception e) {
			// Every failure leaves this method as a FrameworkException.
			throw FrameworkException.reuseOrWrap(e);
		}
	}

	/**
	 * Computes and invokes the applicable JSP page.
	 * 
	 * @exception FrameworkException
	 *                to rethrow previously occured exceptions.
	 */
	@Override
	public Reader render(IPresentationData pdo) throws FrameworkException {
		// Without grabbing, output goes straight to the page context writer and the result is
		// null.
		return render(pdo, false);
	}

	/**
	 * Computes and optionally invokes the applicable JSP page.
	 * 
	 * @exception FrameworkException
	 *                to rethrow previously occured exceptions.
	 */
	@Override
	public Reader render(IPresentationData pdo, boolean bGrabOutput) throws FrameworkException {
		Reader result = null;
		// The presentation data context must be a JSP PageContext; Nbsp's version instead checks
		// the type and buffers when it is not.
		javax.servlet.jsp.PageContext context = (javax.servlet.jsp.PageContext) pdo.getContext();
		Object out = context.getOut();
		String layout = pdo.getResource();
		try {
			if (bGrabOutput) {
				// A pooled body content, created over the page writer with size -1, captures the
				// output instead of writing it through.
				out = m_poolBoy.acquireBodyContent((JspWriter) out, -1);
			}

			render((HttpServletRequest) context.getRequest(), (HttpServletResponse) context.getResponse(), layout, null, (JspWriter) out);

			if (bGrabOutput) {
				BodyContent content = (BodyContent) out;
				// The reader is taken before the body content goes back to the pool.
				result = content.getReader();
				m_poolBoy.releaseBodyContent(content);
			}
		} catch (Exception e) {
			throw FrameworkException.reuseOrWrap(e);
		}
		// Null unless bGrabOutput was set.
		return result;
	}

	/**
	 * Determines if the helper produces the output content.
	 * 
	 * @return <code>true</code>.
	 */
	public boolean canReturnContent() throws FrameworkException {
		return true;
	}

	/**
	 * Invokes the required jsp page. The action consists of 3 steps: 1)
	 * Acquiring PresentationData 2) Compiling the JSP page 3) Invoking
	 * _jspService method from jsp servlet.
	 */
	@Override
	public void render(HttpServletRequest request, HttpServletResponse response, String file, Map<String, ?> params, JspWriter out) throws Exception {
		// Only a writer acquired by this call is released by it.
		boolean acquiredWriter = false;
		// getPage may translate, compile and cache the file; a null page means no service call,
		// though the attribute bookkeeping still runs.
		HttpJspPage page = (HttpJspPage) getPage(file);
		PresentationData pdo = PresentationData.getPresentationData(request);
		setMimeType(pdo);
		// addResource saves the previous current.resource before overwriting it, and resetResource
		// in the finally block restores it.
		addResource(pdo, request);
		addTargetResource(request);
		addBeans(pdo, request);

		// actionStart comes just before the service call, so the measured time covers the page
		// execution and cleanup.
		Object token = PerfUtil.actionInit("RTL/UI", file);

		if (out == null) {
			out = m_poolBoy.acquireWriter(response.getWriter(), 0);
			acquiredWriter = true;
		}
		// For nested renders, the outer page's writer is saved here and put back in the finally
		// block.
		Object oldOut = request.getAttribute("com.talrero.rtl.script.jsp.OUT");
		request.setAttribute("com.talrero.rtl.script.jsp.OUT", out);

		PerfUtil.actionStart(token);

		try {
			if (page != null) {
				page._jspService(request, response);
			}
		} finally {
			// Removed first and restored only if a previous writer existed, so a top-level render
			// leaves no OUT attribute behind.
			request.removeAttribute("com.talrero.rtl.script.jsp.OUT");
			if (acquiredWriter) {
				try {
					m_poolBoy.releaseWriter(out);
				} catch (javax.servlet.jsp.JspException je) {
					logger.warn("Jsp -> error releasing writer from poolboy", je);
				}
			}

			if (oldOut != null) {
				request.setAttribute("com.talrero.rtl.script.jsp.OUT", oldOut);
			}

			PerfUtil.actionEnd(token);
			resetResource(request);
		}
	}

	@Override
	protected Object getPageFromCache(String file, boolean needToReload) throws Exception {

		HttpJspPage page = null;
		// Null before postInitialize, so the lookup is skipped.
		if (m_servletCache != null) {
			page = m_servletCache.get(file);

			// destroy the cached page so that it gets reloaded
			if (needToReload && page != null) {
				// On reload the cached instance is destroyed and null is returned in its place.
				page.jspDestroy();
				page.destroy();
				page = null;
			}
		}
		return page;
	}

	@Override
	protected Object createAndCachePage(String file, Class<?> pageClass) throws Exception {
		// One servlet instance per file, initialized with the portal servlet's config.
		HttpJspPage page = (HttpJspPage) pageClass.newInstance();

		IPortalServlet portalServlet = PortalSystem.getComponentProvider(IWebApplication.class).getPortalServlet();

		// The pool boy and renderer attributes are placed before page.init, so the generated tag
		// classes can find them.
		putContextAttrs(portalServlet);
		page.init(portalServlet.getServletConfig());
		page.jspInit();
		// Replaces any earlier instance stored for the same file.
		m_servletCache.put(file, page);
		return page;
	}
	
	@Override
	protected void flushPageCache() {
		if (m_servletCache != null) {
			// Works on a copy and clears the cache first, so the cache is already empty while the
			// old pages are destroyed.
			Map<String, HttpJspPage> temp = new HashMap<String, HttpJspPage>(m_servletCache);
			Iterator<HttpJspPage> iterator = temp.values().iterator();
			m_servletCache.clear();
			while (iterator.hasNext()) {
				HttpJspPage page = iterator.next();
				page.jspDestroy();
				page.destroy();
			}
			temp.clear();
		}
	}

	protected void setMimeType(IPresentationData pdo) throws FrameworkException {
		// text/html is set only when no MIME type was given.
		if (pdo.getMimeType() == null) {
			pdo.setMimeType("text/html");
		}
	}

	protected void addResource(IPresentationData pdo, HttpServletRequest request) throws FrameworkException {
		int type = pdo.getDataType();
		// Only data types 6 and 7 change current.resource.
		if (type == 6 || type == 7) {
			// Keep the previous current resource so that resetResource can
			// put it back after rendering, or drop the stale saved value.
			Object tempObject = request.getAttribute("current.resource");
			// A null previous value removes any saved one, so resetResource later leaves this
			// render's value in place.
			if (tempObject != null) {
				request.setAttribute(TEMP_DATA_OBJECT, tempObject);
			} else {
				request.removeAttribute(TEMP_DATA_OBJECT);
			}
			Object curObject = pdo.getDataObject();
			// For this data type, store the numeric resource ID instead
			// of the data object, when it can be parsed
			if (type == 6) {
				try {
					// For example, a resource ID "1234" stores Long 1234; an ID that does not
					// parse keeps the data object.
					curObject = new Long(StringTools.fastParseLong(pdo.getResourceID()));
				} catch (NumberFormatException nfe) {
				}
			}
			request.setAttribute("current.resource", curObject);
		}
	}

	protected void addTargetResource(HttpServletRequest request) throws FrameworkException {
		String targetAttr = request.getParameter("targetID");
		// Without a targetID, current.resource keeps its value and target.resource is not set;
		// otherwise the targetID is parsed as a long, and a non-numeric value raises
		// NumberFormatException out of render.
		if (StringTools.isEmpty(targetAttr)) {
			Object obj = request.getAttribute("current.resource");
			if (obj != null) {
				request.setAttribute("current.resource", obj);
			}
			return;
		}
		// check for target folder/doc
		request.setAttribute("target.resource", Long.valueOf(targetAttr));
	}

	protected void resetResource(HttpServletRequest request) throws FrameworkException {
		// Restores the value saved by addResource and consumes the saved copy, so a second call
		// changes nothing.
		Object tempObject = request.getAttribute(TEMP_DATA_OBJECT);
		if (tempObject != null) {
			request.setAttribute("current.resource", tempObject);
			request.removeAttribute(TEMP_DATA_OBJECT);
		}
	}

	protected void addBeans(PresentationData pdo, HttpServletRequest request) throws PortalException {
		// The no-argument getSession creates a session if the request has none.
		HttpSession session = request.getSession();
		IAuthInfo auth = AuthInfo.getAuthInfo(session);
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		IContext context = cp.acquireContext(session);
		request.setAttribute("presentationbean", pdo);
		request.setAttribute("authbean", auth);
		request.setAttribute("contextbean", context);
	}

	/*
	 * This method is used by JSP-handler to store some request-dependent public
	 * variables within servlet context, used by generated tag libs classes.
	 */
	protected void putContextAttrs(IPortalServlet portalServlet) {
		ServletConfig servletConfig = portalServlet.getServletConfig();
		ServletContext servletContext = servletConfig.getServletContext();
		// These servlet-context attributes are shared by all pages and are rewritten with the same
		// values each time a page is created.
		servletContext.setAttribute("__pool__boy", m_poolBoy); 
		servletContext.setAttribute("__renderer", this);         
	}

}
