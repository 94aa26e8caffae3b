/*
 * Installs, upgrades and uninstalls portlet archives as a Declarative Services component
 * registered under the name pdp. An install runs in a fixed order. prePrepare and prepare read the
 * descriptors in the temp folder and derive names and paths. The OSGi manifest is generated, the
 * archive is deployed if it is not already, and register runs the pre-register, SQL, component and
 * post-register steps. Then resources or DBO storage are updated and the portlet cache is flushed.
 * The properties map is the shared state: keys such as portlet.name, isUpgrade, prev.version and
 * new.version are written by earlier steps and read by later ones, so the call order matters.
 * Uninstall follows the same preparation, then removes aliases, folders, tables, files and
 * database objects.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.caf.common.GenerateOSGiManifest;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IManagedDBOMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.schema.wmportletapp.PortletType;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.service.meta2.IAccessService;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.access.IAce;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletType;
import com.talrero.portal.service.portlet.impl.PortletInfo;
import com.talrero.portal.service.portlet.impl.PortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Published under both IPortletInstallService and IInstallService, and activated immediately
 * rather than on first use.
 */
@Component(service = {
        IPortletInstallService.class, IInstallService.class }, property = {
		"name:String=pdp",
		"category:String=services" }, immediate = true)
public class PdpInstallService extends BaseInstallService implements
		IPortletInstallService {

	@Override
	@Activate
	protected void activate(final Map<String, Object> config)
			throws InitializationException {
		// Passes the component configuration straight to the base class; this class keeps no
		// fields of its own.
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		// Shutdown is left entirely to the base class.
		super.deactivate();
	}

	// Entry point for installing or upgrading a portlet. The properties map must already hold the
	// temp.folder and db.type keys, and the steps below read values that the earlier steps put
	// there.
	@Override
	public void install(final String componentLocation,
			Map<String, Object> properties) throws PortalException {

		// do prepare
		_doInstallPrepare(componentLocation, properties);

		// Must follow preparation, because register reads portlet.name and the temp folder
		// contents that prepare and deploy set up.
		register(properties);

		// Portlet caching will be flushed below
		boolean isOptimizedInstall = this.isOptimizedInstall(properties);
		// A full install re-creates DBO storage and imports resources. An optimized install skips
		// the resource import and touches DBO storage only when the build timestamp differs from
		// the installed one.
		if (!isOptimizedInstall) {
			this.updateMwsResources(properties);
		} else {
			// if a DB update is required, do so here
			boolean updateDboStorage = this.updateDboStorage(properties);
			// The check reads the "name" key, not portlet.name, and yields false whenever the
			// installed component cannot be resolved.
			if (updateDboStorage) {
				createOrUpdateDboStorage(properties);
			}
		}

		// portlet.name is the xtype name when the descriptor declares one, and otherwise the
		// portlet name.
		String portletName = (String) properties.get("portlet.name");
		// flush portlet cache
		Map<String, Object> commandProps = new HashMap<String, Object>();
		// For example, portlet.name "news" gives resourceURI "/portlet/news", the same URI form
		// used for aliases and lookups below.
		commandProps.put("resourceURI", String.format("/portlet/%s",
				portletName));
		// Runs on every install path, optimized or not.
		executeCommand("flushPortletCache", commandProps);

	}

	// Order matters here: prepare fills server.home, which generateOSGiManifest reads, and it also
	// reports whether the archive is already deployed. When it is, the copy step is skipped.
	protected void _doInstallPrepare(String componentLocation,
			Map<String, Object> properties) throws PortalException {
		prePrepare(componentLocation, properties);
		boolean preDeployed = prepare(properties);
		// create OSGi manifest
		this.generateOSGiManifest(properties);
		// only copy file if is not predeployed
		if (!preDeployed) {
			deploy(properties);
		}
	}

	// Decides whether an optimized install needs a DBO storage update by comparing build
	// timestamps. The installed thing's info string is split on commas and its first field is
	// taken as the installed timestamp, or "0" when there is no info. For example, an info of
	// "12345,x" with a new buildTimestamp of "12399" returns true, while "12345" against "12345"
	// returns false.
	private boolean updateDboStorage(Map<String, Object> properties) {
		boolean doUpgrade = false;
		String portletName = (String) properties.get("name");

		try {
			IMechanicsManager mm = PortalSystem
					.getComponentProvider(IMechanicsManager.class);

			IInstallMechanics im = (IInstallMechanics) mm
					.getMechanics("install");

			IURI existingPortletURI = im.getComponentURI(portletName);

			// Covers both a null lookup result and a URI that is not a thing ID; in either case no
			// upgrade is done.
			if (!(existingPortletURI instanceof IThingID)) {
				return doUpgrade;
			}

			IThingID portletURI = (IThingID) existingPortletURI;

			IThing portletThing = portletURI.getThing();

			if (portletThing == null) {
				return doUpgrade;
			}

			String portletInfo = portletThing.getInfo();

			String[] infos = portletInfo != null ? portletInfo.split(",")
					: null;

			String installedBuildTimestamp = infos != null
					&& infos.length > 0 ? infos[0] : "0";

			String newBuildTimestamp = (String) properties.get("buildTimestamp");

			// A missing buildTimestamp property never triggers an update, whatever is installed.
			doUpgrade = newBuildTimestamp != null
					&& !newBuildTimestamp.equals(installedBuildTimestamp);

		} catch (PortalException e) {
			// A PortalException from the lookup is logged and the method returns false, so the
			// install continues without a storage update.
			logger.warn("Could not evaluate the build time stamp for "
					+ portletName, e.getMessage());
		}

		return doUpgrade;
	}

	// Uninstall still prepares and deploys first, so that the descriptors, portlet.name and the
	// _portletInitData.properties file exist. After that, the steps run in order: alias and folder
	// cleanup, XML import, unregister, table drop, removal of the properties component, removal of
	// the portlet home, and finally the uninstall SQL script.
	@Override
	public void uninstall(String componentLocation,
			Map<String, Object> properties) throws PortalException {
		prePrepare(componentLocation, properties);
		boolean preDeployed = prepare(properties);
		// only copy file if is not predeployed
		if (!preDeployed) {
			deploy(properties);
		}

		// Runs before unregister because it resolves the portlet info through the registered
		// component.
		this.preUnregisterPortlet(properties);
		this.importXMLBeforeUninstall(properties);

		unregister(properties);

		// drop DBO Tables
		dropDboTables(properties);

		// This path matches the one written by _saveTempPortletInitData and registered by
		// _doRegisterComponent, so the same component entry is removed.
		File propsFile = new File((String) properties.get("temp.folder"),
				"_portletInitData.properties");
		unregisterComponent(propsFile.getPath(), "propertiesLocation",
				"portlet");

		// remove Portlet Home
		String portletHome = (String) properties.get("portlet.home");
		// portlet.home was set by prepare to webroot/ui/portlets/<portlet name>.
		FileUtil.removeDirIgnoreException(new File(portletHome));

		// run sql uninstall script
		String dbType = (String) properties.get("db.type");
		// For example, a db.type of "x" resolves to <temp.folder>/db/x/uninstall.sql.
		File sqlFile = new File((String) properties.get("temp.folder"),
				String.format("db/%s/uninstall.sql", dbType));
		runsqlscript(sqlFile);

	}

	// Extends the base preparation by parsing the portlet descriptors. It stores portlet.name,
	// deploy.home, server.home and portlet.home, then writes the init data file. Any Throwable,
	// including I/O and parse errors, is rethrown as a PortalException.
	@Override
	protected boolean prepare(Map<String, Object> properties)
			throws PortalException {
		boolean preDeployed = super.prepare(properties);
		try {
			PortletType wmPortlet = _loadPortletType(properties);

			String portletName = wmPortlet.getPortletName();

			String xtypeName = null;
			if (wmPortlet.getXtype() != null) {
				xtypeName = wmPortlet.getXtype().getXtypeName();
			}
			// A descriptor with an empty portlet name is rejected with POP.002.0037 before any
			// path is derived.
			if (StringTools.isEmpty(portletName)) {
				throw new PortalException(BizPolicy.class,
						"POP.002.0037", null);
			}

			// For example, a portlet named "foo" with xtype "bar" gets portlet.name "bar" but
			// portlet.home ".../ui/portlets/foo", because the home directory always uses the
			// portlet name.
			String name = StringTools.isEmpty(xtypeName) ? portletName
					: xtypeName;
			properties.put("portlet.name", name);

			// deploy.home and server.home are resolved from the webroot:/ and root:/ locations.
			// server.home is later used to find the default manifest bnd file.
			String deployHome = FileUtil.getRealLocation("webroot:/");
			properties.put("deploy.home", deployHome);
			properties.put("server.home", FileUtil.getRealLocation("root:/"));

			properties.put("portlet.home", String.format(
					"%s/ui/portlets/%s", deployHome, portletName));

			_saveTempPortletInitData(properties);
			return preDeployed;
		} catch (Throwable t) {
			throw PortalException.reuseOrWrapException(t);
		}
	}

	// Parses WEB-INF/portlet.xml together with WEB-INF/wm-portlet.xml from the temp folder. Only
	// the first wm-portlet entry is used, so the wm descriptor must declare at least one,
	// otherwise get(0) throws.
	protected PortletType _loadPortletType(Map<String, Object> properties)
			throws IOException {
		String portletXmlFile = getResourceLocation(
				(String) properties.get("temp.folder"), "WEB-INF/portlet.xml");
		String wmportletXmlFile = getResourceLocation(
				(String) properties.get("temp.folder"),
				"WEB-INF/wm-portlet.xml");

		PortletProvider.PortletDescriptorWrapper portletDescriptorWrapper = PortletProvider
				.loadPortletDescriptor(FileUtil.getReader(portletXmlFile),
						FileUtil.getReader(wmportletXmlFile));
		PortletType wmPortlet = portletDescriptorWrapper.getWmPortletApp()
				.getWmPortlet().get(0);
		return wmPortlet;
	}

	// Writes _portletInitData.properties into the temp folder with the absolute paths of both
	// descriptors under the keys portlet.xml and wm-portlet.xml. Registration later points at this
	// file through propertiesLocation.
	protected void _saveTempPortletInitData(Map<String, Object> properties)
			throws IOException {
		File portletXmlFile = new File((String) properties.get("temp.folder"),
				"WEB-INF/portlet.xml");
		File wmportletXmlFile = new File((String) properties.get("temp.folder"),
				"WEB-INF/wm-portlet.xml");

		Properties props = new Properties();
		props.put("portlet.xml", portletXmlFile.getAbsolutePath());
		props.put("wm-portlet.xml", wmportletXmlFile.getAbsolutePath());
		FileOutputStream out = new FileOutputStream(new File(
				(String) properties.get("temp.folder"),
				"_portletInitData.properties"));
		props.store(out, null);
		out.close();
	}

	// The classloader context is named after portlet.name, so this is only meaningful after
	// prepare has stored that key.
	@Override
	protected String getDefaultClassloaderContextName(
			Map<String, Object> properties) {
		return (String) properties.get("portlet.name");
	}

	// Generates the OSGi manifest for the archive held in the component.archive property. If
	// server.home/config/default-pdp-manifest.bnd exists it is passed as the default bnd file,
	// otherwise null is passed. Failures are wrapped into a PortalException.
	protected void generateOSGiManifest(Map<String, Object> properties)
			throws PortalException {

		try {
			String defaultBndFile = null;
			File defaultManifestBnd = new File(
					(String) properties.get("server.home"),
					"config/default-pdp-manifest.bnd");
			if (defaultManifestBnd.exists()) {
				defaultBndFile = defaultManifestBnd.getPath();
			}

			String componentLocation = (String) properties
					.get("component.archive");

			Map<String, Object> optionsMap = new HashMap<String, Object>();
			optionsMap.put("defaultBndFile", defaultBndFile);
			optionsMap.put("logger", logger);
			optionsMap.put("resourceLocator",
					StreamLocatorFactory.getStreamLocatorFactory());

			// With false, the generator is not asked to force a manifest update.
			boolean forceManifestUpdate = false;
			GenerateOSGiManifest.doOSGiManifestGeneration(componentLocation,
					forceManifestUpdate, optionsMap);
		} catch (Throwable t) {
			throw PortalException.reuseOrWrapException(t);
		}
	}

	// The match is by substring on the entry path. "WEB-INF/lib/a.jar" contains "/lib/" and is
	// skipped, while a top-level "lib/a.jar" has no leading slash and is unpacked.
	@Override
	protected FilenameFilter getUnpackFilenameFilter() {

		// Entries under /classes/ and /lib/ are not unpacked
		return new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.contains("/classes/")) {
					return false;
				}
				if (name.contains("/lib/")) {
					return false;
				}
				return true;
			}
		};
	}

	// Decides between install and upgrade by checking whether /portlet/<portlet.name> is already
	// registered, and stores the result as isUpgrade. preRegisterPortlet, postRegisterPortlet and
	// createDboTables all read that flag. The install SQL runs only for a first install, and the
	// component is registered before super.register and the post-register steps.
	@Override
	protected void register(Map<String, Object> properties)
			throws PortalException {
		// Set some properties
		String componentURI = String.format("/portlet/%s",
				properties.get("portlet.name"));
		// This must be set before preRegisterPortlet, which returns immediately unless isUpgrade
		// is Boolean.TRUE.
		properties.put("isUpgrade", this.lookupComponent(componentURI));
		
		this.preRegisterPortlet(properties);

		boolean isUpgrade = Boolean.TRUE.equals(properties.get("isUpgrade"));
		if (!isUpgrade) {
			// run sql install script
			String dbType = (String) properties.get("db.type");
			// For example, a db.type of "x" runs <temp.folder>/db/x/install.sql.
			File sqlFile = new File((String) properties.get("temp.folder"),
					String.format("db/%s/install.sql", dbType));
			runsqlscript(sqlFile);
		}

		_doRegisterComponent(properties);

		super.register(properties);

		this.postRegisterPortlet(properties);
	}

	// Registers the init data file written by prepare as a "portlet" component through its
	// propertiesLocation. uninstall removes it with the same arguments.
	protected void _doRegisterComponent(Map<String, Object> properties)
			throws PortalException {
		File propsFile = new File((String) properties.get("temp.folder"),
				"_portletInitData.properties");
		
		registerComponent(propsFile.getPath(), "propertiesLocation",
				"portlet");
	}
	
	// Updates DBO storage before the three XML import steps, so the tables exist by the time
	// resources are imported.
	@Override
	protected void updateMwsResources(Map<String, Object> properties)
			throws PortalException {
		this.createOrUpdateDboStorage(properties);

		// Import custom resource
		this.importXMLBeforeUpgrade(properties);
		this.importXML(properties);
		this.importXMLAfterUpgrade(properties);
	}

	// Runs the version upgrade script when prev.version and new.version differ, then creates or
	// updates the DBO tables. prev.version is recorded by preRegisterPortlet only on a
	// non-optimized upgrade, and new.version by postRegisterPortlet. For example, a prev.version
	// of 2 and a new.version of 3 with db type x runs db/x/upgrade_from_v2.sql from the temp
	// folder.
	private void createOrUpdateDboStorage(Map<String, Object> properties)
			throws PortalException {

		Object prevVersion = properties.get("prev.version");

		Object newVersion = properties.get("new.version");

		boolean versionChanged = !EqualsUtil.areEqual(prevVersion, newVersion);

		if (logger.isDebugEnabled()) {
			logger.debug(String.format("version changed: %s",
					Boolean.toString(versionChanged)));
		}

		if (versionChanged) {
			// run upgrade sql script
			String dbType = (String) properties.get("db.type");
			File sqlFile = new File((String) properties.get("temp.folder"),
					String.format("db/%s/upgrade_from_v%s.sql", dbType,
							prevVersion));
			runsqlscript(sqlFile);
		}

		// Table creation runs whether or not the version changed.
		createDboTables(properties);
	}

	// Cleans up before unregistering. If no portlet info is found, it logs and returns.
	// checkUninstall runs outside any try block, so an exception from it aborts the uninstall.
	// Every later step logs its PortalException and continues. The /portlet/<name> alias is always
	// removed. Then base type 9 removes the portlet's mapping alias, and any other base type
	// removes /xtype/<name>.
	@Override
	public void preUnregisterPortlet(Map<String, Object> properties)
			throws PortalException {

		String portletName = (String) properties.get("portlet.name");

		String uri = String.format("/portlet/%s", portletName);

		IPortletInfo portletInfo = null;
		try {
			portletInfo = getPortletInfo(uri);
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e); // there is not info for portlet if
											// we get it, library not exists in
											// the repository
			return;
		}

		// Falls back to a new BasicMechanics when no basic mechanics is registered for the type
		// name.
		IBasicMechanics basicMechanics = getBasicMechanics(portletInfo
				.getTypeName());

		// If the portlet instance or the portlet template is in use
		// throw an exception.
		basicMechanics.checkUninstall(portletInfo.getXTypeID());

		// Perform uninstall specific tasks if any
		try {
			if (portletInfo.getXTypeID() != null) {
				basicMechanics.doBeforeUninstall(portletInfo.getXTypeID());
			}
		} catch (PortalException e) {
			String message = "[preUnregisterPortlet] Got error, but continue...";
			logger.warn(message, e);
		}

		// If the base type cannot be read it stays 0, so the /xtype alias branch is taken.
		int baseTypeID = 0;
		try {
			baseTypeID = getBaseTypeID(portletInfo);
		} catch (PortalException e) {
			String message = "[preUnregisterPortlet] Got error, but continue...";
			logger.warn(message, e);
		}

		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		IAliasMechanics am = (IAliasMechanics) mm.getMechanics("alias");

		// The user ID of the acquired context is recorded as the actor on every alias event fired
		// below.
		IContext context = ContextFactory.acquireContext(true);
		IThingID adminUserID = context.getUserID();

		// Remove instance URI alias if any
		try {
			am.removeAlias(uri);
			am.fireAliasRemoveEvent(adminUserID, uri);
		} catch (PortalException e) {
			String message = "[preUnregisterPortlet] Unable to remove alias for URI: "
					+ uri;
			logger.warn(message, e);
		}
		if (baseTypeID == 9) {
			/* Remove the default mapping alias */
			if (StringTools.notEmpty(portletInfo.getAlias())) {
				try {
					am.removeAlias(portletInfo.getAlias());
					am.fireAliasRemoveEvent(adminUserID, portletInfo.getAlias());
				} catch (PortalException e) {
					String message = "[preUnregisterPortlet] Got error, but continue...";
					logger.warn(message, e);
				}
			}
		} else {
			// Remove xtype alias if any
			String alias = String.format("/xtype/%s",
					PathUtil.getLastPathSegment(uri));
			try {
				am.removeAlias(alias);
				am.fireAliasRemoveEvent(adminUserID, alias);
			} catch (PortalException e) {
				String message = "[preUnregisterPortlet] Got error, but continue...";
				logger.warn(message, e);
			}
		}
		// Remove reference from category folder
		try {
			removeXTypeReferenceFromCategoryFolder(portletInfo);
		} catch (PortalException e) {
			String message = "[preUnregisterPortlet] Got error, but continue...";
			logger.warn(message, e);
		}

	}

	// Acts only on upgrades of a portlet whose info still resolves. It saves the xtype
	// configuration properties so postRegisterPortlet can restore them after re-registration. On a
	// non-optimized upgrade it also runs doBeforeUpgrade, records the installed version as
	// prev.version and removes the category reference, which postRegisterPortlet adds back.
	@Override
	public void preRegisterPortlet(Map<String, Object> properties)
			throws PortalException {
		boolean isUpgrade = Boolean.TRUE.equals(properties.get("isUpgrade"));

		if (isUpgrade) { // is upgrade

			String portletName = (String) properties.get("portlet.name");

			String uri = String.format("/portlet/%s", portletName);

			IPortletInfo portletInfo;
			try {
				// A lookup failure here means nothing to upgrade, so the method returns silently
				// without logging.
				portletInfo = getPortletInfo(uri);
			} catch (PortalException e) {
				// not exists
				return;
			}

			IBasicMechanics bm = getBasicMechanics(portletInfo.getTypeName());

			// Save custom xtype for portlet
			bm.saveXTypeConfProps(portletInfo.getTypeID());

			boolean isOptimizedInstall = this.isOptimizedInstall(properties);
			// Perform upgrade specific tasks if any
			if (!isOptimizedInstall) {

				bm.doBeforeUpgrade(portletInfo.getTypeID());
				properties.put("prev.version", portletInfo.getVersion());

				// Remove reference from category folder
				removeXTypeReferenceFromCategoryFolder(portletInfo);
			}
		}
	}
	
	// Runs after registration, so the portlet info must resolve; otherwise getPortletInfo throws
	// POP.002.0038. It records new.version and re-adds the category reference. A first install
	// creates aliases and possibly a default instance. An upgrade restores the saved xtype
	// settings and, unless optimized, repairs the default instance, its alias and its folder
	// placement.
	@Override
	public void postRegisterPortlet(Map<String, Object> properties)
			throws PortalException {
		
		boolean isUpgrade = Boolean.TRUE.equals(properties.get("isUpgrade"));

		String portletName = (String) properties.get("portlet.name");

		String uri = String.format("/portlet/%s", portletName);

		IPortletInfo portletInfo = getPortletInfo(uri);

		properties.put("new.version", portletInfo.getVersion());
		
		// Add reference to xtype to category folder
		addXTypeReferenceToCategoryFolder(portletInfo);

		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);

		IBasicMechanics bm = getBasicMechanics(portletInfo.getTypeName());

		IAliasMechanics am = (IAliasMechanics) mm.getMechanics("alias");

		IContext context = ContextFactory.acquireContext(true);
		IThingID adminUserID = context.getUserID();

		// The xtype alias is created only on a first install, and upgrades keep the existing one.
		if (!isUpgrade) {
			// Create xtypeURI alias
			String alias = String.format("/xtype/%s",
					PathUtil.getLastPathSegment(uri));
			am.createAlias(alias, portletInfo.getXTypeID(), true);
			am.fireAliasCreateEvent(adminUserID, alias,
					portletInfo.getXTypeID(), true);

			// Create default portlet instance and instanceURI alias
			if ((getBaseTypeID(portletInfo) != 9)
					|| ("portlet".equals(portletInfo.getTypeName()))) {
				bm.doAfterInstall(portletInfo.getXTypeID());
			} else {
				// Create instance
				IThingID defaultPortletInstance = createDefaultPortletInstance(portletInfo);
				// Create alias
				am.createAlias(uri, defaultPortletInstance, true);
				am.fireAliasCreateEvent(adminUserID, uri,
						defaultPortletInstance, true);
				// Create default mapping alias
				if (!StringTools.isEmpty(portletInfo.getAlias())) {
					am.createAlias(portletInfo.getAlias(),
							defaultPortletInstance, false);
					am.fireAliasCreateEvent(adminUserID,
							portletInfo.getAlias(), defaultPortletInstance,
							false);
				}
				// Perform any extra settings if needed
				bm.doAfterInstall(defaultPortletInstance);
			}

		} else {
			// restore custom xtype for portlet
			bm.restoreXTypeConfProps(portletInfo.getTypeID());

			boolean isOptimizedInstall = this.isOptimizedInstall(properties);
			// Perform upgrade specific tasks if any
			if (!isOptimizedInstall) {
				bm.doAfterUpgrade(portletInfo.getTypeID());

				// Create default portlet instance
				if ((getBaseTypeID(portletInfo) != 9)
						|| ("portlet".equals(portletInfo.getTypeName()))) {
					// Do nothing, nothing to do here
				} else {
					// Alter portlet instance folder

					// Get target folder
					IThingID folderID = getFolderID(portletInfo, true);
					// Create default portlet instance is not exists
					IThingID defaultPortletInstance = createDefaultPortletInstance(portletInfo);
					// Make sure alias is assigned to the default portlet
					// instance.
					IURI resolvedURI = PortalSystem.getPortalSystem()
							.acquireURI(uri);
					// If /portlet/<name> resolves to anything other than the default instance, the
					// alias is dropped and recreated to point at it.
					if (!defaultPortletInstance.equals(resolvedURI)) {
						logger.warn(String
								.format("Detected that the %s alias was not assigned to the default portlet instance.  Repairing the alias.",
										uri));
						am.removeAlias(uri);
						am.fireAliasRemoveEvent(adminUserID, uri);
						am.createAlias(uri, defaultPortletInstance, true);
						am.fireAliasCreateEvent(adminUserID, uri,
								defaultPortletInstance, true);
					}
					// Check to see if the portlet has been moved.
					IThingID oldFolderID = portletInfo.getTypeID().getThing()
							.getParentID();
					if (!folderID.equals(oldFolderID)) {
						// Move portlet instance to the new location.
						IContainerMechanics targetFolderMech = (IContainerMechanics) mm
								.getMechanics(folderID);
						targetFolderMech.moveChild(folderID,
								portletInfo.getTypeID());
						targetFolderMech.fireMoveChildEvent(folderID,
								adminUserID, 512,
								portletInfo.getTypeID(), oldFolderID);
						// Check if we need to delete the old folder because it
						// is empty.
						IContainerMechanics srcFolderMech = (IContainerMechanics) mm
								.getMechanics(oldFolderID);
						IThingIDList list = srcFolderMech
								.listChildren(oldFolderID);
						if (list == null || list.size() == 0) {
							// Folder is empty.
							// Retrieve parent folder ID
							IThingID parentOldFolderID = oldFolderID.getThing()
									.getParentID();
							srcFolderMech.delete(oldFolderID);
							srcFolderMech.fireDeleteEvent(oldFolderID,
									parentOldFolderID, adminUserID,
									512);
						}
					}
					// Fire event for parent folder to reindex folder contents
					IBasicMechanics mechanics = (IContainerMechanics) mm.getMechanics(folderID);
					mechanics.fireUpdatePropertiesEvent(
							portletInfo.getTypeID(), adminUserID,
							512,
							new DifferenceMap());
					mechanics.fireUpdatePropertiesEvent(folderID, adminUserID,
							512,
							new DifferenceMap());
					// Create default mapping alias
					if (!StringTools.isEmpty(portletInfo.getAlias())) {
						// The mapping alias is created as non-primary (false), unlike the
						// /portlet/<name> alias.
						am.createAlias(portletInfo.getAlias(),
								defaultPortletInstance, false);
						am.fireAliasCreateEvent(adminUserID,
								portletInfo.getAlias(), defaultPortletInstance,
								false);
					}
				}
				// Fire event for parent folder to reindex folder contents
				IThingID folderID = getFolderID(portletInfo, false);
				IBasicMechanics mechanics = (IContainerMechanics) mm.getMechanics(folderID);
				mechanics.fireUpdatePropertiesEvent(folderID, adminUserID,
						512, new DifferenceMap());
				mechanics.fireUpdatePropertiesEvent(portletInfo.getXTypeID(),
						adminUserID, 512,
						new DifferenceMap());
			}
		}
	}

	// Creates or updates the managed DBO tables for the portlet's xtype. If the type's mechanics
	// implements IManagedDBOMechanics, its before and after hooks wrap the table creation and
	// receive the same upgrade flag.
	protected void createDboTables(Map<String, Object> properties) throws PortalException {
		
		String portletName = (String) properties.get("portlet.name");
		

		IPortletInfo portletInfo = getPortletInfo(portletName);

		IDBOStorageService managedDBOService =  getManagedDBOService();

		// Allow optional handling of before and after DBO creation by implementation
		IManagedDBOMechanics mech = null;
		IMechanicsManager mechMgr = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		IMechanics m = mechMgr.getMechanics(portletInfo.getTypeName());
		if (m instanceof IManagedDBOMechanics) {
			mech = (IManagedDBOMechanics) m;
		}

		// call to doBeforeCreateTables
		boolean isUpgrade = Boolean.TRUE
				.equals(properties.get("isUpgrade"));
		
		// oldPortletInfo is removed from the map, so it is used by at most one call. Its presence
		// forces upgrade mode and selects the createTables variant that also receives the old
		// info.
		IPortletInfo oldPortletInfo = (IPortletInfo)properties.remove("oldPortletInfo");
		isUpgrade = isUpgrade || (oldPortletInfo != null);

		if (mech != null) {
			mech.doBeforeCreateDBOTables(portletInfo.getURI(), isUpgrade);
		}

		if (oldPortletInfo == null) {			
			managedDBOService.createTables(portletInfo.getXTypeID(), isUpgrade);
		} else {			
			managedDBOService.createTables(oldPortletInfo, portletInfo.getXTypeID(), isUpgrade);			
		}

		if (mech != null) {
			mech.doAfterCreateDBOTables(portletInfo.getURI(), isUpgrade);
		}

	}
	
	
	// Reads the DBO storage service from the default meta context at each call.
	protected IDBOStorageService getManagedDBOService() {
		IMetaManager mm = PortalSystem
				.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();

		IDBOStorageService managedDBOService = metaContext
				.getDBOStorageService();
		return managedDBOService;
	}
	
	// Drops tables only for portlets whose xtypeType attribute is "managed". Any Throwable,
	// including a missing portlet info, is logged and swallowed, so uninstall always proceeds to
	// the next step.
	protected void dropDboTables(Map<String, Object> properties) throws PortalException{

		try {
			
			String portletName = (String) properties.get("portlet.name");			
			
			IPortletInfo portletInfo = getPortletInfo(portletName);

			String xtypeType = portletInfo.getAttrValue("xtypeType");

			// DBOs are not managed for most applications, but only "managed"
			// ones
			// do
			if (!"managed".equals(xtypeType)) {
				logger.trace("While uninstalling " + portletName
						+ " Application, no 'managed' DBO's were found.");
				return;
			}
			
			IDBOStorageService managedDBOService = getManagedDBOService();

			managedDBOService.dropTables(portletInfo.getXTypeID());

		} catch (Throwable t) {
			String message = "[dropDboTables] Got error, but continue...";
			logger.warn(message, t);
		}
	}
	
	// Looks up the portlet component by the last segment of the URI, so "/portlet/news" uses the
	// key "news". A missing component or a missing info both throw POP.002.0038 with the URI.
	protected IPortletInfo getPortletInfo(String uri)
			throws PortalException {
		String xTypeName = PathUtil.getLastPathSegment(uri);
		IPortletProvider pp = PortalSystem
				.getComponentProvider(IPortletProvider.class);
		IPortletType portletType = (IPortletType) pp.getComponent(xTypeName);
		if (portletType == null) {
			throw new PortalException(BizPolicy.class,
					"POP.002.0038", new Object[] { uri });
		}
		IPortletInfo portletInfo = portletType.getPortletInfo();
		if (portletInfo == null) {
			throw new PortalException(BizPolicy.class,
					"POP.002.0038", new Object[] { uri });
		}
		return portletInfo;
	}

	// Returns a new BasicMechanics, not null, when the lookup returns null or mechanics that do
	// not implement IBasicMechanics.
	protected IBasicMechanics getBasicMechanics(String typeName)
			throws PortalException {

		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);

		IMechanics bm = null;

		bm = mm.getMechanics(typeName);

		if (!(bm instanceof IBasicMechanics)) {
			return new BasicMechanics();
		}

		return (IBasicMechanics) bm;
	}

	// Finds or creates the default instance in the portlet instance folder for the portlet's
	// category. An existing primary child with the portlet's title is reused, so repeated calls do
	// not create duplicates. Otherwise a child is created through the folder's container policy
	// with xtype, name = title and description = caption.
	protected IThingID createDefaultPortletInstance(IPortletInfo portletInfo)
			throws PortalException {
		IThingID folderID = getFolderID(portletInfo, true);

		IBizPolicyManager bpm = PortalSystem
				.getComponentProvider(IBizPolicyManager.class);

		IContainerPolicy containerPolicy = (IContainerPolicy) bpm
				.getBizPolicy(folderID);

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("xtype", portletInfo.getTypeName());
		properties.put("name", portletInfo.getTitle());
		properties.put("description", portletInfo.getCaption());

		IThingID portletID = null;

		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);

		IContainerMechanics cm = (IContainerMechanics) mm
				.getMechanics(folderID);

		if (cm.hasPrimaryChild(folderID, portletInfo.getTitle())) {
			portletID = cm.getPrimaryChild(folderID, portletInfo.getTitle());
		} else {
			IContext context = ContextFactory.acquireContext(true);
			portletID = containerPolicy.createChild(context, folderID,
					properties);
		}

		IThing thing = portletID.getThing();
		// Mark ACL-free portlets in the thing info
		if (portletInfo.isAclFree()) {
			// For ACL-free portlets the thing info is rewritten with flag 1, keeping the current
			// owner and style.
			thing.setThingInfo(thing.getOwnerID(), thing.getStyleID(), 1);
		}

		// Set typeId to null
		if (portletInfo instanceof PortletInfo) {
			((PortletInfo) portletInfo).setTypeID(null);
		}
		return portletID;
	}

	// Links the xtype into its category folder under folder.xtypes and makes the xtype's ACL a
	// copy of the folder's. The reference is added only if the folder has no reference named after
	// the type name, so repeated calls add it once.
	protected void addXTypeReferenceToCategoryFolder(IPortletInfo portletInfo)
			throws PortalException {
		IThingID xtypeThingID = portletInfo.getXTypeID();
		IThingID folderID = getFolderID(portletInfo, false);

		if (folderID == null) {
			// getFolderID returns null only when the folder.xtypes root does not resolve.
			throw new PortalException(BizPolicy.class,
					"POP.002.0040",
					new Object[] { portletInfo.getTypeName() });
		}

		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		IContainerMechanics containerMechanics = (IContainerMechanics) mm
				.getMechanics(folderID);

		// Add reference to the category folder, if not exist.
		if (!(containerMechanics
				.hasReference(folderID, portletInfo.getTypeName()))) {
			IContext context = ContextFactory.acquireContext(true);
			IThingID adminUserID = context.getUserID();
			containerMechanics.addReferenceToChild(folderID, xtypeThingID);
			containerMechanics.fireAddReferenceEvent(folderID, adminUserID,
					512, xtypeThingID);

		}
		IMetaManager metaManager = PortalSystem
				.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = metaManager.getDefaultContext();
		IAccessService accessService = metaContext.getAccessService();
		// Propagate ACLs from folderID down
		Map<?, IAce> aclMap = accessService.getAcl(folderID);
		Map<?, IAce> oldAclMap = accessService.getAcl(xtypeThingID);
		// The existing ACEs are removed before the folder's are set, so the xtype ends up with
		// only the folder's entries.
		accessService.removeAces(xtypeThingID, oldAclMap.values(), false);
		accessService.setAces(xtypeThingID, aclMap.values(), false);

	}

	/**
	 * Removes the specified XType reference from all category folders that
	 * refer to it. Category folders left empty are deleted.
	 * 
	 * @param portletInfo
	 *            - the portlet info object for which the xtype reference needs
	 *            to be removed
	 * @throws PortalException
	 */
	protected void removeXTypeReferenceFromCategoryFolder(
			IPortletInfo portletInfo) throws PortalException {
		IThingID xtypeThingID = portletInfo.getXTypeID();
		// Fails with POP.002.0040 when the xtypes root does not resolve. The loop below works on
		// the containers that listContainers reports for the xtype, not on this folder.
		IThingID folderID = getFolderID(portletInfo, false);

		if (folderID == null) {
			throw new PortalException(BizPolicy.class,
					"POP.002.0040",
					new Object[] { portletInfo.getTypeName() });
		}

		IContext context = ContextFactory.acquireContext(true);
		IThingID adminUserID = context.getUserID();
		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		IBasicMechanics xtypeMech = (IBasicMechanics) mm
				.getMechanics(xtypeThingID);

		IListView<IView> listContainers = xtypeMech.listContainers(xtypeThingID);

		// Views that are not IThingView are skipped. For each thing container, the reference is
		// removed if present, and the container is deleted if it then has no children.
		for (int i = 0; i < listContainers.size(); i++) {
			IView view = listContainers.get(i);

			if (view instanceof IThingView) {
				IThingView thingView = (IThingView) view;
				IThingID containerID = thingView.getThingID();
				IContainerMechanics containerMechanics = (IContainerMechanics) mm
						.getMechanics(containerID);
				boolean hasReference = containerMechanics.hasReference(
						containerID, portletInfo.getTypeName());

				// Remove reference from the folder if it exists
				if (hasReference) {
					logger.info("Removing reference in the xype category folder: [containerID, name] ["
							+ containerID.toString()
							+ ", "
							+ portletInfo.getTypeName() + "]");
					containerMechanics.removeReferenceToChild(containerID,
							xtypeThingID);
					containerMechanics.fireRemoveReferenceEvent(containerID,
							adminUserID, 512,
							xtypeThingID);
				}

				// Deletes the category folder if empty
				IThingIDList list = containerMechanics
						.listChildren(containerID);

				if (list == null || list.size() == 0) {
					// The parent is read before the delete, because it is passed to the delete
					// event.
					IThingID parentFolderID = containerID.getThing()
							.getParentID();
					logger.info("Deleting empty category folder: [deletedID, name] ["
							+ containerID.toString()
							+ ", "
							+ containerID.getThing().getName() + "]");
					containerMechanics.delete(containerID);
					containerMechanics.fireDeleteEvent(containerID,
							parentFolderID, adminUserID,
							512);
				}
			}
		}
	}

	// Resolves, and creates on demand, the target folder. Instances go to
	// folder.portlets/<category>. Xtypes go to folder.xtypes/<base type name>, plus /<category>
	// when the base type ID is 9. A null root gives null and a null info gives the root. For
	// example, an xtype with base type name B, category C and base type 9 lands in
	// folder.xtypes/B/C.
	protected IThingID getFolderID(IPortletInfo portletInfo,
			boolean portletInstances) throws PortalException {
		String root = (portletInstances) ? "folder.portlets" : "folder.xtypes";

		IThingID rootFolderID = (IThingID) PortalSystem.getPortalSystem()
				.acquireURI(root);

		if (rootFolderID == null) {
			return null;
		}

		if (portletInfo == null) {
			return rootFolderID;
		}

		IContext context = ContextFactory.acquireContext(true);
		Map<String, String> properties = new HashMap<String, String>();
		// The same map creates both folder levels; only "name" is overwritten between the two
		// creations.
		properties.put("xtype", "folder");

		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);

		IBizPolicyManager bpm = PortalSystem
				.getComponentProvider(IBizPolicyManager.class);

		IThingID baseTypeFolderID = null;
		String baseType = portletInfo.getBaseTypeName();

		if (!portletInstances) {
			IContainerMechanics containerMechanics = (IContainerMechanics) mm
					.getMechanics(rootFolderID);
			if (!containerMechanics.hasPrimaryChild(rootFolderID, baseType)) {
				properties.put("name", baseType);
				baseTypeFolderID = ((IContainerPolicy) bpm
						.getBizPolicy(rootFolderID)).createChild(context,
						rootFolderID, properties);
			} else {
				baseTypeFolderID = containerMechanics.getPrimaryChild(
						rootFolderID, baseType);
			}
			// Other base types are filed directly under the base type folder without a category
			// level.
			if (getBaseTypeID(portletInfo) != 9) {
				return baseTypeFolderID;
			}
		} else {
			baseTypeFolderID = rootFolderID;
		}

		String category = portletInfo.getCategory();
		IThingID categoryFolderID = null;
		IContainerMechanics containerMechanics = (IContainerMechanics) mm
				.getMechanics(baseTypeFolderID);
		if (!containerMechanics.hasPrimaryChild(baseTypeFolderID, category)) {
			properties.put("name", category);
			categoryFolderID = ((IContainerPolicy) bpm
					.getBizPolicy(baseTypeFolderID)).createChild(context,
					baseTypeFolderID, properties);
		} else {
			categoryFolderID = containerMechanics.getPrimaryChild(
					baseTypeFolderID, category);
		}
		return categoryFolderID;
	}

	// Returns 0 when there is no xtype ID or the ID has no thing, otherwise the xtype's base thing
	// type. Because 0 is never 9, such portlets take the non-9 branches in the callers.
	protected int getBaseTypeID(IPortletInfo portletInfo) throws PortalException {
		IThingID xtypeThingID = portletInfo.getXTypeID();
		if (xtypeThingID == null) {
			return 0;
		}
		IXType xtype = (IXType) xtypeThingID.getThing();
		if (xtype == null) {
			return 0;
		}
		return xtype.getBaseThingType();
	}
	
}
