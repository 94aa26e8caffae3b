/*
 * Backs one portlet type with its descriptor, a pool of portlet bean instances, and cached
 * property names and values. init reads the descriptor, builds the bean pool when a bean class is
 * declared, and caches property names and defaults; postInit must run after it to draw and
 * initialize a prototype bean. getProperties builds a property map in a fixed order: defaults,
 * instance data, user data, type preferences, then the URI; getPortletBean fills a pooled bean the
 * same way. setProperties writes changes either to the instance and user records or to the type
 * descriptor, and returns what changed.
 */
package com.talrero.portal.service.portlet.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.BasicPortletBean;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletType;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.portal.system.pool.IPooledObjectManager;
import com.talrero.portal.system.pool.impl.DefaultPooledObjectManager;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.IPropertyBag;
import com.talrero.rtl.util.obj.MapUtils;
import com.talrero.rtl.util.obj.impl.MapPropertyBag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Portlet Component.
 */
public class PortletType extends BaseComponent implements IPortletType {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Pool of bean instances; stays null when the descriptor declares no bean class, and then
	 * _getPortletBean and getPortletBean return null.
	 */
	protected IPooledObjectManager<IPortletBean> m_manager = null;

	/** Portlet Bean instance used for property value retrieval */
	protected IPortletBean m_portletBean = null;

	/** Names of portlet properties stored via the data container API */
	protected String[] m_instancePropNames = null;
	/** Names of portlet's user properties stored via the data container API */
	protected String[] m_userPropNames = null;
	/** Names of portlet properties stored via the widget prefs API */
	protected String[] m_typePropNames = null;
	/**
	 * Local copy of property values stored via widget prefs - cached because we
	 * don't want multiple reads of this each time we call getProperties
	 */
	protected Map<String, Object> m_typeProps = null;
	/** Default portlet property values copied at initialization time */
	protected Map<String, Object> m_defaultProps = null;

	/**
	 * Initializes the PortletType.
	 *
	 * @see com.talrero.portal.system.init.IInitializable#init(com.talrero.portal.system.IComponentData, java.lang.String)
	 * @param componentData PortletInfo object that describes this portlet
	 * @param phase   phase in which the portlet is being initialized
	 */
	public void init(IComponentData componentData, String phase)
			throws InitializationException {
		super.init(componentData, phase);

		try {
			// componentData must be a PortletInfo; any other type raises ClassCastException, which
			// the catch below wraps in an InitializationException.
			PortletInfo portletInfo = (PortletInfo) componentData;
			if (portletInfo.hasBeanClass()) {
				String className = portletInfo.getBeanClassName();

				// The pool is named after the bean class, starts with zero instances and is capped
				// at 10; the values are passed as strings.
				Map<String, Object> config = new HashMap<>();
				config.put("pool.object.class", className);
				config.put("pool.name", className);
				config.put("pool.size.init", "0");
				config.put("pool.size.max", "10");

				m_manager = new PortletBeanPoolManager(portletInfo);
				// For JSR168 portlets this only records the class name, and the class is loaded
				// later in create; otherwise it instantiates the class once and may throw.
				m_manager.initialize(config);
			}

			// cache portlet property names
			List<String> list = new ArrayList<>();
			// Instance property names join two property-name groups, group 2 first and then group
			// 1; setProperties compares and saves exactly these names on instances.
			list.addAll(Arrays.asList(portletInfo
					.getPropertyNames(2)));
			list.addAll(Arrays.asList(portletInfo
					.getPropertyNames(1)));
			m_instancePropNames = list.toArray(new String[0]);

			m_userPropNames = portletInfo
					.getPropertyNames(8);
			m_typePropNames = portletInfo
					.getPropertyNames(4);

			// cache default portlet properties and also those stored with the
			// Portlet type
			m_defaultProps = new HashMap<>(portletInfo.getProperties());
			// Type preference values start as the part of the defaults whose keys are in
			// m_typePropNames; getProperties applies them after instance and user data.
			m_typeProps = MapUtils.getSubMapForKeys(m_typePropNames,
					m_defaultProps, false);
		} catch (Throwable e) {
			// Throwable is caught, so class-loading errors also surface as an
			// InitializationException.
			throw new InitializationException(e,
					1);
		}
	}

