package com.talrero.portal.service.task.impl;

import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.bean.ManagedBean;

import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ConfigurationBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TaskManagedBeansManager.
 * 
 * Mainly implements the "resolving" and caching of Task JSF managed beans.

 * NOT a Spring Service!
 */
public class TaskManagedBeansManager implements TaskClassLoaderFactory.TaskClassLoaderListener {

	/** Singleton. The single instance of this class. */
	private static TaskManagedBeansManager instance = null;

	/** The Task assets caches. */
	private static Map<String, Map<String, Object>> caches = new HashMap<String, Map<String, Object>>();

	/** The Constant WEB_INF_PATH. */
	private final static String WEB_INF_PATH = System
			.getProperty("TASK_ASSETS_HOME") + File.separator + "%1$s/WEB-INF/";

	/** The Constant FACES_CONFIG_PATH. */
	private final static String FACES_CONFIG_PATH = WEB_INF_PATH
			+ "faces-config.xml";

	/** The logger. */
	private static Logger logger = LoggerFactory
			.getLogger(TaskManagedBeansManager.class);

	/**
	 * Gets the single instance of TaskManagedBeansManager.
	 * 
	 * @return single instance of TaskManagedBeansManager
	 */
	public static TaskManagedBeansManager getInstanace() {
		// Creation is not synchronized, so concurrent first calls can create and register more
		// than one instance.
		if (instance == null) {

			instance = new TaskManagedBeansManager();

			TaskClassLoaderFactory.registerTaskClassLoaderListener(instance);

		}
		return instance;
	}

	/**
	 * Gets the registered caches.
	 * 
	 * @return the registered caches
	 */
	public static List<Map<String, Object>> getRegisteredCaches() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		result.addAll(caches.values());
		return result;
	}

	/**
	 * Gets the cache.
	 * 
	 * @param appName
	 *            the app name
	 * @param cl
	 *            the cl
	 * @return the cache
	 */
	public Map<String, Object> getCache(String appName, URLClassLoader cl) {
		// The map is keyed by application name, and a cached map is returned as-is until
		// onRemoveTaskClassLoader drops that key, so later changes to faces-config.xml or the
		// classes are not picked up until then.
		Map<String, Object> result = caches.get(appName);
		if (result == null) {
			result = getManagedBeans(appName, cl);
			Map<String, Object> anotated = getAnotatedManagedBeans(appName, cl);
			// Annotated beans are put after the faces-config.xml beans, so on a name clash the
			// annotated instance replaces the XML one.
			result.putAll(anotated);
			caches.put(appName, result);
		}
		return result;
	}

	/**
	 * Gets the managed-beans declared in faces-config.xml.
	 * 
	 * @param appName
	 *            the app name
	 * @param cl
	 *            the cl
	 * @return the managed beans
	 */
	private static Map<String, Object> getManagedBeans(String appName,
			URLClassLoader cl) {
		// The path is built from the TASK_ASSETS_HOME system property read once at class load,
		// with appName filling the %1$s slot, e.g. "<home>/myApp/WEB-INF/faces-config.xml".
		Document document = XMLUtil.loadDocument(String.format(
				FACES_CONFIG_PATH, appName));
		NodeList children = document.getDocumentElement().getElementsByTagName(
				"managed-bean");
		Map<String, Object> result = new HashMap<String, Object>();
		for (int i = 0; i < children.getLength(); i++) {
			Element child = (Element) children.item(i);
			try {
				String mbName = XMLUtil.getNodeText(child.getElementsByTagName(
						"managed-bean-name").item(0));
				String mbClass = XMLUtil.getNodeText(child
						.getElementsByTagName("managed-bean-class").item(0));
				// An entry lacking a name or class is skipped without a log message; any failure
				// while loading or instantiating one bean is only logged, so the other beans are
				// still returned.
				if (mbName != null && mbClass != null) {
					// With no class loader given, the class is resolved through the loader of this
					// class instead of the task application's.
					Class<?> clazz = cl != null ? Class.forName(mbClass, true,
							cl) : Class.forName(mbClass);
					result.put(mbName, clazz.newInstance());
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Gets the managed beans anotated with the @ManagedBean annotation.
	 * 
	 * @param appName
	 *            the app name
	 * @param cl
	 *            the cl
	 * @return the anotated managed beans
	 */
	private static Map<String, Object> getAnotatedManagedBeans(String appName,
			URLClassLoader cl) {
		Reflections reflections = null;

		Map<String, Object> result = new HashMap<String, Object>();

		// Unlike getManagedBeans, this path calls cl.getURLs() directly, so cl must not be null
		// here.
		reflections = new Reflections(new ConfigurationBuilder()
				.addClassLoader(cl).setUrls(cl.getURLs())
				.setScanners(new SubTypesScanner(false),
						new TypeAnnotationsScanner()));

		if (reflections != null) {

			Set<Class<?>> anotatedClasses = reflections
					.getTypesAnnotatedWith(ManagedBean.class);
			for (Class<?> clazz : anotatedClasses) {
				ManagedBean mb = clazz.getAnnotation(ManagedBean.class);
				// A bean with an empty name attribute is stored under its simple class name with the
				// first character in lower case; the simple class name is used when no annotation is found.
				String beanName = mb != null ? mb.name() : clazz.getSimpleName();
				if (beanName.isEmpty()) {
					String simpleName = clazz.getSimpleName();
					beanName = Character.toLowerCase(simpleName.charAt(0)) + simpleName.substring(1);
				}
				try {
					result.put(beanName, clazz.newInstance());
				} catch (InstantiationException | IllegalAccessException e) {
					logger.warn(e.getMessage(), e);
				}

			}
		}

		return result;
	}

	@Override
	public void onAddTaskClassLoader(String taskApp) {
		// do nothing, cache is created lazily

	}

	@Override
	public void onRemoveTaskClassLoader(String taskApp) {
		// remove Task app beans from cache...
		caches.remove(taskApp);
	}

}
