/*
 * Assembles the portal web application from OSGi services: each mandatory manager reference is
 * handed this object as its component provider and stored in the inherited component map under a
 * fixed key, which the typed getters read back. The portal servlet is the only optional, dynamic
 * reference and can come and go while the component is active. After initialization or a bootstrap
 * upgrade, postInit walks the stored components, lets managers finish setup and registers nested
 * providers with PortalSystem. acquireURI resolves a path by handing its first segment to the
 * matching stored component.
 */
package com.talrero.portal.framework.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IAuthManager;
import com.talrero.portal.framework.ICurrentResourceResolver;
import com.talrero.portal.framework.IDispatchManager;
import com.talrero.portal.framework.IErrorManager;
import com.talrero.portal.framework.IManager;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IPortletWebManager;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.ISessionManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.IWebApplicationNames;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorManager;
import com.talrero.portal.framework.web.IWebAppRuntimeConfigManager;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.PathUtil;

import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * implementation of IWebApplication
 * 
 */
@Component(service = { IWebApplication.class, IComponentProvider.class }, property = { "name:String=webApp",
		"configFile:String=config:/webApp.xml" }, immediate = true)
public class WebApplication extends BaseProvider implements IWebApplication, IWebApplicationNames {

	/** default logger */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/** component lookup query */
	public static final String WEB_APP_QUERY = "/WebAppManagers/Manager[@enabled='true']";

	/**
	 * constructor
	 */
	public WebApplication() {
		super();

		// The bind methods below write into m_components without a null check, and Declarative
		// Services calls them only after construction, so the map has to exist by the end of the
		// constructor.
		initComponentsMap();
	}

	/** current resource resolver */
	private ICurrentResourceResolver currentResourceResolver = null;
	
	// A static, mandatory reference: the component is not activated until a resolver is bound, and
	// it is deactivated before the unbind clears the field.
	@Reference
	protected void bindCurrentResourceResolver(ICurrentResourceResolver service) {
		if (logger.isTraceEnabled())
			logger.trace("Bound ICurrentResourceResolver");

		this.currentResourceResolver = service;
	}

	protected void unbindCurrentResourceResolver(ICurrentResourceResolver service) {
		if (logger.isTraceEnabled())
			logger.trace("Unbound ICurrentResourceResolver");

		this.currentResourceResolver = null;
	}

	// Returns null after unbindCurrentResourceResolver has run.
	public ICurrentResourceResolver getCurrentResourceResolver() {
		return this.currentResourceResolver;
	}	

