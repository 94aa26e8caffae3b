package com.talrero.portal.system.impl;

import com.google.common.reflect.TypeToken;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.BundleTrackerCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * This class will track the addition and removal of bundles.  Upon addition it will attempt to register services
 * configured via the config xml file that belong to that bundle.
 */
class RegisterComponentsBundleTrackerCustomizer implements BundleTrackerCustomizer<List<RegisterComponentsBundleTrackerCustomizer.RegisteredInfo>> {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private IComponentProvider provider = null;

	public RegisterComponentsBundleTrackerCustomizer(IComponentProvider provider) {
		this.provider = provider;
	}

	@Override
	public List<RegisteredInfo> addingBundle(Bundle bundle, BundleEvent event) {
		List<RegisteredInfo> list = null;

		String bundleName = bundle.getSymbolicName();
		// Only bundles whose symbolic name starts with one of these three prefixes are scanned;
		// any other bundle gets a null list, so nothing is tracked for it on removal.
		if (bundleName.startsWith("mws.war.") || bundleName.startsWith("mws.pdp.") || bundleName.startsWith("mws.cdp.")) {
			// Two places are searched in order: a single WEB-INF/config/<componentName>.xml, then
			// every .xml directly inside WEB-INF/config/<componentName>/, not recursing into
			// subfolders.
			Enumeration<URL> e = bundle.findEntries("WEB-INF/config", String.format("%s.xml", provider.getComponentName()), false);
			list = processEntries(bundle, list, e);
			e = bundle.findEntries(String.format("WEB-INF/config/%s", provider.getComponentName()), "*.xml", false);
			list = processEntries(bundle, list, e);
		}
		return list;
	}

