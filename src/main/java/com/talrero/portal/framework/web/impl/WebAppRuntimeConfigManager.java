/*
 * Manages the web application runtime configurations as components in the "webApps" category, each
 * backed by an XML content object. When component data is created, the XML named by the
 * fileContentSource property is written into the content object. On an update it is written only
 * if the object did not exist yet or during an upgrade. For the global entry, a blank basic-auth
 * env-entry value is first filled in from PortalSystem.isContainer(). Lookups map an application
 * name to a component key and cast the component to ICafAppConfig. persistCafAppConfig exports a
 * config back to XML, stores it, then reloads the component so later lookups see the saved state.
 */
package com.talrero.portal.framework.web.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.web.IWebAppRuntimeConfigManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURIResolverTracker;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.impl.ThingComponentProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.webapp.config.ICafAppConfig;
import com.talrero.portal.webapp.config.impl.WmAppConfigExporter;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.impl.PortalFileBean;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provides a default implementation of a manager for accessing any
 * configuration for the web application runtime environment.
 */
@Component(service = { IWebAppRuntimeConfigManager.class,
		IComponentProvider.class }, property = { "name:String=webAppRuntimeConfigManager",
				"configFile:String=config:/webAppRuntimeConfig.xml",
				"componentDataXTypeName=wm_xt_webapp_runtime_config_data" }, immediate = true)
public class WebAppRuntimeConfigManager extends ThingComponentProvider implements IWebAppRuntimeConfigManager {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	// Key of the component that holds the global configuration; setComponentDataFileContent tests
	// names with contains, so any name that includes this text gets the basic-auth default.
	private static String GLOBAL_WEB_APP_CONFIG = "__global__";

	// Selects the value of the env-entry named wsclient.global.basicauth-enabled under
	// config/web-app; this is the only element changed when the global file is stored.
	private static String X_PATH_TO_IS_BASIC_AUTH_VALUE = "/config/web-app/env-entry[env-entry-name='wsclient.global.basicauth-enabled']/env-entry-value";


