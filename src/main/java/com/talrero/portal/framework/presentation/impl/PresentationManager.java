/*
 * Acts as the portal's presentation dispatcher. Handlers, hooks, renderers and sub-renderers
 * arrive either as OSGi services through the bind and unbind methods or from registry data through
 * initComponent, and are kept in maps keyed by name. For each request, handlePres first runs the
 * hooks. It then picks a renderer from a layout override, a per-user rule, a renderer linked to
 * the current resource or its type, and otherwise falls back to the default handler or a not-found
 * error. Before rendering, preparePresentationData fills the request's presentation data with
 * cached system paths, skin data, request URLs, parameters and request-scope context attributes,
 * and setContentType writes the matching response headers. Renderer component data is stored at
 * once when its XType exists, and otherwise waits until a deployment event reports that XType.
 */
package com.talrero.portal.framework.presentation.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.render.util.HTMLUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.dir.IDirPortalPrincipalModifyEvent;
import com.talrero.portal.event.install.IComponentDeploymentEvent;
import com.talrero.portal.event.system.IClusterSystemEvent;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.dispatch.handlers.DefaultHandler;
import com.talrero.portal.framework.impl.ThingComponentManager;
import com.talrero.portal.framework.mech.theme.ISkinComponentMechanics;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.IPresentationHandler;
import com.talrero.portal.framework.presentation.IPresentationHook;
import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.framework.session.IBrowserBean;
import com.talrero.portal.framework.session.impl.BrowserBean;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.resolver.IStorageNamesResolver;
import com.talrero.portal.mech.resolver.impl.StorageNamesResolver;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IRule;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.IURIResolverTracker;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.JSEncoder;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.MimeUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
	service={IPresentationManager.class, IComponentProvider.class},
	property={
		"name:String=presManager",
		"configFile:String=config:/presentation.xml",
		"staticUIPath:String=/ui/"
	},
	immediate=true
)
public class PresentationManager extends ThingComponentManager 
		implements IPresentationManager,
				   IDirPortalPrincipalModifyEvent.ISynchronousListener,
				   IClusterSystemEvent.ISynchronousListener,
				   IComponentDeploymentEvent.ISynchronousListener {

	private Logger logger = LoggerFactory.getLogger(getClass());

	// XPath-style query given to the superclass through getComponentQueryString; it selects only
	// HANDLER, HOOK and RENDERER elements whose enabled attribute is 'true'.
	public static final String QUERY_STRING = "//*[(@enabled='true' and name()='HANDLER') or (@enabled='true' and name()='HOOK') or (@enabled='true' and name()='RENDERER')]";
	protected static final int INITIAL_POOL_SIZE = 10;
	protected static final int MAX_POOL_SIZE = 50;
	// Key of the component property holding the static UI path, which fetchSystemProps reads to
	// build every folder path.
	protected static final String STATIC_UI_PATH = "staticUIPath";
	protected static final String REFERRER_HEADER = "Referer";

	protected static final String DEFAULT_JSP_EXTENSION = "jsp";
	protected static final String DEFAULT_MIME_TYPE = "text/html";
	protected static final String CHARSET_CONNECTOR = "; charset=";
	protected static final String FILE_ENCODING_PROPERTY = "file.encoding";
	
	public static final String JSP = "jsp";
	public static final String HEADER_CONTENT_LANGUAGE = "Content-Language";
	public static final String HEADER_CACHE_CONTROL = "Cache-Control";
	private static final String NO_CACHE = "no-cache, no-store";
	public static final String HEADER_CACHE_CONTROL_OLD_BROWSERS = "Pragma";
	// Presentation data key for a cache-control value; when a value is already stored there,
	// setContentType sends it instead of the default.
	public static final String ATTR_CACHE_CONTROL = "controlControl";

	// Path-info prefixes that mark a request as hidden in setRequestURL, so the request neither
	// records nor replaces the URLs kept in the session.
	protected static final Pattern RE_HIDDEN_REQUEST = Pattern.compile("^/content/|^/favicon.ico");

	// Handlers keyed by component name; one of them may also be held as m_defaultHandler.
	protected Map<String,IPresentationHandler> m_handlers = new HashMap<String, IPresentationHandler>();
	protected Map<String,IPresentationHook> m_hooks = new HashMap<String, IPresentationHook>();
	// Renderer map that lower-cases String keys on get and put, so a lookup by a thing's localized
	// name matches regardless of case. remove is not overridden, so each removal in this class
	// lower-cases the key itself.
	protected Map<String,IRenderer> m_renderers = new HashMap<String, IRenderer>() {
		private static final long serialVersionUID = 9030260360203458495L;

		public IRenderer get(Object key) {
			if (key instanceof String) {
				key = ((String)key).toLowerCase();
				
			}
			return super.get(key);
		}
		public IRenderer put(String key, IRenderer value) {
			if (key instanceof String) {
				key = key.toLowerCase();
			}
			return super.put(key, value);
		}
	};
	// Handler that handlePres uses when a layout is set but no renderer was chosen; set from the
	// 'default' property, and the last one bound or initialized with it wins.
	protected IPresentationHandler m_defaultHandler;
	// Array copy of m_hooks.values(), rebuilt by packPresentationHooks whenever m_hooks changes,
	// so preProcess iterates an array instead of the map; its order follows HashMap iteration and
	// is therefore not defined.
	protected IPresentationHook[] m_presentationHooks = new IPresentationHook[0];

	// Path properties built by fetchSystemProps; null until the first setSystemData call, and read
	// by getResourcePath.
	protected Map<String,String> m_systemProps;
	protected IStorageNamesResolver m_storageNamesResolver = new StorageNamesResolver();
	
	//This map will host all the renderers that couldn't deploy their IComponentData objects due to the lack of an XType.
	//The "createUpdatecomponentData" operation for them will be deferred until the xml finishes deployment.
	protected Map<String, Map<String,Object>> deferredCreateUpdateComponentDataID = new HashMap<String, Map<String,Object>>();

	
	public PresentationManager() {
		// Called here, before any OSGi bind callback runs, since every bind method writes into
		// m_components.
		initComponentsMap();
	}

	@Override
	public String getComponentName() {
		// Until initialized, returns the same fixed name as the 'name' service property rather
		// than asking the superclass.
		if (!m_isInitialized) {
			return "presManager";
		}
		return super.getComponentName();
	}
	
	@Override
	protected boolean isThingComponentDataNeeded(IComponent component) {
		// Renderers always get thing-based component data, which processComponentData stores under
		// getComponentDataXTypeName; other components follow the superclass rule.
		if (component instanceof IRenderer) {
			return true;
		} else {
			return super.isThingComponentDataNeeded(component);
		}
	}

	@Override
	public String getComponentDataXTypeName() {
		// XType that bindRenderer checks for before storing renderer data, and that
		// onSynchronousEvent matches as a prefix of deployed component names.
		return "wm_xt_rendererdata";
	}

	// This and the other mandatory references that only log still matter: Declarative Services
	// activates the component only once each of them is satisfied.
	@Reference
	protected void bindURIResolverTracker(IURIResolverTracker service) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IURIResolverTracker");
		}
	}

	// Overridden only to put the @Reference annotation on the superclass binder.
	@Override
	@Reference
	protected void bindAliasMechanics(IAliasMechanics service) {
		super.bindAliasMechanics(service);
	}

	@Reference
	protected void bindMechanicsManager(IMechanicsManager mechManager) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IMechanicsManager");
		}
	}
	
	@Reference(
		policy = ReferencePolicy.DYNAMIC,
		cardinality = ReferenceCardinality.MULTIPLE
	)
	protected void bindRenderer(IRenderer handler, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IRenderer: {}", componentName);
		}
		// A null key or a disabled component makes the binding a no-op: no provider is set and no
		// map entry is made.
		if (componentName == null || !isComponentEnabled(componentName)) {
			return;
		}
		// The renderer is registered both in the general component map, under its exact key, and
		// in m_renderers, under the lower-cased key.
		handler.setComponentProvider(this);
		((Map) m_components).put(componentName, handler);
		m_renderers.put(componentName, handler);
		//By the time this method is being called, it is tempting to believe that it might be possible 
		//to call the processComponentData() method. However this is not necessarily true, as the xml 
		//deployment may not have been finished and all the xtypes might not be available in the catalogue 
		//yet. Thus we need to check if rendererData xtype is registered. If it is so then call 
		//processComponentData, and else defer doing it and attach a listener to IComponentDeployment event.
		boolean componentDataXTypeAvaliable = false;
		// If the meta manager or its XType service is missing, the data is deferred just as it is
		// when the XType is unknown.
		IMetaManager mm =  PortalSystem.getComponentProvider(IMetaManager.class);
		if (mm != null) {
			IXTypeService service = mm.getDefaultContext().getXTypeService();
			if (service != null && service.isValidXType(getComponentDataXTypeName())) {
				componentDataXTypeAvaliable = true;
			}
		}
		if (!componentDataXTypeAvaliable) {
			//attach a listener to IComponentDeployment event
			synchronized(deferredCreateUpdateComponentDataID) {
				// The listener is added only when the first renderer is deferred, and
				// onSynchronousEvent removes it after draining the map, so a non-empty map and a
				// registered listener go together.
				if (deferredCreateUpdateComponentDataID.isEmpty()) {
					IComponentDeploymentEvent.SynchronousListeners.add(this);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("deferring createUpdateComponentData for renderer until the xtype is available: " + componentName);
				}
				// A later bind under the same key replaces the stored config, so only the latest
				// config is processed.
				deferredCreateUpdateComponentDataID.put(componentName, config);
			}
			
		} else {
			processComponentData(config);
		}
	}
	
	// Turns a renderer's service config into initializable component data, then creates or updates
	// its record in the category folder under the root storage folder.
	protected void processComponentData(Map<String, Object> config) {
		try {
			// A missing or empty category falls back to getDefaultCategoryName, 'renderers'; the
			// map is copied before the key is added, so the caller's config map is left unchanged.
			String catName = (String) config.getOrDefault("category", null);
			if (StringTools.isEmpty(catName)) {
				catName = getDefaultCategoryName();
				// update the map to provide the category
				config = new HashMap<>(config);
				config.put("category", catName);
			}
			IInitializableComponentData initComponentData = InitComponentData.newInstance(config);
			// Data is stored only when this root is an IThingID; for any other URI the method does
			// nothing.
			IURI rootFolder = getRootStorageFolder();
			// as soon as we have the render data, update the category bucket description
			if (rootFolder instanceof IThingID) {
				IThingID categoryFolderID = obtainCategoryFolder((IThingID) rootFolder, catName);
				createUpdateComponentDataID(categoryFolderID, initComponentData);
			}
		} catch (Throwable t) {
			// Every failure, errors included, is only logged, so one bad renderer neither breaks
			// the OSGi bind call nor stops the deferred loop in onSynchronousEvent.
			logger.error(t.getMessage(), t);
		}
	}

	protected void unbindRenderer(IRenderer handler, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound IRenderer: {}", componentName);
		}
		if (m_renderers != null) {
			// The two-argument remove drops an entry only while it still maps to this handler, so
			// unbinding an old service leaves a newer one bound under the same name; the key is
			// lower-cased to match m_renderers' put.
			m_renderers.remove(componentName == null ? null : componentName.toLowerCase(), handler);
		}
		if (m_components != null) {
			m_components.remove(componentName, handler);
		}
		handler.setComponentProvider(null);
	}

	@Reference(
		policy = ReferencePolicy.DYNAMIC,
		cardinality = ReferenceCardinality.MULTIPLE
	)
	protected void bindSubRenderer(ISubRenderer handler, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Bound ISubRenderer: {}", componentName);
		}
		if (componentName == null || !isComponentEnabled(componentName)) {
			return;
		}
		// Unlike bindRenderer, this makes no entry in m_renderers and stores no component data.
		handler.setComponentProvider(this);
		((Map) m_components).put(componentName, handler);
	}

	protected void unbindSubRenderer(ISubRenderer handler, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound ISubRenderer: {}", componentName);
		}
		if (m_components != null) {
			m_components.remove(componentName, handler);
		}
		handler.setComponentProvider(null);
	}

	@Reference(
		policy = ReferencePolicy.DYNAMIC,
		cardinality = ReferenceCardinality.MULTIPLE
	)
	protected void bindPresentationHandler(IPresentationHandler handler, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IPresentationHandler: {}", componentName);
		}
		if (componentName == null || !isComponentEnabled(componentName)) {
			return;
		}
		handler.setComponentProvider(this);
		((Map) m_components).put(componentName, handler);
		m_handlers.put(componentName, handler);
		// MapUtils.getBoolDef reads the 'default' property with false as fallback; each handler
		// bound with it true replaces the previous default.
		if (Boolean.TRUE.equals(MapUtils.getBoolDef(config, "default", false))) {
			m_defaultHandler = handler;
		}
	}

	protected void unbindPresentationHandler(IPresentationHandler handler, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound IPresentationHandler: {}", componentName);
		}
		if (m_handlers != null) {
			m_handlers.remove(componentName, handler);
		}
		// Unbinding the handler that is the current fallback handler clears it; unbinding an
		// older default that was since replaced leaves the newer one in place.
		if (m_defaultHandler == handler) {
			m_defaultHandler = null;
		}
		if (m_components != null) {
			m_components.remove(componentName, handler);
		}
		handler.setComponentProvider(null);
	}

	@Reference(
		policy = ReferencePolicy.DYNAMIC,
		cardinality = ReferenceCardinality.MULTIPLE
	)
	protected void bindPresentationHook(IPresentationHook handler, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IPresentationHook: {}", componentName);
		}
		if (componentName == null || !isComponentEnabled(componentName)) {
			return;
		}
		handler.setComponentProvider(this);
		((Map) m_components).put(componentName, handler);
		m_hooks.put(componentName, handler);
		// Re-packed after each change so preProcess sees the new hook set.
		packPresentationHooks();
	}

	protected void unbindPresentationHook(IPresentationHook handler, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound IPresentationHook: {}", componentName);
		}
		if (m_components != null) {
			m_components.remove(componentName, handler);
		}
		if (m_hooks != null) {
			m_hooks.remove(componentName, handler);
			// The hook array is rebuilt after the removal so preProcess stops calling the removed
			// hook.
			packPresentationHooks();
		}
		handler.setComponentProvider(null);
	}

	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}
	}

	/**
	 * Injects the Meta Manager component
	 * 
	 * @param metaManager the Meta Manager component
	 */
	@Reference
	protected void bindMetaManager(IMetaManager metaManager) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IMetaManager");
		}
	}

	/**
	 * Injects the DBO Storage Service for the default meta context
	 * 
	 * @param service the 'default' DBO Storage Service
	 * @see IDBOStorageService
	 */
	@Reference(target = "(metaContext=default)")
	protected void bindDBOStorageService(IDBOStorageService service) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IDBOStorageService");
		}
	}

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		// The deployment listener is still registered if deferred renderer data never saw its
		// XType deployed; it is removed here so no later event reaches this component.
		IComponentDeploymentEvent.SynchronousListeners.remove(this);
		super.deactivate();
	}
	
	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		super.init(data, phase);
		// The principal-modify listener is added only when init runs while the portal is still
		// initializing; shutdown removes it.
		if (PortalSystem.getState() == PortalSystem.INITIALIZING_STATE) {
			IDirPortalPrincipalModifyEvent.SynchronousListeners.add(this);
		}
	}

	@Override
	public void shutdown() {
		// Both listeners are removed here; the cluster listener was added lazily by the first
		// setSystemData call.
		IDirPortalPrincipalModifyEvent.SynchronousListeners.remove(this);
		IClusterSystemEvent.SynchronousListeners.remove(this);
		super.shutdown();
		if (m_handlers != null) {
			m_handlers.clear();
		}
		if (m_hooks != null) {
			m_hooks.clear();
		}
		if (m_renderers != null) {
			m_renderers.clear();
		}
		m_defaultHandler = null;
		m_presentationHooks = new IPresentationHook[0];
		if (m_systemProps != null) {
			m_systemProps.clear();
		}
	}
	
	@Override
	protected Collection<?> getThingBasedComponentCollection() throws InitializationException, PortalException {
		// Components come from the registry-based collection, even though this method is asked for
		// the thing-based one.
		return super.getRegistryBasedComponentCollection();
	}

	@Override
	protected IComponentData createComponentData(IInitializableComponentData initializableComponentData) throws InitializationException {
		return new SimpleComponentData(initializableComponentData, this);
	}

	@Override
	public String getDefaultCategoryName() throws PortalException {
		return "renderers";
	}

	@Override
	public void upgradeComponentDataFromBootstrapComponentData() throws PortalException {
		logger.info("Skipping upgrade of component data");
	}

	public void onSynchronousEvent(IDirPortalPrincipalModifyEvent ev) {
		//only events of type 1 clear the persistent style attribute of the principal's contexts
		if(1 != ev.getPortalPrincipalEventType()) {
			return;
		}

		IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
		// Stays empty if the directory or context lookup throws, which makes the method return
		// below without changes.
		IContext[] contexts = new IContext[0];
		try {
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(ev.getPrincipalURI());
			contexts = contextProvider.lookupContext(dirPrincipal.getDirectoryPrincipalID());
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
		if(contexts == null || contexts.length < 1) {
			return;
		}
		for (int index = 0; index < contexts.length; index++) {
			contexts[index].removeAttribute("style", IContext.SCOPE_SESSION);
		}
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.event.system.IClusterSystemEvent$ISynchronousListener#onSynchronousEvent(com.talrero.portal.event.system.IClusterSystemEvent)
	 */
	public void onSynchronousEvent(IClusterSystemEvent ev) {
		// Rebuilds m_systemProps, so later presentation data picks up a changed front-end URL or
		// context path from the cluster provider.
		try {
			fetchSystemProps();
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
	public void onSynchronousEvent(IComponentDeploymentEvent ev) {
		// Only action 0 on a component whose name starts with the renderer data XType name drains
		// the map; any other event leaves the deferred data waiting.
		if (!deferredCreateUpdateComponentDataID.isEmpty() 
			 && ev.getAction() == 0) {
			
			if (ev.getComponentName().startsWith(getComponentDataXTypeName())) {
				synchronized(deferredCreateUpdateComponentDataID) {
					//process the deferred renderer objects
					Set<Map.Entry<String, Map<String, Object>>> entrySet = deferredCreateUpdateComponentDataID.entrySet();
					// Each deferred config is processed in turn; processComponentData catches its
					// own failures, so one bad entry does not stop the rest, and the map is
					// cleared afterwards in every case.
					for (Map.Entry<String, Map<String, Object>> entry : entrySet) {
						if (logger.isDebugEnabled()) {
							logger.debug("processing deferred createUpdateComponentData for renderer: " + entry.getKey());
						}
						processComponentData(entry.getValue());
					}
					deferredCreateUpdateComponentDataID.clear();
					
					// With nothing deferred, the listener is removed; bindRenderer adds it again
					// if another renderer has to wait.
					IComponentDeploymentEvent.SynchronousListeners.remove(this);
				}
			}
			
		}
	}


	@Override
	public IPresentationData getPresentationData(HttpServletRequest request, HttpServletResponse response) throws PortalException {
		// The response is not used; both overloads return the same cached data object for the
		// request.
		return getPresentationData(request);
	}

	@Override
	public IPresentationData getPresentationData(HttpServletRequest request) throws PortalException {
		// One PresentationDataImpl exists per request: it is created on the first call and stored
		// on the request, so later calls share it.
		PresentationDataImpl presentationData = PresentationDataImpl.getPresentationData(request);
		if (presentationData == null) {
			presentationData = new PresentationDataImpl();
			PresentationDataImpl.setPresentationData(request, presentationData);
		}
		return presentationData;
	}

	@Override
	public IPresentationData preparePresentationData(IPresentationData presentationData, HttpServletRequest request, HttpServletResponse response) throws PortalException {
		// Order matters. setRequestParameters adds a parameter only when its name is not yet
		// present, so system and skin keys set first win over request parameters. The
		// request-scope context attributes are put last and overwrite any key of the same name.
		setSystemData(presentationData);
		setSessionData(presentationData, request);
		setRequestData(presentationData, request);
		IContext context = ContextFactory.acquireContext(request);
		presentationData.putAll(context.getAttributes(IContext.SCOPE_REQUEST));
		return presentationData;
	}
	
	@Override
	public void overrideLayout(HttpServletRequest request, String layout) {
		// Expects getPresentationData to have stored data on this request and m_systemProps to be
		// loaded, since getResourcePath reads it; recomputes the resource and base paths for the
		// new layout.
		PresentationDataImpl presData = PresentationDataImpl.getPresentationData(request);
		presData.setLayout(layout);
		setResourceParameters(presData, request);
	}

	// Finds a sub-renderer in the same order as handlePres, without the layout override: a
	// per-user renderer rule, then a 'renderer' child of the resource, of its XType, or of its
	// type's default XType, and last a name match on the XType name. Only a hit that is an
	// ISubRenderer is returned; otherwise the result is null.
	public ISubRenderer resolveDefaultSubRenderer(IContext context, IURI currentResource) throws PortalException {
		ISubRenderer renderer = null;
		//
		// Preserve the original sate of the context
		//
		IURI originalCurentResource = context.getCurrentResource();
		String originalCurrentResourceType = context.getCurrentResourceType();
		String resourceType = null;
		if (currentResource instanceof IThingID) {
			IThingID thingID = (IThingID) currentResource;
			// The XType name is known only for thing IDs; for other URIs it stays null, and the
			// last lookup step is skipped.
			resourceType = thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());
		}
		IMechanicsManager mechMgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
		try {
			// The context points at the requested resource only for the rule evaluation; the
			// finally block restores the previous values even if a lookup throws.
			context.setCurrentResource(currentResource);
			context.setCurrentResourceType(resourceType);
			IMechanics m = mechMgr.getMechanics("wm_xt_portalrules");
			if (m instanceof IRuleMechanics) {
				IRuleMechanics rulesMech = (IRuleMechanics) m;
				IThingID rendererRuleContainerID = (IThingID) PortalSystem.getPortalSystem().acquireURI("renderer.rule.folder");
				IThingID ruleID = rulesMech.getRuleForUser(rendererRuleContainerID, context.getUserID());
				if (ruleID != null) {
					IRule rule = (IRule) ruleID.getThing();
					if (!StringTools.isEmpty(rule.getTargetURI())) {
						IURI rendererURI = PortalSystem.getPortalSystem().acquireURI(rule.getTargetURI());
						if (rendererURI != null && rendererURI instanceof IThingID) {
							IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
							// The renderer thing's name in the portal system language is the key
							// in m_renderers, matched case-insensitively.
							String name = ((IThingID) rendererURI).getThing().getName(gp.getPortalSystemLocale().getLanguage());
							IRenderer presComponent = m_renderers.get(name);
							if (presComponent instanceof ISubRenderer) {
								renderer = (ISubRenderer) presComponent;
							}
						}
					}
				}
			}
		} finally {
			//
			// Restore original state of context
			//
			context.setCurrentResource(originalCurentResource);
			context.setCurrentResourceType(originalCurrentResourceType);
		}
		//
		// If we didn't find renderer using renderer rule then use the default
		// renderer
		//
		if (renderer == null && currentResource instanceof IThingID) {
			IThingID curId = (IThingID) currentResource;
			IMechanics mechanics = mechMgr.getMechanics(curId);
			if (mechanics instanceof IBasicMechanics) {
				IBasicMechanics bm = (IBasicMechanics) mechanics;
				// Lookup order: the resource's own 'renderer' child, then one attached to its
				// XType, then one attached to the default XType of its type.
				IThingID rendererId = bm.getPrimaryRelatedChild(curId, "renderer");
				if (rendererId == null) {
					IXType xtype = curId.getMetaContext().getXTypeService().getXType(curId.getXTypeID());
					bm = (IBasicMechanics) mechMgr.getMechanics(xtype.getThingID());
					rendererId = bm.getPrimaryRelatedChild(xtype.getThingID(), "renderer");
					if (rendererId == null) {
						int basextype = curId.getMetaContext().getXTypeService().getDefaultXTypeIDForTypeID(curId.getTypeID());
						// The default XType is tried only when it differs from the resource's own
						// XType, which was already checked.
						if (basextype != xtype.getID()) {
							xtype = curId.getMetaContext().getXTypeService().getXType(basextype);
							bm = (IBasicMechanics) mechMgr.getMechanics(xtype.getThingID());
							rendererId = bm.getPrimaryRelatedChild(xtype.getThingID(), "renderer");
						}
					}
				}
				if (rendererId != null) {
					IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
					String name = rendererId.getThing().getName(gp.getPortalSystemLocale().getLanguage());
					IRenderer presComponent = m_renderers.get(name);
					if (presComponent instanceof ISubRenderer) {
						renderer = (ISubRenderer) presComponent;
					}
				}
			}
		}

		if (renderer == null && !StringTools.isEmpty(resourceType)) {
			// Last resort: the storage-names resolver matches the XType name against the renderer
			// map.
			Object presComponent = m_storageNamesResolver.resolve(resourceType, null, m_renderers, null);
			if (presComponent instanceof ISubRenderer) {
				renderer = (ISubRenderer) presComponent;
			}
		}
		return renderer;
	}
	
	@Override
	public void handlePres(HttpServletRequest request, HttpServletResponse response) throws PortalException {
		// A hook returning 1 has taken over the response, so nothing is rendered.
		int result = preProcess(request, response);
		if (result == 1) {
			return;
		}

		IContext context = ContextFactory.acquireContext(request);
		IRenderer renderer = null;
		IRenderer overrideRenderer = null;
		IRenderer ruleRenderer = null;
		boolean useJsp = false;

		// check if the layout has been overriden
		PresentationDataImpl data = PresentationDataImpl.getPresentationData(request);
		// A non-empty layout that names a registered renderer overrides all other selection. A
		// layout that names none sets useJsp, which skips each renderer lookup below and hands the
		// request to the default handler. For example, layout 'home' with no renderer named 'home'
		// ends in m_defaultHandler.handle.
		String layout = data.getLayout();
		if (!StringTools.isEmpty(layout)) {
			overrideRenderer = (IRenderer)m_storageNamesResolver.resolve(layout, null, m_renderers, null);
			if (overrideRenderer == null) {
				useJsp = true;
			}
		}
		IURI curRes = context.getCurrentResource();
		if (curRes == null) {
			DefaultHandler.sentResourceNotFoundError(response);
		}
		Object resolvedCurRes = PortalSystem.getPortalSystem().lookup(curRes);
		//
		// 1. Did not resolve the current resource so send
		// a 404 error
		//
		if (resolvedCurRes == null) {
			DefaultHandler.sentResourceNotFoundError(response);
		}
		boolean isRestrictedRenderer = false;
		// Look for a renderer rule for the logged in user
		IMechanics m = getMechanicsManager().getMechanics("wm_xt_portalrules");
		// The user's renderer rule targets a renderer thing; that thing's name in the system
		// locale's language-with-country form is then looked up in m_renderers.
		if (m instanceof IRuleMechanics) {
			IRuleMechanics rulesMech = (IRuleMechanics) m;
			IThingID rendererRuleContainerID = (IThingID) PortalSystem.getPortalSystem().acquireURI("renderer.rule.folder");
			IThingID ruleID = rulesMech.getRuleForUser(rendererRuleContainerID, context.getUserID());
			if (ruleID != null) {
				IRule rule = (IRule) ruleID.getThing();
				if (!StringTools.isEmpty(rule.getTargetURI())) {
					// A rule targeting the restricted page cancels any layout override below, so
					// the rule's renderer is used even when a layout was requested.
					isRestrictedRenderer = "/webApp/presManager/restrictedPage".equals(rule.getTargetURI());
					IURI rendererURI = PortalSystem.getPortalSystem().acquireURI(rule.getTargetURI());
					if (rendererURI != null && rendererURI instanceof IThingID) {
						IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
						ruleRenderer = m_renderers.get(((IThingID) rendererURI).getThing().getName(gp.getLocaleLanguageWithCountry(gp.getPortalSystemLocale())));
					}
				}
			}
		}
		if (isRestrictedRenderer) {
			overrideRenderer = null;
			useJsp = false;
			data.setLayout(null);
		}
		renderer = overrideRenderer;
		// Precedence is the layout renderer, then the rule renderer; the rule renderer is ignored
		// while useJsp is set.
		if (renderer == null && ruleRenderer != null && !useJsp) {
			renderer = ruleRenderer;
		}

		//
		// If the rule evaluation didn't find a 'special" renderer then use the
		// default renderer
		//
		if (renderer == null && !useJsp && curRes instanceof IThingID) {
			IThingID curId = (IThingID) curRes;
			IMechanics mechanics = getMechanicsManager().getMechanics(curId);
			if (mechanics instanceof IBasicMechanics) {
				IBasicMechanics bm = (IBasicMechanics) mechanics;
				IThingID rendererId = bm.getPrimaryRelatedChild(curId, "renderer");
				if (rendererId == null) {
					IXType xtype = curId.getMetaContext().getXTypeService().getXType(curId.getXTypeID());
					bm = (IBasicMechanics) getMechanicsManager().getMechanics(xtype.getThingID());
					rendererId = bm.getPrimaryRelatedChild(xtype.getThingID(), "renderer");
					if (rendererId == null) {
						int basextype = curId.getMetaContext().getXTypeService().getDefaultXTypeIDForTypeID(curId.getTypeID());
						if (basextype != xtype.getID()) {
							xtype = curId.getMetaContext().getXTypeService().getXType(basextype);
							bm = (IBasicMechanics) getMechanicsManager().getMechanics(xtype.getThingID());
							rendererId = bm.getPrimaryRelatedChild(xtype.getThingID(), "renderer");
						}
					}
				}
				if (rendererId != null) {
					IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
					renderer = m_renderers.get(rendererId.getThing().getName(gp.getLocaleLanguageWithCountry(gp.getPortalSystemLocale())));
				}
			}
		}
		
		//
		// Final attempt. See if there is a registered rendered associated with
		// the current resources type
		//
		if (renderer == null && !useJsp) {
			// The final step matches the context's current resource type against renderer names.
			String type = context.getCurrentResourceType();
			if (!StringTools.isEmpty(type)) {
				renderer = (IRenderer)m_storageNamesResolver.resolve(type, null, m_renderers, null);
			}
		}
		
		Object perfToken = null;
		try {
			if (renderer != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Delegating to renderer: {}", renderer.getComponentName());
				}
				// The perf action starts just before the work and ends in finally, so it is closed
				// even if rendering throws; on the not-found path perfToken stays null.
				perfToken = renderer.getPerfToken();
				PerfUtil.actionStart(perfToken);
				renderer.render(request, response);
			} else if (StringTools.isEmpty(layout)) {
				DefaultHandler.sentResourceNotFoundError(response);
			} else {
				perfToken = m_defaultHandler.getPerfToken();
				PerfUtil.actionStart(perfToken);
				m_defaultHandler.handle(request, response);
			}
		} finally {
			if (perfToken != null) {
				PerfUtil.actionEnd(perfToken);
			}
		}
	}


	@Override
	public boolean setContentType(HttpServletResponse response, IPresentationData pdata) {
		// Detect content type
		PresentationDataImpl pdo = (PresentationDataImpl) pdata;
		String contentType = pdo.getMimeType();
		// Do quick check for PDF since it may have an encoding
		if ("application/pdf".equals(contentType)) {
			// For PDF the method returns right away: no content type, locale, language or cache
			// header is written, and the presentation data is left unchanged.
			return MimeUtil.isCompressed(contentType);
		}
		if (StringTools.isEmpty(contentType)) {
			// An empty MIME type defaults to text/html, which then counts as textual.
			contentType = DEFAULT_MIME_TYPE;
		}
		boolean textual = contentType.startsWith("text/");
		
		// If text type then add character encoding
		if (textual) {
			// Text types get a charset: the one already in the type, otherwise the system
			// encoding, converted to its MIME charset name by MimeUtility.mimeCharset.
			String encoding = MimeUtil.getEncoding(contentType);
			if (encoding == null) {
				encoding = StringTools.SYSTEM_ENCODING;
			}
			encoding = MimeUtility.mimeCharset(encoding);
			contentType = MimeUtil.setEncoding(contentType, encoding);
		}
		pdo.setMimeType(contentType);
		response.setContentType(contentType);

		if (textual) {
			// Determine Locale to use
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			Locale locale = gp.getUserLocale();	
			response.setLocale(locale);
			// Determine language and set the Content-Language header
			String rfc3066 = locale.toString().replace('_', '-');
			response.setHeader(HEADER_CONTENT_LANGUAGE, rfc3066);
			pdo.put(HEADER_CONTENT_LANGUAGE, rfc3066);
		}
		// Set HTTP caching headers
		String cacheControl = (String)pdo.get(ATTR_CACHE_CONTROL);
		if (cacheControl == null) {
			// Default is no-cache (always download)
			cacheControl = NO_CACHE;
			// Old browser header
			response.setHeader(HEADER_CACHE_CONTROL_OLD_BROWSERS, cacheControl);
		}
		response.setHeader(HEADER_CACHE_CONTROL, cacheControl);
		pdo.put(ATTR_CACHE_CONTROL, cacheControl);
		return MimeUtil.isCompressed(contentType);
	}

	protected int preProcess(HttpServletRequest request, HttpServletResponse response) throws PortalException {
		// Hooks run in array order; the first one returning 1 stops the loop and makes handlePres
		// skip rendering, while any other return value goes on to the next hook.
		for (int index = 0; index < m_presentationHooks.length; index++) {
			if (m_presentationHooks[index].handle(request, response) == 1) {
				return 1;
			}
		}
		return 0;
	}

	protected void setSystemData(IPresentationData presentationData) throws PortalException {
		// The first call loads the props and registers for cluster events, so later events refresh
		// them.
		if (m_systemProps == null) {
			IClusterSystemEvent.SynchronousListeners.add(this);
			fetchSystemProps();
		}
		// Copy the system props into the presentation data object
		presentationData.putAll(m_systemProps);
	}
	
	protected synchronized void fetchSystemProps() throws PortalException {
		
		// The new map is filled completely before it replaces m_systemProps; the method is
		// synchronized, so two refreshes do not interleave.
		Map<String, String> systemProps = new HashMap<String, String>();

		// Set the static resource path
		String uiPath = (String) getComponentData().getProperties().get(STATIC_UI_PATH);
		// staticUIPath is '/ui/' in the service properties; it is given a leading slash and stored
		// both as staticPath and as themeRelative.
		uiPath = PathUtil.ensureStartingSlash(uiPath);
		systemProps.put("staticPath", uiPath);

		systemProps.put("themeRelative", uiPath);

		IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
		String fullURL = clusterProvider.getFrontEndUrl().toString();
		systemProps.put("serverUrl", fullURL);

		// Strip off the protocol and the first path segment
		String fullURLTemp = PathUtil.stripFirstSegment(PathUtil.ensureNoProtocolInPath(fullURL));
		if (fullURLTemp == null) {
			fullURLTemp = "/";
		}
		String contextPath = clusterProvider.getContextPath();
		if (StringTools.isEmpty(contextPath)) {
			contextPath = "/";
		}
		// Set the servlet path, without the context path
		String servletPath = clusterProvider.getFrontEndUrl().getPath();
		if (servletPath == null) {
			servletPath = "";
		} else if (servletPath.startsWith(contextPath)) {
			servletPath = servletPath.substring(contextPath.length());
		}
		// Set the context path
		systemProps.put("contextPath", contextPath);
		// Each folder path after this one is built from context path plus UI path plus folder
		// name, with a trailing slash; widgetsPath uses the fixed '/ui/portlets/' in place of the
		// UI path.
		systemProps.put("servletPath", servletPath);

		// Image paths
		systemProps.put("imagesCommon", PathUtil.ensureTrailingSlash(PathUtil.appendPath(contextPath, PathUtil.appendPath(uiPath, "images"))));
		
		// Portal App
		systemProps.put("applicationPath", PathUtil.ensureTrailingSlash(PathUtil.appendPath(contextPath, PathUtil.appendPath(uiPath, "app"))));
		// Thing Editors
		systemProps.put("editorPath", PathUtil.ensureTrailingSlash(PathUtil.appendPath(contextPath, PathUtil.appendPath(uiPath, "editor"))));
		// Help pages
		systemProps.put("helpPath", PathUtil.ensureTrailingSlash(PathUtil.appendPath(contextPath, PathUtil.appendPath(uiPath, "help"))));
		// Portal 2.0 Portlets
		systemProps.put("widgetsPath", PathUtil.ensureTrailingSlash(PathUtil.appendPath(contextPath, "/ui/portlets/")));
		// User defined workspaces
		systemProps.put("workspacesPath", PathUtil.ensureTrailingSlash(PathUtil.appendPath(contextPath, PathUtil.appendPath(uiPath, "workspaces"))));
		
		// Finalize the system props
		m_systemProps = systemProps;
	}

	/**
	 * The method adds to the PresentationData an IComponent that implements skinning capabilities for this presentation component
	 */
	protected void setSessionData(IPresentationData pData, HttpServletRequest request) throws PortalException {
		IContext context = ContextFactory.acquireContext(request);

		PresentationDataImpl presentationData = (PresentationDataImpl) pData;
		IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
		// The generic skin mechanics only finds the current skin for this context. That skin's own
		// mechanics then supplies its server-side path ('style.server'), its client-side path
		// ('style') and its component mechanics ('skin.mech').
		ISkinMechanics skinMech = (ISkinMechanics) mechanicsManager.getMechanics("wm_xt_skin");
		
		IThingID skinID = skinMech.getCurrentSkinID(context);
		skinMech = (ISkinMechanics) mechanicsManager.getMechanics(skinID);
		String skinServerPath = skinMech.getServerSideResourcePath(skinID);
		presentationData.put("style.server", skinServerPath);
		presentationData.put("style", skinMech.getClientSideResourcePath(skinID));
		ISkinComponentMechanics skinComMech = (ISkinComponentMechanics) skinMech.getSkinComponentMechanics(skinID);
		presentationData.put("skin.mech", skinComMech);
		
	}

	protected void setRequestData(IPresentationData presentationData, HttpServletRequest request) throws PortalException {
		// setResourceParameters reads the layout and m_systemProps, which is why
		// preparePresentationData runs setSystemData before this.
		setRequestURL(presentationData, request);
		setRequestParameters(presentationData, request);
		setResourceParameters(presentationData, request);
		setServerURL(presentationData, request);
	}

	protected void setResourceParameters(IPresentationData data, HttpServletRequest request) {
		// Get the full file path of the resource
		String fileResource = locateResource(request);

		// Null when neither a layout nor a default layout is set; the resource and base resource
		// then keep their earlier values.
		if (fileResource != null) {
			// Store the filename (including path)
			data.setResource(fileResource);
	
			// Remove the filename from the path
			String filePath = getResourcePath(request, fileResource);
			// Store the base path for relative lookups
			data.setBaseResource(filePath);
		}
	}

	/**
	 * The method adds the request parameters to PresentationData.
	 */
	protected void setRequestParameters(IPresentationData pData, HttpServletRequest request) {
		// Write the parameters onto the page data
		PresentationDataImpl data = (PresentationDataImpl) pData;
		// Only the first value of a multi-valued parameter is kept, as getParameter returns it,
		// and names already present are not overwritten.
		Enumeration<String> e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			String value = request.getParameter(name);
			if (!data.containsKey(name)) {
				data.put(name, value);
			}
		}
		// The login name is set only when the session carries AuthInfo.
		if (AuthInfo.getAuthInfo(request.getSession()) != null) {
			data.setLoginName(AuthInfo.getAuthInfo(request.getSession()).getUserName());
		}

	}

	/**
	 * The method uses the current session that is associated with the request
	 * to determine old url and new url.
	 * @param data
	 * @param request
	 */
	protected void setRequestURL(IPresentationData data, HttpServletRequest request) {
		// getSession creates a session when none exists, so every request that gets here has one
		// to keep the URL history.
		HttpSession session = request.getSession();
		String contextPath = request.getContextPath();
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();
		String queryString = request.getQueryString();
		String curUrl = null;
		String prevUrl = null;
		// A request is hidden when it carries hiddenRequest=true or its path info starts with
		// /content/ or /favicon.ico; in that case the stored URLs are only read back, not changed.
		if (!"true".equals(request.getParameter("hiddenRequest"))
				&& (pathInfo == null || !RE_HIDDEN_REQUEST.matcher(pathInfo).find())) {
			// Not hidden request so get the current url and previous url
			// of interest into the session
			String prevPrevUrl = (String) session.getAttribute("portal.presentation.previous.request.url");
			// The previous URL moves two places back; when none is stored yet, context path plus
			// servlet path is used, or '/' if both are null.
			if (prevPrevUrl == null) {
				prevPrevUrl = contextPath;
				if (prevPrevUrl == null) {
					prevPrevUrl = servletPath;
				} else if (servletPath != null) {
					prevPrevUrl = prevPrevUrl + servletPath;
				}
				if (prevPrevUrl == null) {
					prevPrevUrl = "/";
				}
			}
			// Copy the current to previous 2 places back
			session.setAttribute("portal.presentation.previous.previous.request.url", prevPrevUrl);
	
			// Now set the previous and current url in the session
			// Be sure to take care of query string if it exists
			StringBuffer curUrlBuf = new StringBuffer(256);
			if (contextPath != null) {
				curUrlBuf.append(contextPath);
			}
			if (servletPath != null) {
				curUrlBuf.append(servletPath);
			}
			if (pathInfo != null) {
				curUrlBuf.append(pathInfo);
			}
			if (queryString != null) {
				curUrlBuf.append('?');
				// The query string is rebuilt one parameter at a time, with the parts joined by
				// '&'.
				StringBuilder xssSafeQueryString = new StringBuilder(); 
				/*
				 * Cleans the query string: each name=value parameter value
				 * is URL decoded, HTML escaped and URL encoded again.
				 */
				String[] queryParams = queryString.split("&");
				boolean isFirst = true;
				for(String queryParam : queryParams) {
					if(!isFirst) {
						xssSafeQueryString.append("&");
					}
					String[] queryNameValue = queryParam.split("=");
					// Only a part that splits into exactly two pieces is rewritten. 'a=b=c' (three
					// pieces), 'flag' and 'a=' are copied unchanged; 'a=' gives one piece because
					// String.split drops the trailing empty piece.
					if(queryNameValue.length==2) {
						String queryName = queryNameValue[0];
						String queryValue = URLEncoder.encoder().decode(queryNameValue[1]);
						queryValue = HTMLUtils.quote(queryValue);
						queryValue = URLEncoder.encoder().encode(queryValue);
						xssSafeQueryString.append(queryName);
						xssSafeQueryString.append("=");
						xssSafeQueryString.append(queryValue);
					}
					else {
						xssSafeQueryString.append(queryParam);
					}
					isFirst = false;
				}
				curUrlBuf.append(xssSafeQueryString.toString());
			}
			curUrl = curUrlBuf.toString();
			// The Referer becomes the previous URL unless it ends with '.html' or contains
			// hiddenRequest=true; otherwise its protocol and first segment are stripped.
			prevUrl = request.getHeader(REFERRER_HEADER);
			if (prevUrl == null || isCachedPage(prevUrl)) {
				prevUrl = null;
			} else {
				if (prevUrl.indexOf("hiddenRequest=true") != -1) {
					// Dont show a referrer if it is hidden
					prevUrl = null;
				} else {
					prevUrl = PathUtil.ensureNoProtocolInPath(prevUrl);
					prevUrl = PathUtil.stripFirstSegment(prevUrl);
				}
			}
			// The fallbacks are the current URL stored by the last non-hidden request, then
			// context path plus servlet path.
			if (prevUrl == null) {
				prevUrl = (String) session.getAttribute("portal.presentation.current.request.url");
			}
			if (prevUrl == null) {
				StringBuffer prevUrlBuf = new StringBuffer(256);
				if (contextPath != null) {
					prevUrlBuf.append(contextPath);
				}
				if (servletPath != null) {
					prevUrlBuf.append(servletPath);
				}
				prevUrl = prevUrlBuf.toString();
			}
			// The current URL is stored so that the next request can use it as its previous-URL
			// fallback.
			session.setAttribute("portal.presentation.current.request.url", curUrl);
			session.setAttribute("portal.presentation.previous.request.url", prevUrl);
		} else {
			// write the stashed previous url from the session
			curUrl = (String) session.getAttribute("portal.presentation.current.request.url");
			prevUrl = (String) session.getAttribute("portal.presentation.previous.request.url");
		}
		data.setCurrentRequestURL(curUrl);
		data.setPreviousRequestURL(prevUrl);
	}
	
	/**
	 * The method gives PresentationData the Server URL that was requested. It only
	 * gives the protocol, domain, and port and nothing else.
	 * @param data
	 * @param request
	 */
	protected void setServerURL(IPresentationData data, HttpServletRequest request) {
		// Only a non-empty server name produces a URL; otherwise the requested server URL is not
		// set.
		String serverName = request.getServerName();
		if (serverName != null && serverName.length() > 0) {
			StringBuffer buf = new StringBuffer(256);
			buf.append(request.getScheme()).append("://");
			// Escape the server name in anticipation of future use
			buf.append(JSEncoder.encoder().encode(serverName));
			// Append the port if its a non standard value
			int port = request.getServerPort();
			if (port > 0 && port != 80 && port != 443) {
				buf.append(':').append(port);
			}
			// Store the value in the presentation data
			data.setRequestedServerURL(buf.toString());
		}
	}

	// Referer URLs ending in '.html', such as '/help/index.html', count as cached pages and are
	// never recorded as the previous URL.
	protected boolean isCachedPage(String url) {
		//special case down load files
		return url.endsWith(".html");
	}

	protected String locateResource(HttpServletRequest request) {
		PresentationDataImpl data = PresentationDataImpl.getPresentationData(request);

		// Retrieve the layout for the page
		String defLayout = data.getDefaultLayout();
		String layout = data.getLayout();
		// The page's own layout wins over the default layout; with neither set, no resource is
		// located.
		if (layout == null) {
			layout = defLayout;
		}
		if(StringTools.isEmpty(layout)) {
			return null;
		}
		boolean isAbsolute = PathUtil.isPathAbsolute(layout);

		// Construct the filename
		StringBuffer filePath = new StringBuffer();
		// A relative layout is placed under the theme's 'app' folder, while an absolute one is
		// used as given.
		if (!isAbsolute) {
			filePath.append(PathUtil.ensureTrailingSlash(data.getRelativeTheme() + "app"));
		}
		filePath.append(layout);
		// A layout that already names its page (the login handlers' "/ui/portlets/wm_login/widget.jsp")
		// keeps it as it is.
		if (!layout.endsWith("." + DEFAULT_JSP_EXTENSION)) {
			filePath.append(".").append(DEFAULT_JSP_EXTENSION);
		}
		// Each path returned here ends in .jsp, and the extension is recorded to match.
		data.setExtension(DEFAULT_JSP_EXTENSION);
		return filePath.toString();
	}
	
	protected String getResourcePath(HttpServletRequest request, String resource) {
		// Keeps everything up to and including the last '/', so '/ui/app/home.jsp' gives
		// '/ui/app/' and a name with no slash gives ''. The result is prefixed with the context
		// path from m_systemProps, so setSystemData must have run first.
		int index = resource.lastIndexOf("/");
		if (index != -1) {
			resource = resource.substring(0, index + 1);
		} else {
			resource = "";
		}
		return PathUtil.removeTrailingSlash(m_systemProps.get("contextPath")) + PathUtil.ensureStartingSlash(resource);
	}

	@Override
	protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException {
		IComponent component = super.initComponent(componentData, phase);
		if (component != null) {
			// Registry-initialized components go into the same maps as bound services, and an
			// object implementing several of these interfaces goes into each matching map. Here
			// the 'default' property must be the string 'true'.
			String componentName = ComponentUtil.constructComponentKey(component);
			if (component instanceof IPresentationHandler) {
				m_handlers.put(componentName, (IPresentationHandler) component);
				if ("true".equals(componentData.getProperties().get("default"))) {
					m_defaultHandler = (IPresentationHandler) component;
				}
			}
			if (component instanceof IPresentationHook) {
				m_hooks.put(componentName, (IPresentationHook) component);
				packPresentationHooks();
			}
			if (component instanceof IRenderer) {
				m_renderers.put(componentName, (IRenderer) component);
			}
		}
		return component;
	}

	@Override
	protected void shutdownComponent(IComponent component, String componentName) {
		// Unlike the unbind methods, removal here is by key alone; the renderer key is lower-cased
		// to match m_renderers' put.
		String key = componentName;
		if (component instanceof IPresentationHandler) {
			m_handlers.remove(key);
		}
		if (component instanceof IPresentationHook) {
			m_hooks.remove(key);
			packPresentationHooks();
		}
		if (component instanceof IRenderer) {
			m_renderers.remove(key == null ? null : key.toLowerCase());
		}
		super.shutdownComponent(component, componentName);
	}

	@Override
	public String getComponentQueryString() {
		return QUERY_STRING;
	}

	protected void packPresentationHooks() {
		// The array is sized from m_hooks, so after each repack it holds exactly the current hook
		// set.
		m_presentationHooks = new IPresentationHook[m_hooks.size()];
		int index = 0;
		Iterator<IPresentationHook> it = m_hooks.values().iterator();
		while (it.hasNext()) {
			m_presentationHooks[index++] = it.next();
		}
	}

	public IBrowserBean getBrowserBean(HttpServletRequest request) {
		return BrowserBean.getBean(request);
	}
}