	// The target filter only accepts a context whose name property is "default"; the service is
	// not stored, so the reference only makes activation wait until such a context exists.
	@Reference(target = "(name=default)")
	protected void bindMetaContext(IMetaContext metaCtx) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IMetaContext");
	}

	// Optional and dynamic, so this can run while the component is active, and activation does not
	// wait for a servlet.
	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
	protected void bindPortalServlet(IPortalServlet service) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IPortalServlet");

		// Like every bind method here, the service gets this object as its provider before it is
		// stored, and the map key must match the string its getter passes to getComponent.
		service.setComponentProvider(this);
		((Map) m_components).put("portalServlet", service);
	}

	// Unlike the other unbind methods, this removes the entry only while it still maps to the
	// servlet being unbound, so a servlet bound under the same key in the meantime stays.
	protected void unbindPortalServlet(IPortalServlet service) {
		if (logger.isTraceEnabled())
			logger.trace("Unbound IPortalServlet");

		// Skips removal when no component map exists.
		if (m_components != null)
			((Map) m_components).remove("portalServlet", service);
	}

	@Reference
	protected void bindAuthManager(IAuthManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IAuthManager");

		service.setComponentProvider(this);
		((Map) m_components).put("authManager", service);
	}

	protected void unbindAuthManager(IAuthManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Unbound IAuthManager");

		if (m_components != null)
			m_components.remove("authManager");
	}

	@Reference
	protected void bindSessionManager(ISessionManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Bound ISessionManager");

		service.setComponentProvider(this);
		((Map) m_components).put("sessionManager", service);
	}

	protected void unbindSessionManager(ISessionManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Unbound ISessionManager");

		if (m_components != null)
			m_components.remove("sessionManager");
	}

	@Reference
	protected void bindDispatchManager(IDispatchManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IDispatchManager");

		service.setComponentProvider(this);
		((Map) m_components).put("dispatchManager", service);
	}

	protected void unbindDispatchManager(IDispatchManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Unbound IDispatchManager");

		if (m_components != null)
			m_components.remove("dispatchManager");
	}

	@Reference
	protected void bindPresentationManager(IPresentationManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IPresentationManager");

		service.setComponentProvider(this);
		((Map) m_components).put("presManager", service);
	}

	protected void unbindPresentationManager(IPresentationManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Unbound IPresentationManager");

		if (m_components != null)
			m_components.remove("presManager");
	}

	@Reference
	protected void bindPropertyEditorManager(IPropertyEditorManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IPropertyEditorManager");

		service.setComponentProvider(this);
		((Map) m_components).put("propertyEditorManager", service);
	}

	protected void unbindPropertyEditorManager(IPropertyEditorManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Unbound IPropertyEditorManager");

		if (m_components != null)
			m_components.remove("propertyEditorManager");
	}

	@Reference
	protected void bindErrorManager(IErrorManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IErrorManager");

		service.setComponentProvider(this);
		((Map) m_components).put("errorManager", service);
	}

	protected void unbindErrorManager(IErrorManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Unbound IErrorManager");

		if (m_components != null)
			m_components.remove("errorManager");
	}

	@Reference
	protected void bindPortletWebManager(IPortletWebManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IPortletWebManager");

		service.setComponentProvider(this);
		((Map) m_components).put("portletWebManager", service);
	}

	protected void unbindPortletWebManager(IPortletWebManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Unbound IPortletWebManager");

		if (m_components != null)
			m_components.remove("portletWebManager");
	}
	
	@Reference
	protected void bindWebAppRuntimeConfigManager(IWebAppRuntimeConfigManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IWebAppRuntimeConfigManager");

		service.setComponentProvider(this);
		((Map) m_components).put("webAppRuntimeConfigManager", service);
	}

	protected void unbindWebAppRuntimeConfigManager(IWebAppRuntimeConfigManager service) {
		if (logger.isTraceEnabled())
			logger.trace("Unbound IWebAppRuntimeConfigManager");

		if (m_components != null)
			m_components.remove("webAppRuntimeConfigManager");
	}

	// Not stored; the mandatory reference only delays activation until an event container support
	// service is available.
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IEventContainerSupport");
	}

	/** {@inheritDoc} */
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		// Delegates to BaseProvider with two fixed flags; a failure surfaces as
		// InitializationException and stops activation.
		super.activate(config, true, false);
	}

	/** {@inheritDoc} */
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/** {@inheritDoc} */
	public IPortalServlet getPortalServlet() {
		// Can return null, because the servlet reference is optional.
		return (IPortalServlet) getComponent("portalServlet");
	}

	/** {@inheritDoc} */
	public IAuthManager getAuthManager() {
		return (IAuthManager) getComponent("authManager");
	}

	/** {@inheritDoc} */
	public ISessionManager getSessionManager() {
		return (ISessionManager) getComponent("sessionManager");
	}

	/** {@inheritDoc} */
	public IDispatchManager getDispatchManager() {
		return (IDispatchManager) getComponent("dispatchManager");
	}

	/** {@inheritDoc} */
	public IPresentationManager getPresManager() {
		return (IPresentationManager) getComponent("presManager");
	}

	/** get property editor manager */
	public IPropertyEditorManager getPropertyEditorManager() {
		return (IPropertyEditorManager) getComponent("propertyEditorManager");
	}

	/** {@inheritDoc} */
	public IErrorManager getErrorManager() {
		return (IErrorManager) getComponent("errorManager");
	}
	
	/** {@inheritDoc} */
	public IPortletContainer getPortletContainer() {
		// Depends on the portlet web manager being bound and asks it for the container registered
		// under the fixed key "jsr168".
		return getPortletWebManager().getPortletContainer("jsr168");
	}

	/** {@inheritDoc} */
	public IPortletWebManager getPortletWebManager() {
		return (IPortletWebManager) getComponent("portletWebManager");
	}
	
	// The key must match the one used in bindWebAppRuntimeConfigManager.
	public IWebAppRuntimeConfigManager getWebAppRuntimeConfigManager() {
        return (IWebAppRuntimeConfigManager) getComponent("webAppRuntimeConfigManager");
	}

	/** {@inheritDoc} */
	public void init(IComponentData data, String phase) throws InitializationException {
		// Runs the base initialization for the given phase first, so the component map is
		// populated before postInit walks it.
		super.init(data, phase);

		postInit();
	}

	/** {@inheritDoc} */
	public IURI acquireURI(String uri) throws PortalException {
		// A null uri yields null instead of reaching the StringTools calls.
		if (uri == null)
			return null;

		// One plus the count that StringTools.occurrencesOf reports for '/', so a single-segment
		// uri gives 1.
		int segments = StringTools.occurrencesOf(uri, '/', 1) + 1;

		// "/" "." "/someURI" etc
		if (segments == 1)
			return getURI();

		// grab first segment
		String componentName = StringTools.getSegment(uri, "/", 1);

		// query for a component under this name
		IComponent component = getComponent(componentName);

		// The first segment is matched against the component map, so a bound manager resolves
		// under its key, for example "sessionManager".
		if (component != null) {
			// return uri for component
			if (component instanceof IComponentProvider) {
				// The remaining path goes to the nested provider, so a deep uri is resolved one
				// segment per provider; a plain component ignores the rest of the path and returns
				// its own URI.
				return ((IComponentProvider) component).acquireURI(PathUtil.stripFirstSegment(uri));
			} else {
				return component.getURI();
			}
		}

		// default to base behaviour
		return super.acquireURI(uri);
	}

	/** {@inheritDoc} */
	public void upgradeComponentDataFromBootstrapComponentData() throws PortalException {
		// Repeats postInit after the base upgrade so managers and providers in the upgraded
		// component data are post-initialized and registered too.
		super.upgradeComponentDataFromBootstrapComponentData();

		// post-init
		postInit();
	}

	/** initialize subcomponents */
	protected void postInit() throws InitializationException {
		// Iterates the values of getComponents(), which includes the services stored by the bind
		// methods.
		Iterator<?> it = getComponents().values().iterator();

		while (it.hasNext()) {
			// The cast to IComponent means any stored value of another type throws
			// ClassCastException here.
			IComponent component = (IComponent) it.next();

			// managers require post-init
			if (component instanceof IManager) {
				IManager manager = (IManager) component;

				// A PortalException-derived failure from a manager leaves the loop at this point,
				// so the remaining components are neither post-initialized nor registered.
				manager.postInitialize();
			}

			// make components available by absolute URI
			if (component instanceof IComponentProvider) {
				// register component with portal system
				PortalSystem.addComponentProvider(component.getComponentName(), (IComponentProvider) component);
			}
		}

	}

	/** {@inheritDoc} */
	public String getComponentQueryString() {
		// The XPath expression selects only Manager elements under WebAppManagers whose enabled
		// attribute is 'true'.
		return WEB_APP_QUERY;
	}
}
