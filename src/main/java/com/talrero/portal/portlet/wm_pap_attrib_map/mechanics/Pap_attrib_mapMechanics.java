/*
 * Directory mechanics for the wm_pap_attrib_map principal attribute provider type, published
 * through OSGi as both an IPrincipalAttributeMechanics and an IMechanics. Activation and
 * deactivation go straight to PrincipalAttrProviderMechanics, and newInstance builds one
 * Pap_attrib_mapAttributeProvider per provider thing. The view methods wrap a thing ID in a
 * UserProfilePrincipalView. deletePrincipal removes the thing holding a principal's stored
 * attributes outright, and the two typed-attribute methods look up the provider through IDirSystem
 * and forward the call to it.
 */
package com.talrero.portal.portlet.wm_pap_attrib_map.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.provider.PrincipalAttrProviderMechanics;
import com.talrero.portal.portlet.wm_pap_attrib_map.Pap_attrib_mapHelper;
import com.talrero.portal.portlet.wm_pap_attrib_map.provider.Pap_attrib_mapAttributeProvider;
import com.talrero.portal.portlet.wm_pap_attrib_map.view.UserProfilePrincipalView;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.dir.IPrincipalAttributeProviderEx;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Both the name and category properties are "wm_pap_attrib_map"; immediate = true makes
 * Declarative Services activate the component as soon as its references are satisfied, not on
 * first use.
 */
@Component( service = { IPrincipalAttributeMechanics.class, IMechanics.class }, property = { "name:String=wm_pap_attrib_map", "category:String=wm_pap_attrib_map" }, immediate = true )
public class Pap_attrib_mapMechanics extends PrincipalAttrProviderMechanics
{

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
        // All setup is left to PrincipalAttrProviderMechanics; the config map is passed through
        // unchanged.
        super.activate(config);
    }

	@Override
	@Deactivate
	protected void deactivate() {
        super.deactivate();
    }
    
    protected IPrincipalAttributeProvider newInstance(IThingID thingID) throws PortalException
    {
        // Each provider thing gets its own provider object, bound to the given thing ID.
        return new Pap_attrib_mapAttributeProvider(thingID);
    }

    public IView view(IURI itemId) throws PortalException
    {
        // Any URI that is not an IThingID yields a null view rather than an exception.
        UserProfilePrincipalView view = null;
        
        if (itemId instanceof IThingID) {
            IThingID thingId = (IThingID)itemId; 
            view = new UserProfilePrincipalView(thingId);
        }
        
        return view;
    }    
    
    public IView view(IURI itemId, IThingID userId) throws PortalException
    {
        UserProfilePrincipalView view = null;
        
        if (itemId instanceof IThingID)
        {
            IThingID thingId = (IThingID)itemId; 
            // The rights are those of userId on this thing, as computed by the "access" mechanics,
            // and they reach the view as the int from IRightSet.toInt.
            IAccessMechanics access = (IAccessMechanics)getManager().getMechanics("access");
            IRightSet rights = access.getAccessEx(thingId, userId);
            view = new UserProfilePrincipalView(thingId, 
                    rights.toInt(), 
                    0,
                    false, 
                    null,
                    0,
                    userId);
        }
        
        return view;
    }
    
    public void deletePrincipal(IURI principalURI) throws PortalException {
    	// The parent ID and user service are read before delete, so they are still at hand for the
    	// events fired afterwards.
    	IThingID storageThingID = Pap_attrib_mapHelper.getInternalStorageForPrincipal(principalURI);
    	IThingID containerID = storageThingID.getThing().getParentID();
		IUserService userService = storageThingID.getMetaContext().getUserService();
		// Order for listeners: delete, then the delete event, then destroy, then the purge event,
		// all naming the same storage thing and container.
		delete(storageThingID);
		// Both events name the admin user as the actor, not the caller.
		IThingID byUserId = userService.getAdminUserID();
		fireDeleteEvent(storageThingID, containerID, byUserId, 512);
		
		destroy(storageThingID); // Do not move to trash
		firePurgeEvent(storageThingID, containerID, byUserId);// Do not move to trash
    }    
    
    public Map<String,TypedAttribute> getTypedAttributes(IURI principalURI, IThingID principalAttributeProviderID) throws PortalException
    {
    	// Returns null when no provider is registered for the ID, or when the provider lacks the
    	// IPrincipalAttributeProviderEx typed API.
    	Map<String,TypedAttribute> attrMap = null;
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        // Get an instance of the principal attribute provider
        IPrincipalAttributeProvider provider = dirSystem.getPrincipalAttributeProvider(principalAttributeProviderID);
        // If an instance of the provider is available forward the method call
    	if (provider!=null && 
    			provider instanceof IPrincipalAttributeProviderEx) {
    		attrMap = ((IPrincipalAttributeProviderEx)provider).getTypedAttributes(principalURI);
    	}
    	return attrMap;
    }
    
    public Object getTypedAttribute(IURI principalURI, IThingID principalAttributeProviderID, String attrName) throws PortalException
    {
    	// Same lookup as getTypedAttributes but for one name; the result is a TypedAttribute or
    	// null.
    	TypedAttribute typedAttrib = null;
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        // Get an instance of the principal attribute provider
        IPrincipalAttributeProvider provider = dirSystem.getPrincipalAttributeProvider(principalAttributeProviderID);
        // If an instance of the provider is available forward the method call
    	if (provider!=null && provider instanceof IPrincipalAttributeProviderEx) {
    		typedAttrib = ((IPrincipalAttributeProviderEx)provider).getTypedAttribute(principalURI, attrName);
    	}
    	return typedAttrib;
    }
    
}
