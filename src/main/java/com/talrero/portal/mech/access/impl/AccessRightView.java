/*
 * Wraps another IView and passes each call through to it. The one exception is getProperty, which
 * derives two extra names from the wrapped view's "description" property; that property holds a
 * short and a long name separated by "|".
 */
package com.talrero.portal.mech.access.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Decorator for an IView to return getProperty("accessRightShortName") and
 * getProperty("accessRightLongName").
 *
 */
public class AccessRightView implements IView {

    private static final long serialVersionUID = -8219084427056355133L;
    /**
     * The wrapped view; properties, names and the URI all come from it.
     */
    IView m_accessRight;


    public AccessRightView(IView accessRight) {
        m_accessRight = accessRight;
    }


    public Map<String, Object> getProperties() throws PortalException {
        return m_accessRight.getProperties();
    }


    /**
     * The description is read through this same method, which falls to the delegate branch. For
     * example, "View|View the item" gives the short name "View" and the long name "View the item".
     * A description with no "|", such as "View", gives "View" for both, and an empty list gives ""
     * for both.
     */
    public Object getProperty(String name) throws PortalException {
        if ("accessRightShortName".equals(name)) {
            String description = (String)getProperty("description");
            ArrayList<String> names = StringTools.getDelimitedList(description, "|", false);
            return (names.size() > 0) ? names.get(0) : "";
        } else if ("accessRightLongName".equals(name)) {
            String description = (String)getProperty("description");
            ArrayList<String> names = StringTools.getDelimitedList(description, "|", false);
            return (names.size() > 1) ? names.get(1) : getProperty("accessRightShortName");
        } else {
            return m_accessRight.getProperty(name);
        }
    }


    /**
     * The two derived names are not added here, so a caller gets them only by asking for them by
     * name.
     */
    public Collection<String> getPropertyNames() throws PortalException {
        return m_accessRight.getPropertyNames();
    }


    public IURI getURI() throws PortalException {
        return m_accessRight.getURI();
    }
}