	public void postInit(String phase) throws InitializationException {
		try {
			// With no bean class there is no pool, so there is no prototype bean to set up.
			if (!getPortletInfo().hasBeanClass())
				return;

			// Draws one bean from the pool to serve as the type's prototype.
			m_portletBean = _getPortletBean(false);
			// Only beans that implement IInitializable are kept; any other bean is dropped, so
			// shutdown has nothing to call.
			if (m_portletBean instanceof IInitializable) {
				// add default properties to the widget
				getProperties(null, null, m_portletBean);

				((IInitializable) m_portletBean).init(getPortletInfo(), phase);
			} else {
				m_portletBean = null;
			}
		} catch (Throwable e) {
			// An InitializationException from the bean's own init is rethrown as it is rather than
			// being wrapped a second time.
			if (e instanceof InitializationException)
				throw (InitializationException) e;

			throw new InitializationException(e,
					1);
		}
	}

	public void shutdown() {
		try {
			if (m_portletBean != null
					&& m_portletBean instanceof IInitializable) {
				((IInitializable) m_portletBean).shutdown();
			}
		} catch (Exception e) {
			// A failing bean shutdown is only logged, so the fields below are still cleared and
			// super.shutdown still runs.
			logger.warn(e.getMessage(), e);
		}

		// clear up some potentially large data structures
		m_manager = null;
		m_portletBean = null;
		m_instancePropNames = null;
		m_userPropNames = null;
		m_typePropNames = null;
		m_typeProps = null;
		m_defaultProps = null;
		super.shutdown();
	}

	public String getComponentName() {
		try {
			return getPortletInfo().getTypeName();
		} catch (Exception e) {
			// On failure the error is logged and null is returned instead of throwing.
			logger.error("Unable to get ComponentName", e);
		}
		return null;
	}

	public IPortletInfo getPortletInfo() throws PortalException {
		return (IPortletInfo) getComponentData();
	}

	public void setPortletInfo(IPortletInfo portletInfo) throws PortalException {
		setComponentData(portletInfo);
	}

	public Map<String, Object> getProperties(IURI portletUri, IThingID userId)
			throws PortalException {
		return getProperties(portletUri, userId, null);
	}

	public Map<String, Object> getProperties(IURI portletUri, IThingID userId,
			IPropertyBag propertyBag) throws PortalException {
		if (propertyBag == null) {
			// With no bag supplied, a new bag is seeded with the type defaults.
			propertyBag = new MapPropertyBag(m_defaultProps);
		} else {
			// A caller's bag keeps what it already holds; the defaults are written over it.
			propertyBag.setProperties(m_defaultProps);
		}

		try {
			// get a clone of the default properties for the type and add
			// instance, user, and id specific information as well
			if (portletUri != null && portletUri instanceof IThingID) {
				// Only IThingID URIs get id, instance and user data; any other URI gets just
				// defaults, type preferences and uri.
				IThingID thingID = (IThingID) portletUri;

				// The database ID is stored in string form, so an ID of 42 becomes "42".
				propertyBag.setProperty("id", String.valueOf(thingID.getDbID()));
				propertyBag.setProperty("uri", portletUri.toString());

				// if this is an instance of the portlet then
				// retrieve persisted data from the data container
				if (thingID.getTypeID() == 9
						|| thingID.getTypeID() == 50) {
					// Persisted data is read only for things of type ID 9 or 50; other type IDs
					// skip straight to the user data.
					IThing thing = thingID.getThing();

					// retrieve properties associated with the portlet
					// instantiation
					// - these will override user aspects and defaults
					if (thing != null) {
						// add properties persisted by the portlet
						String info = thing.getInfo();
						// An instance with no stored info keeps the values already in the bag.
						if (info != null)
							propertyBag.load(thing.getInfo());

						propertyBag.setProperty("name", thing.getName());
						propertyBag.setProperty("description", thing
								.getDescription());
					}
				}

				// retrieve portlet user preferences
				if (userId != null) {
					// The user ID must resolve to an IUser; a missing user thing skips user data.
					IUser userThing = (IUser) userId.getThing();
					if (userThing != null) {
						String info = (String) userThing
								.getPortletData(thingID);
						propertyBag.load(info);
					}
				}
			}

			// set properties from preferences
			propertyBag.setProperties(m_typeProps);

			// The URI is set again after the type preferences, so the actual URI wins over any uri
			// value from loaded data or preferences.
			if (portletUri != null)
				propertyBag.setProperty("uri", portletUri.toString());

			return propertyBag.getProperties();
		} catch (java.io.IOException ioe) {
			// Parse failures while loading stored info are rethrown as PortalException.
			throw new PortalException(ioe);
		}
	}

