package com.talrero.portal.framework.portlet.beans.dataquery;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple implementation of an <code>IView</code> that accepts an <code>IURI</code> at
 * construction time and holds a map of properties. This is used to facilitate the 
 * construction of data views.
 */
public class SimpleItemView implements IView {

    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 4040018358461519723L;
    
    /**
     * Properties live in a plain HashMap, so names are unique, a later set replaces an earlier
     * one, and null keys and values are allowed.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();
    private IURI uri = null;
    
    public SimpleItemView(IURI uri) {
        this.uri = uri;
    }
    
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.service.view.IReadableViewee#getURI()
     */
    public IURI getURI() throws PortalException {
        return uri;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.view.IReadableViewee#getProperty(java.lang.String)
     */
    public Object getProperty(String name) throws PortalException {
        return properties.get(name);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.view.IReadableViewee#getProperties()
     */
    public Map<String, Object> getProperties() throws PortalException {
        // Returns the live map, so changes by the caller alter this view.
        return properties;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.view.IReadableViewee#getPropertyNames()
     */
    public Collection<String> getPropertyNames() throws PortalException {
        // The key set is a live view of the properties map.
        return properties.keySet();
    }
}