	// Only logs and keeps nothing; as a mandatory reference it makes activation wait until an
	// IURIResolverTracker is available, like the other log-only bind methods below.
	@Reference
	protected void bindURIResolverTracker(IURIResolverTracker service) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IURIResolverTracker");
		}
	}

	@Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}
    }

	@Reference
	protected void bindMetaManager(IMetaManager metaManager) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IMetaManager");
		}
	}

	@Reference(target = "(metaContext=default)")
	protected void bindDBOStorageService(IDBOStorageService service) {
        if (logger.isTraceEnabled()) {
        	logger.trace("Bound IDBOStorageService");
        }
	}

	@Reference
	@Override
	protected void bindAliasMechanics(IAliasMechanics service) {
		// Overridden only to declare the reference; the work is left to ThingComponentProvider.
		super.bindAliasMechanics(service);
	}

	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException {
		// The config map carries the name, configFile and componentDataXTypeName properties
		// declared in @Component, plus the two fixed flags passed here.
		super.activate(config, true, false);
	}

	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	public IComponent getDefaultComponent() throws PortalException {
		// The global configuration serves as the default; it is null when no component has the
		// global key.
		return getCafAppGlobalConfig();
	}

	@Override
	public ICafAppConfig getCafAppGlobalConfig() {
		return getCafAppConfigComponent(GLOBAL_WEB_APP_CONFIG);
	}

    @Override
    public ICafAppConfig getCafAppConfig(String applicationName) {
        // A slash is added so fixMWSURI sees a path, then removed again so the key matches
        // component names; for a name fixMWSURI leaves alone, "myApp" becomes "/myApp" and then
        // "myApp" again.
        applicationName = PortalSystem.fixMWSURI("/" + applicationName);
        applicationName = PathUtil.removeStartingSlash(applicationName);
        return getCafAppConfigComponent(applicationName);
    }

	@Override
	public String getDefaultCategoryName() throws PortalException {
		return "webApps";
	}

	/**
	 * Creates the component data object and stores the component's file
	 * contents on it.
	 */
	@Override
	protected IThingID createComponentDataID(IThingID parentCategoryID, IComponent component) throws PortalException {
		// The superclass creates the child object first, so its ID can be handed to the content
		// mechanics.
		IThingID childID = super.createComponentDataID(parentCategoryID, component);
		
		try {
			String fileContentSource = (String) component.getComponentData().getProperties().get("fileContentSource");
			setComponentDataFileContent(component.getComponentName(), childID, fileContentSource);
		}
		catch (Exception e) {
            // Any failure, including an I/O error reading the source, reaches callers as a
            // PortalException.
            throw new PortalException(e);
		}
		
		return childID;
	}

	/**
	 * Creates or updates the component data object. The file contents are
	 * stored only when the object did not exist yet or during an upgrade.
	 */
	@Override
	protected IThingID createUpdateComponentDataID(IThingID parentCategoryID, IInitializableComponentData componentData)
	throws PortalException {
		Map<?,?> rawComponentProperties = componentData.getProperties();
		String name = ComponentUtil.constructComponentKey(rawComponentProperties);
		IContainerMechanics containerMechanics = getContainerMechanics(parentCategoryID);
		// Must be checked before the superclass call, which creates the child; afterwards
		// hasPrimaryChild would always be true and the content would never be set. An existing
		// object, possibly edited through persistCafAppConfig, is therefore left alone.
		boolean needsContentSet = !containerMechanics.hasPrimaryChild(parentCategoryID, name);
		IThingID childID = super.createUpdateComponentDataID(parentCategoryID, componentData);

		// During an upgrade the content is rewritten from fileContentSource even for existing
		// objects, which replaces saved edits.
		if (needsContentSet || BuildVersion.isUpgrade()) {
			try {
				String fileContentSource = (String) rawComponentProperties.get("fileContentSource");
				setComponentDataFileContent(name, childID, fileContentSource);
			}
			catch (Exception e) {
	            throw new PortalException(e);
			}
		}

		return childID;
	}

	/**
     * Set the file contents into the XML content mechanics from raw xml file
     * @param name
     * @param componentDataID
     * @param fileContentSource the data or URI to the data
     * @throws PortalException
     * @throws FileNotFoundException
     * @throws IOException
     */
    protected void setComponentDataFileContent(String name,
            IThingID componentDataID, String fileContentSource)
            throws PortalException, FileNotFoundException, IOException {
        // The cast requires the mechanics registered for this data object to implement
        // IContentMechanics.
        IContentMechanics contentMech = (IContentMechanics) getMechanicsManager().getMechanics(
                componentDataID);
        
        // Only global names go through the basic-auth default; a null result means nothing was
        // changed and the source is streamed as is.
        Document toStore = name.contains(GLOBAL_WEB_APP_CONFIG) ? 
        		setGlobalConfigIsBasicOnValue(fileContentSource) : null;

        // A modified document is serialized to UTF-8 bytes; otherwise FileUtil opens
        // fileContentSource directly.
        InputStream is = (toStore!=null)? 
        		new ByteArrayInputStream(XMLUtil.toString(toStore).getBytes(StandardCharsets.UTF_8)) : FileUtil.getInputStream(fileContentSource);

        // try-with-resources closes whichever stream was chosen once the update finishes or fails.
        try (InputStream fIn = is) {
            IPortalFileBean portalFileBean = new PortalFileBean("comp", fIn,
                    name + ".xml", "text/xml", false);
            IContext context = ContextFactory.acquireContext(true);
            // The content is stored as name + ".xml" with type text/xml and the current user as
            // updater; the UTF-8 charset matches the bytes built above.
            contentMech.updateContent(componentDataID, context.getUserID(),
                    false, portalFileBean, StandardCharsets.UTF_8.toString());
        }
	}

	// Loads the source and finds the basic-auth value element. If it exists and is empty, it sets
	// the element to "true" in container mode, or "false" otherwise, and returns the document. It
	// returns null when the element is missing or already has text, so an existing "false" is
	// kept.
	private static Document setGlobalConfigIsBasicOnValue(String fileContentSource) {
		Document result =  null;

		Document globalConfigDoc = XMLUtil.loadDocument(fileContentSource);
		Element element = XMLUtil.selectElement(globalConfigDoc, X_PATH_TO_IS_BASIC_AUTH_VALUE);
		if (element !=null) {
			if (StringTools.isEmpty(element.getTextContent())) {
				// There is no value in the config and we haven't configured this yet so set the default
				element.setTextContent(Boolean.toString(PortalSystem.isContainer()));
				result = globalConfigDoc;	
			}
		}
		return result;
	}

    @Override
    public void persistCafAppConfig(String componentName, ICafAppConfig cafAppGlobalConfig) throws PortalException {
        IContext context = ContextFactory.acquireContext(true);
        IComponent component = getComponent(componentName);
        // Unknown names are rejected rather than created.
        if (component == null) {
            throw new PortalException("Application '" + componentName + "' does not exist.");
        }
        IThingID componentDataID = (IThingID) component.getComponentData().getURI();
        IContentMechanics contentMech = 
        	(IContentMechanics) getMechanicsManager().getMechanics(componentDataID);
        // The current user is checked against the content object before any XML is built or
        // written.
        contentMech.checkUpdateContent(componentDataID, context.getUserID());
        String xmlString = new WmAppConfigExporter().exportToXMLString(cafAppGlobalConfig);
    	IPortalFileBean portalFileBean;
		try {
			// Encoded as UTF-8 to match the charset passed to updateContent below.
			portalFileBean = new PortalFileBean("comp", xmlString.getBytes("UTF-8"), component.getComponentName() + ".xml", "text/xml", false);
		} catch (UnsupportedEncodingException e) {
			throw new PortalException(e);
		}
        // The exported XML replaces the stored content as is; the basic-auth default is not
        // applied on this path.
        contentMech.updateContent(componentDataID, context.getUserID(), false, portalFileBean, "UTF-8");
        
        // reload the component from the saved component data
        reloadComponent(component.getComponentData(), true);
    }

    // Returns null for unknown names; a component that is not an ICafAppConfig makes the cast
    // throw ClassCastException.
    private ICafAppConfig getCafAppConfigComponent(String name) {
        IComponent component = getComponent(name);
        if (component == null) {
            return null;
        }
        return (ICafAppConfig)component;
    }


}
