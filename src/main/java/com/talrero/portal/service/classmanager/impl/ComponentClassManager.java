/*
 * Gives each component context its own class loader and routes class lookups through one shared
 * root loader. A context is either a directory under the system classes path, with classes and lib
 * subdirectories, or an OSGi bundle. When a context initializes, it scans its files or bundle
 * entries and records every resource path and class name in a shared map that points to the
 * context's name. The root ManagerClassLoader first checks a shared cache of resolved classes,
 * then sends names in that map to the owning context's loader, and sends everything else up the
 * normal parent chain. Replacing a context shuts down the old one, which purges its names from
 * both maps, and then raises a class update event listing the old names. init must run before any
 * lookup because it creates the maps and the root loader; shutdown sets them back to null.
 */
package com.talrero.portal.service.classmanager.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.IClassUpdateEvent;
import com.talrero.portal.event.IComponentEvent;
import com.talrero.portal.event.impl.ClassUpdateEvent;
import com.talrero.portal.service.classmanager.IClassManager;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.start.BootstrapClassLoader;
import com.talrero.portal.system.start.Main;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.SystemPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide and manage the class loaders for component contexts.
 */
@Component(
    service = {IClassManager.class, IComponentProvider.class}, 
    property = { 
            "name:String=classManager"
        }, 
    immediate = true
) 
public class ComponentClassManager extends BaseProvider implements IClassManager {
    private Logger logger = LoggerFactory.getLogger(getClass());
	/*
	 * Directories
	 */
	static final String CLASSES_ROOT = "classes";
	// Name of the jar subdirectory of a context: DirectoryClassLoader adds every file listed in it
	// as a URL, and removeOldResources looks for its properties file here.
	static final String LIB_ROOT = "lib";
	
	/*
	 * Needs to be in <component_classes_context>/<lib_root>, for example, portlets/RepoAdmin/lib/removeOldResources.properties
	 * Has only one property, oldResources.
	 *     oldResources is a semicolon (;) separated list of old resources, relative to the context directory,
	 *     to be deleted when the context is initialized, for example: oldResources=lib/RepoAdmin.jar
	 *     The properties file itself is deleted once all of the old resources were deleted.
	 */
	static final String REMOVE_OLD_RESOURCES_FILENAME = "removeOldResources.properties";
	static final String REMOVE_OLD_RESOURCES_PROPERTY = "oldResources";
	
	/*
	 * Extensions
	 */
	static final String CLASS_FILE_EXT = ".class";
	
	
	/*
	 * Properties for OSGi bundles passed in with the Component data properties.
	 */
	static final String BUNDLE = "bundle";
	// Keys under which registerOSGiPortletComponent stores the Bundle and its path in the
	// component data; Context.init takes the OSGi branch when the bundle key holds a Bundle.
	static final String BUNDLE_PATH = "bundlePath";
	/*
	 * Returns true if OS is Windows.
	 */
	final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf("windows") > -1;
	
	/*
	 * Returns the protocol length depending on OS. Windows includes an
	 * additional slash after "file:".
	 */
	final int PROTOCOL_LEN = IS_WINDOWS ? "file:/".length() : "file:".length();
	
    // Root loader created in init and handed to ObjectUtil. The JSP directory context uses it as
    // parent; other contexts use its parent, the bootstrap loader, so they do not see classes of
    // other contexts through it.
    private ClassLoader m_classLoader = null;
    // Cached result of getClassPath; cleared by every component event and by each Context.init, so
    // the next call rebuilds it.
    private String m_classPath = null;
    // Root directory whose entry names become context names; each directory context reads from
    // <root>/<name>.
    private File m_classloaderRoot = null;
    // Classes already resolved through ManagerClassLoader.findClass, keyed by name;
    // Context.shutdown removes its names so a reinitialized context is asked again.
    private Map<String, Class<?>> m_classes = null;
    // Maps each resource path and class name found by a context scan to that context's name.
    // ManagerClassLoader routes a name to a context only if it appears here, and a name found in
    // two contexts ends up pointing to whichever registered last.
    private Map<String, String> m_classGroupMap = Collections.synchronizedMap(new HashMap<>());
    
