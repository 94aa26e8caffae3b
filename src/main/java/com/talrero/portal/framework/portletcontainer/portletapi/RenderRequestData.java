/*
 * Extends the shared request data with a title and an update-cache flag. Render parameters are
 * exposed as the inherited parameter map rather than as a separate field.
 */
package com.talrero.portal.framework.portletcontainer.portletapi;

import com.talrero.portal.framework.portletcontainer.IRenderRequestData;

import java.util.Map;

public class RenderRequestData extends PortletRequestData implements IRenderRequestData {

    private String m_title;
    private boolean m_updateCache;
    
//  IRenderRequestData
    
    public Map<String, Object> getRenderParameters() {
        // Delegates to getParameters, so an unset map comes back as a new empty HashMap, never
        // null.
        return getParameters();
    }

    public void setRenderParameters(Map<String, Object> renderParameters) {
        setParameters(renderParameters);
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public boolean isUpdateCache() {
        return m_updateCache;
    }

    public void setUpdateCache(boolean updateCache) {
        m_updateCache = updateCache;
    }

    public String toString() {
        // Appends after the base dump's final newline, with no newline between title and
        // updateCache, so both land on one last line.
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" title: ").append(m_title);
        sb.append(" updateCache: ").append(m_updateCache);
        return sb.toString();
    }
    
}
