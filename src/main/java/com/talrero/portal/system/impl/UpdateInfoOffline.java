/*
 * Collects records of installed updates without a running server, from update.cnf property files
 * and the Bundle-UpdateInfo manifest attribute found on the context class loader, in deploy
 * archives, the server system folder, common lib jars and runtime bundle plugin folders. The two
 * public getters each fill one list lazily by running the same readers, and the useUpdateInfo flag
 * they set decides which list addUpdateInfo writes to. Read failures are printed to standard
 * output and leave whatever was gathered so far.
 */
package com.talrero.portal.system.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.start.BootstrapClassLoader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class UpdateInfoOffline {
	
	protected static final String DEFAULT_FIX_NAME = "${fix.name}";
	protected static final String FILE_EXT_WAR=".war";
	protected static final String FILE_EXT_PDP=".pdp";
	protected static final String FILE_EXT_CDP=".cdp";
	protected static final String EMPTY = "Empty";
	/**
	 * An entry whose fix name equals this placeholder, compared case-insensitively, is never added
	 * to updateInfos, though it still goes to the contributor list.
	 */
	protected static final String FIX_NAME_TEMPLATE = "${fix.name}";
	/**
	 * A comma-separated list of jar names under common/lib; readUpdatesFromCommonLib splits it on
	 * commas and does not trim the names.
	 */
	protected static String COMMON_LIB_JARS_TO_EXPLORE = System.getProperty("com.talrero.portal.system.commonlib.jars.with.update.cnf","wm-directory-components.jar");

	/**
	 * Both lists stay null until their getter first runs; each getter creates its list before
	 * reading so that addUpdateInfo can add to it.
	 */
	protected List<BuildVersion.UpdateInfo> updateInfos;
	protected List<BuildVersion.UpdateInfo> contributorList;
	//this is a switch to determine if following files are for fixInfo or contributorlist (which is not fix info)
	 
	protected boolean useUpdateInfo = false;
	/**
	 * When true, an update whose fix name and product name both match an entry already in
	 * updateInfos is dropped.
	 */
	protected boolean filterFixes = true;
	protected boolean debug = false;

	protected static final String PROPERTY_PORTAL_HOME_NEW = "portal.home";
	protected static final String PROPERTY_SERVER_HOME_NEW = "server.home";
	protected static final String PROPERTY_SERVER_NAME = "server.name";
	
	public UpdateInfoOffline(boolean filterFixes) {
		this.filterFixes = filterFixes;
	}
	
	/**
	 * Declares addURL public and passes it to the superclass, so archives can be added after the
	 * loader is built with its root folders.
	 */
	protected class UpdatesClassLoader extends BootstrapClassLoader {

		public UpdatesClassLoader(String[] roots) throws Exception {
			super(roots);
		}

		@Override
		public void addURL(URL url) {
			super.addURL(url);
		}
	}
	
	/**
	 * Reads update.cnf from the context class loader, then from WEB-INF/classes of the deploy
	 * archives, then from the common lib jars; any exception stops the remaining steps.
	 */
	protected void readUpdateCnfFiles() {
		
		UpdatesClassLoader compCL=null;
		 
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			readUpdatesInfo(classLoader, "update.cnf");

			File serverDeployHome = getServerDeployHome();
			File serverSystemHome = new File(serverDeployHome, "../system");

			//next locate web apps update.cnf files
			if(serverDeployHome.exists()){
				compCL = new UpdatesClassLoader(new String[]{serverSystemHome.getAbsolutePath(), serverDeployHome.getAbsolutePath()});
			}
			if(compCL!=null){
				loadFilesIntoClassLoader(serverDeployHome, compCL);

				readUpdatesInfo(compCL, "WEB-INF/classes/update.cnf");
				compCL.close();
				compCL=null;
			}
			
			// Three parents up from the deploy folder; if an exception occurs earlier, the common
			// lib jars are not read at all.
			readUpdatesFromCommonLib( serverDeployHome.getParentFile().getParentFile().getParentFile());

		} catch (Exception e) {
			printWarning(e, " Failed to read updates from default classloader.");
		}
	}

	protected void readUpdatesFromCommonLib(File mws_install_root) throws Exception {
		// The argument is three levels above the deploy folder, and common/lib is looked up beside
		// it; with no such directory nothing is read.
		File f = new File(mws_install_root.getParentFile(),"common/lib" );
		//check if file exists
		if(!f.exists() || !f.isDirectory()) {
			return;
		}

		String[] jars = UpdateInfoOffline.COMMON_LIB_JARS_TO_EXPLORE.split(",");
		URL[] jar_urls = new URL[jars.length];
		for (int i=0;i<jars.length;i++){
			jar_urls[i]= new File(f,jars[i]).getAbsoluteFile().toURI().toURL();
		}
		URLClassLoader cl = new URLClassLoader(jar_urls);
		readUpdatesInfo(cl, "WEB-INF/classes/update.cnf");
		cl.close();
	}

	/**
	 * Gathers the plugin folders of up to three bundle groups that exist and reads their
	 * manifests; an empty list still builds a loader.
	 */
	protected void readUpdatesFromRuntimeBundles(File mws_install_root) throws Exception {
		File commonRuntimeBundles= new File(mws_install_root.getParentFile(), "common/runtime/bundles");
				
		if(!commonRuntimeBundles.exists() || !commonRuntimeBundles.isDirectory())
			return;
		
		UpdatesClassLoader compCL=null;
		try {
			//look inside common/runtime/bundles
			if(commonRuntimeBundles.exists()){
				ArrayList<String> bundles=new ArrayList<>();
				File mws_csp = new File(commonRuntimeBundles, "mws-csp/eclipse/plugins");
				if(mws_csp.exists()) {
					bundles.add(mws_csp.getAbsolutePath());
				}
				File mws_main = new File(commonRuntimeBundles, "mws-main/eclipse/plugins");
				if(mws_main.exists()) {
					bundles.add(mws_main.getAbsolutePath());
				}
				File mws_patch = new File(commonRuntimeBundles, "mws-patch/eclipse/plugins");
				if(mws_patch.exists()) {
					bundles.add(mws_patch.getAbsolutePath());
				}
				compCL = new UpdatesClassLoader(bundles.toArray(new String[bundles.size()]));
				readUpdatesFromManifestFile(compCL);
				compCL.close();
			}
		} finally {
			if(compCL!=null)
				compCL.close();
		}
	}
	
	/**
	 * With server.home set the result is <server.home>/deploy; otherwise, with neither portal.home
	 * nor server.name set, it is ../server/default/deploy.
	 */
	protected File getServerDeployHome() {
		String serverHomePath = System.getProperty(UpdateInfoOffline.PROPERTY_SERVER_HOME_NEW);
		if ( serverHomePath != null )
		{
			return new File( serverHomePath , "deploy");
		}
		else
		{
			File deployHome;
			{
				final String portalHome = System.getProperty( UpdateInfoOffline.PROPERTY_PORTAL_HOME_NEW, ".." );
	            final String serverName = System.getProperty( UpdateInfoOffline.PROPERTY_SERVER_NAME, "default" );
	            deployHome = new File( portalHome, "server/" + serverName + "/deploy");
			}
			return deployHome;
		}
	}
	
	/**
	 * The runtime bundles are read only when the deploy folder exists.
	 */
	protected void readUpdatesFromManifestFiles() {
	
		 try {
			File serverDeployHome = getServerDeployHome();
			
			if(serverDeployHome.exists()){
				UpdatesClassLoader compCL = new UpdatesClassLoader(new String[]{serverDeployHome.getAbsolutePath()});

				loadFilesIntoClassLoader(serverDeployHome, compCL);
				readUpdatesFromManifestFile(compCL);
				compCL.close();
				compCL=null;
				
				// Three parents up from the deploy folder, as readUpdatesFromCommonLib also uses,
				// as this method itself goes one parent higher again.
				readUpdatesFromRuntimeBundles(serverDeployHome.getParentFile().getParentFile().getParentFile());
			}
		 } catch (Exception e) {
			 printWarning(e, " Failed to read manifests from default classloader.");
		 }
	}

	/**
	 * Adds only the direct children of the folder whose names end in .war, .pdp or .cdp
	 * (case-sensitive); subfolders are not searched, and a null or file argument does nothing.
	 */
	protected void loadFilesIntoClassLoader(File folder, UpdatesClassLoader classLoader ) throws Exception
	{
		if( folder == null || folder.isFile())
		{
			return;
		}
		File[] files = folder.listFiles();
		String fileName = null;
		if(files!= null)
		{
			for( File file : files )
        	{
        		fileName = file.getName();
        		if( fileName.endsWith(FILE_EXT_WAR) || 
        			fileName.endsWith(FILE_EXT_PDP) || 
        			fileName.endsWith(FILE_EXT_CDP) )
        		{
        			classLoader.addURL( file.getAbsoluteFile().toURI().toURL() );
        		}
        	}
		}
	}
	
	protected void readUpdatesFromManifestFile(ClassLoader classLoader) throws Exception {
		// getResources returns every manifest visible to the loader, including those its parents
		// can see.
		Enumeration<URL> resources = classLoader.getResources("META-INF/MANIFEST.MF");
		if(resources == null){
			return;
		}

		while (resources.hasMoreElements() ) {
			URL url = resources.nextElement();
			URLConnection conn = url.openConnection();
			// Turning off caches keeps the connection from using a shared cached archive, so
			// closing the stream in finally releases the file.
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			try {
				Manifest manifest = new Manifest(is);
				Attributes attr = manifest.getMainAttributes();
				String value = attr.getValue("Bundle-UpdateInfo");
				if (StringTools.isEmpty(value)) {
					continue;
				}
				processBundleUpdateInfo(value, attr.getValue("Bundle-SymbolicName"));
			} finally {
				is.close();
			}
		}
	}
	/**
	 * The value holds comma-separated updates, each with semicolon-separated key=value items; for
	 * example "updateName=F1;updateProductName=P;updateProductVersion=10" gives fix F1, product P,
	 * version 10. Unknown items are ignored and missing keys stay null, which addUpdateInfo turns
	 * into Empty.
	 */
	protected void processBundleUpdateInfo(String value, String component) {
		String[] updates = value.split(",");
		for (String update: updates) {
			String items[] = update.split(";");

			String productVersion = null;
			String productName = null;
			String fixName = null;
			for (String item: items) {
				if (item.startsWith("updateName=")) {
					fixName = item.substring("updateName=".length());
				} else if (item.startsWith("updateProductName=")) {
					productName = item.substring("updateProductName=".length());
				} else if (item.startsWith("updateProductVersion=")) {
					productVersion = item.substring("updateProductVersion=".length());
				}
			}
			
			addUpdateInfo(fixName, productName, productVersion, component, "Manifest");
		}
	}
	
	/**
	 * Empty fix or product names are replaced by Empty and mark the entry invalid; invalid entries
	 * still reach the contributor list but never updateInfos.
	 */
	protected void addUpdateInfo(String fixName, String productName, String productVersion, String component, String readFrom )
	{
		boolean valid = true;
		String fixNameVal= fixName;
		String productNameVal= productName;
		if(StringTools.isEmpty(fixName)) {
			fixNameVal = EMPTY;
			valid = false;
		}
		if (StringTools.isEmpty(productName)) {
			productNameVal = EMPTY;
			valid = false;
		}

		BuildVersion.UpdateInfo updateInfo = new BuildVersion.UpdateInfo(fixNameVal, productNameVal, productVersion, component, readFrom);
		// useUpdateInfo is set by the getter that started the read, so it must not change while
		// the readers run.
		if(useUpdateInfo) {
			if (valid && !FIX_NAME_TEMPLATE.equalsIgnoreCase(fixNameVal)) {
				boolean add = true;
				if (filterFixes) {
					// A linear scan, so building the list costs time proportional to its size
					// squared.
					for(BuildVersion.UpdateInfo testUpdateInfo : updateInfos) {
						if( testUpdateInfo.getFixName().equals(fixNameVal)
						&& (testUpdateInfo.getProductName().equals(productNameVal)) )
						{
							add = false;
							break;
						}
					}
				}
				if (add) {
					updateInfos.add(updateInfo);
					printDebug(UpdateInfoOffline.class.getSimpleName() + ": added update info: " + updateInfo );
				}
			}
		}
		//contributer list
		else {
			contributorList.add(updateInfo);
			printDebug(UpdateInfoOffline.class.getSimpleName() + ": added contributed update info: " + updateInfo );
		}
	}

	protected void printDebug(String debugStatment ) {
		if(debug)
		{
			System.out.println(debugStatment);
		}
	}

	protected void printWarning(Exception e, String warningMessage ) {
		System.out.println(e.getLocalizedMessage() + warningMessage);
	}

	/**
	 * Each matching resource is loaded as a Properties file; an entry without updateName or
	 * updateProductName is skipped, but the debug line is printed before the product name check.
	 */
	protected void readUpdatesInfo(ClassLoader classLoader, String source) throws Exception {
		Enumeration<URL> resources = classLoader.getResources(source);
		if(resources == null){
			return;
		}

		while (resources.hasMoreElements()) {
			URL url = resources.nextElement();
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			try {
				java.util.Properties properties = new java.util.Properties();
				properties.load(is);

				String fixName = properties.getProperty("updateName");
				if (StringTools.isEmpty(fixName)) {
					continue;
				}

				String productName = properties.getProperty("updateProductName");
				printDebug( "Loading update info: name=" + productName + ", fix=" + fixName + " from " + url);

				if (StringTools.isEmpty(productName)) {
					continue;
				}
				String productVersion = properties.getProperty("updateProductVersion");


				// For a jar URL such as jar:file:/a/b.war!/WEB-INF/classes/update.cnf, getFile
				// gives file:/a/b.war!/WEB-INF/..., and cutting from index 6 to the last ! keeps
				// a/b.war.
				String component = url.getFile();
				int end = component.lastIndexOf("!");
				if (end > 0) {
					component = component.substring(6, end);
				}
				else {
					// For a plain file URL such as /a/b/WEB-INF/classes/update.cnf, the text
					// between the leading slash and the slash before WEB-INF, a/b, names the
					// component.
					end = component.lastIndexOf("WEB-INF");
					if (end > 0) {
						component = component.substring(1, end - 1);
					}
				}
				
				addUpdateInfo(fixName, productName, productVersion, component, "Update.cnf");
			} finally {
				is.close();
			}
		}
	}
	
	/**
	 * Passing true discards the cached list and reads everything again. Both getters share the
	 * useUpdateInfo flag, and being synchronized on the same instance keeps one from switching it
	 * while the other reads.
	 */
	public synchronized List<BuildVersion.UpdateInfo> getContributerListFromFiles(boolean reset) {
		if (reset) contributorList = null;
		if (contributorList == null) {
			contributorList = new ArrayList<BuildVersion.UpdateInfo>();
			useUpdateInfo=false;
			readUpdatesFromManifestFiles();
			readUpdateCnfFiles();
		}
		return contributorList;
	}
	
	/**
	 * Unlike the contributor list this one is never reset, so it is read once per instance.
	 */
	public synchronized List<BuildVersion.UpdateInfo> getUpdatesListFromFiles() {
		if (updateInfos == null) {
			updateInfos = new ArrayList<BuildVersion.UpdateInfo>();
			useUpdateInfo= true;
			readUpdatesFromManifestFiles();
			readUpdateCnfFiles();
		}
		return updateInfos;
	}
}
