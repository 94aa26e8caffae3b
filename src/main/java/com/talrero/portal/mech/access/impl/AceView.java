/*
 * Presents one ACE as a read-only view. The constructor copies out the principal and the granted,
 * denied and exclusive right sets. The generic property methods expose these by reflecting over
 * the bean properties declared on IAceView: getPropertyNames lists them, getProperty reads one by
 * name from this object, and getProperties joins the two into a new map.
 */
package com.talrero.portal.mech.access.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.access.IAce;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.ObjectUtil;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The implementation of the securityTab view for an ACE.
 */
public class AceView implements IAceView {

    private static final long serialVersionUID = -7652752464249586178L;

    /**
     * Filled once in the constructor; the getters return these fields as they are.
     */
    IURI m_principalURI;
    Collection<Integer> m_granted;
    Collection<Integer> m_denied;
    Collection<Integer> m_exclusive;


    public AceView(IAce ace) {
        m_principalURI = ace.getPrincipalID();
        // Each right set is read from the ACE and turned into a collection of Integer values by
        // toCollection.
        m_granted = ace.getGrantedRights().toCollection();
        m_denied = ace.getDeniedRights().toCollection();
        m_exclusive = ace.getExclusiveRights().toCollection();
    }


    public Collection<Integer> getDenied() {
        return m_denied;
    }


    public Collection<Integer> getExclusive() {
        return m_exclusive;
    }


    public Collection<Integer> getGranted() {
        return m_granted;
    }


    public IURI getPrincipalURI() {
        return m_principalURI;
    }


    /**
     * The map is rebuilt on every call by reading each reported name through getProperty, so a
     * PortalException from any single property ends the whole call.
     */
    public Map<String, Object> getProperties() throws PortalException {
        Collection<String> c = getPropertyNames();
        Iterator<String> iter = c.iterator();
        Map<String, Object> map = new HashMap<String, Object>();
        while (iter.hasNext()) {
            String name = iter.next();
            map.put(name, this.getProperty(name));
        }
        return map;
    }


    public Object getProperty(String name) throws PortalException {
        return ObjectUtil.getProperty(this, name);
    }


    public Collection<String> getPropertyNames() throws PortalException {
        // Names come from IAceView and not from this class, so only properties the interface
        // declares are listed.
        PropertyDescriptor[] pd = ObjectUtil.getPropertyDescriptors(IAceView.class);
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < pd.length; i++) {
            String name = pd[i].getName();
            l.add(name);
        }
        return l;
    }


    /**
     * The principal's URI also serves as the view's URI.
     */
    public IURI getURI() throws PortalException {
        return m_principalURI;
    }
}
