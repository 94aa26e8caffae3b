/*
 * Installs language pack archives by registering the archive as a bundle and then running a fixed
 * step sequence over one shared properties map: prePrepare, prepare, deploy unless prepare reports
 * the content as already deployed, and register unless the install is optimized. prepare reads the
 * component descriptor from the temp folder, writes an initdata.properties file there and stores
 * its path under "init.data.properties", which uninstall later passes to unregisterComponent. When
 * the archive sits directly in the deploy folder, install compares the file's modification time
 * before and after the steps. If the steps changed the archive, it marks the archive as up-to-date
 * through the install mechanics.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.install.impl.BasicInstallMechanics;
import com.talrero.portal.service.bundle.IBundleManager;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.IFileNameMapper;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.SystemPaths;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is a service to install language pack.
 * 
 * <p>
 * Overview of the deployment process is:
 * <ol>
 * <li>pre-prepare</li>
 * <li>prepare : collect the init data</li>
 * <li>deploy</li>
 * <li>register : import the xml data and run the sql install script.</li>
 * </ol>
 * 
 * During the deployment, any exception in the steps above is considered as fatal. The exception will be passed out to
 * be processed by the component deployment service.
 */
@Component(service = IInstallService.class, property = { "name:String=lp", "category:String=services" }, immediate = true)
public class LpInstallService extends BaseInstallService
{
	// Uses the runtime class, so for the WarLpInstallService subclass, messages are logged under
	// that subclass's name.
	private Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}
	
	
	@Override
	public void install(String componentLocation, Map<String, Object> properties) throws PortalException
	{
		String componentRealLocation;
		try
		{
			// The resolved real location is needed for the comparison with the deploy-folder path
			// below, and IOExceptions are rethrown as PortalException.
			componentRealLocation = PathUtil.ensureForwardSlashes(FileUtil.getRealLocation(componentLocation));
		}
		catch (IOException e)
		{
			throw PortalException.reuseOrWrapException(e);
		}

		// Example: "C:\deploy\fr.zip" becomes "C:/deploy/fr.zip", whose last segment is "fr.zip";
		// that name is appended directly to the system deploy path.
		String archiveFileName = PathUtil.getLastPathSegment(PathUtil.ensureForwardSlashes(componentLocation));
		String deployDirArchiveLocation = PathUtil.ensureForwardSlashes(SystemPaths.getSystemPath("deploy", true) + archiveFileName);

		File file = new File(componentRealLocation);

		// Both conditions matter: the archive must be the copy in the deploy folder, and it must
		// exist, because File.lastModified returns 0 for a missing file.
		if (deployDirArchiveLocation.equals(componentRealLocation) && file.exists())
		{
			//for lp archives in the deploy folder, check whether the install modifies the archive
			//and when it does, mark the archive as up-to-date.
			long lastModified = file.lastModified();
			
			// Both branches register the bundle before running the install steps.
			IBundleManager bundleManager = PortalSystem.getComponentProvider(IBundleManager.class);
			bundleManager.registerBundleByFilePath(componentLocation, null);
			_install(componentLocation, properties);
			
			long newLastModified = file.lastModified();
			// Only a strictly newer timestamp counts as a change made by the install.
			if (newLastModified > lastModified)
			{
				//we got modified
				logger.info("Install service modified the deploy file, marking the component as up-to-date: " + componentLocation);
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				// The mechanics are looked up under "/install/<archive name>", for example
				// "/install/fr.zip", and cast to BasicInstallMechanics so that setUptodate can be
				// passed their own deploy map and its location.
				IURI uri = PortalSystem.getPortalSystem().acquireURI("/install/" + archiveFileName);
				BasicInstallMechanics mechanics = (BasicInstallMechanics) mm.getMechanics(uri);
				mechanics.setUptodate(archiveFileName, mechanics.getDeployMap(), mechanics.getDeployMapLocation());
			}
		}
		else
		{
			IBundleManager bundleManager = PortalSystem.getComponentProvider(IBundleManager.class);
			bundleManager.registerBundleByFilePath(componentLocation, null);
			_install(componentLocation, properties);
		}
	}
	
	
	// The order is fixed: prepare must run before deploy because its return value decides whether
	// deploy runs at all. WarLpInstallService extends this sequence.
	protected void _install(String componentLocation, Map<String, Object> properties) throws PortalException
	{
		prePrepare(componentLocation, properties);
		boolean preDeployed = prepare(properties);
		if (!preDeployed)
			deploy(properties);
		if (!isOptimizedInstall(properties))
			register(properties);
	}

	@Override
	public void uninstall(String componentLocation, Map<String, Object> properties) throws PortalException
	{
		// Runs prePrepare and prepare again so that the "init.data.properties" path exists in the
		// map for the unregister call below; prepare also rewrites the initdata file.
		prePrepare(componentLocation, properties);
		prepare(properties);
		IBundleManager bundleManager = PortalSystem.getComponentProvider(IBundleManager.class);
		bundleManager.unregisterBundleByFileName((String) properties.get("name"));
		// The format yields "global/languagePackManager".
		unregisterComponent((String) properties.get("init.data.properties"), "propertiesLocation", String.format("%s/%s", "global", "languagePackManager"));
	}

	@Override
	protected boolean prepare(Map<String, Object> properties) throws PortalException
	{
		// The base result is returned unchanged; the descriptor parsing below only adds entries.
		boolean preDeployed = super.prepare(properties);

		try
		{
			// The descriptor name comes from getComponentDescriptorFileName, so subclasses can
			// read a different file from the same temp folder.
			File componentFile = new File((String) properties.get("temp.folder"), getComponentDescriptorFileName());
			Element root = XMLUtil.loadDocument(componentFile.getAbsolutePath()).getDocumentElement();
			// The descriptor's locale attribute, not a name attribute, becomes the "name" entry of
			// the init data.
			String name = root.getAttribute("locale");

			Properties props = new Properties();
			props.put("name", name);
			// Absolute path from the document root; only the first required component is used, and
			// "type" is left out when there is none.
			Node node = XMLUtil.selectSingleNode(root, "/component/required/component"); // NON-NLS-1
			if (node != null)
			{
				String type = ((Element) node).getAttribute("name");
				props.put("type", type);
			}

			File initdataFile = new File((String) properties.get("temp.folder"), "initdata.properties"); // NON-NLS-1
			FileOutputStream out = new FileOutputStream(initdataFile);
			props.store(out, null);
			out.close();

			// This path is what uninstall hands to unregisterComponent.
			properties.put("init.data.properties", initdataFile.getAbsolutePath());

			return preDeployed;
		}
		catch (Throwable t)
		{
			// Catching Throwable means XML, I/O and runtime failures all leave as PortalException.
			throw PortalException.reuseOrWrapException(t);
		}
	}

	// Overridden in WarLpInstallService to return "war_lp.component.xml".
	protected String getComponentDescriptorFileName()
	{
		return "lp.component.xml"; // NON-NLS
	}

	@Override
	protected void deploy(Map<String, Object> properties) throws PortalException
	{
		super.deploy(properties);

		// Runs only after a successful base deploy, and only when deploy was not skipped as
		// pre-deployed.
		registerComponent("name=JSP", "properties", "classManager");
	}

	@Override
	protected IFileNameMapper createComponentFileNameMapper(Map<String, Object> properties)
	{
		IFileNameMapper fileNameMapper = super.createComponentFileNameMapper(properties);
		// Replaces only the target value of the base mapper with an empty string, and keeps the
		// rest of the base configuration.
		fileNameMapper.setTo("");
		return fileNameMapper;
	}

	@Override
	protected void register(Map<String, Object> properties) throws PortalException
	{
		// The xmlImport folder is optional; without it, only the SQL script runs.
		File file = new File((String) properties.get("temp.folder"), "xmlImport"); // NON-NLS-1
		if (file.exists())
		{
			String locale = (String) properties.get("locale");
			importXML(file, locale);
		}

		String dbType = (String) properties.get("db.type"); // NON-NLS-1
		// Example: a db.type of "oracle" gives temp/db/oracle/install.sql.
		File sqlFile = new File((String) properties.get("temp.folder"), String.format("db/%s/install.sql", dbType));
		runsqlscript(sqlFile);
	}

	// Walks the tree depth-first and issues one xmlImport command per regular file. A null result
	// from listFiles, which happens on an I/O error, silently skips that directory, and the order
	// of files follows listFiles, which is unspecified.
	protected void importXML(File file, String locale) throws PortalException
	{
		if (file.isDirectory())
		{
			File[] listFiles = file.listFiles();
			if (listFiles != null)
			{
				for (File child : listFiles)
				{
					importXML(child, locale);
				}
			}
		}
		else
		{
			Map<String, Object> commandProps = new HashMap<>();
			commandProps.put("importFile", file.getAbsolutePath()); // NON-NLS
			commandProps.put("importLanguagePack", "true");
			// importLocale is added only when a locale is present, so the command is not given a
			// null value.
			if (locale != null)
			{
				commandProps.put("importLocale", locale);
			}
			this.executeCommand("xmlImport", commandProps);
		}
	}
}
