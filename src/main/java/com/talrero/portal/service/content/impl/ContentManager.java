package com.talrero.portal.service.content.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.content.IContentManager;
import com.talrero.portal.service.content.IContentService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IServiceThingService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Content manager is used to manage inner workings of Content Appliances
 * 
 * It is used as the container for content services acquisition and activation.
 * All requests for accessing a specific content service ID has to come through
 * this content manager. This is done by through the acquireService. In
 * addition, it also provides service for configuring the content appliance,
 * which is done used the MetaService and the ServiceThings. Similarly the
 * changeServiceName can be used to change the name of a particular content
 * service which can be quite a big deal since URIs will then be talking to
 * services that don't exist anymore.
 * 
 * Content Manager can also look up Things through the pointer of the Thing's
 * URI. This is done by acquiring the URI to the URI itself, then looking up
 * the actual Thing.
 */
@Component(service = { IContentManager.class, IComponentProvider.class }, property = { "name:String=content", "configFile:String=config:/storageConfig.xml" }, immediate = true)
public class ContentManager extends BaseProvider implements IContentManager {

	private org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(this .getClass());
	
	/**
	 * Method for binding EventSystem
	 * 
	 * @param es
	 */
	@Reference
	protected void bindEventSystem (IEventContainerSupport es) {
		// The reference only orders activation after the event system; nothing is stored.
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}
	}

	/**
	 * Query string that is used to check for content tags
	 */
	protected static final String STORAGE_SERVICE_CONFIG_QUERY = "/CONFIG/SERVICE";

	/**
	 * Query string used for accessing the implementation of the action handler
	 * within the configuration section
	 */
	protected static final String IMPLEMENTATION_TAG = "IMPLEMENTATION";
	/**
	 * Default IContentService component
	 */
	protected IContentService m_defaultService = null;

	@Override
	@Activate
	protected void activate(Map<String, Object> config)
			throws InitializationException {
		// The two flags are passed to the base provider's activate unchanged; their meaning is
		// defined there.
		super.activate(config, true, false);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * Returns an IURI if you provide a ContentService URI. The IURI will be the
	 * still be a part of ContentService IURI if you did not provide it in the
	 * acquire url.
	 * 
	 * @param uri
	 * @return IURI
	 */
	public IURI acquireURI(String uri) {
		IURI contentUri = null;
		// Paths lacking a leading "content" segment are prefixed, so "x/y" becomes "/content/x/y"
		// and segment 1 is then the service name.
		if (!"content".equals(PathUtil.getFirstPathSegment(uri)))
			uri = "/content" + PathUtil.ensureStartingSlash(uri) ;
		String serviceName = PathUtil.getPathSegment(uri, 1, true);// we know
		// that we have
		// content by
		// default
		if (serviceName != null) {
			IContentService service = (IContentService) getComponent(serviceName);
			// Returns null when no service is registered under that name rather than throwing.
			if (service != null)
				contentUri = service.acquireURI(uri);
		}
		return contentUri;
	}

	/**
	 * Acquires the actual content service if the ID is provided.
	 * 
	 * @param uri
	 * @return IContentService if ID is correct
	 */
	public IContentService acquireService(IURI uri) {
		// Segment 1 is the service name, as in "/content/<service>/..."; an unknown name yields
		// null.
		return (IContentService) getComponent(uri.getSegment(1));
	}

	/**
	 * Reloads service from the system. Usually used to reload a service from
	 * the system storage configurations, so if modifications have occurred,
	 * reloading the ID gets a new instance of the content service, this is
	 * important sometimes to re-initialize the data that the content service
	 * was initialized with.
	 * 
	 * @param serviceName
	 * @throws PortalException
	 */
	public synchronized void loadServiceFromSystem(String serviceName)
			throws PortalException {
		IServiceThingService serviceThingService = null;
		IMetaManager metaManager = PortalSystem
				.getComponentProvider(IMetaManager.class);
		serviceThingService = metaManager.getDefaultContext()
				.getServiceThingService();
		// Only the stored configuration of a service found by name is reloaded; an unknown name
		// does nothing.
		IThingID serviceID = serviceThingService.getServiceByName("content",
				serviceName);
		if (serviceID != null) {
			// Found the content service thing, init from its stored config
			Element configElem = XMLUtil.loadDocumentFromXML(
					serviceID.getThing().getInfo()).getDocumentElement();
			// initComponent re-registers under the name in the config, replacing any existing
			// entry with a new instance.
			initComponent(configElem, "runtime");
		}
	}

	/**
	 * Changes the name of the service.
	 * 
	 * @param oldServiceName
	 * @param newServiceName
	 * @throws PortalException
	 */
	public synchronized void changeServiceName(String oldServiceName,
			String newServiceName) throws PortalException {
		// The old entry is removed before re-initialization, so if the component has no config it
		// simply disappears from the provider.
		IComponent component = this.m_components.remove(oldServiceName);
		// Find the cached definition of this service, change the name of the
		// old XML config to the new name
		if (component != null) {
			Element element = component.getComponentData().getConfig();
			if (element != null) {
				// The cached config element itself is changed, so the old component's data now
				// carries the new name too.
				element.setAttribute("name", newServiceName);
				initComponent(element, "runtime");
			}
		}
	}

	/**
	 * Updates content service. Re-initialize the content service.
	 * 
	 * @param serviceID
	 * @param configElem
	 * @return void
	 * @throws PortalException
	 */
	public void updateContentService(IThingID serviceID, Element configElem)
			throws PortalException {
		// Now attempt to reinitialize service
		IContentService contentService = (IContentService) getComponent(serviceID
				.getThing().getName());
		// Only the stored thing info is updated; the running service keeps its current
		// configuration until reloaded.
		contentService.updateConfiguration(serviceID, configElem);
	}

	/**
	 * Returns the actual object in the backend, this is usually either a link
	 * or Thing.
	 * 
	 * @param objectURI
	 *            URI to look up the object
	 * @return Object found by URI
	 * @throws PortalException
	 */
	public Object lookup(IURI objectURI) throws PortalException {
		IContentService service = acquireService(objectURI);
		if (service == null)
			return null;
		// for the service URI itself just return the service
		if (objectURI.getSize() <= 2)
			return service;

		return service.lookup(objectURI);
	}

	/**
	 * Returns the default component acquired through initialization.
	 * 
	 * @return IComponent
	 */
	public IComponent getDefaultComponent() {
		return m_defaultService;
	}

	/**
	 * Initializes the content appliance's content services. From the
	 * storageConfig.xml the storage services are loaded and shown.
	 * 
	 */
	protected void initComponents(String phase) throws InitializationException {
		Element configElem = null;
		try {
			boolean readDB = true;
			IThingIDList thingList = null;
			// first guess as to whether we're getting components from DB
			IServiceThingService serviceThingService = null;
			IMetaManager metaManager = PortalSystem
					.getComponentProvider(IMetaManager.class);
			if (metaManager != null) {
				serviceThingService = metaManager.getDefaultContext()
						.getServiceThingService();
				String propertyValue = System
						.getProperty("webmethods.service.content.reset");
				// Service things are read even when the reset property is set, but are then
				// ignored in favour of the config file.
				thingList = serviceThingService.getServiceIDs("content");
				// we aren't going to read from DB if:
				// 1. propertyValue==true or
				// 2. list is empty or
				// 3. list is null
				if (("true".equals(propertyValue))
						|| ((thingList == null)
								|| (thingList.getList() == null) || (thingList
								.size() == 0))) {
					if (logger.isDebugEnabled())
						logger
								.debug(getGlobalProvider()
										.localizeMessage(Service.class,
												"POP.004.0140", null));
					readDB = false;
				}
			} else {
				// we aren't going to read from DB
				readDB = false;
			}
			// System state 1 forces the config file even when the database holds services.
			if (PortalSystem.getState() == 1
					|| !readDB) {
				// read from config file
				configElem = XMLUtil.loadDocument(getComponentData()
						.getConfigFile()).getDocumentElement();
				NodeIterator handlerNodeList = XMLUtil.selectNodeIterator(
						configElem, getComponentQueryString());
				Element serviceElem = null;
				while ((serviceElem = (Element) handlerNodeList.nextNode()) != null) {
					initComponent(serviceElem, phase);
				}
			} else {
				// from DB
				Iterator<?> i = thingList.getList().iterator();
				IThingID curID = null;
				while (i.hasNext()) {
					curID = (IThingID) i.next();
					// only services whose thing state is 1 are loaded
					if (1 != curID.getThing().getState())
						continue;
					String xmlConfig = curID.getThing().getInfo();
					// Empty stored config is only logged and that service is skipped.
					if (StringTools.isEmpty(xmlConfig)) {
						logger
								.info(getGlobalProvider()
										.localizeMessage(
												Service.class,
												"POP.004.0141",
												new Object[] { curID.getThing()
														.getName() }));
						continue;
					}
					configElem = XMLUtil.loadDocumentFromXML(xmlConfig)
							.getDocumentElement();
					initComponent(configElem, phase);
				}
			}
		} catch (Throwable t) {
			// PortalExceptions abort initialization; any other error is only logged and the
			// remaining services are skipped.
			if (t instanceof PortalException)
				throw new InitializationException(Service.class,
						"POP.004.0008", new Object[] { t.getMessage() },
						2);
			else {
				// init error
				String name = null;
				// configElem holds the last element read, so the logged name may belong to the
				// service being parsed or to the file root.
				if ((null == configElem)
						|| (null == (name = configElem.getAttribute("name"))))
					name = "unknown";
				String pName = getComponentName() == null ? "unknown"
						: getComponentName();
				logger.warn("Error initializing component [" + name
						+ "] for provider [" + pName + "]", t);
			}
		}
	}

	/**
	 * Procedure to initialize the component from the config element.
	 * 
	 * @param configElem
	 * @throws PortalException
	 * @throws InitializationException
	 */
	protected void initComponent(Element configElem, String phase)
			throws PortalException, InitializationException {
		initComponent(new SimpleComponentData(configElem, this), phase);
	}

	/**
	 * Initializes the content service as a component.
	 * 
	 * @param componentData
	 * @return IComponent
	 * @throws PortalException
	 * @throws InitializationException
	 */
	protected IComponent initComponent(IComponentData componentData,
			String phase) throws PortalException, InitializationException {
		IComponent component = null;
		String implClass = XMLUtil.getNodeText(XMLUtil.selectSingleNode(
				componentData.getConfig(), IMPLEMENTATION_TAG));
		// The IMPLEMENTATION element names the class that is instantiated for this service.
		componentData.setComponentClassName(implClass);
		component = ObjectUtil.createComponent(this, componentData
				.getComponentClassName());
		component.setComponentProvider(this);
		String componentName = (String) componentData.getProperties().get(
				"name");
		// The component is registered only after init succeeded, so a failing init leaves any
		// earlier entry in place; a repeated name replaces the earlier entry.
		component.init(componentData, phase);
		m_components.put(componentName, component);
		// If several configs are marked default, the last one initialized becomes the default
		// service.
		if ("true".equals(componentData.getConfig().getAttribute("default")))
			m_defaultService = (IContentService) component;
		return component;
	}

	/**
	 * Querystring used for acquiring the component query string.
	 */
	public String getComponentQueryString() {

		return STORAGE_SERVICE_CONFIG_QUERY;
	}

	/**
	 * Removes the service with the name.
	 * 
	 * @param serviceName
	 *            Service to remove
	 * @throws PortalException
	 */
	public void removeService(String serviceName) throws PortalException {
		// Only unregisters the service; it is not shut down and its files are left in place.
		m_components.remove(serviceName);
	}

}
