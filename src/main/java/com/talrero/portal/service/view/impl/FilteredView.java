/*
 * Overlays a map of local properties on a wrapped view, the super view. Reads consult the local
 * map first and fall back to the wrapped view. Writes and removals touch only the local map, so
 * the wrapped view is never changed. For pooled reuse, release drops the wrapped view and empties
 * the local map.
 */
package com.talrero.portal.service.view.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.view.IModifiableView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adds filtering capabilities to an IView implementation.  The filter is applied
 * to the IView methods getProperty(), getProperties(), and getPropertyNames().
 */
public class FilteredView
implements IModifiableView, IPooledObject<IView>
{
	/*-- Member declaration ----------------------------------------------------*/
	private static final long serialVersionUID = 1326407184460296245L;
	protected IView m_view = null;
	protected IObjectPool<IView> m_pool = null;
	/**
	 * Created lazily by the first setProperty or setProperties call; null until then.
	 */
	protected Map<String,Object> m_properties = null;

	/*-- Member methods --------------------------------------------------------*/
	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IView#getURI()
	 */
	public IURI getURI()
	throws PortalException
	{
		// A local "uri" entry wins and is turned into an IURI from its toString text; otherwise
		// the wrapped view's URI is used.
		if ( (m_properties != null) && m_properties.containsKey("uri") )
			return PortalSystem.getPortalSystem().acquireURI(m_properties.get("uri").toString());
		else if (getSuperView() != null)
			return getSuperView().getURI();
		else
			return null;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IView#getProperty(java.lang.String)
	 */
	public Object getProperty(String name)
	throws PortalException
	{
		Object value = null;
		
		if (m_properties != null) {
			value = m_properties.get(name);
		}
		
		// A missing key and a key mapped to null both fall through to the wrapped view, so storing
		// null cannot hide a super-view property.
		if ( (value == null) && (m_view != null) ) {
			value = m_view.getProperty(name);
		}
		
		return value;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IView#getProperties()
	 */
	public Map<String,Object> getProperties()
	throws PortalException
	{
		Map<String,Object> props = new HashMap<String,Object>(256);
		
		if (m_view != null) {
			Map<String,Object> viewProps = m_view.getProperties();
			
			if (viewProps != null)
				props.putAll(viewProps);
		}
		
		// Local entries are added after the wrapped view's, so they overwrite same-named values.
		if (m_properties != null)
			props.putAll(m_properties);
		
		return props;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IView#getPropertyNames()
	 */
	public Collection<String> getPropertyNames()
	throws PortalException
	{
		List<String> names = new ArrayList<String>(256);
		
		if (m_properties != null) {
			Iterator<String> keys = m_properties.keySet().iterator();
			
			while (keys.hasNext()) {
				String name = keys.next();
				
				names.add(name);
			}
			
			// Local names come first, then wrapped-view names not already present, so no name
			// appears twice.
			if (m_view != null) {
				Collection<String> viewNames = m_view.getPropertyNames();
				
				if (viewNames != null) {
					Iterator<String> viewKeys = viewNames.iterator();
					
					while (viewKeys.hasNext()) {
						String name = viewKeys.next();
						
						if (!m_properties.containsKey(name))
							names.add(name);
					}
				}
			}
		}
		else if (m_view != null) {
			Collection<String> viewNames = m_view.getPropertyNames();
			
			if (viewNames != null) {
				// With no local map, the wrapped view's own collection is returned as is. With no
				// wrapped view, or a null collection, an empty list is returned.
				return viewNames;
			}
		}
		
		return names;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IModifiableView#setProperty(java.lang.String, java.lang.String)
	 */
	public void setProperty(String name, String value)
	{
		// The cast selects the Object overload; without it this call would resolve to itself and
		// recurse endlessly.
		setProperty(name, (Object) value);
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IModifiableView#setProperties(java.util.Map)
	 */
	public void setProperties(Map<String,Object> props)
	{
		if (props != null) {
			// The first call copies the given map into a new HashMap, so later changes to the
			// caller's map do not show here. Later calls merge into it, overwriting same-named
			// keys.
			if (m_properties == null)
				m_properties = new HashMap<String,Object>(props);
			else
				m_properties.putAll(props);
		}
	}
	
	/** (non-Javadoc)
	 * @see com.talrero.portal.system.pool.IPooledObject#release()
	 */
	@Override
	public void release()
	{
		// Unlike the paging cookie, release keeps the pool reference.
		m_view = null;
		
		// Cleared rather than set to null, so the map instance is reused after release.
		if (m_properties != null)
			m_properties.clear();
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.system.pool.IPooledObject#getPool()
	 */
	@Override
	public IObjectPool<IView> getPool()
	{
		return m_pool;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.system.pool.IPooledObject#setPool(com.talrero.portal.system.pool.IObjectPool)
	 */
	@Override
	public void setPool(IObjectPool<IView> pool)
	{
		m_pool = pool;
	}

	/**
	 * @return the m_view
	 */
	public IView getSuperView()
	{
		return m_view;
	}

	/**
	 * @param value the m_view to set
	 */
	public void setSuperView(IView value)
	{
		m_view = value;
	}

	/**
	 * @param name property name
	 * @param value property value
	 */
	public void setProperty(String name, Object value)
	{
		if (m_properties == null)
			m_properties = new HashMap<String,Object>(32);
		
		m_properties.put(name, value);
	}
	
	/**
	 * @param name property name
	 */
	public void removeProperty(String name)
	{
		// Removes only the local entry; any wrapped-view value with that name then shows through.
		if (m_properties != null)
			m_properties.remove(name);
	}
}
