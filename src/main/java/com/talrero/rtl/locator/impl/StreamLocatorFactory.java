/*
 * Keeps one lazily created factory per JVM that maps protocol keys to stream locators and routes
 * each read, write or path-resolution call to the locator picked from the location's first path
 * segment. The constructor registers the base locators with a file locator as the default, and
 * init then makes a null:/ locator the default and adds dist:/. Inside an OSGi runtime, each
 * registered locator is also published as an IStreamLocator service tagged with its protocol, and
 * there is at most one registration per protocol. A thread can override the default locator for
 * itself through thread-local storage.
 */
package com.talrero.rtl.locator.impl;

import com.talrero.caf.common.GenerateOSGiManifest;
import com.talrero.portal.mech.storage.impl.ContentLocator;
import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalIOException;
import com.talrero.portal.system.impl.PortalSystemActivator;
import com.talrero.portal.system.start.Main;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.locator.IStreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.osgi.framework.ServiceRegistration;

/**
 * Default {@link IStreamLocatorFactory IStreamFactory} that resolves URI's by examining the
 * string protocol, and then uses that protocol to look up an instance of IStreamLocator
 * to resolve that URI.
 * If no IStreamLocator is registered that handles that protocol, the default locator is used.
 * This StreamLocatorFactory starts with a set of default locators:
 * 
 * <p>"<code>config:/</code>" : ConfigLocator</p>
 * <p>"<code>file:/</code>" : FileLocator</p>
 * <p>"<code>class:/</code>" : ClassLocator</p>
 * <p>"<code>web:/</code>" : WebResourceLocator (not in library mode)</p>
 * <p>ContentLocator</p>
 * 
 * {@link #init(Properties)} adds "<code>null:/</code>" (the new default) and "<code>dist:/</code>".
 */
public class StreamLocatorFactory implements IStreamLocatorFactory, GenerateOSGiManifest.IResourceLocator
{
	public static final String PORTAL_DIR = "server.home";
	public static final String DIST_DIR = "portal.home";
	public static final String ROOT_DIR = "rootDir";
	public static final String PROTOCOL = "protocol";
	public static final String FILE_PROTOCOL = "file:/";
	public static final String CONFIG_PROTOCOL = "config:/";
	public static final String CLASS_PROTOCOL = "class:/";
	public static final String TEMP_PROTOCOL = "temp:/"; // Used for temp location
	
	/**
	 * Volatile so the double-checked locking in getStreamLocatorFactory never hands another thread
	 * a partly built instance.
	 */
	protected static volatile StreamLocatorFactory m_streamLocator;

	protected HashMap<String, IStreamLocator >m_locators = new HashMap<>();
	protected Map<String, ServiceRegistration<IStreamLocator>> m_locatorsServiceReg = new HashMap<>();
	protected IStreamLocator  m_defaultLocator;

	public static IStreamLocatorFactory getStreamLocatorFactory() throws IOException 
	{
		if(m_streamLocator == null)
		{
			synchronized(StreamLocatorFactory.class)
			{
				if(m_streamLocator == null)
				{
					m_streamLocator = new StreamLocatorFactory();
				}
			}
		}

		return m_streamLocator;
	}
	
	/**
	 * The next getStreamLocatorFactory call builds a new instance, whose default stays the file
	 * locator until init runs on it.
	 */
	public static void resetStreamLocatorFactory() {
		
		m_streamLocator = null;
	}


	protected StreamLocatorFactory() throws IOException
	{
		m_defaultLocator = registerLocator(FileLocator.class.getName(), FILE_PROTOCOL, null);

		m_locators.clear();
		
		String home = System.getProperty(PORTAL_DIR);
		  
		// When server.home is unset, Main.initSystemProperties is run and the property is read
		// again, so the config:/ root becomes home + "/config".
		if (home == null)
		{
			Main.initSystemProperties();
		}
		
		home = System.getProperty(PORTAL_DIR);
		
		registerLocator(ConfigLocator.class.getName(),  CONFIG_PROTOCOL, PathUtil.appendPath(home, "config"));
		registerLocator(FileLocator.class.getName(),    FILE_PROTOCOL, null);
		registerLocator(ClassLocator.class.getName(),   CLASS_PROTOCOL, null);
		// Do not register web locator in library mode
 		if (! "true".equals(System.getProperty("com.talrero.library.mode"))){
 			registerLocator(WebResourceLocator.class.getName(), WebResourceLocator.PROTOCOL, null);
 		}
 
 		registerLocator(new ContentLocator());
	}
	
