package com.talrero.portal.framework.propertyeditor.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.framework.presentation.handlers.Jsp;
import com.talrero.portal.framework.propertyeditor.DHTMLRequiredByPropertyEditorException;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorNameException;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorParameterException;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Renders a property editor through a JSP page. The page is configured with the {@code page}
 * component property, optionally relative to the portlet named by the {@code portlet} component
 * property. The current request and response are taken from the portal servlet.
 *
 * The JSP to be rendered finds the parameters of this property editor, including the property
 * name and value, as a Map in the request attribute {@link #PARAMETERS}.
 */

public class JSPPropertyEditor extends BasePropertyEditor
{
	/**
	 * Request attribute holding the Map of key -> value pairs provided to this property editor.
	 */
	public final static String PARAMETERS = "JSPPropertyEditor.PARAMETERS";

	/**
	 * Name of the presentation handler used for rendering.
	 */
	public final static String HANDLER_JSP = "jsp";

	/**
	 * Component property holding the location of the JSP page.
	 */
	public final static String ATTRIBUTE_PAGE = "page";

	/**
	 * Parameter key of the property name.
	 */
	public final static String PROPERTY_NAME = "name";

	/**
	 * Parameter key of the property value.
	 */
	public final static String PROPERTY_VALUE = "value";

	/**
	 * @see com.talrero.portal.system.init.IPostInitialization#postInitialize()
	 */
	public void postInitialize() throws InitializationException
	{
	    // The base class is initialized first so that getComponentData() is available for reading
	    // the page and portlet properties.
	    super.postInitialize();
        try {
            m_jsp = (String)getComponentData().getProperties().get(ATTRIBUTE_PAGE);
            // An empty page is rejected as firmly as a missing one, so getPage never resolves an
            // empty resource name.
            if (m_jsp == null || "".equals(m_jsp))
                throw new IllegalPropertyEditorConfigurationAttributeException(getComponentName(), ATTRIBUTE_PAGE, m_jsp);
            m_portlet = (String)getComponentData().getProperties().get("portlet");
        } catch (PortalException e) {
            // Configuration errors surface as initialization failures, so a misconfigured editor
            // never reaches render.
            throw new InitializationException(e, 1);
        }
	}

    /**
     * @see com.talrero.portal.framework.propertyeditor.IPropertyEditor#render(IContext, java.io.Writer, String, Object, Map)
     */
	@Override
    public void render(final IContext context, final Writer out, final String name, final Object value, final Map<String, ?> parameters)
	throws IllegalPropertyEditorNameException, IllegalPropertyEditorParameterException, DHTMLRequiredByPropertyEditorException, PortalException, IOException
	{
	    final IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
	    final Jsp jsp = (Jsp)webApp.getPresManager().getComponent(HANDLER_JSP);

	    try
	    {
            HttpServletRequest request = PortalServlet.getCurrentRequest();
            HttpServletResponse response = PortalServlet.getCurrentResponse();
            IPresentationData pdo = PresentationData.getPresentationData(request);
            // Records whether a page context already exists; only a context acquired here is
            // released again in the finally block.
            boolean hasPageContext = pdo.getContext() != null;

            // A copy is taken so the defaults and the name and value never write into the caller's
            // map.
            Map<String, Object> params = new HashMap<String, Object>(parameters);

            // Values the caller passes explicitly win; context attributes only fill in keys that
            // are absent.
            if (!params.containsKey("form"))
            	params.put("form", context.getAttribute("IPropertyEditor.CONTEXT_ATTRIBUTE_FORM", IContext.SCOPE_REQUEST));

            if (!params.containsKey("uniqueID"))
            	params.put("uniqueID", context.getAttribute("IPropertyEditor.CONTEXT_ATTRIBUTE_UNIQUE_ID", IContext.SCOPE_REQUEST));

            if (!params.containsKey("dhtml"))
                params.put("dhtml", context.getAttribute("IPropertyEditor.CONTEXT_ATTRIBUTE_DHTML", IContext.SCOPE_REQUEST));

            // Validation runs after the defaults are filled in, so the defaulted form, uniqueID
            // and dhtml are checked too.
            this.validateName(name);
            this.validateParameters(params);

            // Name and value are put after validation, so they always override any "name" or
            // "value" entry the caller passed.
            params.put(PROPERTY_NAME, name);
            params.put(PROPERTY_VALUE, value);

            // The previous resource, portlet and parameters are saved so a nested editor render
            // can restore the outer page's state.
            String oldResource = pdo.getResource(), oldPortlet = pdo.getPortlet();
            Object oldParams = request.getAttribute(PARAMETERS);
            String page = getPage(context);

            pdo.setResource(page);
            pdo.setPortlet(m_portlet);
            request.setAttribute(PARAMETERS, params);

	        try
	        {
	            // The 2048 passed below is the buffer size for the pooled page context; autoflush
	            // is off.
	            if (!hasPageContext) {
                    // no page context yet: take a pooled one for the duration of the rendering
                    PageContext pageContext = jsp.getPoolBoy().acquirePageContext(webApp.getPortalServlet(),
                            request, response, null, false, 2048, false);
                    pdo.setContext(pageContext);	            
	            }
	            
	            jsp.render(pdo);
	        }
	        finally
	        {
	            // Restoration runs even when rendering fails, so a later render on the same
	            // request sees the outer values again.
	            pdo.setResource(oldResource);
	            pdo.setPortlet(oldPortlet);
	            request.removeAttribute(PARAMETERS);
	            // An outer editor's parameters are reinstated; otherwise the attribute stays
	            // removed.
	            if (oldParams != null)
	                request.setAttribute(PARAMETERS, oldParams);
	            // The context is detached from the presentation data before it goes back to the
	            // pool, so nothing keeps a released context.
	            if (!hasPageContext) {
	                PageContext pageContext = (PageContext) pdo.getContext();
	                pdo.setContext(null);
                    jsp.getPoolBoy().releasePageContext(pageContext);
	            }
	        }
	    }
	    catch (PortalException ge)
	    {
	        // Portal exceptions pass through unchanged; every other failure is wrapped once below.
	        throw ge;
	    }
	    catch (Exception e)
	    {
	        throw new PortalException(e);
	    }
	}

	private String m_jsp = null, m_portlet = null;

	/**
	 * Determines the file location of the page to include. If no portlet is specified,
	 * the resource loader of the global provider will be asked. Otherwise the portlet
	 * provider will take over.
	 *
	 * @param    aContext  the context
	 *
	 * @return   The file location of the page to include.
	 * @exception  PortalException  if the configured portlet cannot be resolved or the lookup fails
	 */
	protected String getPage( final IContext aContext ) throws PortalException {

		// With a portlet set, the page is resolved relative to that portlet; otherwise the global
		// resource loader resolves it.
		if ( m_portlet != null && !"".equals( m_portlet ) ) {

			IURI portletUri = PortalSystem.getPortalSystem().acquireURI( m_portlet );
		
			// An unknown portlet URI is reported as a configuration error naming the portlet
			// attribute.
			if ( portletUri == null )
				throw new IllegalPropertyEditorConfigurationAttributeException(
						getComponentName(), "portlet", m_portlet);
		
			IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
			return pp.getResourceLocation( portletUri, m_jsp, false, aContext.getLocale() );

		} else {

			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);        
			return gp.getResourceLoader().getResourceLocation( m_jsp, aContext.getLocale() );

		}
	
	}

} // end of public class JSPPropertyEditor
