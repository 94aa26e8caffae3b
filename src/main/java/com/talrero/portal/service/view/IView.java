/*
 * Describes a serializable view of an object addressed by a URI, exposing its values as named
 * properties; the PROP_ constants are the keys of the common uri, name, description and type
 * properties.
 */
package com.talrero.portal.service.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface IView extends Serializable 
{
    public static final String PROP_URI = "uri";
    public static final String PROP_NAME = "name";
    public static final String PROP_DESCRIPTION = "description";
    public static final String PROP_TYPE = "type";
    
    public IURI getURI() throws PortalException;
    public Object getProperty(String name) throws PortalException;
    public Map<String, Object> getProperties() throws PortalException;
    public Collection<String> getPropertyNames() throws PortalException;
}
