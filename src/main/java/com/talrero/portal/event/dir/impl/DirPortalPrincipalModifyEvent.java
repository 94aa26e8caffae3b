package com.talrero.portal.event.dir.impl;

import com.talrero.portal.event.dir.IDirPortalPrincipalModifyEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * Event fired to indicate that a PortalPrincipal's data has changed, where the changed
 * information is kept within a separate principal attribute provider.
 */
public class DirPortalPrincipalModifyEvent extends DirPrincipalModifyEvent 
	implements IDirPortalPrincipalModifyEvent {

    private static final long serialVersionUID = -5214493891048729254L;

    /**
     * The action indicator, an <code>int</code> value of one of the <code>PORTAL_EVENT_XXX</code> values.
     */
    protected int m_portalPrincipalEventType;
    
    /**
     * Default constructor
     * 
     * @param principalURI - not null
     * @param propertyName - not null
     * @param propertyValue - null for deletion
     * @param principalAttributeProviderID - not null
     * @param portalPrincipalEventType - a value of <code>PORTAL_EVENT_XXX</code>
     */
    public DirPortalPrincipalModifyEvent(IURI principalURI, String propertyName, Object propertyValue, IThingID principalAttributeProviderID, int portalPrincipalEventType) {
        super(principalURI, propertyName, propertyValue, principalAttributeProviderID);
        m_portalPrincipalEventType = portalPrincipalEventType;
    }

    /**
     * The type of modification 
     * 
     * @return int 
     */
    public int getPortalPrincipalEventType() {
        return m_portalPrincipalEventType;
    }


    /**
     * @see com.talrero.portal.event.ISystemEvent#toString()
     */
    public String toString() {
        String ret = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(ret);
        sb.append("; action=");
        int action = getPortalPrincipalEventType();
        // 0, 1 and 2 map to startPage, portalSkin and pageSize. Other values leave the text ending
        // at "action=".
        switch (action) {
            case 0: {
                sb.append("startPage");
            } break;
            case 1: {
                sb.append("portalSkin");
            } break;
            case 2: {
                sb.append("pageSize");
            } break;
        }
        return sb.toString();
    }

}