    // With the default mandatory cardinality of the reference, activation waits until an event
    // system is available; the bound service is only logged, not stored.
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
    	if (logger.isTraceEnabled()) {
    		logger.trace("Bound IEventContainerSupport");
    	}
    }


    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config, true, false);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * Create the parent class loader based on the bootstrap loader
     * (the System loader most likely). 
     */
    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        // The maps and root loader are built before super.init runs, so they already exist for
        // anything initialized from it; Context.init reads m_classloaderRoot and m_classLoader.
        m_classes = Collections.synchronizedMap(new HashMap<>());
        m_components = Collections.synchronizedMap(new HashMap<>());
        m_classloaderRoot = new File(SystemPaths.getSystemPath("classes")); //$NON-NLS-1$
        // The root loader's parent is the loader from Main, or this class's own loader when Main
        // has none.
        m_classLoader = new ManagerClassLoader(getBootstrapClassLoader(), this);
        super.init(data, phase);
        // signal other services to use our new classloader for object creation
        ObjectUtil.setClassLoader(m_classLoader);
    }

    /**
     * Stop and release resources of context class loaders.
     */
    @Override
    public void shutdown() {
        // signal other services to use the built-in system classloader
        // for object creation
        m_classGroupMap.clear();
        m_classes = null;
        m_components = null;
        ObjectUtil.setClassLoader(null);
        m_classLoader = null;
        m_classloaderRoot = null;
        m_classPath = null;
        super.shutdown();
    }

    @Override
    protected Collection getRegistryBasedComponentCollection() throws InitializationException, PortalException {
        // Every entry listed in the classes root becomes a context descriptor named after it. A
        // missing or unreadable root makes list() return null, which is treated as no contexts.
        String[] contextNames = m_classloaderRoot.list();
        if (contextNames == null) contextNames = new String[0];
        List list = new ArrayList(contextNames.length);
        for (int i = 0; i < contextNames.length; i++)
            list.add(createComponentData(contextNames[i]));
        return list;
    }
    
    // Copies the supplied properties, so each descriptor owns its map, then forces the component
    // class to Context and enabled to true; OSGi registrations keep their bundle keys next to the
    // name. Any failure is wrapped in InitializationException.
    @Override
    protected IComponentData createComponentData(IInitializableComponentData initializableComponentData)
		throws InitializationException
	{
		try {
			// finish initialization so making a copy allows different component data instances to be isolated
			Map properties = new HashMap(initializableComponentData.getProperties());
			properties.put("class", Context.class.getName());
			properties.put("enabled", "true");
			return new SimpleComponentData(properties, this);
		} catch (Exception pe) {
			throw new InitializationException(pe, 1);
		}
	}

    /**
     * Get the existing component.
     */
    @Override
    public IComponent getComponent(IComponentData componentData)
        throws PortalException
    {
        // Looks up the running context by the name property; null when nothing is registered under
        // that name.
        return m_components.get(componentData.getProperties().get("name"));
    }
    
    // Minimal descriptor for a directory context with only name, class and enabled;
    // registerOSGiPortletComponent starts from it and adds the bundle keys.
    private IComponentData createComponentData(String contextName) {
        Map properties = new HashMap(2);
        properties.put("name", contextName);
        properties.put("class", Context.class.getName());
        properties.put("enabled", "true");
        return new SimpleComponentData(properties, this);
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.service.classmanager.IClassManager#getClass(java.lang.String)
     */
    @Override
    public Class<?> getClass(String className) 
    	throws ClassNotFoundException 
    {
        // Goes through the root loader, so registered context classes come from their context
        // loader and all other classes come from the parent chain.
        return m_classLoader.loadClass(className);
    }
    
    private String getGroupNameForClassName(String className) {
        return m_classGroupMap.get(className);
    }
    
    // Two-step lookup: name to group name through m_classGroupMap, then group name to Context
    // through m_components; null if either step misses. Resource paths resolve the same way
    // because the scans register them too.
    private ManagedClassLoader findClassLoader(String className) {
        String groupName = getGroupNameForClassName(className);
        if (groupName == null) return null; // cls not regsitered
        Context classGroup = (Context)m_components.get(groupName);
        if (classGroup == null) return null;
        return classGroup.m_classLoader;
    }
    
    private ClassLoader getBootstrapClassLoader() {
        ClassLoader cl = Main.getBootstrapClassLoader();
        if (cl == null) cl = getClass().getClassLoader();
        return cl;
    }
    
    /**
     * Check if a class is defined in a registered contxt.
     */
    public boolean isClassRegistered(String className) {
        // True for resource paths as well as class names, since both are stored in the group map.
        String groupName = getGroupNameForClassName(className);
        return (groupName != null);
    }

    /**
     * Shut down an already running component of the same name before
     * initializing the new one, then fire a class reload event for its
     * old class names.
     */
    @Override
    protected IComponent initComponent(IComponentData componentData, String phase)
		throws PortalException, InitializationException
    {
        if (componentData == null) {
        	return null;
        }
        List classNames = null;
        String componentName = null;
        IComponent component = null;
        // The old context's shutdown and the creation, registration and init of the new one all
        // happen under the manager lock, so two initializations of components on this provider do
        // not interleave.
        synchronized (this) {
            componentName = (String)componentData.getProperties().get("name");
            // see if the component is already running
            Context existingComponent = (Context)m_components.get(componentName);
            if (existingComponent != null) {
            	if (logger.isDebugEnabled()) {
            		logger.debug("Shuting down existing component: " + componentName);
            	}
                // The names are copied before shutdown because Context.shutdown walks m_classNames
                // to purge the manager maps; the copy is what the reload event reports afterwards.
                classNames = new ArrayList(existingComponent.m_classNames);
                existingComponent.shutdown();
            }
            else {
            	// For a name not yet running, when the system state is 3 and the bootstrap loader
            	// is a BootstrapClassLoader, its class path is rebuilt first, so jars added since
            	// startup are visible from the new context's parent loader.
            	if ((PortalSystem.getState() == 3) 
            			&& (getBootstrapClassLoader() instanceof BootstrapClassLoader ))
            	{
            		// Refresh the cached class path in case new third party jars were added
                    try {
                    	if (logger.isDebugEnabled()) {
                    		logger.debug("Checking for new libs in the static CLASSPATH");
                    	}
						((BootstrapClassLoader )getBootstrapClassLoader()).buildClassPath();
					}
                    catch (Exception e) {
                    	throw new InitializationException(e, 1);
					}
            	}
            }
            
        	if (logger.isDebugEnabled()) {
        		logger.debug("Initializing component: " + componentName);
        	}
        	
            // ObjectUtil instantiates the class named in the data, which is Context for
            // descriptors built by this class.
            component = ObjectUtil.createComponent(this, componentData.getComponentClassName());
            component.setComponentProvider(this);
            component.setComponentData(componentData);
            
            componentData.setComponent(component);
            String tempName = componentName;
            // The new object replaces any old entry before init runs, so from this point
            // findClassLoader resolves this name to the new Context.
            m_components.put(tempName, component);
            component.init(componentData, phase);

        }
        // The event is raised outside the lock. For the JSP context the list is dropped, so an
        // empty array is raised and the property descriptor cache is not flushed.
        if (classNames != null) {
            if (("JSP").equals(componentName)) classNames = null;
            fireClassReloadEvent(classNames);
        }
        return component;
    }
    
    // Builds a descriptor that carries the bundle and its path, defaults the phase to runtime, and
    // initializes it through initComponent, which also shuts down a running context of the same
    // name. A second reload event is then raised for the caller's oldClassNames, such as the list
    // returned by unregisterOSGiPortletComponent. Only InitializationException is turned into
    // PortalException; a PortalException from initComponent passes through unchanged.
    public synchronized IComponent registerOSGiPortletComponent(String componentName, Bundle bundle, String bundlePath, List<String> oldClassNames, String phase) 
        throws PortalException
    {
    	if (logger.isDebugEnabled()) {
    		logger.debug("registerOSGiPortletComponent component: " + componentName);
    	}
    	try {
            IComponentData initialComponentData = createComponentData(componentName);
            Map osgiComponentDataProperties = new HashMap(initialComponentData.getProperties());
            osgiComponentDataProperties.put(BUNDLE, bundle);
            osgiComponentDataProperties.put(BUNDLE_PATH, bundlePath);
            IInitializableComponentData icd = InitComponentData.newInstance(osgiComponentDataProperties);
            IComponentData componentData = createComponentData(icd);
            
            if (phase == null) {
                phase = "runtime";
            }
            
            initComponent(componentData, phase);
            
            if (oldClassNames != null) {
                fireClassReloadEvent(oldClassNames);
            }

            return componentData.getComponent();
    	}
    	catch (InitializationException e) {
    		throw new PortalException(com.talrero.portal.resources.System.class, 
    				"POP.005.0004", new Object[]{componentName, e.getMessage()});
    	}
    }
    
    // Works for any context name. Shuts the context down, removes it and returns a copy of its
    // names, or returns null and logs a warning when no context has that name. No event is raised
    // here.
    public synchronized List<String> unregisterOSGiPortletComponent(String componentName) {
    	if (logger.isDebugEnabled()) {
    		logger.debug("unregisterOSGiPortletComponent component: " + componentName);
    	}
        List<String> classNames = null;
        
        Context existingComponent = (Context)m_components.get(componentName);
        if (existingComponent != null) {
            classNames = new ArrayList(existingComponent.m_classNames);
            existingComponent.shutdown();
            m_components.remove(componentName);
        }
        else {
            logger.warn("Cannot unregister.  No OSGi portlet component with name " + componentName);
        }
        return classNames;
    }

    /**
     * Reload classes in the specified context.
     */
    @Override
    public synchronized void reloadClasses(String classContextName)
        throws PortalException
    {
        // The second argument passed to the inherited reloadComponent is true. After any other
        // context, the JSP context is reloaded as well, because its loader has the root loader as
        // parent and can hold classes from every context; reloading JSP itself skips this step.
        reloadComponent(getComponent(classContextName).getComponentData(), true);
        // force JSP reload when other component classes change
        if (!("JSP").equals(classContextName)) {
            IComponent jsp = getComponent("JSP");
            if (jsp != null) {
                reloadComponent(jsp.getComponentData(), true);
            }
        }
        // Only a hint to the JVM to collect the discarded loaders and their classes.
        System.gc();
    }

    private void fireClassReloadEvent(List<String> classNames) {
        String[] classNamesArray = null;
        // A null list becomes an empty array and leaves the property descriptor cache alone; a
        // real list flushes that cache first, so descriptors of replaced classes are not reused.
        if (classNames == null) {
            classNamesArray = new String[0];
        }
        else {
            ObjectUtil.flushPropertyDescriptorCache();
            classNamesArray = classNames.toArray(new String[0]);
        }
        
		// Arrays with fewer than ten names are printed in full; larger ones are only summarized.
		if( classNamesArray.length < 10 )
			logger.debug( "Fire class update event: {}", StringTools.toString( classNamesArray ) );
		else
			logger.debug( "Fire class update event: {}", "className array is big to print..." );

		new ClassUpdateEvent( classNamesArray ).raise();        
    }

    /**
     * Return the managed class path.
     */
    public String getClassPath() throws PortalException {
        // Starts from java.class.path and appends every context loader URL, joined with the
        // platform path separator. For file URLs the prefix is cut by PROTOCOL_LEN: on Windows
        // file:/C:/x/classes/ becomes C:/x/classes/, elsewhere file:/opt/x/classes/ becomes
        // /opt/x/classes/. OSGi contexts add nothing because their loaders hold no URLs. The
        // string is cached until m_classPath is cleared.
        if (m_classPath == null) {
            StringBuffer sb = new StringBuffer(System.getProperty("java.class.path")); //$NON-NLS-1$
            Iterator it = m_components.values().iterator();
            while (it.hasNext()) {
                Context classGroup = (Context)it.next();
                URL[] urls = classGroup.m_classLoader.getURLs();
                for (int i = 0; i < urls.length; i++) {
                    URL url = urls[i];
                    String path = url.toString();
                    // get rid of file prefix
                    if (url.getProtocol().equals("file")) path = path.substring(PROTOCOL_LEN); //$NON-NLS-1$
                    sb.append(File.pathSeparatorChar).append(path);
                }
            }
            m_classPath = sb.toString();
        }

        return m_classPath;
    }

    @Override
    public void onSynchronousEvent(IComponentEvent ev) {
        // all component events (registers, unregisters, enables, etc) 
        // need to reset this classpath
        m_classPath = null;
        super.onSynchronousEvent(ev);
    }
    
    @Override
    public void onSynchronousEvent(IClassUpdateEvent ev) {
	// do nothing
    }

    ///////////////////////////////////////////////////////////////////////////
	public void registerClass(String className, String groupName, byte[] classData)
			throws PortalException {
	}

	@Override
	public void registerClasses(Map<String, byte[]> classes, String groupName) throws PortalException {
	}

	public void unregisterClass(String className) throws PortalException {
	}

	public void reloadClass(String className) throws PortalException {
	}

	public void setAutoReload(String groupName, boolean enabled) throws PortalException {
	}

	public boolean getAutoReload(String groupName) throws PortalException {
		return false;
	}

	@Override
	public void checkForAutoReload() throws PortalException {
	}
	///////////////////////////////////////////////////////////////////////////

	@Override
	public String getFilePathForClass( String className, String classContext )
	{
		// Builds <root>/<context>/classes/<package path>.class: com.a.B in context Foo gives
		// <root>/Foo/classes/com/a/B.class. Backslashes become forward slashes, so the result has
		// the same form on Windows. The file need not exist.
		File base = new File( m_classloaderRoot, classContext + "/" + CLASSES_ROOT );
		final File lBaseClassFileVerApplet = new File( base, className.replace( '.', '/' ) + CLASS_FILE_EXT );
		return lBaseClassFileVerApplet.getAbsolutePath().replace( '\\', '/' );
	}

    
    /**
     * A class context: either a directory under the class loader root with
     * "classes" and "lib" subdirectories, or an OSGi bundle. Each context
     * loads its classes with its own class loader.
     */
    public static class Context extends BaseComponent
    {
        private Logger logger = LoggerFactory.getLogger(getClass());
        
        protected final String CLASSMAPCACHE_FILE = "classmap";
        /**
         * Every resource path and class name found by the scan, in scan order, possibly with
         * duplicates; shutdown purges the manager maps from it and initComponent copies it for
         * reload events.
         */
        protected List<String> m_classNames = new ArrayList<>();
        /**
         * A DirectoryClassLoader or an OSGiBundleClassLoader, chosen from the component data;
         * ManagerClassLoader delegates to it for names owned by this context.
         */
        protected ManagedClassLoader m_classLoader = null;
        protected File m_groupRoot = null;
        protected boolean m_jsp = false;
        
        @Override
        public void init(IComponentData componentData, String phase)
        	throws InitializationException
        {
            super.init(componentData, phase);
            
            Object token = PerfUtil.actionInit("MWSInternal/ComponentClassManager", "Context.init");
            PerfUtil.actionStart(token);
            
            try {
                // The bundle key picks the source: when it is absent the context is a directory,
                // and when it holds a Bundle the context is OSGi. Any other value leaves the
                // context without a loader or names.
                Object bundle = componentData.getProperties().get(BUNDLE);
                if (bundle == null) {
                    // instantiate classloader and populate with class names
                    String name = getComponentName();
                    m_jsp = name.equals("JSP");
                    // create the directory this context's class loader reads from
                    m_groupRoot = new File(getManager().m_classloaderRoot, name);
                    m_groupRoot.mkdirs();
                    // Only the JSP context gets the root loader as parent, so it can resolve
                    // classes of every registered context; other contexts see only the bootstrap
                    // loader and their own files.
                    ClassLoader parentClassLoader = (m_jsp ? getManager().m_classLoader : getManager().m_classLoader.getParent());
                    m_classLoader = new DirectoryClassLoader(parentClassLoader, getManager(), m_groupRoot);
                    
                    // release cached jar files under this directory
                    clearOracleJarFileFactoryCache(m_groupRoot);
                    removeOldResources(m_groupRoot);
                    // Fills m_classNames and registers every name in the manager's group map under
                    // this context.
                    loadClasses(m_groupRoot, m_classNames);
                }
                else if (bundle instanceof Bundle) {
                    // instantiate classloader and populate with class names
                    ClassLoader parentClassLoader = getManager().m_classLoader.getParent();
                    // get bundle path for later tracking
                    String bundlePath = (String) componentData.getProperties().get(BUNDLE_PATH);
                    m_classLoader = new OSGiBundleClassLoader(parentClassLoader, getManager(), (Bundle)bundle, bundlePath);

                    loadBundleClasses(m_classNames);
                }
                

                // clear cached classpath
                getManager().m_classPath = null;
            }
            catch (Exception e) {
            	throw new InitializationException(e, 1);
            }
            finally {
            	PerfUtil.actionEnd(token);
            }
        }
        
        public void resetCache() {
        }

        /**
         * Clear the JDK JarFileFactory cache for all entries under jarLocation,
         * closing the cached jar files.
         * 
         * @param jarLocation  Only clear cache entries in this directory.
         */
        private static void clearOracleJarFileFactoryCache(File jarLocation) {
            // Uses reflection on the JDK's internal jar URL cache class, reading its static
            // fileCache and urlCache maps. Keys may be URL or String and are turned into URLs.
            // Entries whose decoded path lies under jarLocation are removed from both maps, and
            // their JarFile is closed. A missing class or field is ignored silently. Anything
            // else, including a refused setAccessible on JVMs that enforce module access, is only
            // logged, so context init continues.
            Logger logger = LoggerFactory.getLogger(ComponentClassManager.class);
            logger.debug("Clearing Oracle JarFileFactory cache for directory " + jarLocation);
          
            try {
                // Grab the raw classes.
                Class<?> jarFileFactory = Class.forName("sun.net.www.protocol.jar.JarFileFactory");
                
                // Get the hash maps.
                Field fileCacheField = jarFileFactory.getDeclaredField("fileCache");
                fileCacheField.setAccessible(true);
                Map fileCache = (Map) fileCacheField.get(null);
                
                Field urlCacheField = jarFileFactory.getDeclaredField("urlCache");
                urlCacheField.setAccessible(true);
                Map urlCache = (Map) urlCacheField.get(null);
                
                // Copy the keys to avoid concurrent map modification.
                List<URL> urls = new CopyOnWriteArrayList<URL>();
                for (Object item : fileCache.keySet()) {
                    URL url = null;
                    if (item instanceof URL) {
                        url = (URL) item;
                    } else if (item instanceof String) {
                        url = new URL((String)item);
                    } else {
                        logger.warn("Don't know how to handle object: " + item.toString() 
                                + " of type: " + item.getClass().getCanonicalName() 
                                + " in Oracle JarFileFactory cache, skipping");
                    }
                    // URL paths encode characters such as spaces, so the path is decoded before
                    // the comparison: /opt/my%20dir/lib/a.jar becomes /opt/my dir/lib/a.jar.
                    if ((url != null) && isParent(jarLocation, new File(URLDecoder.decode(url.getPath(), "UTF-8")))) {
                        urls.add(url);
                    }
                }
                
                // Remove the entries and close the jar files.
                for (URL url : urls) {
                    JarFile jarFile = (JarFile) fileCache.remove(url);
                    if (jarFile == null) {
                        continue;
                    }
                    
                    // urlCache is keyed by the JarFile itself, so it is cleared with the object
                    // just taken from fileCache.
                    urlCache.remove(jarFile);
                    
                    // Closing after removal means the next jar URL access opens a fresh JarFile
                    // instead of reusing the cached one.
                    jarFile.close();
                }                
            }
            catch (ClassNotFoundException e) {
                // no such cache in this JVM, nothing to clear
            }
            catch (NoSuchFieldException e) {
                // no such cache in this JVM, nothing to clear
            }
            catch (Throwable e) {
                logger.error("Unable to clear Oracle JarFileFactory cache", e);
            }
        }
        
        /**
         * Return true if dir is file itself or one of its parent directories.
         * 
         * @param dir  Parent directory
         * @param file Child file
         * @return are dir and file in a parent/child relationship.
         */
        private static boolean isParent(File dir, File file) {
            // Walks up from file with getParentFile and compares with File.equals, which compares
            // path text, so both paths must be in the same form. For dir /a/lib and file
            // /a/lib/x/y.jar, the match comes at /a/lib after two steps up.
            while (file != null) {
                if (file.equals(dir)) return true;
                file = file.getParentFile();
            }
            return false;
        }

        private void removeOldResources(File dir)
            throws Exception
        {
            boolean removed = false;
            if (!removed) {
                    File libDir = new File(dir, LIB_ROOT);
                    // Returns quietly when lib or the properties file is missing, or when
                    // oldResources is absent or empty.
                    if (!libDir.exists()) return;
                    File removeResourcePropertiesFile = new File(libDir, REMOVE_OLD_RESOURCES_FILENAME);
                    if (!removeResourcePropertiesFile.exists()) return;
                    Properties removeResourceProperties = new Properties();
                    FileInputStream in = new FileInputStream(removeResourcePropertiesFile);
                    removeResourceProperties.load(in);
                    in.close();
                    String oldResources = removeResourceProperties.getProperty(REMOVE_OLD_RESOURCES_PROPERTY);
                    if (StringTools.isEmpty(oldResources)) return;
                    // Splits on semicolons and skips empty tokens: lib/a.jar;;lib/b.jar yields two
                    // entries, each resolved against the context directory, not against lib.
                    StringTokenizer st = new StringTokenizer(oldResources, ";");
                    List<String> oldResourceList = new ArrayList<String>(11);
                    while (st.hasMoreTokens()) {
                        String oldResource = st.nextToken();
                        if (StringTools.notEmpty(oldResource)) {
                            oldResourceList.add(oldResource);
                        }
                    }
                    boolean deletedOldResources = true;
                    File oldResourceFile;
                    for (String oldResource : oldResourceList) {
                        oldResourceFile = new File(dir, oldResource);
                        if (oldResourceFile.exists()) {
                            if (oldResourceFile.delete()) {
                                logger.info("Deleted file: " + oldResourceFile.getAbsolutePath());
                            }
                            else {
                                deletedOldResources = false;
                                logger.warn("Tried to delete " + oldResourceFile.getAbsolutePath() + " but failed.  The resource might be in use. Please restart MWS so that the old resource can be deleted.");
                            }
                        }
                        else {
                            logger.info("Can't delete " + oldResourceFile.getAbsolutePath() + " because it doesn't exist.");
                        }
                    }
                    
                    // The properties file is kept when any listed file existed but could not be
                    // deleted, so the next init retries. Files that are already gone do not count
                    // as failures.
                    if (deletedOldResources) {
                        if (removeResourcePropertiesFile.delete()) {
                            logger.info("Deleted file: " + removeResourcePropertiesFile.getAbsolutePath());
                        }
                        else {
                            logger.info("Tried to delete " + removeResourcePropertiesFile.getAbsolutePath() + " but failed.");
                        }
                    }
            }
        }

        /**
         * Specific method to load classes out of an OSGi bundle.
         * 
         * @param names The array list containing the names of the classes that will be loaded
         * @throws IOException
         */
        public void loadBundleClasses(List<String> names) throws IOException {
        	// Only valid for contexts built with an OSGiBundleClassLoader; nothing is scanned or
        	// registered when the bundle is null or uninstalled.
        	OSGiBundleClassLoader classLoader = (OSGiBundleClassLoader) m_classLoader;
        	Bundle bundle = classLoader.getBundle();
        	if (bundle != null && bundle.getState() != Bundle.UNINSTALLED) {
        		processBundle(bundle, names);

                Bundle hostBundle = classLoader.getBundle();
                
                // handles attached OSGi Bundle Fragments
                if (hostBundle != null) {
                	// Fragments attached to this host are found through the wires the host
                	// provides in the osgi.wiring.host namespace. Each wire's requirer is a
                	// fragment, and unless it is uninstalled it is scanned into the same list.
                	BundleWiring bundleWiring = hostBundle.adapt(BundleWiring.class);
                	List<BundleWire> wires = bundleWiring.getProvidedWires("osgi.wiring.host");
                	for (BundleWire wire : wires) {
                		Bundle fragment = wire.getRequirerWiring().getBundle();
                    	if (fragment.getState() == Bundle.UNINSTALLED) {
                    	    continue;
                    	}
                		processBundle(fragment, names);
                	}
                }
                
                // populate class cache map
                if (getManager() != null) {
                    // names is this context's m_classNames, so every entry from the host and its
                    // fragments is registered under this context's name.
                    Map<String, String> classGroupMap = getManager().m_classGroupMap;
                    String componentName = getComponentName();
                    for (int index = 0; index < names.size(); index++) {
                        String name = names.get(index);
                        classGroupMap.put(name, componentName);
                    }
                }
        	}
        }
        
        protected void processBundle(Bundle bundle, List<String> names) throws IOException {
		    // handles the OSGi Bundle-ClassPath
            Dictionary<String, String> headers = bundle.getHeaders();
    		// Without a Bundle-ClassPath header, every non-directory entry of the bundle is passed
    		// with fromJar false, so only paths containing classes/ are kept.
    		String bundleClasspath = headers.get("Bundle-ClassPath");
    		if (bundleClasspath == null) {
    			Enumeration<URL> findEntries = bundle.findEntries("/", "*", true);
    			if (findEntries != null) {
    				while (findEntries.hasMoreElements()) {
    					URL nextElement = findEntries.nextElement();
    					String path = nextElement.getPath();
    					if (path.endsWith("/")) {
    						continue;
    					}
    					processName(names, false, path);
    				}
    			}
    		}
    		else {
    			// Header entries are split on commas and spaces. A .jar entry is streamed, and
    			// each of its files is kept relative to the jar root; any other entry is searched
    			// as a directory inside the bundle.
    			StringTokenizer tokenizer = new StringTokenizer(bundleClasspath, ", ");
    			while (tokenizer.hasMoreTokens()) {
				    String token = tokenizer.nextToken();
				    URL entry = bundle.getEntry(token);
				    if (entry != null) {
				    	if (token.endsWith(".jar")) {
                            InputStream inStream = null;
                            JarInputStream jarInStream = null;
                            try {
                                inStream = entry.openStream();
                                jarInStream = new JarInputStream(inStream);
                                JarEntry jarEntry = null;
                                while ((jarEntry = jarInStream.getNextJarEntry()) != null) {
                                    processJarEntry(jarEntry, names, true);
                                }
                            }
                            finally {
                                if (jarInStream != null) jarInStream.close();
                                if (inStream != null) inStream.close();
                            }
                        }
				    	else {
				    		Enumeration<URL> findEntries = bundle.findEntries("/" + token, "*", true);
			    			if (findEntries != null) {
			    				if (findEntries != null) {
			    					while (findEntries.hasMoreElements()) {
										URL nextElement = findEntries.nextElement();
										String path = nextElement.getPath();
										if (path.endsWith("/")) {
											continue;
										}
										processName(names, false, path);
									}
			    				}
			    			}
				    	}
				    }
    			}
    		}
		}
		
        public void processJarEntry(JarEntry jarEntry, List<String> names, boolean fromJar) {
            // Directory entries and null are ignored; only file entries reach processName.
            if ((jarEntry != null) && (!jarEntry.isDirectory())) {
                String name = jarEntry.getName();
                processName(names, fromJar, name);
            }
        }

		protected void processName(List<String> names, boolean fromJar, String name) {
			name = PathUtil.ensureForwardSlashes(name);
			// Bundle files are kept only if their path contains classes/, and the part after the
			// first classes/ is used: /OSGI-INF/classes/com/a/B.class gives com/a/B.class and then
			// com.a.B. Jar entries are kept whole, unless they contain META-INF/ or update.cnf.
			if ((!fromJar && name.contains("classes/")) || 
					(fromJar && !(name.contains("META-INF/") || name.contains("update.cnf")))) 
			{
				int startIndex = (fromJar ? 0 : name.indexOf("classes/") + 8);
				name = name.substring(startIndex); // include relative path name
				names.add(name);
				// check for class
				if (name.contains(ComponentClassManager.CLASS_FILE_EXT)) {
				    int endIndex = name.indexOf(ComponentClassManager.CLASS_FILE_EXT);
				    name = name.substring(0, endIndex);
				    name = name.replace('/', '.'); // change to class name
				    names.add(name);
				}
			}
		}

        public void loadClasses(File dir, List<String> names)
        	throws IOException
        {
        	// start with classes
            File classes = new File(dir, ComponentClassManager.CLASSES_ROOT);
            // The prefix length is the root's absolute path plus one for the separator, so
            // processDirectory can strip it: root /r/Foo/classes and file
            // /r/Foo/classes/com/a/B.class give com/a/B.class.
            int length = classes.getAbsolutePath().length() + 1;
            processDirectory(classes, names, length);
        	// then lib
            File lib = new File(dir, ComponentClassManager.LIB_ROOT);
            length = lib.getAbsolutePath().length() + 1;
            processDirectory(lib, names, length);
            
            // populate class cache map
            if (getManager() != null) {
                // Each name points to this context, replacing any entry another context left for
                // the same name.
                Map classGroupMap = getManager().m_classGroupMap;
                String componentName = getComponentName();
                for (int i = 0; i < names.size(); i++) {
                    String name = names.get(i);
                    classGroupMap.put(name, componentName);
                }
            }
        }

        /**
         * Recurses with the same prefix length, so nested files keep their path relative to the
         * scanned root. Jars are read by processJar. Other files add their relative path and, when
         * it contains .class, the dotted name cut at that point; the index is taken before the
         * slashes are replaced, which keeps the length unchanged.
         */
        public void processDirectory(File dir, List names, int parentPathLength)
                throws IOException {
            File[] files = dir.listFiles();
            if (files == null) {
                // dir doesn't exist; the lib directory may not exist by default
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    processDirectory(files[i], names, parentPathLength);
                } else if (files[i].getName().endsWith(".jar")) {
                    processJar(files[i], names);
                } else {
                    // might want to filter these
                    String name = PathUtil.ensureForwardSlashes(files[i].getAbsolutePath());
                    // chop parent path
                    name = name.substring(parentPathLength);
                    names.add(name);
                    // check for class
                    int n = name.indexOf(ComponentClassManager.CLASS_FILE_EXT);
                    if (n > -1) {
                        name = name.replace('/', '.');
                        // chop ".CLASS_FILE_EXT"
                        name = name.substring(0, n);
                        names.add(name);
                    }
                }
            }
        }

        private void processJar(File jar, List names)
                throws IOException {
            JarFile jarFile = new JarFile(jar);
            try {
                for (Enumeration entries = jarFile.entries(); entries.hasMoreElements();) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String name = entry.getName();
                    // Manifest and signature entries under META-INF and directory entries are not
                    // registered; every other entry gives its path and, for .class entries, the
                    // dotted class name.
                    if (name.startsWith("META-INF")) {
                        continue;
                    }
                    else if (name.endsWith("/")) {
                        continue;
                    }
                    else {
                        names.add(name); // include relative path name
                        int n = name.indexOf(ComponentClassManager.CLASS_FILE_EXT);
                        if (n > -1) {
                            name = name.replace('/', '.');
                            // chop ".CLASS_FILE_EXT"
                            name = name.substring(0, n);
                            names.add(name);
                        }
                    }
                }
            } finally {
                jarFile.close();
            }
        }

        /**
         * Purges every name of this context from the manager's class cache and group map, so
         * ManagerClassLoader stops routing those names here and uses the parent chain until
         * another context registers them.
         */
        @Override
        public void shutdown() {
            super.shutdown();
            resetCache();
            // remove this context from class map cache
            Iterator it = m_classNames.iterator();
            while (it.hasNext()) {
                String className = (String)it.next();
                getManager().m_classes.remove(className);
                getManager().m_classGroupMap.remove(className);
            }
        }
        
        private ComponentClassManager getManager() {
            return (ComponentClassManager)getComponentProvider();
        }
        
        List getRegisteredClassNames() {
            return m_classNames;
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Base class for the class loaders managed by the class manager.
     */
    protected static abstract class ManagedClassLoader extends URLClassLoader
    {
        protected ComponentClassManager m_manager = null;
        
        /**
         * Starts with no URLs; DirectoryClassLoader adds its own, while the manager and OSGi
         * loaders add none.
         */
        public ManagedClassLoader(ClassLoader parent, ComponentClassManager manager) {
             super(new URL[0], parent);
             m_manager = manager;
        }
        
        /**
         * Two threads can both miss the manager cache and call findClass one after the other under
         * the loader lock; returning the already defined class keeps the second call from defining
         * it again, which would raise LinkageError.
         */
        @Override
        public Class findClass(String className)
                throws ClassNotFoundException
        {
            // could be a recently loaded class from the system context
            Class c = super.findLoadedClass(className);
            if (c != null) return c;
            return super.findClass(className);
        }
    }

    /**
     * Load classes from a directory. The first URL is the top level classes
     * directory and the following URLs correspond to the JAR files found 
     * under the context lib directory.
     */
    protected static class DirectoryClassLoader extends ManagedClassLoader
    {
        private Logger logger = LoggerFactory.getLogger(getClass());
        
        protected ComponentClassManager m_manager = null;
        private File m_classesRoot = null;

        public DirectoryClassLoader(ClassLoader parent, ComponentClassManager manager, File groupRoot) {
             super(parent, manager);
             try {
                 // add classes root to urls
                 m_classesRoot = new File(groupRoot, ComponentClassManager.CLASSES_ROOT + "/");
                 // The classes directory URL comes first, so loose class files are found before
                 // jar entries with the same name. Every file listed in lib is then added,
                 // whatever its extension.
                 addURL(m_classesRoot.toURI().toURL());
                 // find all jar files
                 File libRoot = new File(groupRoot, ComponentClassManager.LIB_ROOT);
                 File[] jars = libRoot.listFiles();
                 if (jars != null) {
                     for (int i = 0; i < jars.length; i++)
                         addURL(jars[i].toURI().toURL());
                 }
             }
             catch (MalformedURLException e) {
                // A bad URL is only logged; the loader keeps the URLs added before it.
                logger.error(e.getMessage(), e);
             }
        }
        
        /**
         * Same path shape as getFilePathForClass, but with platform separators.
         */
        protected String getClassFileName(String className) {
            return new File(m_classesRoot,
                    className.replace('.', '/') + CLASS_FILE_EXT).getAbsolutePath();
        }
    }
    
    /**
     * Load classes from an OSGi bundle.
     */
    protected static class OSGiBundleClassLoader extends ManagedClassLoader
    {
        private Bundle m_osgiBundle = null; 
        private String m_bundlePath = null;

        public OSGiBundleClassLoader(ClassLoader parent, ComponentClassManager manager, Bundle osgiBundle, String bundlePath) {
             super(parent, manager);
             m_osgiBundle = osgiBundle;
             m_bundlePath = bundlePath;
        }
        
        protected Bundle getBundle() {
            return m_osgiBundle;
        }
        
        protected String getBundlePath() {
            return m_bundlePath;
        }
        
        @Override
        public Class findClass(String className)
                throws ClassNotFoundException
        {
            Class clazz = null;
            // Only an ACTIVE bundle is asked, and the bundle performs the lookup; in any other
            // state null is returned.
            if (m_osgiBundle.getState() == Bundle.ACTIVE) {
                clazz = m_osgiBundle.loadClass(className);
            }
            return clazz;
        }
        
        @Override
        public URL findResource(String resource) {
            URL resourceURL = null;
            // Same state rule as findClass: an inactive bundle yields a null resource.
            if (m_osgiBundle.getState() == Bundle.ACTIVE) {
                resourceURL = m_osgiBundle.getResource(resource);
            }
            return resourceURL;
        }
        
        @Override
        public Enumeration findResources(String resources) throws IOException {
            Enumeration resourceURLs = null;
            // An inactive bundle yields null instead of an enumeration.
            if (m_osgiBundle.getState() == Bundle.ACTIVE) {
                resourceURLs = m_osgiBundle.getResources(resources);
            }
            return resourceURLs;
        }
    }
    
    /**
     * The manager loader which delegates to the group loaders for classes
     * and resources. All other classes and resources are delegated to the
     * parent ClassLoader when requested.
     */
    
    protected static class ManagerClassLoader extends ManagedClassLoader
    {
        public ManagerClassLoader(ClassLoader parent, ComponentClassManager manager) {
             super(parent, manager);
        }
                
        /* (non-Javadoc)
         * @see java.lang.ClassLoader#loadClass(java.lang.String, boolean)
         */
        @Override
        protected Class loadClass(String className, boolean resolve)
        	throws ClassNotFoundException
        {
            // Lookup order: the manager cache, then the owning context, then normal parent
            // delegation. Registered names never reach the parent, so a context class shadows a
            // same-named class on the bootstrap path, and resolve is ignored for them.
            Class c = (Class)m_manager.m_classes.get(className);
            if (c != null)
                return c;
            // check registered contexts
            if (m_manager.isClassRegistered(className)) {
                return findClass(className);
            }
            // otherwise delegate to super loader (system, generally)
            return super.loadClass(className, resolve);
        }
            
        @Override
        public Class<?> findClass(String className)
                throws ClassNotFoundException
        {
            // find group loader for class and delegate to it
            ManagedClassLoader cl = m_manager.findClassLoader(className);
            // Reached for names routed by loadClass; fails when the name's group or its Context is
            // no longer registered.
            if (cl == null) throw new ClassNotFoundException(className);
            Class<?> c = null;
            synchronized(cl) {
                c = cl.findClass(className);
            }
            // Later calls get this class straight from the cache until Context.shutdown removes
            // the name.
            m_manager.m_classes.put(className, c);
            return c;
        }
        
        
        /* (non-Javadoc)
         * @see java.lang.ClassLoader#findResource(java.lang.String)
         */
        @Override
        public URL findResource(String resource) {
            // find group loader for resource and delegate to it
            ManagedClassLoader cl = m_manager.findClassLoader(resource);
            // Because ClassLoader.getResource asks the parent first, this runs only when the
            // parent chain lacks the resource. Registered paths such as com/a/app.properties go to
            // the owning context; any other path falls back to this loader's own URLs, of which it
            // holds none.
            if (cl == null) return super.findResource(resource);
            URL u = null;
            synchronized(cl) {
                u = cl.findResource(resource);
            }
            return u;
        }
    }
}
