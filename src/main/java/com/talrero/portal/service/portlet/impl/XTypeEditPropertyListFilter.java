package com.talrero.portal.service.portlet.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyListFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Hides portlet properties by property name, group name or property type,
 * and can display every property as readonly.
 */
public class XTypeEditPropertyListFilter implements IPortletPropertyListFilter {

    protected Map<String,String> m_hideGroupsMap = new HashMap<String,String>();
    protected Map<String,String> m_hidePropsMap = new HashMap<String,String>();
    protected Map<String,String> m_excludePropTypesMap = new HashMap<String,String>();
    //Make all of them readonly.
    protected boolean m_readonly = false;


    /**
     * Entries are copied into this filter's own maps. A null argument leaves that map empty, so no
     * lookup ever matches it.
     */
    public XTypeEditPropertyListFilter(Map<String,String> hidePropsMap, Map<String,String> hideGroupsMap, Map<String,String> excludePropTypesMap, boolean readonly) {
        if (null != hidePropsMap) m_hidePropsMap.putAll(hidePropsMap);
        if (null != hideGroupsMap) m_hideGroupsMap.putAll(hideGroupsMap);
        if (null != excludePropTypesMap) m_excludePropTypesMap.putAll(excludePropTypesMap);
        m_readonly = readonly;
    }

    /**
     * @return the m_hideGroupsMap
     */
    public Map<String,String> getHideGroupsMap() {
        return m_hideGroupsMap;
    }


    /**
     * @param hideGroupsMap the map of group names to hide
     */
    public void setHideGroupsMap(Map<String,String> hideGroupsMap) {
        // The given map is stored as is, not copied as the constructor does. A null here makes
        // isHidden throw on its group lookup.
        m_hideGroupsMap = hideGroupsMap;
    }


    /**
     * @return the hidePropsMap
     */
    public Map<String,String> getHidePropsMap() {
        return m_hidePropsMap;
    }


    /**
     * @param hidePropsMap the hidePropsMap to set
     */
    public void setHidePropsMap(Map<String,String> hidePropsMap) {
        // The given map is stored as is, not copied as the constructor does.
        this.m_hidePropsMap = hidePropsMap;
    }


    @Override
    public boolean isHidden(IPortletPropertyInfo propertyInfo) {
        String propName = propertyInfo.getName();
        String groupName = propertyInfo.getGroupName();
        String propTypeName = PortletPropertyInfo.typeToName(propertyInfo.getType());

        // Flags are plain strings. For groups and types only exact "true" or "false" take effect;
        // any other value falls through to the property rule.
        String propFlag = m_hidePropsMap.get(propName);
        String groupFlag = m_hideGroupsMap.get(groupName);
        String propTypeFlag = m_excludePropTypesMap.get(propTypeName);

        // A property flag overrides the property's own hidden state
        final boolean propIsHidden = StringTools.parseBooleanDef(propFlag, propertyInfo.isHidden());

        // "true" from the group or type is checked before any "false", so it wins when they
        // disagree. It also hides the property even if the property's own flag is false.
        if ("true".equals(groupFlag) || "true".equals(propTypeFlag)) {
            return true;
        }
        if ("false".equals(groupFlag) || "false".equals(propTypeFlag)) {
            // A false for the whole group or type makes it visible, no exceptions
            return false;
        }
        return propIsHidden;
    }

    /**
     * The filter-wide switch can only add readonly; it never clears a property's own readonly
     * state.
     */
    public boolean isReadonly(IPortletPropertyInfo propertyInfo) {
        if (m_readonly) return true;
        return propertyInfo.isReadOnly();
    }
}
