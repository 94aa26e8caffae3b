/*
 * Declares three extra portlet mode constants; each is a plain PortletMode built from a lowercase
 * name, not a CustomPortletMode instance.
 */
package com.talrero.portal.framework.portletcontainer.portletapi;

import javax.portlet.PortletMode;

// portlet modes beyond the standard ones

public class CustomPortletMode extends PortletMode{
    
    public static final PortletMode PROPERTIES = new PortletMode( "properties" );
    public static final PortletMode PERMISSIONS  = new PortletMode ( "permissions" );
    public static final PortletMode COMMENTS = new PortletMode ( "comments" );
   
    /**
     * Lets callers create further named modes by passing the name to PortletMode.
     */
    public CustomPortletMode(String name) {
        super(name);
    }

}
