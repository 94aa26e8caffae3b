package com.talrero.rtl.util.obj.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.debug.DebugException;
import com.talrero.rtl.servlet.session.IStateAwareSessionAttribute;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.IPropertyBag;
import com.talrero.rtl.util.obj.MapUtils;
import com.talrero.rtl.util.xml.XMLUtil;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.NONE)
public class MapPropertyBag implements IPropertyBag, IPooledObject<IPropertyBag>, Cloneable,
		Serializable, IStateAwareSessionAttribute {
	private static final long serialVersionUID = -6014413844530038186L;

	private static transient Logger logger = LoggerFactory.getLogger(MapPropertyBag.class);

	/**
	 * The underlying data store.
	 */
	protected Map<String,Object> m_props = null;
	
	/**
	 * Pool the property bag is in.
	 */
	protected transient IObjectPool<IPropertyBag> m_pool = null;

	/**
	 * Performance token names
	 */
	protected static final String ASSIGN_PROPERTIES = "MapPropertyBag.assignProperties";
	protected static final String LOAD_FROM_READER = "MapPropertyBag.loadFromReader";

	/**
	 * Performance tokens
	 */
	protected static Object m_assignPropertiesToken = null;
	protected static Object m_loadFormReaderToken = null;

	/**
	 * Constructs a new, empty property bag.
	 */
	public MapPropertyBag() {
		//	Initialize tokens on first instance creation
		if (m_assignPropertiesToken == null) {
			// Both tokens are set together and checked only through the first, so the first
			// instance creates both.
			m_assignPropertiesToken = PerfUtil.actionInit("RTL/Util", ASSIGN_PROPERTIES);
			m_loadFormReaderToken = PerfUtil.actionInit("RTL/Util", LOAD_FROM_READER);
		}

		m_props = new HashMap<String,Object>();
	}

	/**
	 * Constructs a new property bag based upon the given map.
	 * 
	 * @param map
	 *            - The properties to initialize the wrapper.
	 * @see #getProperties
	 * @see #setProperties
	 */
	public MapPropertyBag(Map<String,Object> map) {
		// setProperties ignores a null or empty map, so m_props stays null here and needs the
		// fallback below.
		setProperties(map);
		if (m_props == null) {
			m_props = new HashMap<String,Object>();
		}
	}

	/**
	 * @see com.talrero.rtl.util.obj.IPropertyBag#load(java.lang.String)
	 */
	@Override
	public void load(String storage) throws IOException {
		if (storage == null) {
			return;
		}
		Reader reader = new StringReader(storage);
		load(reader);
	}

	/**
	 * @see com.talrero.rtl.util.obj.IPropertyBag#load(java.io.Reader)
	 */
	public void load(Reader storage) throws IOException {
		if (storage == null) {
			return;
		}

		PerfUtil.actionStart(m_loadFormReaderToken);
		try {
			Map<String,Object> map = MapUtils.loadMap(storage);
			// Loaded entries are merged over existing ones; keys missing from the storage keep
			// their old values.
			setProperties(map);
		} finally {
			PerfUtil.actionEnd(m_loadFormReaderToken);
		}
	}

	/**
	 * @see com.talrero.rtl.util.obj.IPropertyBag#load(org.w3c.dom.Element)
	 */
	public void load(Element storage) throws IOException {
		if (storage == null) {
			return;
		}
		String cdata = XMLUtil.getAllText(storage);
		load(cdata);
	}

	/**
	 * @see com.talrero.rtl.util.obj.IPropertyBag#save()
	 */
	public String save() throws IOException {
		StringWriter writer = new StringWriter();
		save(writer);
		return writer.toString();
	}

	/**
	 * @see com.talrero.rtl.util.obj.IPropertyBag#save(java.io.Writer)
	 */
	public void save(Writer storage) throws IOException {
		if (storage == null) {
			String msg = "Storage is null";
			logger.error(msg);
			throw new DebugException(msg);
		}
		MapUtils.saveMap(storage, m_props);
	}

	public void assignProperties(Object bean) throws PortalException {
		if (bean == null) {
			String msg = "bean is null";
			logger.error(msg);
			throw new DebugException(msg);
		}
		PerfUtil.actionStart(m_assignPropertiesToken);
		try {
			for (Map.Entry<String,Object> e : m_props.entrySet()) {
				assignProperty(bean, e);
			}
		} finally {
			PerfUtil.actionEnd(m_assignPropertiesToken);
		}
	}
	
	private void assignProperty(Object bean, Map.Entry<String,Object> mapEntry) throws PortalException, RtlException {
        // We got an entry.  Is there a bean for it?
		String propertyName = mapEntry.getKey();
		Object propertyValue = mapEntry.getValue();
		//	Convert property value
		Object converted = convertPropertyValue(propertyName, propertyValue);
		// A non-null conversion result takes priority over all type-specific handling below.
		if (converted != null) {
			ObjectUtil.setProperty(bean, propertyName, converted);
		} else {
			//	The problem is that for very specific objects we really need to be smart about them.  So,
			//	we want to examine what the incoming data was and do some checks.
			//
			//	Examples: 
			//		URI - If this is an URI, 'setValue' won't handle it because of
			//			ambiguity.  The persisted version was a Map and the input should always be a Map.
			PropertyDescriptor desc = ObjectUtil.getPropertyDescriptor(bean, propertyName);
			if (propertyValue instanceof String) {
				if (desc != null) {
					Class<?> propertyType = desc.getPropertyType();
					// The Object check keeps untyped properties from being turned into file beans,
					// since Object accepts any type.
					if (propertyType != Object.class && propertyType.isAssignableFrom(PortalFileBean.class )) {
                        IPortalFileBean bn = new PortalFileBean( propertyName,
                                                             (String) propertyValue,
                                                             null,
                                                             null,
                                                             false );

                        // TO ALLOW PORTAL FILE BEAN assignment 
                        ObjectUtil.setProperty( bean, propertyName, bn );
                    }
					else {

					
    					//	NOTE: This is needed for incoming Strings.
    					ObjectUtil.setPropertyByString(bean, propertyName, (String) propertyValue);
					}
				}
			} else {
				// Skip a URI property whose stored value is a Map.
				if (desc != null && IURI.class.isAssignableFrom(desc.getPropertyType())) {
					// A URI persisted as a Map is skipped, because setting it directly would be
					// ambiguous.
					if (propertyValue instanceof Map) {
						return;
					}
				}
				// Null values are never assigned, so a bean keeps its existing value for them.
				if (propertyValue != null) {
					ObjectUtil.setProperty(bean, propertyName, propertyValue);
				}
			}
		}
    }

	/**
	 * Hook for subclasses to convert a property value before assignment;
	 * returns {@code null} when no conversion applies.
	 */
	@SuppressWarnings("unused")
	protected Object convertPropertyValue(String propertyName, Object propertyValue)
			throws PortalException {
		return null;
	}

	/**
	 * The view is read-only but live, so later setProperty calls show through it.
	 */
	public Map<String,Object> getProperties() {
		//  wrap in unmodifiable map
		return Collections.unmodifiableMap(m_props);
	}

	/**
	 * Initialize the map with the data from another map. The given map is copied.
	 */
	public DifferenceMap setProperties(Map<String,? extends Object> properties) {
		// Do we have data to set?
		if ((properties == null) || (properties.size() == 0)) {
			//  notta!
			return null;
		}
		
		if (m_props == null)
			m_props = new HashMap<String,Object>(properties.size());

		// Ok, update our current catalog.  This will replace any existing values.
		m_props.putAll(properties);
		// This always returns null.
		return null;
	}


	public Object getProperty(String key) {
		return m_props.get(key);
	}


	/**
	 * Sets a single property value.
	 */
    public void setProperty(String key, Object value) {
        m_props.put(key, value);
    }

	/**
	 * Returns a duplicate instance of this object.
	 */
    @SuppressWarnings("unchecked")
	public IPropertyBag createCopy() {
		try {
			MapPropertyBag newMapBag = new MapPropertyBag();
			// The copy goes through a save and load round trip, so values that do not survive
			// saveMap are lost; any failure gives null instead of throwing.
			newMapBag.load(save());
			
			return newMapBag;
		} catch (Exception exc) {
			logger.error("Error cloning map property bag instance", exc);
			return null;
		}
	}

	/**
	 * Tests two property bags for equality based upon their internal data stores.
	 * 
	 * @param obj
	 *            The object to compare against.
	 * @return <code>true</code> if the internal hashables are equal.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MapPropertyBag)
			return m_props.equals(((MapPropertyBag) obj).m_props);

		return false;
	}

	@Override
	public String getSessionState() {
		// Presents the state data of the map to the session manager.
		return m_props.toString();
	}

	/** @see com.talrero.portal.system.pool.IPooledObject#release() */
	public void release() {
		// Clearing lets the pool reuse the bag empty; the pool reference is kept.
		m_props.clear();
	}

	/** @see com.talrero.portal.system.pool.IPooledObject#getPool() */
	public IObjectPool<IPropertyBag> getPool() {
		return m_pool;
	}

	/** @see com.talrero.portal.system.pool.IPooledObject#setPool(IObjectPool) */
	public void setPool(IObjectPool<IPropertyBag> pool) {
		m_pool = pool;
	}
}
