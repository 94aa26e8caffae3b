/*
 * Loads classes for the "classes:/" protocol from bytecode held in a class cache, sorted into
 * named groups that each own a child class loader. A ManagerClassLoader built in init is the entry
 * point. It returns classes already in m_classes, sends registered names through m_classGroupMap
 * and m_groups to their group's loader, and hands all other names to its parent. Registering,
 * unregistering or reloading replaces a group's ClassGroup, and with it its loader, then raises a
 * ClassSyncEvent and a ClassUpdateEvent naming the affected classes. init must run first, because
 * it builds the maps and loader that most other methods read.
 */
package com.talrero.portal.service.classmanager.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.IClassUpdateEvent;
import com.talrero.portal.event.impl.ClassUpdateEvent;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IClassCache;
import com.talrero.portal.service.classmanager.IClassManager;
import com.talrero.portal.service.classmanager.IClassSyncEvent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.SystemPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 The provider for components "classes:/" protocol

 @exclude
 */
public class ClassManager extends BaseProvider implements IClassManager,
		IClassSyncEvent.ISynchronousListener {
	// constants

	public static final String CLASS_CACHE_NAME = "ClassCache";

	/**
	 * Passed to FileUtil.getRealLocation when getClassPath builds its path string.
	 */
	public static final String DYNAMIC_CLASSES_PROTOCOL = "classes:/";

	public static final String CLASSPATH_SYSTEM_PROPERTY = "java.class.path";

	// properties

	protected IClassCache m_classCache = null;

	/**
	 * Set from dev mode in init. A group with no entry in m_autoRealodGroups inherits this value,
	 * and checkForAutoReload returns at once while it is false.
	 */
	protected boolean m_autoReload = false;

	/**
	 * The ManagerClassLoader from init. The JSP group uses it as its loader's parent; every other
	 * group uses its parent, so those groups resolve through the manager's own loader instead.
	 */
	protected ClassLoader m_classLoader = null;

	/**
	 * Group name mapped to the current ClassGroup; createClassGroup overwrites the entry each time
	 * it runs.
	 */
	protected Map<String, ClassGroup> m_groups = null;

	/**
	 * Defined classes by name. ManagedClassLoader.findClass fills this map and ManagerClassLoader
	 * checks it first. Entries are removed on register, unregister and reload, so the next lookup
	 * defines a fresh class.
	 */
	protected Map<String, Class<?>> m_classes = null;

	/**
	 * Class name mapped to its owning group name; isClassRegistered treats any name present here
	 * as registered.
	 */
	protected Map<String, String> m_classGroupMap = null;

	/**
	 * Per-group auto-reload overrides, stored by setAutoReload as the strings "true" or "false".
	 */
	protected Map<String, String> m_autoRealodGroups = null;

	/**
	 * Built lazily by getClassPath and cleared on shutdown.
	 */
	protected String m_classPath = null;

	/**
	 * Part of every cache key this class creates.
	 */
	protected int m_zoneDbID = 0;
	private Logger logger=LoggerFactory.getLogger(this.getClass());

	// class-types

	protected static class ClassGroup {
		/**
		 * Holds one group's class names, its own loader and, when auto-reloading, the class-file
		 * times seen at preload. Discarding the group discards the loader, so its classes can be
		 * defined again by a new one.
		 */
		protected ClassManager m_manager = null;

		protected String m_name = null;

		/**
		 * A DirectoryClassLoader reads .class files from disk when auto-reload is on; otherwise a
		 * CacheClassLoader reads bytes from the class cache.
		 */
		protected ManagedClassLoader m_classLoader = null;;

		protected boolean m_autoReload = false;

		/**
		 * True only for a group named exactly "JSP". It changes the parent loader, skips class
		 * preloading and changes which reload events are raised.
		 */
		protected boolean m_jsp = false;

		/**
		 * Class name mapped to the file's lastModified time at preload, or null when not
		 * auto-reloading or when the file was missing.
		 */
		protected Map<String, Long> m_classes = new HashMap<String, Long>();

		/**
		 * Seeded from the cache's names in the constructor; registerClass appends to it without
		 * creating duplicates.
		 */
		protected List<String> m_classNames = new ArrayList<String>();
		private Logger logger=LoggerFactory.getLogger(this.getClass());
		public ClassGroup(ClassManager manager, String name, boolean autoReload)
				throws PortalException {
			super();
			m_manager = manager;
			m_name = name;
			m_autoReload = autoReload;

			m_jsp = name.equals("JSP");

			ClassLoader parentClassLoader = (m_jsp ? manager.m_classLoader
					: manager.m_classLoader.getParent());

			if (autoReload)
				m_classLoader = new DirectoryClassLoader(parentClassLoader,
						m_manager);
			else
				m_classLoader = new CacheClassLoader(parentClassLoader,
						m_manager);

			// Class names come from the cache for this group, so a newly created group reflects
			// whatever the cache holds at that moment.
			String[] registeredClassNames = m_manager
					.getRegisteredClassNames(m_name);
			for (int i = 0; i < registeredClassNames.length; i++)
				m_classNames.add(registeredClassNames[i]);
		}

		List<String> getRegisteredClassNames() {
			return m_classNames;
		}

		/**
		 * Drops any defined Class and group mapping first, so the name cannot resolve to a stale
		 * class. It then stores the bytes with time 0 under the (group, name, zone) key and maps
		 * the name to this group.
		 */
		void registerClass(String className, byte[] classData) {
			m_manager.m_classes.remove(className);
			m_manager.m_classGroupMap.remove(className);

			IClassCache cache = m_manager.m_classCache;
			cache.put(cache.createKey(m_name, className, m_manager.m_zoneDbID),
					0L, classData);

			m_manager.m_classGroupMap.put(className, m_name);

			if (!(m_classNames.contains(className)))
				m_classNames.add(className);
		}

		/**
		 * Leaves m_classNames unchanged; the caller then runs reloadClasses, which rebuilds the
		 * group from the cache's names.
		 */
		void unregisterClass(String className) throws PortalException {
			IClassCache cache = m_manager.m_classCache;
			cache.invalidateByClass(className);
			m_manager.m_classes.remove(className);
			m_manager.m_classGroupMap.remove(className);
		}

		/**
		 * The first pass maps every name to this group and records file times. The second pass
		 * loads each top-level class so definition errors surface now rather than on first use.
		 */
		void preloadClasses() throws PortalException {
			// preload classnames
			for (int i = 0; i < m_classNames.size(); i++) {
				m_manager.m_classGroupMap.put(m_classNames.get(i), m_name);

				Long time = null;
				if (m_autoReload) {
					String fileName = DirectoryClassLoader
							.getClassFileName(m_classNames.get(i));
					File classFile = new File(fileName);
					if (classFile.exists())
						time = new Long(classFile.lastModified());
				}

				m_classes.put(m_classNames.get(i), time);
			}

			// don't preload JSP classes
			if (m_jsp)
				return;

			// preload classes
			boolean errors = false;
			for (int i = 0; i < m_classNames.size(); i++) {
				try {
					String className = m_classNames.get(i);
					// Names containing '$' are skipped. For example, with "a.B" and "a.B$1", only
					// a.B is loaded here and a.B$1 is defined when first requested.
					if (className.indexOf('$') != -1)
						continue;

					m_classLoader.loadClass(className);
				} catch (Throwable t) {
					// Errors are logged and the loop keeps going, so every class is tried before a
					// single exception is thrown for the whole group.
					errors = true;
					logger.warn(t.getMessage(),t);
				}
			}

			if (errors)
				throw new PortalException(Service.class,
						"POP.004.0134", new Object[] {m_name});
		}

		/**
		 * Returns true as soon as any class file on disk is newer than the time recorded at
		 * preload. For example, recorded 1000 and file now 2000 gives true. A null recorded time
		 * becomes Long.MAX_VALUE, so a file that was missing at preload never triggers a reload.
		 */
		boolean checkForAutoReload() {
			if (!m_autoReload)
				return false;

			Iterator<Map.Entry<String, Long>> it = m_classes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Long> entry = it.next();

				String className = entry.getKey();
				String fileName = DirectoryClassLoader.getClassFileName(className);

				File classFile = new File(fileName);
				if (!classFile.exists())
					continue;

				long classTime = classFile.lastModified();
				Long temp = entry.getValue();
				long lastTime = (temp != null ? temp.longValue()
						: Long.MAX_VALUE);

				if (lastTime < classTime)
					return true;
			}

			return false;
		}
	}

	/**
	 * Defines whatever bytes the subclass supplies and records the class in the manager's shared
	 * m_classes. ManagerClassLoader then returns that class directly on later lookups.
	 */
	protected abstract static class ManagedClassLoader extends ClassLoader {
		protected ClassManager m_manager = null;

		public ManagedClassLoader(ClassLoader parent, ClassManager manager) {
			super(parent);
			m_manager = manager;
		}

		public Class<?> findClass(String className) throws ClassNotFoundException {
			try {
				byte[] data = loadClassData(className);
				if (data == null)
					throw new ClassNotFoundException(className);

				Class<?> c = defineClass(className, data, 0, data.length);

				m_manager.m_classes.put(className, c);

				return c;
			} catch (IOException ioe) {
				// I/O failures surface as ClassNotFoundException with the cause attached.
				throw new ClassNotFoundException(className, ioe);
			}
		}

		protected abstract byte[] loadClassData(String className)
				throws IOException;
	}

	protected static class DirectoryClassLoader extends ManagedClassLoader {
		public DirectoryClassLoader(ClassLoader parent, ClassManager manager) {
			super(parent, manager);
		}

		protected byte[] loadClassData(String className) throws IOException {
			return FileUtil.getContentToByteArray(getClassFileName(className));
		}

		/**
		 * For example, "a.b.C" becomes the "classes" system path followed by "a/b/C.class".
		 */
		protected static String getClassFileName(String className) {
			return SystemPaths.getSystemPath("classes", true)
					+ className.replace('.', '/') + ".class";
		}
	}

	protected static class CacheClassLoader extends ManagedClassLoader {
		public CacheClassLoader(ClassLoader parent, ClassManager manager) {
			super(parent, manager);
		}

		/**
		 * Looks up the class's recorded group rather than this loader's own group name. A missing
		 * entry becomes an IOException, and findClass turns that into ClassNotFoundException.
		 */
		protected byte[] loadClassData(String className) throws IOException {
			IClassCache cache = m_manager.m_classCache;
			String groupName = m_manager.getGroupNameForClassName(className);

			ICacheEntry entry = cache.getEntry(cache.createKey(groupName,
					className, m_manager.m_zoneDbID));
			if (entry != null)
				return (byte[]) entry.getValue();

			throw new IOException(className);
		}
	}

	protected static class ManagerClassLoader extends ManagedClassLoader {
		public ManagerClassLoader(ClassLoader parent, ClassManager manager) {
			super(parent, manager);
		}

		/**
		 * Checks in order: already-defined classes, then registered names through their group
		 * loader, then normal parent-first loading. The method is synchronized, so lookups made
		 * through this loader run one at a time.
		 */
		protected synchronized Class<?> loadClass(String className, boolean resolve)
				throws ClassNotFoundException {
			Class<?> c = m_manager.m_classes.get(className);
			if (c != null)
				return c;

			if (m_manager.isClassRegistered(className))
				return findClass(className);

			return super.loadClass(className, resolve);
		}

		/**
		 * Defines the class in its group's loader, not in this one; fails for unmapped names or
		 * groups that are missing.
		 */
		public Class<?> findClass(String className) throws ClassNotFoundException {
			ManagedClassLoader cl = m_manager.findClassLoader(className);
			if (cl == null)
				throw new ClassNotFoundException(className);

			return cl.findClass(className);
		}

		/**
		 * Never reached for loading, because findClass is overridden above.
		 */
		protected byte[] loadClassData(String className) throws IOException {
			return null;
		}
	}

	// service-methods

	/**
	 * Looks up the class named by the second segment of the specified objectURI.
	 *
	 * @param objectURI
	 *            The base object's unique resource identifier
	 * @return The class named by the specified objectURI
	 * @exception PortalException
	 *                Thrown if the class cannot be found
	 */
	public Object lookup(IURI objectURI) throws PortalException {
		// Segment 1 of the URI is treated as the fully qualified class name; a
		// ClassNotFoundException is wrapped in PortalException.
		String className = objectURI.getSegment(1);
		try {
			return getClass(className);
		} catch (ClassNotFoundException cnfe) {
			throw new PortalException(cnfe);
		}
	}

	public void init(IComponentData data, String phase)
			throws InitializationException {
		super.init(data, phase);

		// validate "java.class.path" is not within the "classes:/"
		String systemClassPath = System
				.getProperty(CLASSPATH_SYSTEM_PROPERTY);
		systemClassPath = PathUtil.ensureForwardSlashes(systemClassPath);

		String dynamicClassPath = SystemPaths.getSystemPath(
				"classes", false);
		dynamicClassPath = PathUtil.ensureForwardSlashes(dynamicClassPath);

		// Start-up fails if the dynamic classes directory appears anywhere inside java.class.path.
		// Slashes are normalised on both strings first so that backslash and forward-slash forms
		// match.
		if (systemClassPath.indexOf(dynamicClassPath) != -1)
			throw new InitializationException(Service.class,
					"POP.004.0007", null, 1);

		// obtain class cache reference
		ICacheManager cacheService = (ICacheManager) PortalSystem
				.getCacheProvider();
		m_classCache = (IClassCache) cacheService
				.getCache(CLASS_CACHE_NAME);

		m_autoReload = PortalSystem.inDevMode();
		// The maps are synchronized because loaders and event callbacks touch them outside this
		// class's synchronized methods.
		m_autoRealodGroups = Collections.synchronizedMap(new HashMap<String, String>());
		m_classes = Collections.synchronizedMap(new HashMap<String, Class<?>>());
		m_classGroupMap = Collections.synchronizedMap(new HashMap<String, String>());
		m_groups = Collections.synchronizedMap(new HashMap<String, ClassGroup>());
		// Created before loadRegisteredClasses, since each ClassGroup reads m_classLoader in its
		// constructor.
		m_classLoader = new ManagerClassLoader(getSystemClassLoader(),this);

		// preload classes
		try {
			loadRegisteredClasses();
		} catch (PortalException pe) {
			throw new InitializationException(pe, 1);
		}

		// The loader is handed to ObjectUtil only after preloading finishes, and the listener is
		// added last.
		ObjectUtil.setClassLoader(m_classLoader);

		IClassSyncEvent.SynchronousListeners.add(this);
	}

	public void shutdown() {
		// The listener is removed first, so no sync event reaches fields that are about to be set
		// to null.
		IClassSyncEvent.SynchronousListeners.remove(this);

		ObjectUtil.setClassLoader(null);

		m_classCache = null;
		m_autoReload = false;
		m_classLoader = null;
		m_groups = null;
		m_classes = null;
		m_classGroupMap = null;
		m_autoRealodGroups = null;
		m_classPath = null;
		m_zoneDbID = 0;

		super.shutdown();
	}

	// public service methods
	public Class<?> getClass(String className) throws ClassNotFoundException {
		return m_classLoader.loadClass(className);
	}
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.classmanager.IClassManager#getFilePathForClass(java.lang.String, java.lang.String)
	 */
	public String getFilePathForClass(String className, String contextName) {
		return null;
	}

	// protected service methods

	protected String[] getRegisteredGroupNames() throws PortalException {
		return m_classCache.getClassLoaderNames();
	}

	protected String[] getRegisteredClassNames(String groupName)
			throws PortalException {
		return m_classCache.getClassNames(groupName);
	}

	protected String getGroupNameForClassName(String className) {
		return m_classGroupMap.get(className);
	}

	protected void loadRegisteredClasses() throws PortalException {
		// A failing group is logged and skipped, so the other groups still load and init does not
		// abort.
		String[] groupNames = getRegisteredGroupNames();
		for (int i = 0; i < groupNames.length; i++)
			try {
				String groupName = groupNames[i];
				ClassGroup classGroup = createClassGroup(groupName);
				classGroup.preloadClasses();
			} catch (Throwable t) {
				logger.warn(t.getMessage(),t);
			}
	}

	protected boolean isGroupAutoReloadable(String groupName) {
		String setting = m_autoRealodGroups.get(groupName);
		// JSP never auto-reloads. Otherwise an explicit override wins, and failing that the global
		// setting applies; for example, an override of "false" in dev mode gives false.
		return (!"JSP".equals(groupName) && (setting != null ? Boolean.parseBoolean(setting) : m_autoReload));
	}

	protected ManagedClassLoader findClassLoader(String className) {
		String groupName = getGroupNameForClassName(className);
		if (groupName == null)
			return null;

		ClassGroup classGroup = m_groups.get(groupName);
		if (classGroup == null)
			return null;

		return classGroup.m_classLoader;
	}

	protected ClassLoader getSystemClassLoader() {
		// This becomes the manager loader's parent and, through it, the parent of non-JSP group
		// loaders.
		return getClass().getClassLoader();
	}

	public synchronized void registerClass(String className, String groupName,
			byte[] classData) throws PortalException {
		// register with group/reload
		ClassGroup classGroup = createClassGroup(groupName);
		// createClassGroup replaces any existing group, so the new loader and cached name list are
		// in place before the bytes are added and the whole group is preloaded.
		classGroup.registerClass(className, classData);
		classGroup.preloadClasses();

		// Sync listeners receive only the group name. A JSP registration raises an empty update,
		// which onSynchronousEvent(IClassUpdateEvent) ignores.
		fireClassSyncEvent(classGroup.m_name);

		if (classGroup.m_jsp)
			fireClassReloadEvent(null);
		else
			fireClassReloadEvent(classGroup.getRegisteredClassNames());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.talrero.portal.service.classmanager.IClassManager#registerClasses
	 * (java.util.Map, java.lang.String)
	 */
	public synchronized void registerClasses(Map<String, byte[]> classes, String groupName)
			throws PortalException {
		// register with group/reload
		ClassGroup classGroup = createClassGroup(groupName);
		for (Map.Entry<String, byte[]> entry : classes.entrySet()) {
			String className = entry.getKey();
			byte[] classData = entry.getValue();

			// Every class is stored before the single preload, so classes in one batch that refer
			// to each other can all resolve.
			classGroup.registerClass(className, classData);
		}
		classGroup.preloadClasses();

		fireClassSyncEvent(classGroup.m_name);

		if (classGroup.m_jsp)
			fireClassReloadEvent(null);
		else
			fireClassReloadEvent(classGroup.getRegisteredClassNames());
	}

	public synchronized void unregisterClass(String className)
			throws PortalException {
		String groupName = getGroupNameForClassName(className);
		// An unknown name gives a null group name, which finds no ClassGroup, so nothing happens.
		ClassGroup classGroup = m_groups.get(groupName);

		if (classGroup != null) {
			classGroup.unregisterClass(className);
			reloadClasses(groupName);
		}
	}

	public boolean isClassRegistered(String className) {
		return (getGroupNameForClassName(className) != null);
	}

	public void reloadClass(String className) throws PortalException {
		String groupName = getGroupNameForClassName(className);
		// Reloads the whole group that owns the class, not just the class.
		reloadClasses(groupName);
	}

	/**
	 * Returns the old group's class names, or null if there was none. Their defined classes are
	 * removed so the fresh loader defines them again, and the group is recreated even if it did
	 * not exist before.
	 */
	protected List<String> _reloadClasses(String groupName) throws PortalException {
		List<String> classNames = null;

		ClassGroup classGroup = m_groups.get(groupName);
		if (classGroup != null) {
			// clean up
			classNames = classGroup.getRegisteredClassNames();
			for (int i = 0; i < classNames.size(); i++)
				m_classes.remove(classNames.get(i));
			m_groups.remove(groupName);
		}

		// create group
		classGroup = createClassGroup(groupName);
		classGroup.preloadClasses();

		return classNames;
	}

	public synchronized void reloadClasses(String groupName)
			throws PortalException {
		List<String> classNames = _reloadClasses(groupName);

		// JSP is rebuilt after any other group because its loader resolves through the manager
		// loader, and its defined classes were linked against the replaced ones.
		if (!"JSP".equals(groupName))
			_reloadClasses("JSP");

		// raise
		if ("JSP".equals(groupName))
			fireClassReloadEvent(null);
		else
			fireClassReloadEvent(classNames);

		// gc
		System.gc();
	}

	protected ClassGroup createClassGroup(String groupName)
			throws PortalException {
		// Always builds a new group that replaces any existing entry; classes already in m_classes
		// are not removed here.
		ClassGroup classGroup = new ClassGroup(this, groupName,
				isGroupAutoReloadable(groupName));
		m_groups.put(groupName, classGroup);
		return classGroup;
	}

	protected void fireClassReloadEvent(List<String> classNames) {
		String[] classNamesArray = null;
		// A null list is raised as an empty array.
		if (classNames == null)
			classNamesArray = new String[0];
		else
			classNamesArray = classNames
					.toArray(new String[0]);

		logger.debug("Fire class update event: {}", StringTools.toString(classNamesArray));
		new ClassUpdateEvent(classNamesArray).raise();
	}

	protected void fireClassSyncEvent(String groupName) {
		logger.debug("Fire class sync event for group: {}", groupName);
		new ClassSyncEvent(groupName).raise();
	}

	public void setAutoReload(String groupName, boolean enabled)
			throws PortalException {
		// The override is stored even when the group doesn't exist yet. A reload happens only when
		// an existing group's mode differs from the new value.
		m_autoRealodGroups.put(groupName, String.valueOf(enabled));

		ClassGroup classGroup = m_groups.get(groupName);
		if ((classGroup != null) && (enabled != classGroup.m_autoReload)) {
			reloadClasses(groupName);
		}
	}

	/**
	 * Returns false for unknown groups, whatever override has been stored.
	 */
	public boolean getAutoReload(String groupName) throws PortalException {
		ClassGroup classGroup = m_groups.get(groupName);
		if (classGroup != null)
			return classGroup.m_autoReload;

		return false;
	}

	public synchronized void checkForAutoReload() throws PortalException {
		if (!m_autoReload)
			return;

		List<String> classNames = new ArrayList<String>();
		List<String> groupNames = new ArrayList<String>();
		// Iterates over a copy because _reloadClasses modifies m_groups. A JSP group is never
		// counted as changed.
		Iterator<ClassGroup> it = new ArrayList<ClassGroup>(m_groups.values()).iterator();
		while (it.hasNext()) {
			ClassGroup classGroup = it.next();
			if (classGroup.checkForAutoReload() && !classGroup.m_jsp) {
				groupNames.add(classGroup.m_name);
				classNames.addAll(classGroup.getRegisteredClassNames());
			}
		}

		if (groupNames.size() > 0) {
			// reload classes
			Iterator<String> it2 = groupNames.iterator();
			while (it2.hasNext()) {
				String groupName = it2.next();
				_reloadClasses(groupName);
			}

			// reload JSP
			_reloadClasses("JSP");

			// raise
			fireClassReloadEvent(classNames);

			// gc
			System.gc();
		}
	}

	public String getClassPath() throws PortalException {
		if (m_classPath == null)
			try {
				// For example, a java.class.path of "/a.jar" gives "/a.jar;" followed by the real
				// classes location. The result is kept after the first success.
				StringBuffer sb = new StringBuffer(4096);

				sb.append(System
						.getProperty(CLASSPATH_SYSTEM_PROPERTY))
						.append(';');
				sb.append(FileUtil.getRealLocation(DYNAMIC_CLASSES_PROTOCOL));

				m_classPath = sb.toString();
			} catch (IOException ioe) {
				throw new PortalException(ioe);
			}

		return m_classPath;
	}

	public void onSynchronousEvent(IClassSyncEvent ev) {
		// Events whose isLocalEvent returns true are ignored. Other events rebuild the named group
		// from the cache and preload it, and failures are only logged.
		if (ev.isLocalEvent())
			return;

		logger.debug("Sync up class updates for group: {}", ev.getGroupName());

		try {
			ClassGroup classGroup = createClassGroup(ev.getGroupName());
			classGroup.preloadClasses();
		} catch (PortalException e) {
			logger.error("Error sync'ing class updates",e);
		}
	}

	public void onSynchronousEvent(IClassUpdateEvent ev) {
		// Empty name arrays, as raised for JSP, skip all flushing.
		if ((ev.getClassNames() == null) || (ev.getClassNames().length == 0))
			return;

		// flush property descriptor cache
		logger.debug("Flush property descriptor cache");
		ObjectUtil.flushPropertyDescriptorCache();

		// flush cache for class(es) once the portal is running
		if (PortalSystem.getState() == 3) {
			IMetaManager metaManager = (IMetaManager) PortalSystem
					.getMetaProvider();
			IMetaContext metaContext = metaManager.getDefaultContext();

			metaContext.getThingService().flushCacheForClasses(
					ev.getClassNames(), false);
		}
	}
}
