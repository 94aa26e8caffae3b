package com.talrero.portal.framework.portlet.beans.dataquery;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.impl.BasePortletBean;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Base for portlet data queries. Every configuration property is read as logicalName plus a
 * suffix, so two beans on one portlet stay apart only if their logical names differ.
 */
public abstract class BaseQueryBean {
    private Logger logger = LoggingUtils.getLogger("portlet", this.getClass());

    // Name of the cache used for transient query data.
    protected static final String DATA_CACHE_NAME = "PortletTransientData";

    // Prefixes for link types (layout-based or method-based).
    protected static final String TARGET_LAYOUT_PREFIX = "layout_";
    protected static final String TARGET_METHOD_PREFIX = "method_";

    // Bean-specific configuration properties are prefixed with the logical name
    // associated with the bean.
    protected String logicalName = null;
    protected Map<String,ColumnInfo> m_columnsInfoMap = null;

    /**
     * The no-argument constructor is private, so every instance must be built with a logical name;
     * all property names below are prefixed with it.
     */
    private BaseQueryBean() {
        // This constructor is disabled.
    }

    public BaseQueryBean(String logicalName) {
        this();
        this.logicalName = logicalName;
    }

    protected ITimedCache getCache() {
        ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
        return (ITimedCache) cacheManager.getCache(DATA_CACHE_NAME);
    }

    public String getSortColumn(BasePortletBean portletBean) {
        return portletBean.getPropertyAsString(logicalName + "_SortColumn");
    }

    public String getSortDirection(BasePortletBean portletBean) {
        return portletBean.getPropertyAsString(logicalName + "_SortDirection");
    }
    
    public int getStartIndex(BasePortletBean portletBean) {
        // The start index defaults to 1 when the property is absent.
        return portletBean.getPropertyAsInt(logicalName + "_Start", 1);
    }

    /**
     * The portlet property wins when it is 1 or more. Otherwise the user's preference is used, and
     * if that lookup fails or also gives less than 1, the size is 10.
     */
    public int getPageSize(BasePortletBean portletBean)
    {
        int pageSize = portletBean.getPropertyAsInt(logicalName + "_Limit", -1);
        
        // If we didn't get it from the portlet properties, then use the user preferences
        if (pageSize < 1) {
			try {
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IUserMechanics user = (IUserMechanics) mm.getMechanics(portletBean.getPortletContext().getUserID());
				pageSize = user.getPageSize(portletBean.getPortletContext().getUserID());
			} catch (PortalException pe) {
				// A failed preference lookup is only logged. pageSize stays below 1 and the
				// default below applies.
				logger.warn(pe.getMessage(), pe);
			}
        	
        	if (pageSize < 1) {
        		pageSize = 10;
        	}
        }
        return pageSize;
    }

    public int getSelectedRow(BasePortletBean portletBean) {
        return portletBean.getPropertyAsInt(getSelectedRowPropertyName(), -1);
    }

    /**
     * The property is in minutes and defaults to 0. For example, 5 minutes gives 5 * 60 * 1000 =
     * 300000 ms. Zero or a negative value turns caching off.
     */
    protected long getDataCacheAge(BasePortletBean portletBean) {
        long minutes = portletBean.getPropertyAsLong(logicalName + "_DataCacheAge", 0);
        return minutes * 60 * 1000; // return this in milliseconds
    }

    protected boolean isDataCacheEnabled(BasePortletBean portletBean) {
        return (getDataCacheAge(portletBean) > 0);
    }

    public abstract List<IView> execute(BasePortletBean portletBean) throws Exception;

    /**
     * Subclasses are expected to fill m_columnsInfoMap or override this method. Otherwise it
     * returns null and getWirableParams fails on it.
     */
    public Map<String,ColumnInfo> getColumnsInfo(BasePortletBean portletBean) throws PortalException {
    	return m_columnsInfoMap;
    }
    
    protected ColumnInfo getColumnInfo(BasePortletBean portletBean, String columnName) throws PortalException {
    	return getColumnsInfo(portletBean).get(columnName);
    }
    
    protected boolean isColumnSortable(BasePortletBean portletBean, String columnName) throws PortalException {
		return true;
    }

    /**
     * A column counts as linkable only when the portlet declares a LinkTarget property for it. A
     * lookup error is logged and treated as not linkable.
     */
    protected boolean isColumnLinkable(BasePortletBean portletBean, String columnName) throws PortalException {
    	try {
           if( portletBean.getPortletInfo().getPropertyInfo(getLinkTargetPropertyName(columnName)) == null )
                  return false;
           else
                  return true;
        } 
    	catch(PortalException pe) {
	        logger.warn(pe.getMessage(), pe);
        	return false;
    	}
    }
    
    /**
     * A column counts as wireable only when the portlet declares a SelectionValue property for it.
     * A lookup error is logged and treated as not wireable.
     */
    protected boolean isColumnWireable(BasePortletBean portletBean, String columnName) throws PortalException {
    	try {
           if( portletBean.getPortletInfo().getPropertyInfo(getSelectionValuePropertyName(columnName)) == null )
                  return false;
           else
                  return true;
        } 
    	catch(PortalException pe) {
	        logger.warn(pe.getMessage(), pe);
        	return false;
    	}
    }
    
    /**
     * propInfo is dereferenced without a null check, so the ColumnHeading property must exist for
     * every column passed in.
     */
    protected boolean isColumnVisible(BasePortletBean portletBean, String columnName) throws PortalException {
    	try {
    		IPortletPropertyInfo propInfo = portletBean.getPortletInfo().getPropertyInfo(getColumnHeadingPropertyName(columnName));
    		return !propInfo.isHidden();
    	}
    	catch (PortalException pe) {
	        logger.warn(pe.getMessage(), pe);
        	return false;
    	}
    }
    
