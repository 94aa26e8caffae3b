/*
 * Keeps a registry of the portlet containers bound through OSGi and picks one for a portlet; it
 * also carries the per-request portlet URL factory as a request attribute. A container is stored
 * under a key built from its service properties, and only when that key is enabled in the
 * configuration selected by PORTLET_WEB_QUERY. For a portlet URI, getPortletContainer returns null
 * for missing info, "jsr168" for JSR 168 portlets and "legacy" for the rest, and it falls back to
 * "jsr168" when the lookup fails.
 */
package com.talrero.portal.framework.portlet.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IPortletWebManager;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletURLFactory;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = {IPortletWebManager.class,
		IComponentProvider.class}, property = {
				"name:String=portletWebManager",
				"configFile:String=config:/portletWeb.xml"}, immediate = true)
public class PortletWebManager 
	extends BaseProvider 
	implements IPortletWebManager
{
	private Logger logger = LoggerFactory.getLogger(getClass());

	// Request attribute name under which setPortletURLFactory stores the factory and
	// getPortletURLFactory reads it back.
	public static final String PORTLET_URL_FACTORY_ATTR = PortletWebManager.class.getName() + ".url.factory"; 
	
	// Returned by getComponentQueryString; it selects only containers whose enabled attribute is
	// 'true'.
	public static final String PORTLET_WEB_QUERY = "/CONFIG/PortletContainers/PortletContainer[@enabled='true']";
	
	public PortletWebManager() {
		// The map is created in the constructor because Declarative Services calls bind methods
		// before activate.
		initComponentsMap();
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
    protected void bindPortletContainer(IPortletContainer service, Map<String, Object> config) {
    	String componentName = ComponentUtil.constructComponentKey(config);
		if(logger.isTraceEnabled()) logger.trace("Bound IPortletContainer: {}",componentName);
		// A container with no key, or one that is not enabled, is ignored: it is not stored and
		// gets no provider.
		if(componentName == null || !isComponentEnabled(componentName))	//check not enabled
			return;
		service.setComponentProvider(this);
		((Map) m_components).put(componentName, service);
    }
    
    protected void unbindPortletContainer(IPortletContainer service, Map<String, Object> config) {
    	String componentName = ComponentUtil.constructComponentKey(config);
		if(logger.isTraceEnabled()) logger.trace("Unbound IPortletContainer: {}",componentName);
		
		// The two-argument remove deletes the entry only while it still maps to this service, so a
		// replacement bound under the same key stays.
		if(m_components != null)
			m_components.remove(componentName, service);
		
		service.setComponentProvider(null);
    }
    
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
    	if(logger.isTraceEnabled()) logger.trace("Bound IEventContainerSupport");
    }
    
    @Override
    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{		
		super.activate(config, false, false);
	}

    @Override
    @Deactivate
    protected void deactivate() {
    	super.deactivate();
    }
	
	@Override
	public void setPortletURLFactory(HttpServletRequest request, IPortletURLFactory factory) {
		// With a null request, set does nothing and get returns null.
		if (request != null) {
			request.setAttribute(PORTLET_URL_FACTORY_ATTR, factory);
		}
	}

	@Override
	public IPortletURLFactory getPortletURLFactory(HttpServletRequest request) {
		if (request != null) {
			return (IPortletURLFactory) request.getAttribute(PORTLET_URL_FACTORY_ATTR); 
		}
		return null;
	}
	
	@Override
	public IPortletContainer getPortletContainer(String type) {
		// The type must match a bound container's component key; "jsr168" and "legacy" are the
		// keys used below.
		return (IPortletContainer) getComponent(type);
		}
	
	@Override
	public IPortletContainer getPortletContainer(IURI portletUri) {
		
		IPortletInfo porletInfo;
		try {		
						
			porletInfo = PortalSystem.getComponentProvider(IPortletProvider.class).getPortletInfo(portletUri);
			
			// Missing portlet info yields no container at all, unlike a failed lookup, which falls
			// back to "jsr168".
			if (porletInfo == null) {
				return null;
			}
			
			// JSR 168 portlets get the "jsr168" container; every other portlet with info goes to
			// "legacy".
			if (porletInfo.isJSR168()) {				
				return getPortletContainer("jsr168");	
			}
			
			return getPortletContainer("legacy");
			
		}
		catch (PortalException e) {
			// default to the JSR 168 container
			return getPortletContainer("jsr168");
		}
	}
	
	@Override
	public String getComponentQueryString()
	{
		return PORTLET_WEB_QUERY;
	}

}