	@SuppressWarnings("unchecked")
	public DifferenceMap setProperties(IURI portletUri, IThingID userId,
			Map<String, Object> properties) throws PortalException {
		DifferenceMap diff = null;
		// A null URI returns null, not an empty difference map, and nothing is written.
		if (portletUri == null)
			return null;

		// Only IThingID URIs can be resolved to a stored thing, so any other URI is rejected.
		if (!(portletUri instanceof IThingID))
			throw new PortalException(Service.class, "POP.004.0109");

		if (logger.isDebugEnabled())
			logger.debug("setProperties for " + portletUri, StringTools
					.toString(properties));

		IThingID thingID = (IThingID) portletUri;

		// Save the default properties in the XTYPE that represents the portlet
		PortletInfo portletInfo = (PortletInfo) getPortletInfo();
		// The XTYPE ID is used only by the type-level branch below.
		IThingID xtypeThingID = portletInfo.getXTypeID();

		diff = new DifferenceMap();
		boolean modified = false;

		// set instance properties
		if (thingID.getTypeID() == 9) {
			// A type ID 9 URI whose thing no longer exists returns an empty difference map without
			// writing.
			if (thingID.getThing() == null)
				return diff;
			try {
				// set properties persisted by the portlet
				IThing thing = thingID.getMetaContext().getThingService()
						.getThingFromIDForUpdate(thingID);

				// Only names in m_instancePropNames are taken from the request; other keys are
				// ignored for the instance.
				Map<String, Object> newInstanceProps = MapUtils
						.getSubMapForKeys(m_instancePropNames, properties, true);
				Map<String, Object> oldInstanceProps = MapUtils.loadMap(thing
						.getInfo());
				List<String> propNameList = new ArrayList<>(Arrays.asList(m_instancePropNames));

				// include wiring properties
				Map<String, Object> wiringProps = MapUtils.getSubMapForPrefixedKeys("wiring.", properties, true);
				newInstanceProps.putAll(wiringProps);
				propNameList.addAll(wiringProps.keySet());

				DifferenceMap dm = MapUtils.getDifference(propNameList,
						oldInstanceProps, newInstanceProps);
				diff.putAll(dm);
				// The instance is rewritten only when at least one compared value differs.
				modified = dm.size() > 0;
				if (modified) {
					// String[] values are flattened to text before saving unless the property is
					// declared as String[].
					checkStringArrayProps(newInstanceProps, portletInfo);
					// New values are merged over the stored map, so stored properties missing from
					// the request are kept.
					oldInstanceProps.putAll(newInstanceProps);

					String instanceInfo = MapUtils.saveMap(oldInstanceProps);
					thing.setInfo(instanceInfo);
				}

				// set user properties
				if (userId != null && userId.getThing() != null) {
					IUser userThing = (IUser) userId.getThing();

					Map<String, Object> newUserProps = MapUtils.getSubMapForKeys(
							m_userPropNames, properties, true);
					Map<String, Object> oldUserProps = MapUtils.loadMap((String) userThing
							.getPortletData(thingID));
					dm = MapUtils.getDifference(Arrays
							.asList(m_userPropNames), oldUserProps,
							newUserProps);
					diff.putAll(dm);
					modified = dm.size() > 0;
					if (modified) {
						oldUserProps.putAll(newUserProps);
						String userInfo = MapUtils.saveMap(oldUserProps);
						userThing.setPortletData(thing.getThingID(), userInfo);
					}
				}
			} catch (IOException ioe) {
				throw new PortalException(ioe);
			} finally {
				// Runs whether or not the update succeeded, so the locally cached thing is
				// refreshed either way.
				thingID.getMetaContext().getThingService().refreshLocalThingOnly(thingID);
			}
		}

		// set component data properties
		else {
			// set properties
			Iterator<String> it = portletInfo.getPropertyNames().iterator();
			while (it.hasNext()) {
				String name = it.next();

				// the widgetClassName property is not updated here
				if ("widgetClassName".equals(name)) {
					continue;
				}
				Object value = properties.get(name);
				// A missing or null value leaves a property unchanged; values are compared by
				// their string form, so Integer 5 against a stored String "5" counts as unchanged.
				if (value != null && !value.toString().equals(portletInfo.getProperty(name))) {
					diff.put(name, portletInfo.getProperty(name), value);
					portletInfo.setProperty(name, value);
					modified = true;
				}

				// set property info values
				IPortletPropertyInfo propertyInfo = portletInfo.getPropertyInfo(name);
				if (propertyInfo != null) {
					// modify type
					String xname = "__type_" + name;
					value = properties.get(xname);
					if (value != null) {
						// The current type is the parse default, so unparsable input such as "abc"
						// yields the current type and records no change.
						int i = StringTools
								.parseIntDef(value.toString(), propertyInfo.getType());
						if (propertyInfo.getType() != i) {
							diff.put(name + "_type", new Integer(propertyInfo.getType()), new Integer(i));
							propertyInfo.setType(i);
							modified = true;
						}
					}

					// modify hidden/readonly
					xname = "__hiddenreadonly_" + name;
					value = properties.get(xname);
					if (value != null) {
						// For example "2" gives readonly false and hidden true, and each flag that
						// differs from its current value adds its own entry to the difference map.
						int i = StringTools.parseIntDef(value.toString(), 0);
						if (propertyInfo.isReadOnly() != (i == 1)) {
							boolean readonly = (i == 1);
							diff.put(name + "_isReadOnly", new Boolean(propertyInfo.isReadOnly()),
									 new Boolean(readonly));
							propertyInfo.setReadOnly(readonly);
							modified = true;
						}
						if (propertyInfo.isHidden() != (i == 2)) {
							boolean hidden = (i == 2);
							diff.put(name + "_isHidden", new Boolean(propertyInfo.isHidden()),
									 new Boolean(hidden));
							propertyInfo.setHidden(hidden);
							modified = true;
						}
					}
				}
			}

			// make change reflected in cache and persisted form
			if (modified) {
				try {
					IThing thing = xtypeThingID.getMetaContext()
							.getThingService().getThingFromIDForUpdate(xtypeThingID);
					// The whole descriptor is serialized again, including the property-info
					// changes made above.
					thing.setInfo(portletInfo.save());
				} catch (IOException ioe) {
					throw new PortalException(ioe);
				} finally {
					xtypeThingID.getMetaContext().getThingService().refreshLocalThingOnly(xtypeThingID);
				}

				getComponentProvider().reloadComponent(getComponentData(), false);
			}
		}

		logger.debug("Difference: " + diff);
		return diff;
	}

