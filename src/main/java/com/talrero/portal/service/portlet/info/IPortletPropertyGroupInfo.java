/*
 * Named, captioned group of property definitions; every listing and emptiness check comes in three
 * forms: all properties, by type code, or by filter.
 */
package com.talrero.portal.service.portlet.info;

import java.util.Iterator;

public interface IPortletPropertyGroupInfo
{
	String getName();
	String getCaption();
	public Iterator<IPortletPropertyInfo> getPropertyInfos();
	public Iterator<IPortletPropertyInfo> getPropertyInfos(int type);
	public Iterator<IPortletPropertyInfo> getPropertyInfos(IPortletPropertyListFilter filter);
	boolean isEmpty();
	boolean isEmpty(int type);
	boolean isEmpty(IPortletPropertyListFilter filter);
}
