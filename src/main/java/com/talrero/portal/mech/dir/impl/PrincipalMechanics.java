/*
 * Resolves directory principals by URI through the directory system component and answers view,
 * link, membership and access questions about them, and raises audit events when role or group
 * membership or a principal's DN changes. Most lookups go through getPrincipal, which asks the
 * IDirSystem fetched from PortalSystem on each call. getDirServiceForPrincipal then maps the
 * principal's directory service thing ID to the IDirService whose principal provider does the
 * membership work. Apart from the logger and whatever the superclass holds, no state is kept
 * between calls. Membership event methods build an event object and raise it at once, taking the
 * acting user from the current context.
 */
package com.talrero.portal.mech.dir.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.event.dir.IDirGroupMembershipChangeEvent;
import com.talrero.portal.event.dir.IDirPrincipalDNUpdationEvent;
import com.talrero.portal.event.dir.IDirRoleMembershipChangeEvent;
import com.talrero.portal.event.dir.impl.DirGroupMembershipChangeEventAudit;
import com.talrero.portal.event.dir.impl.DirPrincipalDNUpdationEvent;
import com.talrero.portal.event.dir.impl.DirRoleMembershipChangeEventAudit;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.mech.view.impl.ViewableContainerMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * PrincipalMechanics is for managing DirPrincipals only.  It also fires the membership and
 * DN update events for them.
 * 
 * Default implementation
 * 
 */
@Component(
	service = {IPrincipalMechanics.class, IMechanics.class},
	property = {"name:String=principal", "category:String=dir"},
	immediate = true
)

public class PrincipalMechanics extends ViewableContainerMechanics implements IPrincipalMechanics {
	
	// Logger tagged with the "directory" and "mechanics" categories; used only to note a null URI
	// in getRoleMembership.
	private Logger logger = LoggingUtils.getLogger(this.getClass(), new String[] {"directory", "mechanics"});
	