	/**
	 * Registers a service for each enabled, class-bearing element found in the given entries and
	 * appends it to list. The list is created lazily, so null comes back when nothing was
	 * registered.
	 */
	protected List<RegisteredInfo> processEntries(Bundle bundle, List<RegisteredInfo> list, Enumeration<URL> e) {
		//some bundles may not have this directory so make sure its not null
		if (e != null) {
			while (e.hasMoreElements()) {
				URL matchedURL = e.nextElement();
				if (logger.isTraceEnabled()) {
					logger.info("Checking path for components that need to be registered: {}", matchedURL);
				}
				String path = matchedURL.getPath();
				String providerPath = PathUtil.ensureForwardSlashes(path);
				//part of the path to the xml file we are interested in
				if (providerPath.startsWith("/WEB-INF/config/")) {
					// The offset 16 is the length of "/WEB-INF/config/". It is applied to the raw
					// path, not the slash-normalized copy, so the two can differ on back-slashed
					// input.
					providerPath = path.substring(16); //we do not want to include it in the final name
				}

				//we don't want components from this file to be registered multiple times
				if ("xmlImport.xml".equals(providerPath)) {
					continue;
				}
				//get the path segment we are interested in
				if (providerPath.indexOf('/') == -1) {
					providerPath = PathUtil.justFileName(providerPath);
				} else {
					providerPath = PathUtil.getFirstPathSegment(providerPath);
				}

				//query for locating the components in the xml file
				String query = provider.getComponentQueryString();
				if (StringTools.isEmpty(query)) {
					logger.warn("unable to determine the query for locating components in the xml file for: {}", path);
					continue;
				}
				//go find declarative services here
				try {
					try (InputStream is = matchedURL.openStream()) {
						Element elem = XMLUtil.loadDocumentFromInputStream(is).getDocumentElement();
						NodeIterator iter = XMLUtil.selectNodeIterator(elem, query);
						if (iter != null) {
							// Every node the query matches in the file is registered in turn.
							for (Node tempNode = iter.nextNode(); tempNode != null; tempNode = iter.nextNode()) {
							if (tempNode instanceof Element) {
								Element compElem = (Element) tempNode;
								if ("false".equals(compElem.getAttribute("enabled"))) {
									if (logger.isTraceEnabled()) {
										logger.trace("skipping component as it marked as not enabled: {}/{}", providerPath, compElem.getAttribute("name"));
									}
								} else {
									if (logger.isTraceEnabled()) {
										logger.trace("register service for element: {}", XMLUtil.toString(tempNode));
									}
									String className = compElem.getAttribute("class");
									if (!StringTools.isEmpty(className)) {
										//does this object implement an osgi initializable interface, if so, then register this program
										Class<?> clazz = bundle.loadClass(className);
										// The class is loaded through the bundle's own class
										// loader and needs a public no-arg constructor. Any
										// failure here is caught below and logged, and the
										// remaining entries still get processed.
										Object newInstance = clazz.newInstance();

										if(newInstance instanceof IComponent){
											//are the interfaces?
											TypeToken.TypeSet interfaces = TypeToken.of(clazz).getTypes().interfaces();
											if (interfaces.size() != 0) {
												List<String> clazzes = new ArrayList<String>();
												Iterator<TypeToken> iterator = interfaces.iterator();
												// The loop is bounded by size() while advancing the
												// iterator, so each interface is visited exactly
												// once.
												for (int i = 0; i< interfaces.size(); i++) {
													Class<?> rawType = iterator.next().getRawType();
													// Only interfaces extending IInitializable are used
													// as the registration names; other interfaces of the
													// class are not published.
													if (IInitializable.class.isAssignableFrom(rawType)) {
														clazzes.add(rawType.getName());
													}
												}

												if(clazzes.isEmpty()) {
													logger.info("No initializable interfaces implemented by the object, so skipping registration");
												} else {

													//register the service
													Map<String, String> propsMap = XMLUtil.getMapFromElementAttributes(compElem);
													// The dictionary is copied before the category
													// default is added below, so a computed category
													// reaches the init data but not the service
													// properties.
													Dictionary<String, ?> propsDictionary = new Hashtable<>(propsMap);
													Logger svcLogger = LoggerFactory.getLogger(clazz);
													if (svcLogger.isInfoEnabled()) {
														svcLogger.info("Activating service from tracker");
													}
													//Initialize the object
													if(newInstance instanceof IInitializable){
														IInitializable initable = (IInitializable)newInstance;
														OsgiServiceComponentData data;
														// An explicit category attribute takes priority;
														// otherwise the name of the parent element is used
														// when it is non-empty.
														if(!propsMap.containsKey("category")){
															//try to compute the category from the name of the enclosing node
															Node parentNode = compElem.getParentNode();
															if(parentNode instanceof Element){
																Element parentElem = (Element) parentNode;
																String compName = parentElem.getAttribute("name");
																if(StringTools.notEmpty(compName)){
																	propsMap.put("category", compName);
																}
															}
														}
														data = new OsgiServiceComponentData(propsMap, initable);
														data.setConfig(compElem);
														// init runs before registerService, so the object is
														// initialized before it becomes visible to other
														// bundles.
														initable.init(data, "services");
													}
													ServiceRegistration<?> serviceRegistration =
															bundle.getBundleContext().registerService(clazzes.toArray(new String[clazzes.size()]),
																									  newInstance,
																									  propsDictionary);
													if (list == null) {
														list = new ArrayList<RegisteredInfo>();
													}
													list.add(new RegisteredInfo(serviceRegistration, newInstance));
												}
											} else {							
												logger.info("No interfaces implemented by the object, so skipping registration");
											}	
										}
									} else {
										logger.info("No class attribute found, so skipping registration");
									}
								}
							}
							}
						}
					}
				} catch (Throwable t) {
					// Any Throwable from one file is logged and the loop continues, so one bad
					// entry does not block the rest of the bundle.
					logger.error(t.getMessage(), t);
				}
			}
		}
		return list;
	}

	@Override
	public void modifiedBundle(Bundle bundle, BundleEvent event, List<RegisteredInfo> componnets) {
		//TODO - deal with componnets modified that could potentially happen with the bundle tracker changes
	}

	@Override
	public void removedBundle(Bundle bundle, BundleEvent event, List<RegisteredInfo> components) {
		// Null means nothing was registered for this bundle. The registrations themselves are not
		// unregistered here; only shutdown is called.
		if(components != null){
			for (RegisteredInfo registeredInfo : components) {
				Object serviceObj = registeredInfo.getServiceObj();
				Logger svcLogger = LoggerFactory.getLogger(serviceObj.getClass());
				if(svcLogger.isInfoEnabled()){
					svcLogger.info("Deactivating service from tracker");
				}
				if(serviceObj instanceof IInitializable){
					IInitializable initable = (IInitializable) serviceObj;
					//call any shutdown
					initable.shutdown();
				}
			}
		}
	}

	@SuppressWarnings ({"rawtypes", "unused"})
	public static class RegisteredInfo {
		private ServiceRegistration<?> serviceRegistration;
		private Object serviceObj;

		public RegisteredInfo(ServiceRegistration<?> serviceRegistration, Object serviceObj) {
			this.serviceRegistration = serviceRegistration;
			this.serviceObj = serviceObj;
		}
		public ServiceRegistration<?> getServiceRegistration() {
			return serviceRegistration;
		}
		public Object getServiceObj() {
			return serviceObj;
		}
	}
}
