/*
 * Plugs the user profile attribute provider into the portal's principal-attribute mechanics. It
 * builds one UserProfileAttributeProvider per provider thing ID and serves
 * UserProfilePrincipalView views of storage things. deletePrincipal resolves a principal to its
 * internal storage thing through UserProfileProviderHelper and removes it in four ordered steps:
 * delete, delete event, destroy, purge event. Both events name the admin user as the actor.
 * Self-modification is allowed for every principal.
 */
package com.talrero.portal.portlet.wm_xt_userprofileprovider.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.provider.PrincipalAttrProviderMechanics;
import com.talrero.portal.portlet.wm_xt_userprofileprovider.UserProfileProviderHelper;
import com.talrero.portal.portlet.wm_xt_userprofileprovider.provider.UserProfileAttributeProvider;
import com.talrero.portal.portlet.wm_xt_userprofileprovider.view.UserProfilePrincipalView;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Published under both the principal-attribute and the general mechanics interfaces, with name and
 * category properties. It is activated immediately rather than on first use.
 */
@Component(
		service = {IPrincipalAttributeMechanics.class, IMechanics.class},
		property = { "name:String=wm_xt_userprofileprovider", "category:String=wm_xt_userprofileprovider" },
		immediate = true)

public class UserprofileproviderMechanics extends PrincipalAttrProviderMechanics
{
    @Override
	@Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    // Called for each provider thing; each call returns a new provider bound to that ID.
    protected IPrincipalAttributeProvider newInstance(IThingID thingID) throws PortalException {
        return new UserProfileAttributeProvider(thingID);
    }
    
    public IView view(IURI itemId) throws PortalException {
        UserProfilePrincipalView view = null;
        // Only thing IDs can be wrapped; any other URI yields a null view.
        if (itemId instanceof IThingID) {
            IThingID thingId = (IThingID)itemId;
            view = new UserProfilePrincipalView(thingId);
        }
        return view;
    }
    
    public IView view(IURI itemId, IThingID userId) throws PortalException {
        UserProfilePrincipalView view = null;
        if (itemId instanceof IThingID) {
            IThingID thingId = (IThingID)itemId;
            // The access mechanics compute the given user's rights on this item. Their integer
            // form goes to the view along with depth 0, no subcontainers, a null path and relation
            // type 0.
            IAccessMechanics access = (IAccessMechanics) getManager().getMechanics(
                "access");
            IRightSet rights = access.getAccessEx(thingId, userId);
            view = new UserProfilePrincipalView(thingId, rights.toInt(), 0, false,
                null, 0, userId);
        }
        return view;
    }
    
    public void deletePrincipal(IURI principalURI) throws PortalException {
    	IThingID storageThingID = UserProfileProviderHelper.getInternalStorageForPrincipal(principalURI);
    	
    	// get the parent container and the user service
    	IThingID containerID = storageThingID.getThing().getParentID();
    	// Container and user service are read while the storage thing still exists, so the later
    	// events can still name its parent.
    	IUserService userService = storageThingID.getMetaContext().getUserService();
    	
    	// first delete it
    	delete(storageThingID);
    	
    	// now fire the delete notifications
		IThingID byUserId = userService.getAdminUserID();
    	// Deletion comes before the delete event, and destroy comes before the purge event. Both
    	// events carry the same container and admin user.
    	fireDeleteEvent(storageThingID, containerID, byUserId, 512);
    	
    	// now destroy the principal
    	destroy(storageThingID);
    	
    	// and, finally, fire off the purge notifications
    	firePurgeEvent(storageThingID, containerID, byUserId);

    }
    
    // The argument is not examined; every principal is granted self-modification.
    protected boolean allowSelfModification(IDirPrincipal dirPrincipal) throws PortalException {
        return true;
    }
}
