/*
 * Base for list-details item beans whose properties are discovered by reflection on the concrete
 * subclass's JavaBean getters. Both the property names and the fallback item key use only getters
 * declared directly on the runtime class. They skip itemKey, properties, propertyNames, class and
 * URI.
 */
package com.talrero.portal.framework.portlet.beans.dataquery;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.view.impl.BaseView;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.ObjectUtil;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * base item bean, this is the base class for the item beans of list-details.
 */
public abstract class BaseItemBean extends BaseView{
	private static final long serialVersionUID = -7774189799843354724L;

	/** the property names */
	private transient List<String> m_propertyNames = null;

	/**
	 * the item key, the key will be used to retrive the item from the Map
	 */
	protected String m_itemKey = "";

	/** the object URI */
	protected IURI m_uri = null;
	/**
	 * @param uri the object URI
	 */
	public BaseItemBean(IURI uri) {
		super();
		this.m_uri = uri;
	}

	/**
	 * @see BaseView#getURI()
	 */
	@Override
	public IURI getURI() throws PortalException {
		return m_uri;
	}

	/**
	 * @return the item key
	 */
	public String getItemKey() {
		// An explicitly set key wins. Otherwise the key is the concatenation of every own-class
		// getter's value in descriptor order: values 7 and "a" give "7a".
		if (!StringTools.isEmpty(m_itemKey))
			return m_itemKey;
		else {
			StringBuffer buffer = new StringBuffer();
			PropertyDescriptor[] propDescriptors = ObjectUtil
					.getPropertyDescriptors(getClass());
			for (int i = 0; i < propDescriptors.length; i++) {
				if ("itemKey".equals(propDescriptors[i].getName())
						|| "properties".equals(propDescriptors[i].getName())
						|| "propertyNames".equals(propDescriptors[i].getName())
						|| "class".equals(propDescriptors[i].getName())
						|| "URI".equals(propDescriptors[i].getName()))
					continue;
				try {
					// Getters inherited from superclasses such as BaseView are excluded by
					// comparing the declaring class. Getters that throw are skipped and contribute
					// nothing to the key.
					if (getClass().equals(
							propDescriptors[i].getReadMethod()
									.getDeclaringClass()))
						buffer.append(propDescriptors[i].getReadMethod().invoke(
								this));
				} catch (Exception ignore) {
				}

			}
			return buffer.toString();
		}
	}

	/**
	 * @see BaseView#getPropertyNames()
	 */
	@Override
	public Collection<String> getPropertyNames() throws PortalException  {
		// Built once and cached. The field is transient, so a deserialized bean rebuilds the list
		// on first use.
		if (m_propertyNames == null) {
			m_propertyNames = new ArrayList<String>();
			PropertyDescriptor[] propDesc = ObjectUtil
					.getPropertyDescriptors(getClass());
			for (int i = 0; i < propDesc.length; i++) {
				if ("itemKey".equals(propDesc[i].getName())
						|| "properties".equals(propDesc[i].getName())
						|| "propertyNames".equals(propDesc[i].getName())
						|| "class".equals(propDesc[i].getName())
						|| "URI".equals(propDesc[i].getName()))
					continue;
				if (getClass().equals(
						propDesc[i].getReadMethod().getDeclaringClass()))
					m_propertyNames.add(propDesc[i].getName());
			}
		}

		return m_propertyNames;

	}

}
