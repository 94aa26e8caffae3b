/*
 * Moves children of type ID 2, listed under the version service folder for "DCVSServer", into the
 * version folder, using the service folder's container policy and an admin context. handle is
 * static and catches every exception with a warning, so a missing folder or failed move never
 * reaches the caller, and items moved before a failure stay moved.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the migration of a previously accepted and changed version component 
 * data item.
 * Moves the component data from the version service folder to the version
 * system folder.
 */

public class MoveVersionSystemComponentData {

    private static Logger logger = LoggerFactory.getLogger(MoveVersionSystemComponentData.class);

    public static void handle() {
        try {
            // get the versionSystem component from the original service location
            IURI serviceFolderID = PortalSystem.getPortalSystem().acquireURI("folder.version.service");
            // If the service alias does not resolve to a thing ID, nothing is done; the same holds
            // for the target alias below.
            if(serviceFolderID instanceof IThingID){
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IContainerMechanics cm = (IContainerMechanics)mm.getMechanics(serviceFolderID);
                IThingIDList listChildren = cm.listChildren((IThingID)serviceFolderID, "DCVSServer");
                // move the located CD to its new location
                if (listChildren != null) {
                    IURI versionSystemFolderID = PortalSystem.getPortalSystem().acquireURI("folder.version");
                    if (versionSystemFolderID instanceof IThingID) {
                        IBizPolicyManager bm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
                        // The policy is taken for the source folder, and every move goes through
                        // it.
                        IContainerPolicy cp = (IContainerPolicy)bm.getBizPolicy(serviceFolderID);
                        IContext context = ContextFactory.acquireAdminContext(false);
                        for (int i = 0; i < listChildren.size(); i++) {
                            IThingID thingID = listChildren.getThingID(i);
                            // Only children whose type ID is 2 are moved; others stay in the
                            // service folder.
                            if (thingID.getTypeID() == 2) {
                                cp.moveThing(context, thingID, (IThingID)versionSystemFolderID);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logged at warn and not rethrown.
            logger.warn(e.getMessage(), e);
        }
    }
}