	/*************************************************************************
     * Construction & Destruction
     */

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		// Superclass setup must run for this component to work as a ViewableContainerMechanics;
		// its initialization failures propagate as InitializationException.
		super.activate(config);
	}
	
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

    /*************************************************************************
     * View Mechanics
     */
    
    @Override
	public IView view(IURI itemId) throws PortalException {
        // The principal itself is the view; null when the directory system has no entry for the
        // URI.
        return getPrincipal(itemId);
    }
    
    // The user ID is ignored, so every caller gets the same principal view and no access check
    // happens here.
    @Override
	public IView view(IURI itemId, IThingID userId) throws PortalException {
        return getPrincipal(itemId);
    }
    
    /*************************************************************************
     * Link Mechanics
     */

    @Override
	public String getLink(IURI itemId, String type) throws PortalException {
    	// Only the untyped link is supported: any non-empty type yields null, while a null or
    	// empty type goes to the superclass with type null, so "" and null produce the same link.
    	if (!StringTools.isEmpty(type))
    		return null;
    	// re-direct to super without a type 
    	return super.getLink(itemId, null);
    }
    
    /*************************************************************************
     * DirPrincipal Mechanics
     */
    
    @Override
	public IThingID getPrincipalThingID(IURI principalURI) throws PortalException {
        IDirPrincipal dirPrincipal  = getPrincipal(principalURI);
        // The principal's own thing ID, not the thing ID of the directory service that holds it.
        return dirPrincipal.getDirectoryPrincipalID();
    }
    
	// Reverse of getPrincipalThingID: looks the principal up by thing ID and returns its URI.
	public IURI getPrincipalURI(IThingID principalThingID) throws PortalException {
        return getPrincipal(principalThingID).getURI();
    }

    @Override
	public IDirPrincipalList getGroupMembership(IURI principalURI) throws PortalException {
        // Null here means the principal was not found or its service could not be resolved.
        IDirService dirService = getDirServiceForPrincipal(principalURI);
        if (dirService == null) {
        	// An unknown principal has no groups, so callers get an empty list instead of null.
        	return new DirPrincipalListView();
        }
        return dirService.getDirPrincipalProvider().getGroupMembership(principalURI);
    }

    @Override
	public IDirPrincipalList getRoleMembership(IURI principalURI) throws PortalException {
		// A null URI short-circuits with an empty list before any lookup is attempted.
		if (null == principalURI) {
			logger.info("no need to retrieve role membership since principalURI is null");
			return new DirPrincipalListView();
		}
        // Unlike getGroupMembership, a principal with no resolvable service falls back to the
        // system directory service, so its roles are still looked up.
        IDirService dirService = getDirServiceForPrincipal(principalURI);
        if (dirService == null) {
            dirService = getDirSystem().getSystemDirectoryService();
		}
		return dirService.getDirPrincipalProvider().getRoleMembership(principalURI);
    }

    @Override
	public IDirPrincipalList getMembers(IURI principalURI) throws PortalException {
        IDirService dirService = getDirServiceForPrincipal(principalURI);
        if (dirService == null) {
        	// With no owning directory service the principal may be a role held by a role
        	// provider, whose members then come from that provider.
        	IDirPrincipal dirPrincipal  = (IDirPrincipal) getDirSystem().lookup(principalURI);
        	if ((dirPrincipal != null) && (dirPrincipal instanceof IDirRole)) {
        		IDirRole dirRole = (IDirRole)dirPrincipal;
        		// The role names its provider by thing ID; the role system maps that ID to the
        		// IRoleProvider.
        		IRoleProvider roleProvider = geRoleProvider(dirRole.getRoleProviderID());
        		return roleProvider.getRoleMembership(dirRole);
        	}
        }
        // Usual path: the owning service's principal provider lists the members.
        return dirService.getDirPrincipalProvider().getMembers(principalURI);
    }
    
    /*************************************************************************
     * Access Enforcement
     */
    
    public boolean hasAccess(IThingID userID, IURI principalURI) throws PortalException { 
    	// A principal may always view itself; anyone else needs read access (bit 1) on the
    	// principal's directory service, as DirServiceMechanics.hasAccess asks.
    	IDirPrincipal dirPrincipal = getPrincipal(principalURI);
    	// An unknown principal grants no access to anyone.
    	if (dirPrincipal == null) {
    		return false;
    	}
    	if (userID.equals(dirPrincipal.getDirectoryPrincipalID())) {
    		return true;
    	}
    	IAccessMechanics access = (IAccessMechanics) getManager().getMechanics("access");
    	// Rights are read against the directory service's thing ID, not the principal's, so one
    	// grant covers every principal in that service. For example rights 3 gives 3 & 1 = 1,
    	// true; rights 2 gives 0, false.
    	int rights = access.getAccess(dirPrincipal.getDirectoryServiceThingID(), userID, null);
		return ((rights & 1) == 1);
    }
    
    @Override
	public void checkAccess(IThingID userID, IURI principalURI) throws PortalException, PortalAccessException { 
    	//See hasAccess for who may view the principal
        if (hasAccess(userID, principalURI)) {
            return;
        } else {
            // Denial carries the message key POP.003.0025 and the requesting user ID.
            throw new PortalAccessException(Mech.class, "POP.003.0025", userID);
        }
    }
    
    /*************************************************************************
     * Event Firing
     */
    
    @Override
    public void fireRoleMembershipEvent(IThingID userID, IURI principalURI, IDirPrincipalList origPrincipalList, IDirPrincipalList newPrincipalList)throws PortalException{
    	// Three-list convenience form that fixes the action code at 1.
    	this.fireRoleMembershipEvent(userID, principalURI, origPrincipalList, newPrincipalList, 1);
    }
    
    @Override
    public void fireRoleMembershipEvent(IThingID userID, IURI principalURI, IDirPrincipalList origPrincipalList, IDirPrincipalList newPrincipalList, int newAction)throws PortalException{
    	IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
    	// The context can be null or invalid, and then the event is raised with a null user.
    	IContext context = contextProvider.acquireContext(false);
    	
    	// The event records the user from the current context, not the userID parameter.
    	IThingID userId = null;
        if (context!=null && context.isValid())
        	userId = context.getUserID();
        
		IDirRoleMembershipChangeEvent event = new DirRoleMembershipChangeEventAudit(principalURI, userId, origPrincipalList, newPrincipalList, newAction);
		event.raise();
    }
    
    // Group counterpart of the four-argument role method: forwards with action code 1.
    public void fireGroupMembershipEvent(IThingID userID, IURI principalURI, IDirPrincipalList origPrincipalList, IDirPrincipalList newPrincipalList)throws PortalException{
    	this.fireGroupMembershipEvent(userID, principalURI, origPrincipalList, newPrincipalList, 1);
    }
    
    @Override
    public void fireGroupMembershipEvent(IThingID userID, IURI principalURI, IDirPrincipalList origPrincipalList, IDirPrincipalList newPrincipalList, int newAction)throws PortalException{
    	IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
    	IContext context = contextProvider.acquireContext(false);
    	
    	IThingID userId = null;
        if (context!=null && context.isValid())
        	userId = context.getUserID();
        
		// Same context-derived user as the role event; only the event type differs.
		IDirGroupMembershipChangeEvent event = new DirGroupMembershipChangeEventAudit(principalURI, userId, origPrincipalList, newPrincipalList, newAction);
		event.raise();
    }
    
    /*************************************************************************
     * Utility
     */
    
    protected IDirService getDirServiceForPrincipal(IURI principalURI) throws PortalException {
        // Shared by the membership methods; a missing principal gives null so each caller chooses
        // its own fallback.
        IDirPrincipal dirPrincipal = getPrincipal(principalURI);
        if (dirPrincipal == null) {
        	return null;
        }
    	IThingID dirServiceID = dirPrincipal.getDirectoryServiceThingID();
        // Callers treat a null result the same whichever step produced it.
        return getDirSystem().getDirectoryServiceFromThingID(dirServiceID);
    }
    
    protected IDirPrincipal getPrincipal(IURI principalURI) throws PortalException {
    	// A null lookup result passes through the cast as null; any non-null result must be an
    	// IDirPrincipal or the cast throws ClassCastException.
    	return (IDirPrincipal) getDirSystem().lookup(principalURI);
    }
    
    protected IDirSystem getDirSystem() throws PortalException {
        // Fetched from the component provider on every call rather than cached in a field.
        return PortalSystem.getComponentProvider(IDirSystem.class);
    }

    private IRoleProvider geRoleProvider(IThingID roleProviderID) throws PortalException {
    	// Used only by getMembers for principals that are roles.
    	return getDirSystem().getRoleSystem().getRoleProviderFromThing(roleProviderID);
    }
    
	// Not tied to a URI: the event carries the old and new DN strings and the isUpdationRequired
	// flag exactly as passed in.
	public void fireDNUpdationEventEvent(String oldDN, String newDN, boolean isUpdationRequired) throws PortalException {
		IDirPrincipalDNUpdationEvent event = new DirPrincipalDNUpdationEvent(oldDN, newDN, isUpdationRequired);
		event.raise();
	}
}
