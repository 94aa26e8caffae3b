/*
 * Renders a configured template by forwarding the request to a servlet in another web context.
 * render acquires a JSP PageContext from the pool of the jsp presentation component, stores it as
 * the request-scoped pageContext attribute, forwards to the template, and in a finally block
 * removes the attribute and returns the PageContext. renderTemplate splits the template path into
 * a servlet context and a servlet path and, during the forward, flags the request as template
 * rendering and records this object as the subrenderer. subrender performs the same forward but
 * lets a per-call template.path property override the configured one.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.handlers.Jsp;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.RuntimeUtilOsgi;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This renderer is used to render the html/facelet template file.
 */
public class FaceletTemplateRenderer extends DefaultRenderer {

    private Logger logger = LoggerFactory.getLogger(getClass());

	protected static final String TEMPLATE_PATH = "template.path";
	protected String templatePath;

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);
		try {
			Map<?, ?> props = componentData.getProperties();
			templatePath = (String)props.get(TEMPLATE_PATH);
		} catch (PortalException e) {
			throw new InitializationException(e, 1);
		}
	}

	@Override
	public void render(HttpServletRequest request, HttpServletResponse response) throws PortalException {

		IContext context = ContextFactory.acquireContext(true);

		IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
		contextProvider.setCurrentContext(context);

		IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
		IPresentationManager presentationManager = webApplication.getPresManager();

		// The cast assumes the presentation manager's jsp component is a Jsp handler; its pool
		// supplies and later reclaims the page context.
		Jsp jsp = (Jsp) presentationManager.getComponent("jsp");
		PageContext pageContext = null;
		try {
			final boolean AUTO_FLUSH = true;
			final int DEFAULT_BUFFER = 0x1000;
			final boolean ERROR_PAGE = true;
			// Requests a 4096-byte buffer with auto-flush enabled.
			pageContext = jsp.getPoolBoy().acquirePageContext(null, request, response, null, AUTO_FLUSH, DEFAULT_BUFFER, ERROR_PAGE);
			context.setAttribute("pageContext", pageContext, IContext.SCOPE_REQUEST);
		} catch (JspException e) {
			throw new PortalException(e);
		}

		try
		{
			renderTemplate(templatePath, request, response);
		}
		finally
		{
			// Cleanup failures are only logged, so they cannot replace an exception already thrown
			// by renderTemplate.
			if (pageContext != null)
			{
				try {
					context.removeAttribute("pageContext", IContext.SCOPE_REQUEST);
					jsp.getPoolBoy().releasePageContext(pageContext);
				} catch (Exception e) {
					logger.info(e.getMessage(), e);
				}
			}
		}
	}

	protected void renderTemplate(String template, HttpServletRequest request, HttpServletResponse response) throws PortalException
	{
		// The template's first path segment selects the servlet context and the remainder, given a
		// leading slash, is the path dispatched to inside it. If no servlet context matches, the
		// method returns without rendering anything or raising an error.
		String contextPath = PathUtil.getFirstPathSegment(template);
		ServletContext servletContext = RuntimeUtilOsgi.getServletContext(contextPath);
		if (servletContext != null) {
			String servletPath = PathUtil.ensureStartingSlash(PathUtil.stripFirstSegment(template));
			RequestDispatcher dispatcher = servletContext.getRequestDispatcher(servletPath);
			if (dispatcher == null) {
				throw new RuntimeException("Failed to get the request dispatcher");
			}
			IContext context = ContextFactory.acquireContext(true);
			// Only the rendering flag is removed in the finally block; the subrenderer attribute
			// stays set after the forward.
			context.setAttribute("shell.template.rendering", Boolean.TRUE, IContext.SCOPE_REQUEST);
			context.setAttribute("shell.template.subrenderer", this, IContext.SCOPE_REQUEST);
			try {
				dispatcher.forward(request, response);
			} catch (ServletException e) {
				// Both checked exceptions from the forward are turned into PortalException through
				// reuseOrWrapException.
				throw PortalException.reuseOrWrapException(e);
			} catch (IOException e) {
				throw PortalException.reuseOrWrapException(e);
			} finally {
				context.removeAttribute("shell.template.rendering", IContext.SCOPE_REQUEST);
			}			
		}					
	}
	
	@Override
	public void subrender(HttpServletRequest request, HttpServletResponse response, Writer out,
			IContext ctx, IURI resource, Map<String, Object> properties) throws PortalException
	{
		// A null properties map or a missing template.path entry falls back to the templatePath
		// read in init.
		String template = properties == null ? null : (String)properties.get(TEMPLATE_PATH);
		if (template == null) {
			template = templatePath;
		}
		renderTemplate(template, request, response);
	}

}