	public void init(Properties properties) throws IOException {
		
		String home = System.getProperty(PORTAL_DIR);
		// Replaces the file locator as the fallback for unmatched locations, and roots it at
		// server.home.
		m_defaultLocator = registerLocator(NullLocator.class.getName(), NullLocator.NULL_PROTOCOL, home);

		home = System.getProperty(DIST_DIR);
		// When portal.home is unset, root is null, so no rootDir is passed and the locator has no
		// root.
		registerLocator(FileLocator.class.getName(), "dist:/", home);		
	}

	public synchronized IStreamLocator registerLocator(IStreamLocator streamLocator) throws IOException
	{
		// Keyed by the locator's own protocol, so registering a second locator with the same
		// protocol replaces the first.
		m_locators.put(streamLocator.getProtocol(), streamLocator);
		registerService(streamLocator);
		return streamLocator;
	}

	public synchronized IStreamLocator registerLocator(String className, String protocol, String root) throws IOException
	{
		IStreamLocator locator = (IStreamLocator) ObjectUtil.createObject(className);

		Properties properties = new Properties();
		properties.setProperty(PROTOCOL, protocol);

		if(root!=null)
		{
			 properties.setProperty(ROOT_DIR, root);
		}
		locator.init(properties);

		// The key is read after init, so a locator's init can override the requested protocol;
		// NullLocator, for example, always ends up under null:/.
		m_locators.put(locator.getProtocol(), locator);
		registerService(locator);
		return locator;
	}
	
	protected void unregisterService(IStreamLocator streamLocator) throws IOException {
		if (RuntimeUtil.isInOsgiRuntime()) {
			ServiceRegistration<IStreamLocator> remove = m_locatorsServiceReg.remove(streamLocator.getProtocol());
			if (remove != null) {
				remove.unregister();
			}
		}
	}
	
	protected void registerService(IStreamLocator locator) throws IOException {
		if (RuntimeUtil.isInOsgiRuntime()) {
			// Drops any earlier service for this protocol first, so re-registering a protocol
			// never leaves two services for it.
			ServiceRegistration<IStreamLocator> removed = m_locatorsServiceReg.remove(locator.getProtocol());
			if (removed!=null) {
				removed.unregister();
			}
			Dictionary<String, Object> serviceProps = new Hashtable<String, Object>();
			serviceProps.put(StreamLocatorFactory.PROTOCOL, locator.getProtocol());
			ServiceRegistration<IStreamLocator> serviceRegistration = PortalSystemActivator.getBundleContext().registerService(IStreamLocator.class, locator, serviceProps);
			m_locatorsServiceReg.put(locator.getProtocol(), serviceRegistration);
		}
	}

	public String getProtocol() throws IOException
	{
		// The factory is a dispatcher and has no protocol of its own, so asking for one always
		// throws.
		throw new PortalIOException(Rtl.class, "POP.011.0048", new Object[] { getClass().getName() });
	}
	
	public InputStream getLocationStream(String location) throws IOException 
	{
		IStreamLocator locator = getLocatorForProtocol(location);
		return locator.getLocationStream(location);
	}

	public OutputStream getPersistentStream(String location) throws IOException 
	{
		return getLocatorForProtocol(location).getPersistentStream(location);
	}

	public String getRealLocation(String location) throws IOException 
	{
		IStreamLocator locator = getLocatorForProtocol(location);
		return locator.getRealLocation(location);
	}
	
	public IStreamLocator getLocatorForProtocol(String location) 
	{
		// The key is the first segment plus a trailing slash; when no locator is registered under
		// that key, as for a plain relative path, the call falls through to the default locator.
		String protocol = PathUtil.ensureTrailingSlash(PathUtil.getFirstPathSegment(PathUtil.ensureForwardSlashes(location)));
		IStreamLocator locator = m_locators.get(protocol);

		if (locator == null)
		{
			locator = getDefaultLocator();
		}

		return locator;
	}
	private static final String TLS_KEY = FileUtil.class.getName();
	public IStreamLocator getDefaultLocator() {
		// A per-thread locator set by setDefaultLocator takes priority over the instance default.
		IStreamLocator locator = (IStreamLocator) ThreadUtil.getTLS(TLS_KEY);
		if(locator != null) {
			return locator;
		}
		return m_defaultLocator;
	}
	
	public void setDefaultLocator(IStreamLocator locator) {
		ThreadUtil.putTLS(TLS_KEY, locator);
	}

	public synchronized void unregisterLocator(IStreamLocator streamLocator) {
		// The map entry is removed before the service; an IOException from getProtocol is ignored,
		// and when it comes from the first getProtocol call nothing is removed.
		try {
			m_locators.remove(streamLocator.getProtocol());
			unregisterService(streamLocator);
		} catch (IOException e) {
		}
	}

	/**
	 * Returns the live map itself, so changes made through it skip synchronization and OSGi
	 * service registration.
	 */
	public Map<String, IStreamLocator> getLocators() {
		return m_locators;
	}
}
