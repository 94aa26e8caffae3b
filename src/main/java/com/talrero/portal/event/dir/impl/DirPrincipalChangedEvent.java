package com.talrero.portal.event.dir.impl;

import com.talrero.portal.event.dir.IDirPrincipalChangedEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.DifferenceMap;

/**
 * This event flags a change made to an attribute of an IDirPrincipal.
 */
public class DirPrincipalChangedEvent 
    extends DirPrincipalEvent implements IDirPrincipalChangedEvent {

    private static final long serialVersionUID = 4221996427243317478L;
    
	protected IThingID m_principalAttributeProviderID;

    public DirPrincipalChangedEvent(IURI principalURI, IThingID userID, DifferenceMap changedAttributes, IThingID principalAttributeProviderID) { 
        super(principalURI, userID);

        m_principalAttributeProviderID = principalAttributeProviderID;
        // The map is stored as given, so changes made to it later by the caller show up in this
        // event.
        m_differenceMap = changedAttributes;
    }

    /**
     * Gets the IThingID of the attribute provider.
     *
     * @return the id of the directory's attribute provider.
     **/
    public IThingID getPrincipalAttributeProviderID() {
         return m_principalAttributeProviderID;
    }

    /**
     * The differences (before and after states) of the changes to the attributes of the principal
     * 
     * @return DifferenceMap
     */
    public DifferenceMap getDifferenceMap() {
        return m_differenceMap;
    }

    /**
     * The field is declared after the methods but is assigned only in the constructor.
     */
    protected DifferenceMap m_differenceMap;

    public String toString() {
        StringBuilder sb=new StringBuilder(super.toString());

        if (m_differenceMap != null) {
            sb.append("; differenceMap=");
            sb.append(m_differenceMap.toString());
        }

        if(m_principalAttributeProviderID != null) {
            sb.append("; principalAttributeProviderId=");
            sb.append(m_principalAttributeProviderID.toString());
        }

        return sb.toString();
    }
}
