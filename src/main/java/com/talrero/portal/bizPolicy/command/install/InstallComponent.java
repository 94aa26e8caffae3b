package com.talrero.portal.bizPolicy.command.install;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.install.impl.InstallPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.bizPolicy.command.system.xml.record.XMLImportRecord;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.bundle.IBundleManager;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.ILanguagePackManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.portal.system.lock.IClusterLockingService;
import com.talrero.portal.system.lock.impl.ClusterLockingService;
import com.talrero.rtl.event.DeliveryService;
import com.talrero.rtl.event.EventBatchProcessor;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The allowedResultSerializers value "text,true" lets results of this command be serialized as
 * "text".
 */
@Component(
	service = ICommand.class,
	property = {
			"name:String=installComponent",
			"category:String=install",
			"securityRealm:String=securityrealm.command.development",
			"axsrft:Boolean=true",
			"allowedResultSerializers=text,true"
	},
	immediate = true
)
public class InstallComponent  extends BaseInstallCommand
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	// Name of this command.
	public static final String INSTALL_COMPONENT = "installComponent";

	// top-level system sub-folder where component locks are stored
	public static final String COMPONENT_LOCK_STORAGE_FOLDER = "Component Install Locks";

	//  CAF file for config  
	protected static final String ALLOWED_FILE_EXTENSIONS_CONFIG = "xml,skin";
	
	// Allowed extensions for deployment files.
	protected static final String ALLOWED_FILE_EXTENSIONS_DEPLOY =
			"war,pdp,cdp,jar,lp,war_lp";

	// A Collection containing the allowed file extensions.
	// Directly build this from the extension string so that the collection and
	// the string are guaranteed to be in sync.
	protected static Set<String> allowedFileExtensions = new HashSet<String>(
			StringTools.getDelimitedList(
					ALLOWED_FILE_EXTENSIONS_CONFIG + "," + ALLOWED_FILE_EXTENSIONS_DEPLOY, ",", false));
	
	@Reference
	protected void bindClusterLockingService(IClusterLockingService lockingservice) {
		if (logger.isTraceEnabled()) 
			logger.trace("Bound IClusterLockingService");
	}
	
	@Activate
	@Override protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Deactivate
	@Override protected void deactivate()
	{
		super.deactivate();
	}


	public Class<?> getReturnType()
	{
		return IURI.class;
	}


	// A component location takes precedence over a resource URI. If the bean has neither, nothing
	// is installed and null is returned.
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		// Just cast to the command bean.
		InstallBean installBean = (InstallBean) commandBean;

		// Delegate to the appropriate command method.
		if (installBean.getComponentLocation() != null)
			return installComponent(
				context,
				installBean.getComponentLocation(),
				installBean.getRegister());
		else if (installBean.getResourceURI() != null)
			return installComponent(
				context,
				installBean.getResourceURI());
		else
			return null;
	}


	/**
	 * 
	 * @param context
	 * @param componentLocation
	 * @return
	 * @throws BizException
	 */
	public IURI installComponent(IContext context, String componentLocation) throws BizException
	{
		// Default to registering and firing events.
		return installComponent(context, componentLocation, true, true);
	}


	/**
	 * 
	 * @param context
	 * @param componentLocation
	 * @param register
	 * @return
	 * @throws BizException
	 */
	public IURI installComponent(IContext context, String componentLocation, boolean register) throws BizException
	{
		// Delegate to full method, default to firing events.
		return installComponent(context, componentLocation, register, true);
	}
	
	/**
	 * Installs a component. The installFlags param controls installation behavior.
	 *  
	 * @param context  The context
	 * @param componentLocation The location of the component to install (component file resource).
	 * @param installFlags  Flags to control installation behavior (2 = register, 4 = fire events, 8 = don't process language packs).
	 * @return The URI of the installed component.   
	 * @throws BizException 
	 */
	public IURI installComponent(IContext context, String componentLocation, int installFlags) throws BizException {	
		// install the component and process LP wars
		
		// enable batching for install event bursts so that we can avoid flooding the cluster event queue
		EventBatchProcessor eventBatchProcessor = DeliveryService.getInstance().getEventBatchProcessor();
		// Batching is switched on before installing. The submit in finally flushes the batch even
		// when the install throws or returns null.
		eventBatchProcessor.setBatchEnabled(true);

		IURI results = null;
		try {
			// Slashes are normalized once here, so the LP lookup and the local install see the
			// same path.
			String componentLocationLocal = PathUtil.ensureForwardSlashes(componentLocation);
			
			results = installComponentLocal(context, componentLocationLocal, installFlags);
	
			// Language packs are processed only when a component was actually installed and flag 8
			// is clear.
			if ((results != null) && (installFlags & 8) <= 0) 
				processLP(context, componentLocationLocal);
	
		} finally {
			eventBatchProcessor.submit(); // submit the batched events in case we didn't install any components
		}
		return results;
	}

	/**
	 * Installs the component at the given location.
	 *
	 * @param context ibid
	 * @param componentLocation  String
	 * @param installFlags  combination of install flags
	 * @return the URI created for the component.
	 * @throws BizException (**) Wrong file ext.
	 *
	 */
	public IURI installComponentLocal(IContext context, String componentLocation, int installFlags) throws BizException {
		// Validate the file extension.
		String fileExtension = StringTools.getLastSegment(componentLocation, ".", false);
		// The extension is the text after the last "." of the location. It must be one of the
		// config or deploy extensions, or the install fails before any lock is taken.
		if (!allowedFileExtensions.contains(fileExtension))
		  {
			throw new BizException(Mech.class, "POP.003.0171",
			  new Object[] {
				ALLOWED_FILE_EXTENSIONS_CONFIG + "," + ALLOWED_FILE_EXTENSIONS_DEPLOY
			  }, INSTALL_COMPONENT);
		}
		
		
		componentLocation = PathUtil.ensureForwardSlashes(componentLocation);

		// Flag bits: 4 fires deploy events and 2 registers the component. For example, flags 6
		// does both.
		boolean fireEvents = (installFlags & 4) > 0;
		boolean register = (installFlags & 2) > 0;

		// Obtain install mechanics for the component type.
		IInstallMechanics installMechanics = null;
		// All installs in this JVM are serialized on the InstallPolicy class. The cluster lock
		// taken below covers other nodes.
		synchronized(InstallPolicy.class)
		  {
			// In library mode a local locking service instance is created instead of the OSGi
			// service.
			IClusterLockingService clusterLockingService = PortalSystem.isLibraryMode() ? 
			   new ClusterLockingService() :
					   MWSServiceHelper.lookupOSGIService(IClusterLockingService.class);
			IClusterLock componentInstallLock = null;
			// The name stays "unknown" if reading component properties throws. It becomes null if
			// the properties have no "name" entry. Later steps check for null.
			String componentName = "unknown";
			try
			  {
				// get the mechanics based on the file type
				installMechanics = getInstallMechanics(componentLocation);
				// Get the current user ID.
				IThingID userID = context.getUserID();
				// Get the search attributes from the context.
				Map<String, Object> properties = new HashMap<String, Object>();
				// Only String-keyed request attributes are copied into the install properties.
				Map<Object, Object> attributes = context.getAttributes(IContext.SCOPE_REQUEST);
				for (Object key : attributes.keySet())
				  {
					// Transfer any string keys.
					if (key instanceof String)
						properties.put((String) key, attributes.get(key));
				  }

				// even if we're not going to do component locking, we need the name of the component
				try {
					// Component properties are added after the request attributes, so they
					// override request values of the same name.
					properties.putAll(installMechanics.getComponentProperties(componentLocation));
					componentName = (String) properties.get("name");
				} catch(Throwable e) {
					// ignore
				}

				// check if this is even an existing component
				IURI existingComponentURI = installMechanics.getComponentURI(componentName);

				// if this is not a first installation and we're only allowed to perform install for "component-update-only", we're done here
				String importMode = (String)context.getAttribute("mode_xmlImport", IContext.SCOPE_REQUEST); 
				// In "component-update-only" mode a component that is not yet installed is
				// skipped. The finally block still releases the install context.
				if ( existingComponentURI == null && "component-update-only".equalsIgnoreCase(importMode))  {

					logger.info("Skipping installation of " + componentName + ", installing in 'component-update-only' mode and component is not previously installed");
					return null;  // nothing was installed, return nothing
				}

				// A cluster lock is only attempted once the build version is initialized.
				if(BuildVersion.isInitialized())
				{
					// this may take awhile if a previous install dragged out, so it's likely to take a long time to fail.
					IURI componentLockURI = getComponentLockURI(componentName);
					if(componentLockURI != null)
					{
						// This can block up to the maximum wait time. If no lock is returned, the
						// install still proceeds, and only a held lock is released in finally.
						componentInstallLock = clusterLockingService.acquireLock(componentLockURI,
								 IClusterLockingService.TASK_LOCK_MAX_TIME,
								 IClusterLockingService.TASK_LOCK_MAX_WAIT_TIME);
	
						if(componentInstallLock != null)
						  {
							logger.info("Obtained cluster installer lock for component " + componentName);
						  }
					}
				}
				
				// add the install flags							
				properties.put("installFlags", installFlags);
		
				// Check that it is okay to install the component.
				installMechanics.checkInstallComponents(userID, properties);

				// Check if recording is on, and if it is create a rollback cdp
				if (XMLImport.isRecordingMode(context)) {
					// Recording mode writes a rollback package named after the component's first
					// name segment. For example, "my.app.war" with no recording folder gives
					// "home:/recordings/./my-rollback.cdp".
					ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
					XMLImportRecord recordCmd = (XMLImportRecord) commandManager.getCommand(context, "xmlImport", "record");
					if (recordCmd != null && componentName!=null) {
						String componentBaseName = StringTools.getFirstSegment(componentName, ".");
						String recordingSubFolder = XMLImport.getRecordingFolder(context);
						if (StringTools.isEmpty(recordingSubFolder)) {
							recordingSubFolder = ".";
						}
						String rollbackFileLoc = String.format("home:/recordings/%s/%s-rollback.cdp", recordingSubFolder, componentBaseName);
						recordCmd.record(context, new String[] {componentLocation}, rollbackFileLoc);
					}
				}
				
				// Register the bundle before the component is installed
				if(RuntimeUtil.isInOsgiRuntime() && componentName != null && componentName.indexOf(".pdp") != -1) {
					// The xtype comes from the component's own properties and selects the bundle
					// name used in registerOSGiBundle.
					String xTypeName = (String)properties.get("xtype");
					registerOSGiBundle(xTypeName,componentLocation);
				}			
							
				// Always go through the process of installing/updating component.
				installMechanics.installComponentSafe(
					componentLocation, userID, properties);

				// Register the component only if the system state is not 1 and the register flag is set.
				IURI uri = (PortalSystem.getState() != 1) && register ?
					installMechanics.registerComponent(componentLocation, userID) : null;

				// make sure we have the most recent representation of the component before anything uses the event below
				if(uri != null)
					installMechanics.fireInstallComponentEvent(userID, 512, uri);

				// A registered component is reported as "meta:/" plus its URI. Otherwise the file
				// location is reported.
				if (fireEvents) {
					if (uri!=null)
						installMechanics.fireDeployComponentEvent(userID, componentName, "meta:/"+uri);
					else 
						installMechanics.fireDeployComponentEvent(userID, componentName, componentLocation);
				}

				if(logger.isDebugEnabled())
					logger.info("Installed component " + componentName + " from " + componentLocation);
		
				// Let the results be the URI.
				return uri;
			}
			catch (PortalException e)
			{
				throw new BizException(e, getComponentName());
			}
			finally
			{			
				// The cluster lock is released before the install context, on every exit path
				// including the early update-only return.
				if (componentInstallLock != null)
				{
					try
					{
						if (logger.isDebugEnabled())
							logger.debug("Releasing cluster install lock for: " +  componentName);
		
						clusterLockingService.releaseLock(componentInstallLock);								
					} catch (PortalException e) {
						// log this, because it will keep us from being able to install again
						logger.warn(e.getMessage(),e);
					}
				}
				// Null only when getInstallMechanics itself failed. Once mechanics exist, the
				// install context is always released.
				if(installMechanics != null)
					installMechanics.releaseInstallContext(componentLocation);
			}
		}
		
	}
	/**
	 *
	 * @param context
	 * @param componentLocation
	 * @param register
	 * @return
	 * @throws BizException
	 */
	public IURI installComponent(IContext context, String componentLocation, boolean register, boolean fireEvents) throws BizException
	{
		// The booleans map to flag bits: register gives 2 and fireEvents gives 4. Flag 8 is never
		// set here, so language packs are processed.
		return installComponent(context, componentLocation, (register ? 2 : 0) | (fireEvents ? 4 : 0));
	}		

	/**
	 * @param context
	 * @param componentUri (assumes same protocol as the underlying resource since
	 * installation mechanics depend upon protocol)
	 * @return
	 * @throws BizException
	 */
	public IURI installComponent(IContext context, IURI componentUri) throws BizException
	{
		// Obtain install mechanics for the component type.
		IInstallMechanics installMechanics = null;
		// Reinstall by URI holds only the in-JVM lock, checks no file extension, and returns the
		// given URI unchanged.
		synchronized(InstallPolicy.class)
		  {

			try
			  {
				// get the mechanics based on the file type
				installMechanics = getInstallMechanics(componentUri);
				// Get the current user ID.
				IThingID userID = context.getUserID();
				// Get the search attributes from the context.
				Map<String, Object> properties = new HashMap<String, Object>();
				Map<Object, Object> attributes = context.getAttributes(IContext.SCOPE_REQUEST);
				for (Object key : attributes.keySet())
				  {
					// Transfer any string keys.
					if (key instanceof String)
						properties.put((String) key, attributes.get(key));
				  }

				// Check that it is okay to install the component.
				installMechanics.checkInstallComponents(userID, properties);

				installMechanics.reinstallComponent(
					componentUri, userID, properties);

				installMechanics.fireInstallComponentEvent(
					userID, 512, componentUri);

			}
			catch (PortalException e)
			{
				throw new BizException(e, getComponentName());
			}
		}

		// For now, let the results be the original URI.
		return componentUri;
	}
	
	/**
	 * processLP 
	 *           After a .war component has been installed, installs the language pack wars found for its
	 *           registered locales and, if there are any registered locales, redeploys the .war.
	 * 
	 * @param context  IContext
	 * @param componentLocation  location of the installed component
	 */
	protected void processLP(IContext context, String componentLocation) {

		// Only trigger for war
		String fileName = null;
		try {
			// The name is read under the same class lock as installs. On failure it is logged and
			// no language packs are processed.
			fileName = getComponentName(context, componentLocation);
		} catch (BizException e) {
			logger.warn(e.getMessage(), e);
		}
		if ((fileName != null) && (fileName.endsWith(".war"))) {

			// check for matching LP wars, if there are any, deploy them as well.
			try {
				// The ".war" suffix is stripped, so "app.war" gives the application name "app".
				String appName = fileName.substring(0, fileName.length()-4); 
				
				IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
				ILanguagePackManager languagePackManager = globalProvider.getLanguagePackManager();
				// If any locales are registered, the war is redeployed afterwards with flags 7,
				// which include register and fire events. installComponentLocal never processes
				// language packs itself, so this does not recurse.
				Collection<Locale> registeredLocales = languagePackManager.getRegisteredLocales(appName);
				
				for (Locale locale : registeredLocales) {
					// create name of LP war (appName_lan_COUNTRY.war_lp)
					String langPackComponentName = String.format("%s_%s",appName, locale.toString());
					String lpFileLocation = String.format("deploy:/%s%s", langPackComponentName, ".war_lp");
					String lpRealFileLocation = FileUtil.getRealLocation(lpFileLocation);
					File file = new File(lpRealFileLocation);
					if (file.exists()) {
						ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
						// Each found pack is installed through the registered command with default
						// flags (register and fire events), using its real file location.
						InstallComponent installComponent = (InstallComponent) commandManager.getCommand(context, InstallComponent.INSTALL_COMPONENT);
						installComponent.installComponent(context, lpRealFileLocation);
					}
				}
				
				// redeploy the war file if any lps have been applied to it.
				if (!registeredLocales.isEmpty())
					installComponentLocal(context, "deploy://" + fileName, 7);
				
				
			} catch (PortalException e) {
				// if this fails, it shouldn't cause a problem for the overall installation.
				logger.warn(e.getMessage(), e);
			} catch (IOException e) {
				// Failures here are only logged. The main component install has already completed.
				logger.warn(e.getMessage(), e);
			}
		}
	}

	/**
	 * Get the component "name" property from the location using meta data from context.
	 * @param context The context
	 * @param componentLocation The location of the component file.
	 * @return The "name" property of the component, or null if not found.
	 * @throws BizException 
	 */
	protected String getComponentName(IContext context, String componentLocation) throws BizException {
		// Obtain install mechanics for the component type.
		IInstallMechanics installMechanics = null;
		String componentName = null;
		synchronized(InstallPolicy.class) {
			try
			{
				// get the mechanics based on the file type
				installMechanics = getInstallMechanics(componentLocation);

				// Get the search attributes from the context.
				Map<String, Object> properties = new HashMap<String, Object>();
				Map<Object, Object> attributes = context.getAttributes(IContext.SCOPE_REQUEST);
				for (Object key : attributes.keySet())
				{
					// Transfer any string keys.
					if (key instanceof String)
						properties.put((String) key, attributes.get(key));
				}

				try {
					// A failure reading properties is swallowed and leaves the name null.
					properties.putAll(installMechanics.getComponentProperties(componentLocation));
					componentName = (String) properties.get("name");
				} catch(Throwable e) {
					// ignore
				}

			}
			catch (PortalException e)
			{
				throw new BizException(e, getComponentName());
			}
			finally
			{
				if(installMechanics != null)
					installMechanics.releaseInstallContext(componentLocation);
			}
			// The install context is released in finally before this value is returned.
			return componentName;
		}
	}

	/**
	 * get the cluster lock location for this component installation.  We use a system folder as storage.
	 * @param componentName  name of the component being installed
	 * @return
	 * @throws PortalException
	 */
	protected IURI getComponentLockURI(String componentName) throws PortalException
	{
		IURI componentLockURI = null;

		// The new context supplies the user ID recorded on the lock folder and lock things created
		// below.
		IContext context = ContextFactory.acquireContext(true);

		// look under SystemFolder

		IURI systemFolderURI = PortalSystem.getPortalSystem().acquireURI("folder.system");
		// If "folder.system" does not resolve to a thing ID, null is returned and the caller
		// installs without a cluster lock.
		if (systemFolderURI instanceof IThingID)
		{
			IThingID systemFolderID = (IThingID)systemFolderURI;
			IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IContainerMechanics containerMechanics = (IContainerMechanics)mechanicsManager.getMechanics(systemFolderID);


			// lookup the component storage folder
			IXTypeService service = systemFolderID.getMetaContext().getXTypeService();

			IThingID storageFolderID = null;

			// create the lock folder if it doesn't exist
			storageFolderID  = containerMechanics.getPrimaryChildNoCache(systemFolderID, InstallComponent.COMPONENT_LOCK_STORAGE_FOLDER);
			if (storageFolderID == null)
			{
				Map<String, Object> newThingProps = new HashMap<String, Object>();
				newThingProps.put("name", InstallComponent.COMPONENT_LOCK_STORAGE_FOLDER);
				newThingProps.put("xtype", "folder");
				int xtypeID = service.getXTypeID("folder");
				storageFolderID =  containerMechanics.createChild(systemFolderID, context.getUserID(), xtypeID, newThingProps);

				if(storageFolderID == null)
					throw new BizException(Mech.class, "POP.003.0172",
							new Object[] {
							componentName
					}, INSTALL_COMPONENT);
			}
			// -- at this point we have storageFolderID

			componentLockURI = containerMechanics.getPrimaryChildNoCache(storageFolderID, componentName);

			if(componentLockURI == null)
			{
				Map<String, Object> newThingProps = new HashMap<String, Object>();
				newThingProps.put("name", componentName);
				newThingProps.put("xtype", "basic");
				int xtypeID = service.getXTypeID("basic");
				componentLockURI =  containerMechanics.createChild(storageFolderID, context.getUserID(), xtypeID, newThingProps);

				if(componentLockURI == null)
					throw new BizException(Mech.class, "POP.003.0172",
							new Object[] {
							componentName
					}, INSTALL_COMPONENT);

			}
		}

		return componentLockURI;
	}

	private void registerOSGiBundle(String name, String filePath) throws PortalException {
		IBundleManager bundleManager = null;
		bundleManager = PortalSystem.getComponentProvider(IBundleManager.class);

		String bundleName = name;
		boolean registerByName = false;
		// "wm_xt_basic" maps to "basic", and "wm_xt_basicfoo" maps to "foo". Other names are
		// unchanged. Registration is by name only if a bundle file of that name exists; otherwise,
		// including a null xtype, it is by file path.
		if(bundleName != null) {
			if(bundleName.equals("wm_xt_basic"))
				bundleName = "basic";
			else if(bundleName.startsWith("wm_xt_basic"))
				bundleName = bundleName.substring("wm_xt_basic".length());
			
			registerByName = bundleManager.doesBundleFileExists(bundleName);
		}
		if(registerByName)
			bundleManager.registerBundleByBundleName(bundleName, null);
		else			
			bundleManager.registerBundleByFilePath(filePath, null);
	}
}
