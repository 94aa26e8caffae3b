/*
 * Renders a complete portal page for the request's current resource, or only its content area when
 * a shell template calls back in. `init` reads the component configuration once: the portlet URI,
 * the prefixed portlet properties, the HTTP status and the response headers. `render` sets the
 * content type, status, configured headers and Content-Security-Policy header, then takes a pooled
 * JSP page context and stores it in request scope. If a shell template is configured it forwards
 * to it and the template calls `subrender`; otherwise it writes the page itself in three phases:
 * start, content and end. The content phase resolves which portlet to show and renders it, or an
 * error portlet if that fails.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.portalclient.util.ObjectUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.IErrorManager;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.error.IExceptionBean;
import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.framework.presentation.handlers.Jsp;
import com.talrero.portal.framework.presentation.handlers.Nbsp;
import com.talrero.portal.framework.presentation.util.ResponseHeaderRulesResolver;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.mech.themes.IShellMechanics;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.whitelist.ServerWhiteListProvider;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.error.GlobalErrorException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.RuntimeUtilOsgi;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves both as the top-level page renderer and as the sub-renderer that a shell template reaches
 * through the "shell.template.subrenderer" request attribute.
 */
public class DefaultRenderer extends Handler implements IRenderer,ISubRenderer
{
    private Logger logger = LoggerFactory.getLogger(getClass());

	public static final String PAGE_TITLE = "pageTitle";
	
	/**
	 * The same template paths are passed as literals in renderHTMLHead and renderHTMLFoot.
	 */
	public static final String HTML_HEAD = "/ui/system/html_head.nbsp";
	public static final String HTML_FOOT = "/ui/system/html_foot.nbsp";
	public static final String SHELL_LEFTNAV_START = "/ui/system/shell/leftnav_start.nbsp";
	public static final String SHELL_LEFTNAV_END = "/ui/system/shell/leftnav_end.nbsp";
	public static final String SHELL_RIGHTNAV_START = "/ui/system/shell/rightnav_start.nbsp";
	public static final String SHELL_RIGHTNAV_END = "/ui/system/shell/rightnav_end.nbsp";

	public static final String CONTENT_START = "/ui/system/content/start.nbsp";
	public static final String CONTENT_END = "/ui/system/content/end.nbsp";
	
	public static final String PORTLET_SHELL_BEAN = "portlet.shell.bean";
	public static final String XTYPE_SHORTCUT = "wm_xt_shortcut";

	/**
	 * config property: portlet.default
	 * Fallback default portlet used when no portlet is configured
	 * and the current resource is not a portlet.
	 */
	public static final String DEFAULT_PORTLET = "portlet.default";
	/**
	 * These three names match the presentation-manager component keys looked up in the render
	 * methods.
	 */
	public static final String NBSP = "nbsp";
	public static final String JSP = "jsp";	
    public static final String SHELL = "shell";

    
    /**
     * Configuration for http status code, to be set in the response.
     */
	public static final String HTTP_STATUS_CODE= "http.status.code";

    /**
     * Configuration prefix for http headers, to be set in the response.
     */
	public static final String HTTP_HEADER ="http.header.";
	
	/**
	 *  Configuration for the content security policy.
	 *  Custom hosts are appended to the allowed hosts of the policy.
	 */
	public static final String CONTENT_SECURITY_CUSTOM_HOSTS_PROP = "com.talrero.content.security.hosts";
	public static final String CONTENT_SECURITY_DISABLED_PROP     = "com.talrero.content.security.disabled";
	
	/**
	 * Computed once when the class loads. Boolean.getBoolean is true only when the system property
	 * equals "true", ignoring case, so the policy header is sent unless that property is set.
	 */
	public static final boolean CONTENT_SECURITY_POLICY_ENABLED =
	          !Boolean.getBoolean(CONTENT_SECURITY_DISABLED_PROP);
	
	/**
	 * Taken from the "portlet" property. It is used for the page title and takes precedence over
	 * the current resource when choosing the portlet to render.
	 */
	protected String m_portletUri = null;
	/**
	 * Holds the "portlet.property." entries with the prefix removed. It is shared by every
	 * request, so loadDefaultPortletData copies it before adding request-specific values.
	 */
	protected Map<String,Object> m_portletProperties=null;
	
