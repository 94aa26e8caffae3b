/*
 * Lists the properties that belong to one named group of a portlet, without storing them itself.
 * Each query walks the PortletInfo's full property list and keeps the entries whose group name
 * matches and that the filter does not hide. Captions for the two reserved group names come from
 * portal message resources; other groups use the portlet's localized descriptor strings, with the
 * stored caption as fallback. The isEmpty variants build the same filtered list and check whether
 * it has a first element.
 */
package com.talrero.portal.service.portlet.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.portlet.info.IPortletPropertyGroupInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyListFilter;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

public class PortletPropertyGroupInfo implements IPortletPropertyGroupInfo {

	private Logger logger = LoggingUtils.getLogger("portlet", this.getClass()); // NOSONAR
	
	protected PortletInfo m_widgetInfo = null;
	protected String m_name = null;
    protected String m_caption = null;
	
	/**
	 * A null widgetInfo or name is only logged; the object is still built, but later property
	 * queries need both to be non-null.
	 */
	public PortletPropertyGroupInfo(PortletInfo widgetInfo, String name, String caption) {
		if (widgetInfo == null)
			logger.error("widgetInfo is null");
		m_widgetInfo = widgetInfo;
		if (name == null)
			logger.error("group name is null");
		m_name = name;
		m_caption = caption;
	}
	
    public String getName() {
		return m_name;
	}
    
    public String getCaption() {
        // The reserved names "_default" and "portlet-preferences" take their captions from portal
        // messages and ignore the stored caption.
        if ("_default".equals(m_name))
            return PortalSystem.localizeMessage(Service.class, "POP.004.0108", null, false);
        else if ("portlet-preferences".equals(m_name))
            return PortalSystem.localizeMessage(Service.class, "javax.portlet.group.name.portlet-preferences", null, false);
        
        return m_widgetInfo.getLocalizedDescriptorString("javax.portlet.group.name." + m_name, m_caption);
    }
    
	public Iterator<IPortletPropertyInfo> getPropertyInfos() {
		return getPropertyInfos(Integer.MAX_VALUE);
	}
	
	public Iterator<IPortletPropertyInfo> getPropertyInfos(int propertyType) {
        return getPropertyInfos(new PortletInfo.PropertyListFilter(propertyType));
	}
    
    /**
     * A null filter keeps every property in the group; the result is a new list, built on every
     * call.
     */
    public Iterator<IPortletPropertyInfo> getPropertyInfos(IPortletPropertyListFilter filter) {
		List<IPortletPropertyInfo> list = new ArrayList<IPortletPropertyInfo>();
		Iterator<IPortletPropertyInfo> it = m_widgetInfo.getPropertyInfos();
		while (it.hasNext()) {
			IPortletPropertyInfo propInfo = it.next();
			// Groups are matched by exact, case-sensitive name equality.
			if (!m_name.equals(propInfo.getGroupName()))
				continue;
			if (filter != null && filter.isHidden(propInfo))
				continue;
			list.add(propInfo);
		}
		return list.iterator();
	}
	
	/**
	 * Each isEmpty call rebuilds the whole filtered list just to test for a first element.
	 */
	public boolean isEmpty() {
		return !getPropertyInfos().hasNext();
	}
	
	public boolean isEmpty(int propertyType) {
		return !getPropertyInfos(propertyType).hasNext();
	}
    
    public boolean isEmpty(IPortletPropertyListFilter filter) {
		return !getPropertyInfos(filter).hasNext();
	}
}
