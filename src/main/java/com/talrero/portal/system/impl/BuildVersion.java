/*
 * Reads a build version from an XML config file and an installed version from a server jar's
 * manifest, and publishes them as the system properties portal.build and portal.upgrade. The
 * static queries (isInitialized, isUpgrade and the others) later read these properties back. init
 * picks the jar path, or the OSGi bundle's own file instead, then hands off to the two-argument
 * init. updateConfigs later rewrites the config file when the versions differ. Separately,
 * UpdateInfo records are gathered from bundle manifest headers and update.cnf resources and cached
 * in two static lists, one filtered and one with every contributor.
 */
package com.talrero.portal.system.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.boot.StartupManager;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.start.BootstrapClassLoader;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This component populates property "portal.build" with the value it reads from the file with name that was passed to it.
 * 
 * If property equals {@link BuildVersion#NO_VERSION} there was no version in the file
 *
 */
public class BuildVersion implements IInitializable 
{
	/**
	 * Sentinel meaning no usable version was read; isInitialized treats a build version equal to
	 * it as not initialized.
	 */
	public static final String NO_VERSION = "0.0.0.0.0";
	/**
	 * An unexpanded placeholder in the config file; extractBuildVersion turns it into NO_VERSION.
	 */
	public static final String DEV_VERSION = "${build.version}";
	
	/**
	 * Property names under which the two versions are stored and later read by getBuildVersion and
	 * getInstalledVersion.
	 */
	public static final String BUILD_VERSION = "portal.build";
	public static final String INSTALLED_VERSION = "portal.upgrade";
	
	/**
	 * System properties naming the jar; the old key is consulted only in library mode when the
	 * primary path is missing.
	 */
	public static final String PORTAL_JAR_KEY = "portal.jar";
	public static final String PORTAL_JAR_OLD_KEY = "portal.jar.old";
	public static final String PORTAL_JAR_PATH = "common/lib/wm-caf-server.jar";

	/**
	 * Default location used when portal.jar is unset, resolved through FileUtil.getRealLocation.
	 */
	protected static final String PORTAL_JAR = "dist:/../" + PORTAL_JAR_PATH;

	protected static final String BUILD_QUERY = "/version";

	protected static final String BUILD_VERSION_ATTR = "buildnumber";
	/**
	 * MessageFormat template; updateConfigs replaces {0} with the installed version.
	 */
	protected static final String CONFIG_FILE_TEMPLATE = "<version buildnumber=\"{0}\"/>";
	/**
	 * A fix name equal to this placeholder, ignoring case, is never added to updateInfos.
	 */
	protected static final String FIX_NAME_TEMPLATE = "${fix.name}";
	/**
	 * Stands in for an empty fix or product name in addUpdateInfo, which also marks the record
	 * invalid.
	 */
	protected static final String EMPTY = "Empty";
	
    /**
     * Comma-separated jar names under common/lib that are searched for update.cnf; the list can be
     * overridden by the named system property.
     */
    private static String COMMON_LIB_JARS_TO_EXPLORE
		= System.getProperty("com.talrero.portal.system.commonlib.jars.with.update.cnf", "wm-directory-components.jar");
	
    static Log s_log = LogFactory.getLog(BuildVersion.class);
	
	/**
	 * Set by init(IComponentData, String), used by updateConfigs as the file to rewrite, and
	 * cleared by shutdown.
	 */
	protected static String m_configFileName = null;
	/**
	 * When true, addUpdateInfo drops records whose fix and product names are already present, and
	 * main prints the filtered list.
	 */
	protected static boolean filterFixes =
			System.getProperty("filterFixes", "true").equalsIgnoreCase("true");
	protected static boolean filterLPDefault = Boolean.parseBoolean(System.getProperty("filterLPDefault", "true"));
	private static boolean clusterNodeInitialization = false;
	private static boolean clusterSubsequentNodeInitialization = false;
    private static String mwsCommonLibFixVersion = null;
    /**
     * Keeps the version read from the file, because updateConfigs may later overwrite the
     * portal.build property.
     */
    private static String m_LastRecordedBuildVersion = null;
    /**
     * Set by updateConfigs when the first three version segments differ or the build version is
     * uninitialized.
     */
    private static boolean justInitialized = false;
	
	/**
	 * Both lists are built lazily and null means not yet read; addUpdateInfo appends to one of
	 * them, so it must already exist when a scan runs.
	 */
	private static List<UpdateInfo> updateInfos;
	private static List<UpdateInfo> contributorList;

	
	private static final String PROPERTY_PORTAL_HOME_NEW = "portal.home";
	private static final String PROPERTY_SERVER_HOME_NEW = "server.home";
	private static final String PROPERTY_SERVER_NAME = "server.name";
	
	public BuildVersion() 
	{
	}

	/**
	 * @see com.talrero.portal.system.init.IInitializable#init(com.talrero.portal.system.IComponentData, java.lang.String)
	 */
	@Override
	public void init(IComponentData data, String phase) throws InitializationException 
	{
		// Library mode changes path resolution and failure handling: errors are only logged, and
		// the return skips validateLibraryModeBoot.
		boolean libraryMode = PortalSystem.isLibraryMode();

		try 
		{
			m_configFileName = data.getConfigFile();
			
			String portalJarFile = getPortalJarFile(libraryMode);

			// Outside library mode the bundle file always replaces the resolved path, even when
			// that path exists; in library mode it is used only when the path is missing.
			if(!new File(portalJarFile).exists() || !libraryMode)
			{
				BundleContext bundleContext = PortalSystemActivator.getBundleContext();
				Bundle serverBundel = bundleContext.getBundle();
		        File serverBundleFile;
		        serverBundleFile = FileLocator.getBundleFile(serverBundel);			
		        if(!serverBundleFile.exists())
		        {
		        	// The message names the originally resolved path, not the bundle file.
		        	throw new FileNotFoundException(portalJarFile);
		        }
		        portalJarFile = serverBundleFile.getAbsolutePath();
			}
			
			init(m_configFileName, portalJarFile);
		} 
		catch (Exception e) 
		{
			if(libraryMode)
			{
				s_log.warn(e);
				return;
			}
			throw new InitializationException(e);
		}
		
        // Throws exception if something is wrong in configuration
		validateLibraryModeBoot();
	}

	/**
	 * Uses the portal.jar property, or PORTAL_JAR when it is empty. In library mode a missing file
	 * falls back to portal.jar.old, but only if that file exists. Outside library mode the path is
	 * returned whether or not it exists.
	 */
	public static String getPortalJarFile(boolean libraryMode) throws IOException
	{
		String portalJarKey = System.getProperty(PORTAL_JAR_KEY);
		if(StringTools.isEmpty(portalJarKey))
		{
			if(libraryMode)
			{
				s_log.warn("no property defined for [" + PORTAL_JAR_KEY + "]");
			}
			portalJarKey = PORTAL_JAR;
		}
		
		String portalJarFile = FileUtil.getRealLocation(portalJarKey);
		File file = new File(portalJarFile);
		if(!file.exists() && libraryMode)
		{
			s_log.warn("can't find [" + portalJarKey + "] at [" + portalJarFile + "].");
			
			String oldPortalJarKey = System.getProperty(PORTAL_JAR_OLD_KEY);
			if(!StringTools.isEmpty(oldPortalJarKey))
			{
				String oldPortalJarFile = FileUtil.getRealLocation(oldPortalJarKey);
				s_log.info("Try to use older key [" + oldPortalJarKey + "] at [" + oldPortalJarFile + "]");
				file = new File(oldPortalJarFile);
				if(file.exists())
				{
					// If the old file is also missing, the primary path is returned unchanged.
					portalJarFile = oldPortalJarFile;
				}
			}
			else
			{
				s_log.warn("no property defined for [" + PORTAL_JAR_OLD_KEY + "]");
			}
		}
		return portalJarFile;
	}
	
	/**
	 * An IOException is logged at fatal level and not rethrown, so the object can exist with the
	 * properties unset.
	 */
	public BuildVersion(String buildVersionXmlFile, String portalJarFile)
	{
		try 
		{
			init(buildVersionXmlFile, portalJarFile);
		} 
		catch (IOException e) 
		{
			s_log.fatal(e);
		}
	}
	
	/**
	 * The build version is read and published first, then passed as the default for the installed
	 * version. Example: a config with buildnumber 10.5.0.0.123 and a jar manifest with no usable
	 * version give both properties the value 10.5.0.0.123.
	 */
	public void init(String buildVersionXmlFile, String portalJarFile) throws IOException
	{
		String version = extractBuildVersion(buildVersionXmlFile);
		s_log.info("MWS BuildVersion: " + version);
		System.setProperty(BUILD_VERSION, version);
		m_LastRecordedBuildVersion = new String(version);
		
		// Any exception from reading the jar propagates after portal.build has already been set.
		String upgradeVersion = extractUpgradeVersion(portalJarFile, version);
		s_log.info("MWS InstalledVersion: " + upgradeVersion);
		System.setProperty(INSTALLED_VERSION, upgradeVersion);
	}
	
	/**
	 * @param portalJarFile should contain real location of file
	 */
	public static String extractUpgradeVersion(String portalJarFile, String defaultValue) throws IOException
	{
		JarFile jarFile = null;
		try
		{

		String upgradeVersion = NO_VERSION;
		jarFile = new JarFile(portalJarFile);
		Manifest manifest = jarFile.getManifest();
		Attributes attrs = manifest.getEntries().get("webMethods");
		if (attrs != null)
		{
			String implVersionWithoutBuildNumber = (String) attrs.get(Attributes.Name.IMPLEMENTATION_VERSION);
			String buildNumber = (String) attrs.get(new Attributes.Name("webM-buildNumber"));
			upgradeVersion = implVersionWithoutBuildNumber + "." + buildNumber;
		}
		else 
		{
			// No webMethods section: fall back to the bundle version
			Attributes attr = manifest.getMainAttributes();
			upgradeVersion = attr.getValue("Bundle-Version");
		}
		
		// An empty or null result is replaced by the caller's default; the initial NO_VERSION is
		// always overwritten by one of the branches above.
		if(StringTools.isEmpty(upgradeVersion))
		{
			upgradeVersion = defaultValue;
		}
		return upgradeVersion;
		}
		finally
		{
			// Runs on every exit, including exceptions, so the jar is closed.
			if(jarFile != null)
			{
				jarFile.close();
			}
		}
	}
	
	/**
	 * Takes the buildnumber attribute of the element selected by /version. It returns NO_VERSION
	 * when the document or element is absent or the value is the unexpanded placeholder. Under the
	 * DOM standard, a missing attribute yields an empty string rather than NO_VERSION.
	 */
	public static String extractBuildVersion(String buildVersionXmlFile) throws IOException
	{
		String version = NO_VERSION;
		InputStream is = null;

		is = FileUtil.getInputStream(buildVersionXmlFile);
		
		Document configDocument = XMLUtil.loadDocumentFromInputStream(is);
		if (configDocument != null)
		{
			Element elRootConfig = XMLUtil.selectElement(configDocument.getDocumentElement(), BUILD_QUERY);
			if (elRootConfig != null)
			{
				version = elRootConfig.getAttribute(BUILD_VERSION_ATTR);
				if (DEV_VERSION.equals(version))
				{
					version = NO_VERSION;
				}
			}
		}
		
		return version;
	}

	/**
	 * Compares only the first three dot-separated segments. Example: 10.5.0.0.123 and 10.5.0.1.7
	 * match on 10, 5 and 0, so the result is true. A null build version, or one starting with 0.0
	 * such as NO_VERSION, gives false. A parsing failure, such as fewer than three segments or a
	 * null installed version, is logged and counted as equal.
	 */
	private static boolean isMajorVersionEqual()
	{
		String buildVer = getBuildVersion();
		if(buildVer == null || buildVer.startsWith("0.0"))
		{
			return false;
		}
		try
		{
			String[] buildTokens = buildVer.split("\\."); 
			String[] installTokens = getInstalledVersion().split("\\."); 
	
			return (buildTokens[0].equals(installTokens[0]) && 
							buildTokens[1].equals(installTokens[1]) && 
							buildTokens[2].equals(installTokens[2])); 
		}
		catch (Exception ex)
		{
			s_log.error("Failed while comparing major versions! buildVer: " + buildVer + " installedVer: " + 
							getInstalledVersion(), ex);
		}
		
		// Default to true;
		return true;
	}
	
	static void updateConfigs()
	{
		// True when the versions differ in their first three segments or the build version is
		// uninitialized.
		justInitialized = !isMajorVersionEqual();
		
		// The rewrite also happens when only the later segments differ, since the full strings are
		// compared.
		if(justInitialized || !getBuildVersion().equals(getInstalledVersion()))
		{
			try
			{
				// Write through the persistent stream
				try (Writer wr = new OutputStreamWriter(FileUtil.getPersistentStream(m_configFileName)))
				{
					// Example: installed 10.5.0.0.42 writes <version buildnumber="10.5.0.0.42"/>.
					// portal.build is then set to the installed version, so later isUpgrade and
					// isBuildVersionUpgrade calls see equal versions.
					String configContent = MessageFormat.format(CONFIG_FILE_TEMPLATE, getInstalledVersion());
					wr.write(configContent);
					System.setProperty(BUILD_VERSION, getInstalledVersion());
				}
			}
			catch (IOException ioex)
			{
				// Write failures are logged and not thrown, and the property is then left as it
				// was.
				s_log.fatal(ioex);
			}
		}
	}

	/*
	 * @see com.talrero.portal.system.IComponent#shutdown()
	 */
	@Override
	public void shutdown() 
	{
		// Resets flags and the config file name only; the version properties and cached update
		// lists stay.
		m_configFileName = null;
		clusterNodeInitialization = false;
		clusterSubsequentNodeInitialization = false;
		justInitialized = false;
	}

	/**
	 * get complete version of Portal
	 * 
	 * @return version
	 */
	static public String getVersion() 
	{
		// Returns the installed version, not the build version.
		return getInstalledVersion();
	}
	
	public static String getLastRecordedBuildVersion()
	{
		return m_LastRecordedBuildVersion;
	}
	
	public static boolean isJustInitialized()
	{
		return justInitialized;
	}
	
	/**
	 * One installed-fix record. equals and hashCode use fix, product, version and component but
	 * not readFrom, so the same fix from a manifest and from update.cnf for one component compares
	 * equal.
	 */
	public static class UpdateInfo
	{
		String fixName;
		String productName;
		String productVersion;
		String component;
		String readFrom;
		
		public String getFixName()
		{
			return fixName;
		}
		public String getProductName()
		{
			return productName;
		}
		public String getProductVersion()
		{
			return productVersion;
		}
		public String getcomponent()
		{
			return component;
		}
		public String getReadFrom()
		{
			return readFrom;
		}
		
		UpdateInfo(String fixName, String productName, String productVersion, String component, String readFrom)
		{
			this.fixName = fixName;
			this.productName = productName;
			this.productVersion = productVersion;
			this.component = component;
			this.readFrom = readFrom;
		}
		
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((component == null) ? 0 : component.hashCode());
			result = prime * result + ((fixName == null) ? 0 : fixName.hashCode());
			result = prime * result + ((productName == null) ? 0 : productName.hashCode());
			result = prime * result + ((productVersion == null) ? 0 : productVersion.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			UpdateInfo other = (UpdateInfo) obj;
			if (component == null)
			{
				if (other.component != null) return false;
			}
			else if (!component.equals(other.component)) return false;
			if (fixName == null)
			{
				if (other.fixName != null) return false;
			}
			else if (!fixName.equals(other.fixName)) return false;
			if (productName == null)
			{
				if (other.productName != null) return false;
			}
			else if (!productName.equals(other.productName)) return false;
			if (productVersion == null)
			{
				if (other.productVersion != null) return false;
			}
			else if (!productVersion.equals(other.productVersion)) return false;
			return true;
		}
		@Override
		public String toString()
		{
			return String.format("UpdateInfo [fixName=%s, productName=%s, productVersion=%s, componant=%s, readFrom=%s ]", fixName, productName, productVersion, component,
					readFrom);
		}
	}
	
	/**
	 * Makes addURL public so readUpdatesFromClasses can add WEB-INF/classes folders after
	 * construction.
	 */
	protected static class UpdatesClassLoader extends BootstrapClassLoader
	{
		public UpdatesClassLoader (String []codeSources) throws Exception
		{
			super(codeSources);
		}
		
		//Override from the super class to make it public 
		@Override
		public void addURL (URL url)
		{
			super.addURL(url);
		}
	}
	
	/**
	 * The next getUpdatesList call rescans; the contributor list is only reset through
	 * getContributerList(true).
	 */
	public synchronized static void resetUpdatesInfo()
	{
		updateInfos = null;
	}
	
	/**
	 * Manifests are read before update.cnf files, so under filtering a manifest record wins over a
	 * later duplicate with the same fix and product names.
	 */
	private static void readUpdatesInfo(boolean useUpdateInfo)
	{
		// Bundles with a Bundle-UpdateInfo manifest entry, then update.cnf files
		readUpdatesFromManifest(useUpdateInfo);
		
		readUpdatesCnfFiles (useUpdateInfo);
	}

	/**
	 * Scans the context class loader, then the server system and deploy folders, then the
	 * configured common/lib jars, then the updates folder. An exception stops the remaining
	 * sources and is logged as a warning.
	 */
	private static void readUpdatesCnfFiles(boolean useUpdateInfo)
	{
		try
		{
			ClassLoader cl = Thread.currentThread().getContextClassLoader();

			readUpdatesInfo(cl, useUpdateInfo);

			String serverHomePath =
					System.getProperty(PROPERTY_SERVER_HOME_NEW);
			File serverSystemHome = null;
			File serverDeployHome = null;
			File commonLibHome = null;
			
			if(serverHomePath != null)
			{
				serverSystemHome = new File(serverHomePath, "system");
				serverDeployHome = new File(serverHomePath, "deploy");
				
				// Example: server.home /opt/x/server/default gives /opt/x here, and
				// readUpdatesFromCommonLib then looks in /opt/common/lib, one level higher again.
				commonLibHome = new File(serverHomePath).getParentFile().getParentFile();
			}
			else
			{
				// Without server.home, paths are built from portal.home (default "..") and
				// server.name (default "default").
				String portalHome =
						System.getProperty(PROPERTY_PORTAL_HOME_NEW, "..");
				String serverName =
						System.getProperty(PROPERTY_SERVER_NAME, "default");
				
				serverHomePath = "server/" + serverName;
				
				serverSystemHome = new File(portalHome, serverHomePath + "/system");
				serverDeployHome = new File(portalHome, serverHomePath + "/deploy");
				
				commonLibHome = new File(portalHome);
			}
			if (serverSystemHome.exists())
			{
				UpdatesClassLoader compCL = new UpdatesClassLoader(new String[] { 
					serverSystemHome.getAbsolutePath(), serverDeployHome.getAbsolutePath() });

				// Add all WEB-INF/classes folders
				readUpdatesFromClasses(serverDeployHome, compCL);
				readUpdatesInfo(compCL, useUpdateInfo);
				
				// The loader is closed once its update.cnf files have been read.
				compCL.close();
				compCL = null;
			}
	
			// Add the configured jar files in common/lib
			readUpdatesFromCommonLib(commonLibHome, useUpdateInfo);
			
			readUpdatesFromUpdatesFolder(commonLibHome, useUpdateInfo);
		} 
		catch (Exception e) 
		{
			s_log.warn("Failed to read updates from default classloader.", e);
		}
	}

    /**
     * Resolves common/lib next to the parent of the given folder and scans only the jars named in
     * COMMON_LIB_JARS_TO_EXPLORE.
     */
    private static void readUpdatesFromCommonLib (File mws_install_root, boolean useUpdateInfo) throws Exception
    {
		File f = new File (mws_install_root.getParentFile(), "common/lib");
		if (f.exists() && f.isDirectory())
		{
			String[] jars = COMMON_LIB_JARS_TO_EXPLORE.split(",");
			URL[] jar_urls = new URL[jars.length];
			for (int i = 0; i < jars.length; i++)
			{
				jar_urls[i] = (new File (f, jars[i])).getAbsoluteFile().toURI().toURL();
			}

			URLClassLoader cl = new URLClassLoader (jar_urls);
			readUpdatesInfo(cl, useUpdateInfo);
			cl.close();
		}
    }

    /**
     * Scans every .jar directly inside the updates folder; subfolders are not searched.
     */
    private static void readUpdatesFromUpdatesFolder (File mws_install_root, boolean useUpdateInfo) throws Exception
    {
		File f = new File (mws_install_root.getParentFile(), "MWS/updates");
		if (f.exists() && f.isDirectory())
		{
			File []listFiles = f.listFiles(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String filename)
				{
					return filename.endsWith(".jar");
				}
			});
			URL[] jar_urls = new URL[listFiles.length];
			for (int i = 0; i < listFiles.length; i++)
			{
				jar_urls[i] = listFiles[i].getAbsoluteFile().toURI().toURL();
			}

			URLClassLoader cl = new URLClassLoader (jar_urls);
			readUpdatesInfo(cl, useUpdateInfo);
			cl.close();
		}
    }

    /**
     * Walks the tree recursively and adds a folder named classes only when its parent is named
     * WEB-INF, ignoring case. It does not descend into any folder named classes, and files end the
     * recursion.
     */
    private static void readUpdatesFromClasses (File folder, UpdatesClassLoader classLoader) throws Exception
    {
    	if (folder == null || folder.isFile())
    	{
    		return;
    	}
    	else 
    	{
	    	if (folder.getName().equals("classes"))
	    	{
	    		if (new File(folder.getParent()).getName().equalsIgnoreCase("WEB-INF"))
	    		{
	    			classLoader.addURL(folder.getAbsoluteFile().toURI().toURL());
	    		}
	    	}
	    	else
	    	{
	    		File [] files = folder.listFiles();
	    		if (files != null)
	    		{
					for (File file : files)
					{
						readUpdatesFromClasses(file, classLoader);
					}
	    		}
	    	}
    	}
    }

	/**
	 * Each bundle with a non-empty Bundle-UpdateInfo header contributes records, using its
	 * symbolic name as the component.
	 */
	protected static void readUpdatesFromManifest(boolean useUpdateInfo) 
    {
    	// Without the OSGi container the manifests can't be read
        BundleContext bundleContext = PortalSystemActivator.getBundleContext();
        if (bundleContext == null)
        {
        	s_log.warn("Bundle Context could not be loaded from the OSGi container. Fix version can not be read from the manifests, unless the OSGi container is started.");
        	return;
        }
    	Bundle[] bundleArray = bundleContext.getBundles();
		
		for (Bundle bundle : bundleArray)
		{
			Dictionary<String, String> dictionary = bundle.getHeaders();
			if (dictionary != null)
			{
				String value = dictionary.get("Bundle-UpdateInfo");
				if (StringTools.notEmpty(value))
				{
					processBundleUpdateInfo(value, dictionary.get("Bundle-SymbolicName"), useUpdateInfo);
				}
			}
		}
    }
	
	/**
	 * The header holds comma-separated entries, each made of semicolon-separated key=value items.
	 * Example:
	 * "updateName=F1;updateProductName=P;updateProductVersion=1.0,updateName=F2;updateProductName=P"
	 * yields F1/P/1.0 and F2/P/null. Unknown items are ignored, and a leading space stops a prefix
	 * from matching.
	 */
	private static void processBundleUpdateInfo(String value, String component, boolean useUpdateInfo) {
		s_log.debug("Loading manifest update info: value=" + value + " from: " + component);
		String[] updates = value.split(",");
		for (String info : updates) {
			String[] items = info.split(";");
			String productVersion = null;
			String productName = null;
			String fixName = null;
			for (String item : items) {
				if (item.startsWith("updateName=")) {
					fixName = item.substring("updateName=".length());
				} else if (item.startsWith("updateProductName=")) {
					productName = item.substring("updateProductName=".length());
				} else if (item.startsWith("updateProductVersion=")) {
					productVersion = item.substring("updateProductVersion=".length());
				}
			}
			
			addUpdateInfo(useUpdateInfo, fixName, productName, productVersion, component, "Manifest");
		}
	}

    /**
     * ClassLoader.getResources also returns resources found through parent loaders, so the same
     * update.cnf can be seen by several scans; only filterFixes deduplicates them.
     */
    private static void readUpdatesInfo(ClassLoader classLoader, boolean useUpdateInfo) throws Exception 
    {
    	Enumeration<URL> resources = classLoader.getResources("update.cnf");
    	if (resources == null) return;
    	
    	while (resources.hasMoreElements())
    	{
    		URL url = resources.nextElement();

    		URLConnection conn = url.openConnection();
    		// Caching is off so each read opens the resource afresh instead of reusing a shared
    		// cached connection.
    		conn.setUseCaches(false);

    		Properties properties = new Properties();
    		try (InputStream is = conn.getInputStream())
    		{
				properties.load(is);
			}
    		String fixName = properties.getProperty("updateName");
    		// Entries without a fix or product name are skipped here, so unlike manifest entries
    		// they never reach the contributor list.
    		if (StringTools.isEmpty(fixName)) continue;
    		
    		String productName = properties.getProperty("updateProductName");
    		s_log.debug("Loading update info: name=" + productName + ", fix=" + fixName + " from " + url);
    		if (StringTools.isEmpty(productName)) continue;
    		
    		String productVersion = properties.getProperty("updateProductVersion");
    		
    		// Derives the component from the URL path. For jar:file:/opt/a/b.jar!/update.cnf the
    		// path is file:/opt/a/b.jar!/update.cnf, and cutting the six characters of file:/ up
    		// to the ! gives opt/a/b.jar. For /opt/app/WEB-INF/classes/update.cnf the result is
    		// opt/app. Any other path is kept whole.
    		String component = url.getFile();
    		int end = component.lastIndexOf("!");
    		if (end > 0) 
    		{
    			component = component.substring(6, end);
    		}
    		else 
    		{
    			end = component.lastIndexOf("WEB-INF");
    			if (end > 0) 
    			{
    				component = component.substring(1, end-1);
    			}
    		}
    		
    		addUpdateInfo(useUpdateInfo, fixName, productName, productVersion, component, "Update.cnf");
    	}
    }
    
    /**
     * Empty names become Empty and mark the record invalid. With useUpdateInfo, only valid,
     * non-placeholder records go to updateInfos, deduplicated by fix and product when filterFixes
     * is set. Otherwise every record goes to contributorList unfiltered.
     */
    private static void addUpdateInfo(boolean useUpdateInfo, String fixName, String productName, String productVersion, String component, String readFrom)
    {
		boolean valid = true;
		if (StringTools.isEmpty(fixName))
		{
			fixName = EMPTY;
			valid = false;
		}
		if (StringTools.isEmpty(productName)) 
		{
			productName = EMPTY;
			valid = false;
		}
		
		UpdateInfo updateInfo = new UpdateInfo(fixName, productName, productVersion, component, readFrom);
		if (useUpdateInfo)
		{
			if (valid && !FIX_NAME_TEMPLATE.equalsIgnoreCase(fixName))
			{
				boolean add = true;
				if (filterFixes)
				{
					// A linear search of the list for each record, matching exact fix and product
					// names.
					for (UpdateInfo testUpdateInfo : updateInfos)
					{
						if (testUpdateInfo.getFixName().equals(fixName) && 
							testUpdateInfo.getProductName().equals(productName)) 
						{
							add = false;
							break;
						}
					}
				}
				
				if (add)
				{
					updateInfos.add(updateInfo);
					s_log.debug(BuildVersion.class.getSimpleName() + ": added update info: " + updateInfo);
				}
			}
			else
			{
				s_log.debug(BuildVersion.class.getSimpleName() + ": update info is not added: " + updateInfo);
			}
		}
		else
		{
			contributorList.add(updateInfo);
			s_log.debug(BuildVersion.class.getSimpleName() + ": added contributor info: " + updateInfo);
		}
    
    }
	
	/**
	 * Synchronized so the lazy scan runs once; callers get the cached list instance until
	 * resetUpdatesInfo.
	 */
	public synchronized static List<UpdateInfo> getUpdatesList() 
	{
		if (updateInfos == null) 
		{
			updateInfos = new ArrayList<UpdateInfo>();
			readUpdatesInfo(true);
		}
		
		return updateInfos;
	}
	
	/**
	 * reset drops the cache and forces a full rescan into a new list.
	 */
	public synchronized static List<UpdateInfo> getContributerList(boolean reset) 
	{
		if (reset) contributorList = null;
		
		if (contributorList == null) 
		{
			contributorList = new ArrayList<UpdateInfo>();
			readUpdatesInfo(false);
		}
		
		return contributorList;
	}
	
	
	/**
	 * @return the buildVer
	 */
	public static String getBuildVersion()
	{
		return System.getProperty(BUILD_VERSION);
	}

	public static String getInstalledVersion()
	{
		return System.getProperty(INSTALLED_VERSION);
	}

	/**
	 * Compares the versions without their last segment. Example: 10.5.0.0.123 against 10.5.0.0.200
	 * gives false, while 10.5.0.0.123 against 10.7.0.0.5 gives true. It is false when the build
	 * version is unset or NO_VERSION, and also in interop mode. If the interop check throws, it is
	 * logged and the comparison proceeds.
	 */
	public static boolean isUpgrade()
	{
		String buildVersion = getBuildVersion();
		if(buildVersion == null)
		{
			return false;
		}

		try
		{
			if(isInitialized() && StartupManager.isInteropMode())
			{
				return false;
			}
		}
		catch (InitializationException ie)
		{
			s_log.warn("Interop mode not supported ", ie);
		}
		
		return (isInitialized() && !stripBuildNumber(buildVersion)
				.equals(stripBuildNumber(getInstalledVersion())));
	}

	/**
	 * compares the full versions, including the build number
	 */
	public static boolean isBuildVersionUpgrade()
	{
		// Example: 10.5.0.0.123 against 10.5.0.0.200 gives true here but false from isUpgrade.
		String buildVersion = getBuildVersion();
		if(buildVersion == null)
		{
			return false;
		}
		
		return (isInitialized() && !buildVersion.equals(getInstalledVersion()));
	}

	/**
	 * An unset property also counts as initialized, because NO_VERSION.equals(null) is false; the
	 * callers above check for null first.
	 */
	public static boolean isInitialized()
	{
		return !NO_VERSION.equals(getBuildVersion());
	}
	
	public static String stripBuildNumber(String version)
	{
		return StringTools.stripLastSegment(version, ".");
	}
	
	/**
	 * Lists fixes through UpdateInfoOffline instead of the live scan. filterFixes selects the
	 * filtered updates, or all contributors printed with component and full record.
	 */
	public static void main(String[] argv) throws Exception {
	    UpdateInfoOffline offline = new UpdateInfoOffline(filterFixes);
	    List<BuildVersion.UpdateInfo> updatesList = null;
        if (filterFixes) {
            updatesList = offline.getUpdatesListFromFiles();
        } else {
            updatesList = offline.getContributerListFromFiles(true);
        }
        if (updatesList.size() > 0) {
            if (filterFixes) {
                System.out.println("My webMethods Server installed updates:");
            } else {
                System.out.println("My webMethods Server all contributors to installed updates:");
            }
            System.out.println();
            for (BuildVersion.UpdateInfo updateInfo : updatesList) {
                System.out.println(updateInfo.productName + " <----> " + updateInfo.getFixName());
                if (!filterFixes) {
                    System.out.println(updateInfo.getcomponent());
                    System.out.println(updateInfo.toString());
                }
                System.out.println("----------");
            }
        } else {
            System.out.println("No updates are installed for My webMethods Server");
        }
	}

	/**
	 * @param _clusterNodeInitialization the clusterNodeInitialization to set
	 */
	public static void setClusterNodeInitialization(boolean _clusterNodeInitialization)
	{
		// The cluster flags are only stored and read here, and shutdown clears them.
		BuildVersion.clusterNodeInitialization = _clusterNodeInitialization;
	}

	/**
	 * @return the clusterNodeInitialization
	 */
	public static boolean isClusterNodeInitialization()
	{
		return BuildVersion.clusterNodeInitialization;
	}

	/**
	 * @param _clusterSubsequentNodeInitialization the clusterSubsequentNodeInitialization to set
	 */
	public static void setClusterSubsequentNodeInitialization(boolean _clusterSubsequentNodeInitialization)
	{
		BuildVersion.clusterSubsequentNodeInitialization = _clusterSubsequentNodeInitialization;
	}

	/**
	 * @return the clusterSubsequentNodeInitialization
	 */
	public static boolean isClusterSubsequentNodeInitialization()
	{
		return BuildVersion.clusterSubsequentNodeInitialization;
	}

    /**
     * Collects the fix names of records whose product is Infrastructure, ignoring case, and whose
     * fix name has the given prefix, then caches the set's toString, such as [A, B] in HashSet
     * order. An empty update list leaves the cache null, so the next call tries again. A non-empty
     * list with no match caches [], and resetUpdatesInfo does not clear this cache.
     */
    public static String getMWSCommonLibFixVersion() {
        if(mwsCommonLibFixVersion == null) {
            HashSet<String> hset = new HashSet<String>();
            List<UpdateInfo> updatesList = getUpdatesList();
            if (updatesList.size() > 0) {
                for (UpdateInfo updateInfo : updatesList) {
                    if (updateInfo.productName.equalsIgnoreCase("Infrastructure") && updateInfo.fixName.startsWith("MWS")) {
                        hset.add(updateInfo.getFixName());
                    }
                }
                mwsCommonLibFixVersion = hset.toString();
            }
        }
        return mwsCommonLibFixVersion;
    }

    /**
     * Returns true if the current upgrade is migration from version 7.x.
     *
     * @return boolean indicating if the current upgrade is migration from version 7.x.
     */
    public static boolean isUpgradeFrom7x()
    {
        // Requires isUpgrade and a build version starting with "7.". Example: build 7.1.2.0.5 with
        // installed 10.5.0.0.42 gives true.
        boolean upgrade = isUpgrade();
        if (!upgrade)
        {
            return false;
        }
        String buildVersion = getBuildVersion();
        if (buildVersion == null)
        {
            return false;
        }
        return isInitialized() && buildVersion.startsWith("7.");
    }
    
    /**
     * method is executed for library mode run of the server. It checks if configuration will allow working without issues. Method throws exception if checks fail.
     */
    private static void validateLibraryModeBoot() throws InitializationException
    {
    	// Does nothing outside library mode. Outside the hosting runtime, and unless the allow
    	// property is true, an uninitialized or upgrading build throws. Inside the runtime, a
    	// database level that differs from the property file throws unless the build is
    	// initialized and interop mode is on.
    	if (!PortalSystem.isLibraryMode())
    		return;
    	
    	// The presence of watt.server.port is taken to mean the code is running inside the hosting
    	// server runtime.
    	boolean inISRuntime = System.getProperty("watt.server.port") != null;
    	if (!inISRuntime)
    	{
            // Outside of IS check if it allowed by property.
            boolean allowCDSBootstrapOutsideIS =
            		Boolean.parseBoolean(System.getProperty("com.zallador.cds.allow.any.bootstrap", "false"));
            if (!allowCDSBootstrapOutsideIS)
            {
    			// Outside of IS, not allowed to have pristine database, or to upgrade.
            	if (!isInitialized()) 
            	{
                	throw new InitializationException(com.talrero.portal.resources.System.class, "POP.005.0039", null, 2);            		
            	}

            	if (isUpgrade())
            	{
                	throw new InitializationException(com.talrero.portal.resources.System.class, "POP.005.0040", null, 2);            		
            	}
    		}
    	}
    	else
    	{
    		// INSIDE IS RUNTIME
    		if (!StartupManager.isDbLevelTheSameAsInPropFile())
    		{
    			if (!isInitialized() || !StartupManager.isInteropMode())
                {
                	throw new InitializationException(com.talrero.portal.resources.System.class, "POP.005.0044", null, 2);
                }
        	}
    	}
    }
}