	/**
	 * May be null; acquireDefaultPortletURI then falls back to the current resource.
	 */
	protected String m_defaultPortletUri = null;
	protected int  m_httpStatusCode;
	protected Map<String, String> m_httpHeaders;
			
	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		// The base handler is initialised first, before this component's properties are read.
		super.init(componentData, phase);
		try
		{
			Map<String,?> props = componentData.getProperties();
			m_portletUri = (String) props.get("portlet");
			m_portletProperties = new HashMap<String, Object>();
			
			m_defaultPortletUri = (String)props.get(DEFAULT_PORTLET);
			
			try{
				// Any failure while reading the status, not only a missing key, leaves the status
				// at 0, which means no status is set.
				m_httpStatusCode=MapUtils.getIntDef(props, HTTP_STATUS_CODE, 0);
			}catch(Exception e){
				m_httpStatusCode=0;				
			}
			
			m_httpHeaders= new HashMap<String,String>();
			
			String name;
			// Sorts the configuration keys by prefix. For example, "portlet.property.height" is
			// stored as portlet property "height". Keys matching neither prefix are ignored, and
			// header values are cast to String.
			for(Iterator<?> it = props.keySet().iterator() ; it.hasNext() ; )
			{
				name = (String) it.next();
				if( name.startsWith( "portlet.property." ))
					m_portletProperties.put(name.substring("portlet.property.".length()), props.get(name));
				else if ( name.startsWith( HTTP_HEADER ))
					m_httpHeaders.put(name.substring(HTTP_HEADER.length()), (String)props.get(name));				
			}
			
		}
		catch(PortalException pe)
		{
			// A configuration read failure is reported as an initialisation failure of this
			// component.
			throw new InitializationException(pe);
		}
	}

	
	  public void render(HttpServletRequest request, HttpServletResponse response) throws PortalException
	  {
	    // If something earlier has already committed the response, headers and body can no longer
	    // be changed, so nothing is rendered.
	    if (response.isCommitted()) {
	      return;
	    }
	
	    IContext context = ContextFactory.acquireContext(request);
	    IURI currentResource = getCurrentResource(context);
	    
	    Object target = PortalSystem.getPortalSystem().lookup(currentResource);
	    // A hook that receives the looked-up target before any output. The base version accepts
	    // everything; a subclass can throw to refuse the resource.
	    checkType(target);
	
	    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
	    
	    IMechanics m = mm.getMechanics(currentResource);
	    // Only folder resources get portlet-bean expiration handling before rendering.
	    if ((m instanceof IFolderMechanics)) {
	      ((IFolderMechanics)m).handlePortletBeansExpiration((IThingID)currentResource);
	    }
	
	    PresentationData pdo = PresentationData.getPresentationData(request);
	    // The base getContentType returns null, so the mime type comes from a subclass or stays as
	    // it was.
	    pdo.setMimeType(getContentType(context, request, currentResource));
	
	    IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
	    IPresentationManager presentationManager = webApplication.getPresManager();
	    
	    presentationManager.setContentType(response, pdo);
 
	    int status = getHTTPStatus(context, request, currentResource);	    
	    // A status of 0 or below leaves the container's default status in place.
	    if (status>0){
	    	response.setStatus( status );
	    }
	    
	    Map<String, String> headers = getHTTPHeaders(context, request, currentResource);	    
	    if (headers != null && !headers.isEmpty()){
	    	Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
	    	while(it.hasNext()){
	    		Map.Entry<String, String> header = it.next();		
	    		response.setHeader( header.getKey() , header.getValue());
	    	}
	    }
	
	    //Set ContentSecurityPolicy HTTP response header
	    if (CONTENT_SECURITY_POLICY_ENABLED){
	    	// All three source lists use the same cached host string. With only "'self' " cached,
	    	// the policy begins "default-src 'self' ; style-src 'self'   'unsafe-inline'".
	    	response.setHeader("Content-Security-Policy", "default-src " + addAllowedHosts() + "; style-src "+ addAllowedHosts() + "  'unsafe-inline'; script-src "+ addAllowedHosts() +" 'unsafe-inline' 'unsafe-eval';img-src * 'self' data: blob: https:; connect-src * ws:;");
	    }
	    
	    // The header rules are resolved after the fixed headers and the policy header have been
	    // set.
	    ResponseHeaderRulesResolver.resolveHeadersForRequest(request, response, mm);
	
	    PageContext pageContext = null;
	    Jsp jsp = (Jsp)presentationManager.getComponent("jsp");
	    try
	    {
	      // The page context uses a 4096-character buffer with autoflush. It is stored in request
	      // scope so that subrender, called from a forwarded template, can find it.
	      pageContext = jsp.getPoolBoy().acquirePageContext(null, request, response, null, true, 4096, true);
	
	      context.setAttribute("pageContext", pageContext, IContext.SCOPE_REQUEST);
	    } catch (JspException e) {
	      throw new PortalException(e);
	    }
	    JspWriter out = pageContext.getOut();
	    try
	    {
	      boolean templateRendered = false;
	
	      // A shell template is used only when the page start has not yet been written for this
	      // request.
	      if (!context.hasRenderedPageStart()) {
	        IShellMechanics sm = (IShellMechanics)mm.getMechanics("wm_xt_shell");
	
	        IThingID shell = (IThingID)sm.getCurrentShellURI(context);
	        if (shell != null) {
	          Object template = ObjectUtil.getProperty(shell.getThing(), "template");
	          // The template value must be a non-empty String. Its first path segment selects the
	          // web application's servlet context, and the rest, with a leading slash ensured, is
	          // the path dispatched within that context.
	          if ((template instanceof String) && (StringTools.notEmpty((String)template)))
	          {
	            String contextPath = PathUtil.getFirstPathSegment((String)template);
	            ServletContext servletContext = RuntimeUtilOsgi.getServletContext(contextPath);
	            // If no servlet context matches, templateRendered stays false and the built-in
	            // layout below is written instead.
	            if (servletContext != null)
	            {
	              String servletPath = PathUtil.ensureStartingSlash(PathUtil.stripFirstSegment((String)template));
	              RequestDispatcher dispatcher = servletContext.getRequestDispatcher(servletPath);
	              if (dispatcher == null)
	              {
	                throw new RuntimeException("Failed to get the request dispatcher");
	              }
	              templateRendered = true;
	              // These attributes let the forwarded template know it is being rendered as a
	              // shell template and call subrender on this renderer for the content area.
	              context.setAttribute("shell.template.rendering", Boolean.TRUE, IContext.SCOPE_REQUEST);
	              context.setAttribute("shell.template.subrenderer", this, IContext.SCOPE_REQUEST);
	              try
	              {
	                dispatcher.forward(request, response);
	              }
	              catch (ServletException e) {
	                throw PortalException.reuseOrWrapException(e);
	              }
	              catch (IOException e) {
	                throw PortalException.reuseOrWrapException(e);
	              }
	              finally {
	                // The rendering flag is cleared even when the forward fails, so later code in
	                // the request does not treat itself as being inside the template.
	                context.removeAttribute("shell.template.rendering", IContext.SCOPE_REQUEST);
	              }
	            }
	          }
	
	        }
	
	      }
	
	      if (!templateRendered) {
	        // A single map is passed through all three phases. The page start and end phases put
	        // and then remove the shell layout name in it.
	        Map<String, Object> properties = new HashMap<String, Object>(16);

	        properties.put("request", request);
	        properties.put("response", response);
	        try
	        {
	          renderPageStart(request, response, out, currentResource, target, context, properties);

	          renderPageContent(request, response, out, currentResource, target, context, properties);

	          renderPageEnd(request, response, out, currentResource, target, context, properties);
	        }
	        catch (PortalException pe) {
	          throw pe;
	        }
	        catch (Exception e)
	        {
	          throw new PortalException(e);
	        }
	      }
	    } finally {
	      // The pooled page context is always returned. A failure while returning it is only
	      // logged, so it cannot hide an exception thrown while rendering.
	      if (pageContext != null)
	        try {
	          context.removeAttribute("pageContext", IContext.SCOPE_REQUEST);
	          jsp.getPoolBoy().releasePageContext(pageContext);
	        }
	        catch (Exception e)
	        {
	          logger.info(e.getMessage(),e);
	        }
	    }
	  }
	
	  /**
	   * Renders only the content area into the given writer for a shell template. It relies on the
	   * "pageContext" attribute that render stored in request scope. While rendering, it replaces
	   * the page-scope jspOut with a pooled writer around out and restores the previous value
	   * afterwards.
	   */
	  public void subrender(HttpServletRequest request, HttpServletResponse response, Writer out, IContext context, IURI currentResource, Map<String, Object> properties)
	    throws PortalException
	  {
	    Object target = PortalSystem.getPortalSystem().lookup(currentResource);
	
	    PageContext pageContext = (PageContext)context.getAttribute("pageContext", IContext.SCOPE_REQUEST);
	    // Scope 1 is PageContext.PAGE_SCOPE. The current writer is saved so that nested JSP output
	    // goes to out only during this call.
	    Object oldOut = pageContext.getAttribute("javax.servlet.jsp.jspOut", 1);
	
	    IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
	    IPresentationManager presentationManager = webApplication.getPresManager();
	    Jsp jsp = (Jsp)presentationManager.getComponent("jsp");
	
	    JspWriter jspWriter = null;
	    try
	    {
	      jspWriter = jsp.getPoolBoy().acquireWriter(out, 4096);
	
	      pageContext.setAttribute("javax.servlet.jsp.jspOut", jspWriter, 1);
	
	      renderPageContent(request, response, jspWriter, currentResource, target, context, properties);
	    } catch (Exception e) {
	      throw PortalException.reuseOrWrapException(e);
	    } finally {
	      if (jspWriter != null) {
	        try {
	          jsp.getPoolBoy().releaseWriter(jspWriter);
	        } catch (JspException e) {
	          throw PortalException.reuseOrWrapException(e);
	        }
	      }
	      // If no writer was present before, the attribute is removed rather than set to null.
	      if (oldOut == null)
	        pageContext.removeAttribute("javax.servlet.jsp.jspOut", 1);
	      else
	        pageContext.setAttribute("javax.servlet.jsp.jspOut", oldOut, 1);
	    }
	  }
	  
	
	  /**
	   * Writes the HTML head and the page frame up to the opening of the content area. It marks
	   * page start as rendered before any output, so a repeat call in the same request returns
	   * immediately. The page, nonFooter, body and portal-content divs are left open for
	   * renderPageEnd to close.
	   */
	  protected void renderPageStart(HttpServletRequest request, HttpServletResponse response, JspWriter out, IURI currentResource, Object target, IContext context, Map<String, Object> properties) throws Exception
	  {
	    if (context.hasRenderedPageStart()) {
	      return;
	    }
	    IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
	    IPresentationManager presentationManager = webApplication.getPresManager();
	    ISubRenderer shell = (ISubRenderer)presentationManager.getComponent("shell");
	    context.setRenderedPageStart();
	
	    renderHTMLHead(properties, context, request, currentResource, out);
	
	    out.write("<div id=\"page\">\n");
	
	    out.write("<div id=\"nonFooter\">\n");
	
	    out.write("<div id=\"header\">\n");
	
	    // The layout name tells the shell sub-renderer which region to write: head, left or right
	    // here, and foot in renderPageEnd.
	    properties.put("shell.subrenderer.layout.name", "head");
	    shell.subrender(request, response, out, context, currentResource, properties);
	
	    out.write("</div>\n");
	
	    out.write("<div id=\"body\">\n");
	
	    out.write("<div id=\"leftnav\">\n");
	    properties.put("shell.subrenderer.layout.name", "left");
	    shell.subrender(request, response, out, context, currentResource, properties);
	
	    out.write("</div>\n");
	
	    out.write("<div id=\"rightnav\">\n");
	    properties.put("shell.subrenderer.layout.name", "right");
	    shell.subrender(request, response, out, context, currentResource, properties);
	
	    // Removed so that content rendering and later phases do not inherit the last region name.
	    properties.remove("shell.subrenderer.layout.name");
	
	    out.write("</div>\n");
	
	    out.write("<div id=\"portal-content\" class=\"content\">\n");
	  }
	
	  protected void renderHTMLHead(Map<String, Object> properties, IContext context, HttpServletRequest request, IURI currentResource, JspWriter out)
	    throws Exception
	  {
	    // A copy is made so that the title entry does not leak into the map shared by the other
	    // render phases.
	    Map<String, Object> p = new HashMap<String, Object>(properties);
	    p.put("title", getPageTitle(context, request, currentResource));
	
	    IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
	    IPresentationManager presentationManager = webApplication.getPresManager();
	    Nbsp nbsp = (Nbsp)presentationManager.getComponent("nbsp");
	
	    nbsp.render("/ui/system/html_head.nbsp", out, p);
	  }
	
	  /**
	   * Wraps one portlet's output in a container div whose id is the portlet URI. Entries in
	   * properties selected by the "portlet.property." prefix are passed as render-time portlet
	   * properties.
	   */
	  protected void renderPageContent(HttpServletRequest request, HttpServletResponse response, JspWriter out, IURI currentResource, Object target, IContext context, Map<String, Object> properties)
	    throws Exception
	  {
	    PortletHelper helper = new PortletHelper();
	 
	    PortletData portlet = loadDefaultPortletData(context, request, currentResource, helper, properties == null ? null : MapUtils.getPrefixedKeys(properties, "portlet.property."));
	 
	    out.write("<div id=\"");
	    // String.valueOf writes "null" rather than failing if the portlet has no URI.
	    out.write(String.valueOf(portlet.getUri()));
	    out.write("\" class=\"page-portlet-container\">");
	    try
	    {
	      Reader content = helper.renderContent(context, portlet, true);
	      // A null reader produces an empty container.
	      if (content != null)
	        try
	        {
	          FileUtil.copyWriter(content, out);
	        }
	        catch (IOException e) {
	          throw new PortalException(e);
	        }
	    }
	    catch (Exception e)
	    {
	      GlobalErrorException.handleGlobalErrorException(e);
	      logger.info(e.getMessage(),e);
	      renderPortletError(out, e, context, helper);
	    }
	    out.write("</div>");
	  }
	
	  /**
	   * Closes the frame opened by renderPageStart. The three closing divs end portal-content,
	   * body and nonFooter, in that order. The footer region is then written and the outer page
	   * div is closed before the HTML foot.
	   */
	  protected void renderPageEnd(HttpServletRequest request, HttpServletResponse response, JspWriter out, IURI currentResource, Object target, IContext context, Map<String, Object> properties)
	    throws Exception
	  {
	    IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
	    IPresentationManager presentationManager = webApplication.getPresManager();
	    ISubRenderer shell = (ISubRenderer)presentationManager.getComponent("shell");
	 
	    out.write("\n</div>\n");
	 
	    out.write("</div>\n");

	    out.write("</div>\n");
	 
	    out.write("<div id=\"footer\">\n");
	    properties.put("shell.subrenderer.layout.name", "foot");
	    shell.subrender(request, response, out, context, currentResource, properties);
	
	    properties.remove("shell.subrenderer.layout.name");
	 
	    out.write("</div>\n");
	 
	    out.write("</div>\n");
	 
	    renderHTMLFoot(properties, out);
	  }
	
	  protected void renderHTMLFoot(Map<String, Object> properties, JspWriter out)
	    throws Exception
	  {
	    Map<String, Object> p = new HashMap<String, Object>(properties);
	
	    IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
	    IPresentationManager presentationManager = webApplication.getPresManager();
	    Nbsp nbsp = (Nbsp)presentationManager.getComponent("nbsp");
	 
	    nbsp.render("/ui/system/html_foot.nbsp", out, p);
	  }
	
	  /**
	   * Stores the exception on the context's exception bean, then renders the helper's error bean
	   * through the portlet mechanics so the error view can show it.
	   */
	  protected void renderPortletError(Writer out, Exception e, IContext context, PortletHelper helper)
	    throws PortalException
	  {
	    IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
	    IErrorManager errorManager = webApplication.getErrorManager();
	    IExceptionBean exceptionBean = errorManager.getExceptionBean(context);
	    exceptionBean.setException(e);
	 
	    IPortletBean bean = helper.getErrorBean(context);
	    IMechanicsManager mechMgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
	    IPortletMechanics portletMechanics = (IPortletMechanics)mechMgr.getMechanics("portlet");
	 
	    Reader content = portletMechanics.getPortletContent(bean, context);
	    try
	    {
	      FileUtil.copyWriter(content, out);
	    } catch (IOException ioe) {
	      throw new PortalException(ioe);
	    }
	  }

	  

	/**
	 * The title comes from the first source that applies. An explicit pageTitle in the
	 * presentation data is returned unchanged. Otherwise the current thing's name is used,
	 * followed by the configured portlet's name, and the component name is used if both are empty.
	 * For example, resource "Sales" with portlet "Report" gives "Sales: Report".
	 */
	protected String getPageTitle(IContext ctx, HttpServletRequest request, IURI resourceURI) throws PortalException
    {
        PresentationData pdo = PresentationData.getPresentationData(request);
        String title = (String) pdo.get(PAGE_TITLE);
        if(!StringTools.isEmpty(title)) {
            //The page title has already been set explicitly.
            return title;
        }
      
        if (resourceURI instanceof IThingID) {
            title = ((IThingID) resourceURI).getThing().getName();
        }

        if ((m_portletUri != null) && (m_portletUri.length() > 0))
        {
            IURI portlet = PortalSystem.getPortalSystem().acquireURI(m_portletUri);
            if (portlet instanceof IThingID)
            {
                if (StringTools.isEmpty(title))
                {
                    title = ((IThingID)portlet).getThing().getName();
                }
                else
                {
                    title += ": " + ((IThingID)portlet).getThing().getName();
                }
            }
        }
        if (StringTools.isEmpty(title))
        {
            title = getComponentName();
        }
        return title;
    }
	
	/**
	 * Equivalent to the five-argument form with no render-time properties.
	 */
	@Deprecated
	protected PortletData loadDefaultPortletData(final IContext context, final HttpServletRequest request, final IURI resource, final PortletHelper helper)  throws PortalException
    {
        return loadDefaultPortletData(context, request, resource, helper, null);
    }

	
	/**
	 * Chooses the portlet in this order: the configured "portlet" URI, then the current resource
	 * if its type is the "portlet" type, then acquireDefaultPortletURI. If none is found it
	 * throws. The returned data carries the static portlet properties merged with any render-time
	 * ones.
	 */
	protected PortletData loadDefaultPortletData(final IContext context, final HttpServletRequest request, 
	        final IURI resource, final PortletHelper helper, Map<String, Object> renderProperties)
            throws PortalException
    {
        IURI portletUri = null;
        Map<String, Object> properties;
        // On a merge, render-time values replace static values that have the same key.
        if ( renderProperties!=null && !renderProperties.isEmpty() )
        {
            // we need to merge render properties with statically defined properties
            properties = new HashMap<String, Object>(this.m_portletProperties);
            properties.putAll(renderProperties);
        }
        else properties = m_portletProperties;

        if ((m_portletUri != null) && (m_portletUri.length() > 0))
        {
            portletUri = PortalSystem.getPortalSystem().acquireURI(m_portletUri);
        }
        if ((portletUri == null) && (resource instanceof IThingID))
        {
            IThingID resourceId = (IThingID)resource;
            // Types are compared by type ID against the type registered under the name "portlet".
            if (resourceId.getTypeID() == resourceId.getMetaContext().getTypeService().getTypeFromName("portlet").getTypeID())
            {
                portletUri = resourceId;
            }
        }
        if (portletUri == null)
        {
            portletUri = acquireDefaultPortletURI(context, request, resource);
        }
        if (portletUri == null)
        {
            throw new PortalException(Framework.class, "POP.007.0033", new Object[] { getComponentName() });
        }
        // A returnUrl parameter is URL-decoded, HTML-escaped and then validated. A URL that fails
        // validation becomes "/page.error.redirect", and any exception during this step makes it
        // an empty string. The result is given to the portlet as both finishUrl and cancelUrl.
        String returnUrl = request.getParameter("returnUrl");
        if (!StringTools.isEmpty(returnUrl))
        {
            returnUrl = URLEncoder.encoder().decode(returnUrl);
            try
            {
                returnUrl = StringEscapeUtils.escapeHtml(returnUrl);
                if(!ServerWhiteListProvider.validateURL(returnUrl,request)){
                    logger.info("Attempted to redirect to external URL not in the redirection whitelist.  If this is a valid redirect, please add it to the whitelist via the Redirection Whitelist Administration porlet.  URL=" + returnUrl);
                    returnUrl = "/page.error.redirect";
                }
            }
            catch(Exception e){
                logger.warn(e.getMessage(),e);
                returnUrl = "";
            }
            // Copied so that the per-request URLs never reach the shared m_portletProperties map.
            properties = new HashMap<String, Object>(properties);
            properties.put("finishUrl", returnUrl);
            properties.put("cancelUrl", returnUrl);
        }
        PortletData portlet = new PortletData(portletUri);
        portlet.addPropertiesTyped(properties);
 
        return portlet;
    }
	
	protected IURI acquireDefaultPortletURI(IContext context, HttpServletRequest request, IURI resource) throws PortalException
	{
	    // If the configured default cannot be acquired, the current resource itself is returned.
	    // The caller therefore fails only when that resource is also null.
	    IURI portletUri = PortalSystem.getPortalSystem().acquireURI(m_defaultPortletUri);
	    if (portletUri == null)
	    {
	      portletUri = resource;
	    }
	    return portletUri;
	}
	
	/**
	 * Returns the content type if known, null otherwise.
	 * 
	 * @return  the content type or null
	 */
	protected String getContentType(IContext context, HttpServletRequest request, 
			IURI resource) throws PortalException
	{
		// A hook for subclasses; the base renderer never chooses a mime type.
		return null;
	}

	protected ServletContext getServletContext(String webAppName){
		return RuntimeUtilOsgi.getServletContext(webAppName);
	}
	
	/**
	 * A hook returning the configured status; a subclass can compute a status per resource.
	 */
	protected int getHTTPStatus(IContext context, HttpServletRequest request, 
			IURI resources) throws PortalException
	{
		return m_httpStatusCode;
	}
	
	/**
	 * A hook returning the configured header map itself, which render only reads.
	 */
	protected Map<String, String> getHTTPHeaders(IContext context, HttpServletRequest request, 
			IURI resources) throws PortalException
	{
		return m_httpHeaders;
	}

	protected void checkType(Object target) throws PortalException
	{
	
	}
	
	/**
	 * Looks up the skin mechanics registered as "wm_xt_skin".
	 */
	protected ISkinMechanics getSkinMechanics() throws PortalException
	{
		IMechanicsManager mechMgr =
			PortalSystem.getComponentProvider(IMechanicsManager.class);
		return (ISkinMechanics)mechMgr.getMechanics("wm_xt_skin");
	}
	
	/**
	 * A hook that a subclass can override to render something other than the context's current
	 * resource.
	 */
	protected IURI getCurrentResource(IContext context) throws PortalException
	{
    IURI currentResource = context.getCurrentResource();
       
    return currentResource;
	}

  /**
   * A static cache shared by every instance. It is built on the first call to addAllowedHosts and
   * reused afterwards.
   */
  private static String allowedHosts = null;

  /**
   * Builds the host list for the policy: 'self', the cluster's front-end URLs, a wildcard for the
   * local domain, and any custom hosts from a system property.
   */
  private String addAllowedHosts()
  {
    if (allowedHosts == null)
    {
      StringBuilder allowedHosts = new StringBuilder();
      IClusterProvider clusterProv = PortalSystem.getComponentProvider(
        IClusterProvider.class, "cluster");
      allowedHosts.append("'self' ");
      URL feURL = clusterProv.getFrontEndUrl();
      if (feURL != null) {
        allowedHosts.append(feURL.toString()).append(" ");
      }
      URL feSecureURL = clusterProv.getFrontEndSecureUrl();
      if (feSecureURL != null) {
        allowedHosts.append(feSecureURL.toString()).append(" ");
      }

      try
      {
        String canonical = InetAddress.getLocalHost().getCanonicalHostName();
        String host = InetAddress.getLocalHost().getHostName();
        // Strips the short host name and the following dot to leave the domain. For example,
        // canonical "node1.corp.local" with host "node1" becomes "corp.local", which is then added
        // as "*.corp.local *.corp.local:*".
        if ((canonical.startsWith(host)) && (canonical.length() >= host.length() + 1)) {
          canonical = canonical.substring(host.length() + 1);
        }
        // The wildcard entries are added unless the derived domain equals the front-end URL's
        // host.
        if (feURL == null || !canonical.equals(feURL.getHost())) {
          allowedHosts.append("*.").append(canonical.toLowerCase()).append(" ");
          allowedHosts.append("*.").append(canonical.toLowerCase()).append(":*");
        }
      }
      catch (UnknownHostException e) {
        this.logger.warn("Unable to obtain host domain for Content-Secrity-Policy", e);
      }

      // Custom hosts are appended as given, except that double quotes are removed, so "\"a.org
      // b.org\"" becomes a.org b.org.
      String custom_hosts = System.getProperty(CONTENT_SECURITY_CUSTOM_HOSTS_PROP);

      if (custom_hosts != null)
      {
        // The wildcard entry ends without a trailing space, so a separator is added before the
        // custom hosts.
        if (!allowedHosts.toString().endsWith(" ")) {
          allowedHosts.append(" ");
        }

        if (custom_hosts.contains("\"")) {
          custom_hosts = custom_hosts.replaceAll("\"", "");
        }

        allowedHosts.append(custom_hosts);
      }

      DefaultRenderer.allowedHosts = allowedHosts.toString();
    }

    return allowedHosts;
  }
}
