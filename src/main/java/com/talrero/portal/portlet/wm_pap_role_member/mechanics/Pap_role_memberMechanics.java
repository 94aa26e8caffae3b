/*
 * OSGi declarative services component, registered as both IPrincipalAttributeMechanics and
 * IMechanics under the name wm_pap_role_member. It creates a Pap_role_memberAttributeProvider for
 * a provider thing ID, and it builds UserProfilePrincipalView objects for URIs that are thing IDs.
 * When a principal is deleted, it destroys that principal's internal storage thing and raises
 * delete and purge events around the destroy. Typed attribute calls are passed on to the provider
 * registered with the directory system, and the self-modification permission comes from a system
 * property read once.
 */
package com.talrero.portal.portlet.wm_pap_role_member.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.provider.PrincipalAttrProviderMechanics;
import com.talrero.portal.portlet.wm_pap_role_member.Pap_role_memberHelper;
import com.talrero.portal.portlet.wm_pap_role_member.provider.Pap_role_memberAttributeProvider;
import com.talrero.portal.portlet.wm_pap_role_member.view.UserProfilePrincipalView;
import com.talrero.portal.service.dir.IDirPrincipal;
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

@Component(service = {IPrincipalAttributeMechanics.class, IMechanics.class}, immediate = true, 
           property = {"name:String=wm_pap_role_member", "category:String=wm_pap_role_member"})
public class Pap_role_memberMechanics extends PrincipalAttrProviderMechanics
{
    public static final String PRINCIPAL_ATTRIBUTE_SELF_MODIFY = "principal.attribute.self.modify";
    // Read once when the class loads, with "true" as the default; parseBoolean returns true only
    // for "true" in any letter case, so any other value turns self-modification off until restart.
    private static final boolean allowSelfModify = Boolean.parseBoolean(System.getProperty(PRINCIPAL_ATTRIBUTE_SELF_MODIFY, "true"));
    
    /**
     * This is the activate used by the declarative service component
     * @param properties - map of properties
     */
    @Activate
    @Override
    protected void activate(Map<String, Object> properties) throws InitializationException 
    {
        super.activate(properties);
    }

    /**
     * This is the deactivate used by the declarative service component
     */
    @Deactivate
    @Override
    protected void deactivate()
    {
        super.deactivate();
    }

    protected IPrincipalAttributeProvider newInstance(IThingID id) throws PortalException 
    {
        // Each call returns a new provider bound to the given thing ID.
        return new Pap_role_memberAttributeProvider(id);
    }

    public IView view(IURI id) throws PortalException 
    {
        UserProfilePrincipalView view = null;

        // A URI that is not an IThingID yields a null view.
        if (id instanceof IThingID) 
        {
            IThingID thingId = (IThingID) id;
            view = new UserProfilePrincipalView(thingId);
        }
        return view;
    }

    public IView view(IURI id, IThingID thingID) throws PortalException 
    {
        UserProfilePrincipalView view = null;

        if (id instanceof IThingID) 
        {
            IThingID thingId = (IThingID) id;
            // Fetches the access mechanics by name from the manager and computes the rights for
            // the two thing IDs; the rights reach the view as an int.
            IAccessMechanics access = (IAccessMechanics) getManager().getMechanics("access");
            IRightSet rights = access.getAccessEx(thingId, thingID);

            view = new UserProfilePrincipalView(thingId, rights.toInt(), 0, false, null, 0, thingID);
        }
        return view;
    }

    public void deletePrincipal(IURI uri) throws PortalException 
    {
        // Get the actual thing ID where we stored information for this Principal
        IThingID storageThingID = Pap_role_memberHelper.getInternalStorageForPrincipal(uri);
        // The parent of the storage thing is the container passed to both events.
        IThingID containerID = storageThingID.getThing().getParentID();

        // Get the admin user
        IUserService userService = storageThingID.getMetaContext().getUserService();
        // The events are attributed to the admin user, because no acting user is passed in; the
        // delete event is raised before the thing is destroyed and the purge event after.
        IThingID byUserId = userService.getAdminUserID();

        // Raise a delete event
        fireDeleteEvent(storageThingID, containerID, byUserId, 512);
        // Delete our internal thing
        destroy(storageThingID);
        // Now raise a purge event
        firePurgeEvent(storageThingID, containerID, byUserId);
    }

    public Map<String, TypedAttribute> getTypedAttributes(IURI uri, IThingID principalAttributeProviderID) throws PortalException 
    {
        Map<String, TypedAttribute> attrMap = null;

        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        IPrincipalAttributeProvider provider = dirSystem.getPrincipalAttributeProvider(principalAttributeProviderID);

        // Only providers that implement IPrincipalAttributeProviderEx support typed attributes;
        // for any other provider, or none, the result is null.
        if (provider != null && provider instanceof IPrincipalAttributeProviderEx) 
        {
            attrMap = ((IPrincipalAttributeProviderEx) provider).getTypedAttributes(uri);
        }

        return attrMap;
    }

    // The string parameter is the attribute name passed on to the provider.
    public Object getTypedAttribute(IURI uri, IThingID principalAttributeProviderID, String string) throws PortalException 
    {
        TypedAttribute typedAttrib = null;

        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        IPrincipalAttributeProvider provider = dirSystem.getPrincipalAttributeProvider(principalAttributeProviderID);

        if (provider != null && provider instanceof IPrincipalAttributeProviderEx) 
        {
            typedAttrib = ((IPrincipalAttributeProviderEx) provider).getTypedAttribute(uri, string);
        }
        return typedAttrib;
    }

    protected boolean allowSelfModification(IDirPrincipal principal) throws PortalException 
    {
        // The principal is ignored, so every principal gets the same answer from the system
        // property.
        return Pap_role_memberMechanics.allowSelfModify;
    }
}