	/**
	 * Joins String[] values into a comma separated string for properties
	 * whose declared type is not String[].
	 */
	private void checkStringArrayProps(Map<String, Object> properties, PortletInfo portletInfo) throws PortalException {
		// Only existing keys are replaced during the loop; no keys are added or removed.
		Set<Entry<String, Object>> set = properties.entrySet();
		Iterator<Entry<String, Object>> it = set.iterator();
		while(it.hasNext()){
			Entry<String, Object> entry = it.next();
			String name = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof String[]) {
				IPortletPropertyInfo propInfo = portletInfo.getPropertyInfo(name);
				if (propInfo == null)
					propInfo = portletInfo.getAttributeInfo(name);
				if (propInfo != null && !isPropTypeStringArray(propInfo)) {
					// The list's text form is "[a, b]", and cutting the first and last characters
					// leaves "a, b".
					String strArray = Arrays.asList((String[]) value).toString();
					properties.put(name, strArray.substring(1, strArray.length() - 1));
				}
			}
		}
	}

	/**
	 * True only for a PortletPropertyInfo whose preference type is exactly "String[]"; every other
	 * case, including a missing preference type, gives false.
	 */
	private boolean isPropTypeStringArray(IPortletPropertyInfo propInfo) {
		boolean result = false;
		if (propInfo instanceof PortletPropertyInfo) {
			PortletPropertyInfo pInfo = (PortletPropertyInfo) propInfo;
			if (pInfo.m_wmPrefType != null) {
				result = pInfo.m_wmPrefType.getType() != null ? pInfo.m_wmPrefType.getType().equals("String[]") : false;
			}
		}
		return result;
	}

	protected IPortletBean _getPortletBean(boolean usePool) {
		// Returns null when init built no pool.
		if (m_manager != null)
			return m_manager.create();

		return null;
	}

	public IPortletBean getPortletBean(IURI portletUri, IThingID userId)
			throws PortalException {
		// Returns null when the type has no bean class.
		IPortletBean portletBean = _getPortletBean(true);
		if (portletBean == null)
			return null;

		// The bean itself serves as the property bag, so it is filled with the layered properties
		// for this URI and user.
		getProperties(portletUri, userId, portletBean);

		// add instance portlets to the watch list
		getPortletProvider().addPortletToWatch(portletBean);

		return portletBean;
	}

	protected PortletProvider getPortletProvider() {
		// The component provider must be a PortletProvider, or this cast fails.
		return (PortletProvider) getComponentProvider();
	}

	/**
	 * Manager of IPortletBean instances
	 */
	protected static class PortletBeanPoolManager extends
			DefaultPooledObjectManager<IPortletBean> {
		protected IPortletInfo m_portletInfo = null;
		/**
		 * Set only for JSR168 portlets, whose class is loaded later from the portlet application's
		 * class loader.
		 */
		protected String className = null;
		private Logger logger = LoggerFactory
				.getLogger(getClass());


		public PortletBeanPoolManager(IPortletInfo portletInfo) {
			m_portletInfo = portletInfo;
		}


		public void initialize(Map<String, Object> config) throws Exception {
			// allow JSR portlet classes or Wm portlet classes to be in a different classloader
			if(m_portletInfo.isJSR168()){
				className = (String) config.get("pool.object.class");
			}else{
				Object temp = null;
				try {
					super.initialize(config);
					// One probe instance is created so the interface checks below run once at
					// startup.
					temp = m_class.newInstance();
				} catch (Throwable e) {
					// When BuildVersion.isUpgrade() is false the failure is rethrown; otherwise
					// the type falls back to BasicPortletBean.
					if (!BuildVersion.isUpgrade()){
						if ( e instanceof Exception )
							throw (Exception)e;
						throw new Exception(e);
					}
					// upgrade/install case where portlet class cannot be found
					m_class = BasicPortletBean.class;
					temp = new BasicPortletBean();
				}
				if (!(temp instanceof IPortletBean))
					throw new PortalException(Service.class, "POP.004.0110", new Object[]{m_portletInfo.getBeanClassName()});

				if (!(temp instanceof IPooledObject))
					throw new PortalException(Service.class, "POP.004.0111", new Object[]{m_portletInfo.getBeanClassName()});

			}

		}

		public IPortletBean create() {
			// allow jsr portlet classes to be in a different classloader
			if (m_class == null && m_portletInfo.isJSR168() && className!=null){
				try {
					IPortletApplication portletApplication = ((PortletInfo)m_portletInfo).getPortletApplication();
					if(portletApplication != null){
						ClassLoader classLoader = portletApplication.getClassLoader();
						if(classLoader != null){
							Object temp = null;
							try {
									m_class = (Class<? extends IPortletBean>) classLoader.loadClass(className);
									temp = m_class.newInstance();
							} catch (Throwable e) {
								if (!BuildVersion.isUpgrade()){
									if ( e instanceof Exception )
										throw (Exception)e;
									throw new Exception(e);
								}
								m_class = BasicPortletBean.class;
								temp = new BasicPortletBean();
							}
							if (!(temp instanceof IPortletBean))
								throw new PortalException(Service.class,
										"POP.004.0110", new Object[] { m_portletInfo.getBeanClassName()});

							if (!(temp instanceof IPooledObject))
								throw new PortalException(Service.class,
										"POP.004.0111", new Object[] { m_portletInfo.getBeanClassName()});
						}
					}
				} catch (Exception e) {
					// create declares no checked exceptions, so loading and check failures are
					// wrapped in a RuntimeException.
					throw new RuntimeException(e);
				}
			}
			// No class is known, for example because the portlet application or its class loader
			// was missing, so null is returned.
			if (m_class == null) {
				if(m_portletInfo.isJSR168())
					logger.warn("failed to create object for class: " + m_portletInfo.getBeanClassName());
				return null;
			}
			Object object = super.create();
			if (object == null) {
				return null;
			}
			IPortletBean portletBean = (IPortletBean) object;
			// Each bean handed out is stamped with this type's name.
			portletBean.setPortletTypeName(m_portletInfo.getTypeName());
			return portletBean;

		}
	}
}