    /**
     * A lookup error yields a null label rather than an exception.
     */
    protected String getColumnLabel(BasePortletBean portletBean, String columnName) throws PortalException {
    	try {
    		IPortletPropertyInfo propInfo = portletBean.getPortletInfo().getPropertyInfo(getColumnHeadingPropertyName(columnName));
    		return propInfo.getEditorTitle();
    	}
    	catch (PortalException pe) {
	        logger.warn(pe.getMessage(), pe);
        	return null;
    	}
    }

    public String getTargetLink(BasePortletBean portletBean,  String columnName) throws PortalException {
    	return getTargetLink(portletBean, columnName, null);
    }

    /**
     * Returns the URL to render the appropriate target portlet (if any) based on the
     * current row value of this data column.
     * 
     * @param columnName name of the column.
     * @param rowIndex the row index value to be used, if {@code null} a placeholder
     *                 for the selected row is used.
     * @return URL of the target portlet.
     * @throws PortalException
     */
    public String getTargetLink(BasePortletBean portletBean, String columnName, Integer rowIndex) throws PortalException {

        // Be sure an target link is specified for the column.
        String targetValue = portletBean.getPropertyAsString(getLinkTargetPropertyName(columnName));
        if (StringTools.isEmpty(targetValue)) {
            return null;
        }

        // Retrieve the path to the target layout or the target action method.
        IPortletURL portletURL = null;
        // The target value picks the URL kind. A leading '/' is a render URL with a base path,
        // "layout_" is a render URL to that layout, and "method_" is an action URL calling that
        // method. Anything else yields no link. For example, "layout_detail" sets layout "detail".
        if (targetValue.charAt(0)=='/') {
            portletURL = portletBean.createRenderUrl();
            portletURL.setBaseURL(targetValue);
        }
        else if (targetValue.startsWith(TARGET_LAYOUT_PREFIX)) {
            portletURL = portletBean.createRenderUrl();
            portletURL.setPortletLayout(targetValue.substring(TARGET_LAYOUT_PREFIX.length()));
        }
        else if (targetValue.startsWith(TARGET_METHOD_PREFIX)) {
            portletURL = portletBean.createActionUrl();        	
            portletURL.setPortletMethod(targetValue.substring(TARGET_METHOD_PREFIX.length()));
        }
        else {
            return null;
        }
        
        // Add any wirable parameters.
        Iterator<Map.Entry<String,String>> it = getWirableParams(portletBean).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,String> entry = it.next();
            portletURL.setParameter(entry.getKey(), entry.getValue(), false);
        }
        // A concrete row index is written as the selected row. Otherwise a
        // "{logicalName_SelectedRow}" placeholder is left for later substitution.
        if (rowIndex != null) {
        	portletURL.setParameter(getSelectedRowPropertyName(), String.valueOf(rowIndex));
        } else {
	        portletURL.setParameter(getSelectedRowPropertyName(), "{" + getSelectedRowPropertyName() + "}", false);
        }
        
        return portletURL.toString();
    }

    /**
     * Returns the list of parameters that will be wired into the target portlet.
     * 
     * @return name-value pair representing each wired parameter (name is not preceded
     * with the portlet id).
     * @throws PortalException
     */
    protected Map<String,String> getWirableParams(BasePortletBean portletBean) throws PortalException {
        // Keys are SelectionValue property names, not column names. For example, column "id" under
        // logical name "q" gives the key "q_SelectionValue_id" with the value "{id}".
        Map<String,String> paramMap = new HashMap<String,String>();
        ColumnInfo colInfo = null;
        Map<String,ColumnInfo> colMap = getColumnsInfo(portletBean);
        Iterator<ColumnInfo> colIterator = colMap.values().iterator();
        while (colIterator.hasNext()) {
        	colInfo = colIterator.next();
        	if (colInfo.isWireable()) {
	            paramMap.put(
	                    getSelectionValuePropertyName(colInfo.getColumnName()),
	                    "{" + colInfo.getColumnName() + "}"); 
        	}
        }
        return paramMap;
    }

    /**
     * Used to strip-off any characters that won't go over well in a 
     * portlet property name.
     * 
     * @param szName string to be formatted.
     * @return the formatted portlet property name fragment.
     */
    protected String makeSafePortletPropertyName(String szName) {
        String szSafeName = "";
        for (int i = 0; i < szName.length(); i++) {
            char ch = szName.charAt(i);
            if ((ch >= 'A' && ch <= 'Z') ||
                (ch >= 'a' && ch <= 'z') ||
                (ch >= '0' && ch <= '9') ||
                 ch == '_' || 
                 ch == '$') {
                szSafeName += ch;
            }
            else
            {
                szSafeName += '_';
            }
        }
        return szSafeName;
    }

    public String getSelectedRowPropertyName() {
        return this.logicalName + "_SelectedRow";
    }

    protected String getLinkTargetPropertyName(String columnName) {
        return this.logicalName + "_LinkTarget_" + makeSafePortletPropertyName(columnName);
    }

    protected String getSelectionValuePropertyName(String columnName) {
        return this.logicalName + "_SelectionValue_" + makeSafePortletPropertyName(columnName);
    }

    protected String getColumnHeadingPropertyName(String columnName) {
        return this.logicalName + "_ColumnHeading_" + makeSafePortletPropertyName(columnName);
    }

	
}
