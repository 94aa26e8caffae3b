/*
 * Resolves, and creates on first use, the per-principal storage object that holds user profile
 * attributes. A principal URI that is already an IThingID is returned unchanged. Any other URI is
 * looked up in the directory, and the principal's directory ID serves as a folder container. The
 * storage is that container's primary child of the user-profile xtype. When no such child exists,
 * one is created under the container, so later calls find it instead of creating another.
 */
package com.talrero.portal.portlet.wm_xt_userprofileprovider;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.HashMap;
import java.util.Map;

public class UserProfileProviderHelper {
    protected static final String USER_PROFILE_XTYPE = "wm_xt_userprofileprovider";
    
    /**
     * Gets the internal storage id (DBO) for a specified principalID
     * @param principalURI
     * @return IThingID
     */
    public static IThingID getInternalStorageForPrincipal(IURI principalURI) throws PortalException {
        IThingID retThingID = null;
        // An IThingID input is taken as the storage id itself, with no directory lookup and no
        // creation.
        if (principalURI instanceof IThingID) {
            retThingID = (IThingID)principalURI;
        }
        else {
            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);

            IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup(principalURI);
            IThingID containerID = dirPrincipal.getDirectoryPrincipalID();
    
            // get the container mechanics.
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IContainerMechanics containerMechanics = (IContainerMechanics) mm.getMechanics("folder");
    
            // With no directory principal ID there is no container, so the method returns null.
            if (containerID != null) {
                retThingID = containerMechanics.getPrimaryChild(containerID, USER_PROFILE_XTYPE);
        
                if (retThingID == null) {
                    // doesn't have a custom form so let's add one.
                    Map<String, Object> properties = new HashMap();
                    // The new child gets the xtype string as its name property.
                    properties.put("name", USER_PROFILE_XTYPE);
                
                    IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);

                    // the principal is used as the owner of the new folder.
                    IThingID currentUserThingID = dirPrincipal.getDirectoryPrincipalID();

                    if (currentUserThingID != null) {
                        // get xtype from the XType service.
                        int userProfileXType = containerID.getMetaContext().getXTypeService().getXTypeID(USER_PROFILE_XTYPE);
                        
                        // The principal's directory ID is both the parent container and the owner,
                        // and the portal system locale is passed for the creation; the created ID
                        // becomes the return value.
                        IThingID newThingID = containerMechanics.createChild(containerID, currentUserThingID, userProfileXType, properties, gp.getPortalSystemLocale());
    
                        retThingID = newThingID;
                    }
                }
            }
        }
        
        return retThingID;
    }
}
