/*
 * Abstract base that exposes a view's bean properties by name through ObjectUtil reflection.
 * getProperties builds a map by calling getProperty for each name returned by getPropertyNames.
 * The names come from a static String[] field named PROPERTY_NAMES on the concrete class. If the
 * class has no such field, they come from its bean property descriptors.
 */
package com.talrero.portal.service.view.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.rtl.util.ObjectUtil;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Default IView implementation
 */
public abstract class BaseView
implements IView
{
	/*-- Member declaration ----------------------------------------------------*/
	private static final long serialVersionUID = 55203761180055745L;

	/*-- Static declaration ----------------------------------------------------*/
	protected static final String PROPERTY_NAMES_CLASS_FIELD = "PROPERTY_NAMES"; 

	/*-- Member methods --------------------------------------------------------*/
	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IView#getProperty(java.lang.String)
	 */
	@Override
	public Object getProperty(String name)
	throws PortalException
	{
		return ObjectUtil.getProperty(this, name);
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IView#getProperties()
	 */
	@Override
	public Map<String,Object> getProperties()
	throws PortalException
	{
		Collection<String> propNames = getPropertyNames();
		// Sized as count / 0.75 so all entries fit under HashMap's default load factor without a
		// resize: 12 names give a capacity of 16.
		Map<String,Object> result = new HashMap<String,Object>((int)(propNames.size() / 0.75));
		Iterator<String> it = propNames.iterator();
		
		while (it.hasNext()) {
			String propName = it.next();
			// Each value goes through getProperty, so subclass overrides apply. An exception on
			// any property propagates, and no partial map is returned.
			Object propValue = getProperty(propName);
			
			result.put(propName, propValue);
		}
		
		return result;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IView#getPropertyNames()
	 */
	@Override
	public Collection<String> getPropertyNames()
	throws PortalException
	{
		Object names;
		
		try {
			// Looked up on the runtime class, so each subclass can declare its own PROPERTY_NAMES
			// list.
			names = ObjectUtil.getPrivilegedStaticProperty(this.getClass(), PROPERTY_NAMES_CLASS_FIELD);
		}
		catch (IllegalAccessException exp) {
			throw PortalException.reuseOrWrapException(exp);
		}
		
		if ( (names != null) && (names instanceof String[]) ) {
			// Arrays.asList gives a fixed-size list backed by the static array.
			return Arrays.asList((String[])names);
		}
		else if (names == null) {
			List<String> list = new ArrayList<String>();
			PropertyDescriptor[] propDesc = ObjectUtil.getPropertyDescriptors(this.getClass());
		
			// getProperties is itself a bean getter named "properties"; it is excluded so the list
			// holds only the view's data properties.
			for (int i = 0; i < propDesc.length; i++)
				if (!"properties".equals(propDesc[i].getName()))
					list.add(propDesc[i].getName());
			
			return list;
		}
		else
			throw PortalRuntimeException.notImplemented("getPropertyNames");
	}
}
