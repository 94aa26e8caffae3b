/*
 * Provides the portal's directory-service mechanics: access checks on directory services and
 * principals, principal creation and deletion, group and role membership changes, listing and
 * search, and lifecycle events. Most operations look a principal URI up in the portal directory
 * system to get an IDirPrincipal. They then pick the owning directory service, which is the system
 * directory service for type-2 principals (roles), and hand the work to its query, principal or
 * cache providers, or to a role provider. Each can* method reads an access-rights mask from the
 * access mechanics and tests one bit, and the matching check* method throws PortalAccessException
 * with a message code when that test fails. The check, the operation and the fire* event method
 * are separate calls: no operation here runs its own check or raises its own event. Views of
 * directory-service things are DirServiceView objects, which pass properties through overridable
 * filter hooks.
 */
package com.talrero.portal.mech.dir.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.ListPrincipalAttributeProviders;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.dir.IDirPrincipalDeleteEvent;
import com.talrero.portal.event.dir.IDirPrincipalLifecycleEvent;
import com.talrero.portal.event.dir.impl.DirPrincipalDeleteEvent;
import com.talrero.portal.event.dir.impl.DirPrincipalLifecycleEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.portlet.impl.PortletMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirPrincipalProvider;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IUserPrivacyService;
import com.talrero.portal.service.dir.factory.IRoleProviderFactory;
import com.talrero.portal.service.dir.init.IInitializablePrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * Activated immediately by the OSGi runtime and registered under both IDirServiceMechanics and
 * IMechanics, with the name "directoryservice" and category "dir" as service properties.
 */
@Component(
    immediate = true,
    property = {
        "name:String=directoryservice",
        "category:String=dir"
    },
    service = { IDirServiceMechanics.class, IMechanics.class }
)
public class DirServiceMechanics extends PortletMechanics implements
        IDirServiceMechanics
{
	protected static final String FAKE_PASSWORD = "********";

	
	// Only delegates to PortletMechanics; the @Activate annotation makes the OSGi runtime call it
	// with the component configuration when the component starts.
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	// Only delegates to PortletMechanics; the runtime calls it through @Deactivate when the
	// component stops.
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	// Builds a paging cookie for a directory-service thing and fills in defaults for any unset
	// paging argument. It returns null when itemId is not an IThingID. Example: start 0, pageSize
	// 0, sort null and order null with a user whose page size is 0 give start 1, pageSize 10, sort
	// "name" and order "ascending".
	@Override
    public IPagingCookie createPagingCookie(IURI itemId, IThingID userId,
            String view, int start, int pageSize, String sort, String order)
            throws PortalException {

        IPagingCookie cookie = null;
        if (itemId instanceof IThingID) {
            IThingID thingId = (IThingID) itemId;

            cookie = this.createPagingCookie(thingId);
            cookie.setResourceID(itemId);
            cookie.setView(view);
            cookie.setUserID(userId);

            // Only exactly 0 is replaced, so start is 1-based after this step; a negative start
            // passes through unchanged.
            if (start == 0) {
                start = 1;
            }

            // The user's own page size is looked up only when none was passed, and 10 is the last
            // fallback when that is also 0.
            if (pageSize == 0) {
                // The mechanics registered for the user's ID are cast to IUserMechanics, so they
                // must implement it or a ClassCastException follows.
                IUserMechanics user = (IUserMechanics) this.getManager()
                        .getMechanics(userId);
                pageSize = user.getPageSize(userId);
                if (pageSize == 0) {
                    pageSize = 10;
                }
            }

            if (sort == null) {
                sort = "name";
            }

            if (order == null) {
                order = "ascending";
            }

            cookie.setStart(start);
            cookie.setPageSize(pageSize);
            cookie.setSort(sort);
            cookie.setOrder(order);
        }

        return cookie;
    }
    
    // Asks the view service of the thing's meta context for a new, empty cookie; the public
    // overload then sets all its fields.
    @Override
    protected IPagingCookie createPagingCookie(IThingID thingId)
        throws PortalException
    {

        return thingId.getMetaContext().getViewService().createCookie();
    }

    // Resolves the principal's own directory service and falls back to the system directory
    // service when that yields null, then lets that service's principal provider do the
    // initialization.
    @Override
    public IInitializablePrincipal initializePrincipal(IURI principalURI)
            throws PortalException
    {
    	IDirService dirService = getDirServiceForPrincipal(principalURI);
    	if (dirService == null)
    	{
    		// Fall back to the system directory service
    		dirService = getDirSystem().getSystemDirectoryService();
    	}
    	return dirService.getDirPrincipalProvider().initializePrincipal(principalURI);
    }
    
    // Raises a lifecycle event with code -1 for a principal URI before it is initialized. The
    // acting user comes from the current context and is null when there is no context or it is not
    // valid.
    @Override
    public void firePreInitializePrincipalEvent(IURI principalURI)
    throws PortalException
    {
	    com.talrero.portal.bizPolicy.IContextProvider contextProvider = (com.talrero.portal.bizPolicy.IContextProvider) com.talrero.portal.system.PortalSystem.getContextProvider();
        IContext context = contextProvider.acquireContext(false);
		
		IThingID userId = null;
		if (context != null && context.isValid()) {
			userId = context.getUserID();
		}
    	
        IDirPrincipalLifecycleEvent event = new DirPrincipalLifecycleEvent(principalURI, -1, userId);
        event.raise();
    }

    
    // Same as the pre-initialize event, but for an already resolved principal ID and with event
    // code 0.
    @Override
    public void fireInitializePrincipalEvent(IThingID principalID)
    throws PortalException
    {
	    com.talrero.portal.bizPolicy.IContextProvider contextProvider = (com.talrero.portal.bizPolicy.IContextProvider) com.talrero.portal.system.PortalSystem.getContextProvider();
        IContext context = contextProvider.acquireContext(false);
		
		IThingID userId = null;
		if (context != null && context.isValid()) {
			userId = context.getUserID();
		}
    	
        IDirPrincipalLifecycleEvent event = new DirPrincipalLifecycleEvent(principalID, 0, userId);
        event.raise();
    }

    // True only when bit 1 is set in the user's rights on the directory service; for example,
    // rights 5 (binary 101) pass and rights 4 do not.
    public boolean hasAccess(IThingID userID, IThingID dirServiceID) throws PortalException
    {
        IAccessMechanics access = getAccessMechanics();
        int rights = access.getAccess(dirServiceID, userID, null);
        return ((rights & 1) == 1);
    }
    
    // Shared by deletion and UUID maintenance for warnings and debug output under the "directory"
    // / "mechanics" logging categories.
    private Logger logger = LoggingUtils.getLogger(this.getClass(), "directory", "mechanics");

    // Throws with code POP.003.0025 when hasAccess is false, naming both the user and the
    // directory service.
    @Override
    public void checkAccess(IThingID userID, IThingID dirServiceID) throws PortalException, PortalAccessException {
        if (!hasAccess(userID, dirServiceID))
            throw new PortalAccessException(com.talrero.portal.resources.Mech.class, "POP.003.0025",
                userID, dirServiceID);
    }

    // All listing and search overloads resolve the directory service by its thing ID and pass
    // their arguments unchanged to that service's query provider.
    @Override
    public IDirPrincipalList listPrincipals(IThingID dirServiceID, 
		  	                                int type,
		  	                                int start,
		  	                                int end) throws PortalException
    {
        return this.getDirService(dirServiceID).getDirQueryProvider().listPrincipals(type, start, end);
    }

    @Override
    public IDirPrincipalList listPrincipalsEx(IThingID dirServiceID, 
	  	                                      int type,
	  	                                      IPagingCookie pagingCookie) throws PortalException
    {
        return this.getDirService(dirServiceID).getDirQueryProvider().listPrincipals(type, pagingCookie);
    }

    @Override
    public IDirPrincipalList search(IThingID dirServiceID, 
	  	                            int type,
	  	                            String queryString) throws PortalException
    {
        return this.getDirService(dirServiceID).getDirQueryProvider().search(type, queryString);
    }

    @Override
    public IDirPrincipalList search(IThingID dirServiceID, 
	  	                            int type,
	  	                            String queryString, 
	  	                            IPagingCookie pagingCookie) throws PortalException
    {
        return this.getDirService(dirServiceID).getDirQueryProvider().search(type, queryString, pagingCookie);
    }

    @Override
    public IDirPrincipalList search(IThingID dirServiceID,
                                    int type,
                                    ISearchQuery searchQuery) throws PortalException
    {
        return this.getDirService(dirServiceID).getDirQueryProvider().search(type, searchQuery);
    }

    @Override
    public IDirPrincipalList search(IThingID dirServiceID,
                                    int type,
                                    ISearchQuery searchQuery,
                                    IPagingCookie pagingCookie) throws PortalException
    {
        return this.getDirService(dirServiceID).getDirQueryProvider().search(type, searchQuery, pagingCookie);
    }

    // Tests bit 4 of the user's rights on the directory service; uid is accepted but not
    // consulted. For example, rights 5 (binary 101) pass and rights 2 do not.
    public boolean canCreatePrincipal(IThingID userID, IThingID dirServiceID, String uid)
            throws PortalException
    {
        IAccessMechanics access = getAccessMechanics();
        int rights = access.getAccess(dirServiceID, userID, null);
        return ((rights & 4) == 4);
    }

    @Override
    public void checkCreatePrincipal(IThingID userID, IThingID dirServiceID, String uid)
            throws PortalAccessException, PortalException
    {
        if (!this.canCreatePrincipal(userID, dirServiceID, uid)) {
            throw new PortalAccessException(com.talrero.portal.resources.Mech.class, "POP.003.0150", userID, dirServiceID);
        }
    }

    // Type-2 principals are created by the role provider factory found under the directory service
    // ID; every other type goes to the principal provider of that directory service.
    @Override
    public IDirPrincipal createPrincipal(IThingID userID,
                                         IThingID dirServiceID,
                                         int type,
                                         String uid,
                                         Map<String, ? extends Object> properties)
            throws PortalException
    {
        if (2 == type) {
            // Roles are created through the role provider factory
            return this.getRoleProviderFactory(dirServiceID).createRole(dirServiceID, userID, uid,
                            properties);
        }
        else {
            return this.getDirService(dirServiceID).getDirPrincipalProvider()
                    .createPrincipal(type, uid, properties);
        }
    }

	// Raises lifecycle event code 1 for the created principal's directory URI, carrying the acting
	// user from the current context, or null when there is none.
	@Override
	public void fireCreatePrincipalEvent(IDirPrincipal dirPrincipal) throws PortalException
	{
		com.talrero.portal.bizPolicy.IContextProvider contextProvider = (com.talrero.portal.bizPolicy.IContextProvider) com.talrero.portal.system.PortalSystem.getContextProvider();
		IContext context = contextProvider.acquireContext(false);
		
		IThingID userId = null;
		if (context != null && context.isValid()) {
			userId = context.getUserID();
		}
		
		IDirPrincipalLifecycleEvent event = new DirPrincipalLifecycleEvent(dirPrincipal.getDirectoryURI(),
																		1,
																		userId);
		event.raise();
	}
	
    // Protected principals can never be deleted: the everyone group, the guest and admin users,
    // and three principals found by alias. Otherwise a user may not delete itself unless user
    // privacy is on. Every remaining case is decided by bit 0x80 of the rights on the principal's
    // directory service.
    public boolean canDeletePrincipal(IThingID userID, IURI principalURI) throws PortalException
    {
    	IDirSystemMechanics dsm = (IDirSystemMechanics)getManager().getMechanics("directorysystem");
    	
    	IDirPrincipal dirPrinc = dsm.lookupPrincipalByURI(principalURI);
    	// The protected-principal and self-deletion rules apply only when the principal is found;
    	// otherwise the access bit alone decides.
    	if (dirPrinc != null) {
    		IDirPrincipal guestPrinc = dsm.getGuestUser();
    		IDirPrincipal adminPrinc = dsm.getAdminUser();
    		IDirGroup everyoneGroup = dsm.getEveryoneGroup();
    		
    		IDirPrincipal mwsUsersRole = dsm.lookupPrincipalByAlias("role.webm.apps.fabric.users");
    		IDirPrincipal mwsAdminRole = dsm.lookupPrincipalByAlias("role.webm.apps.fabric.admin");
    		IDirPrincipal mwsAdminUser = dsm.lookupPrincipalByAlias("fabric.admin.user");
    		
    		// Everyone, guest and admin are compared without null checks, so the directory system
    		// mechanics must return all three; the alias lookups may return null and are guarded.
    		if (everyoneGroup.equals(dirPrinc)) {
    			return false;
    		} else if (guestPrinc.equals(dirPrinc)) {
    			return false;
    		} else if (adminPrinc.equals(dirPrinc)) {
    			return false;
    		} else if (mwsUsersRole != null && mwsUsersRole.equals(dirPrinc)) {
    			return false;
    		} else if (mwsAdminRole != null && mwsAdminRole.equals(dirPrinc)) {
    			return false;
    		} else if (mwsAdminUser != null && mwsAdminUser.equals(dirPrinc)) {
    			return false;
    		}
    		
    		// Unless user privacy is enabled, a user may not delete itself
    		IURI dirPrincUri = dirPrinc.getDirectoryPrincipalID();
    		// A null directory principal ID also blocks deletion here, so a principal with no such
    		// ID can only be deleted when user privacy is enabled.
    		if (!isUserPrivacyEnabled() && (dirPrincUri == null || dirPrincUri.equals(userID))) {
    			return false;
    		}
    	}
        // Everything else - look for "delete" access on the dir service management object
        IThingID itemId = this.getDirSystemManagementObjectIDForPrincipal(principalURI);
        IAccessMechanics access = getAccessMechanics();
        int rights = access.getAccess(itemId, userID, null);

        // For example, rights 0x90 pass this test because bit 0x80 is set, while rights 0x10 fail
        // it.
        return ((rights & 0x80) == 128);
    }
    
    // False when no IUserPrivacyService component is registered, so a portal without that service
    // keeps the self-deletion rule.
    protected boolean isUserPrivacyEnabled() {
    	IUserPrivacyService svc = 
    		com.talrero.portal.system.PortalSystem.getComponentProvider(IUserPrivacyService.class);
    	return svc != null && svc.isUserPrivacyEnabled();
    }

    // On failure the error names the principal's directory principal ID, or the ID of its
    // directory service when the directory provider cannot find it.
    @Override
    public void checkDeletePrincipal(IThingID userID, IURI principalURI) throws PortalException, PortalAccessException
    {
        if (!this.canDeletePrincipal(userID, principalURI))
        {
        	IDirPrincipal dirPrincipal = (IDirPrincipal)com.talrero.portal.system.PortalSystem.getDirectoryProvider().lookup(principalURI);
        	
        	IThingID directoryPrincipalID = null;
        	
        	if ( dirPrincipal == null )
        	{
        		directoryPrincipalID = this.getDirSystemManagementObjectIDForPrincipal(principalURI);
        	} else {
        		directoryPrincipalID = dirPrincipal.getDirectoryPrincipalID();
        	}
        	throw new PortalAccessException(com.talrero.portal.resources.Mech.class, "POP.003.0035",
                userID, directoryPrincipalID);
        }
    }

    // Same 0x80 bit as canDeletePrincipal, but tested on a given directory service, with none of
    // the protected-principal or self-deletion rules.
    public boolean canDeletePrincipalInDirService(IThingID userID, IThingID dirServiceID)
	throws PortalException 
	{
        IAccessMechanics access = getAccessMechanics();
        int rights = access.getAccess(dirServiceID, userID, null);
        return ((rights & 0x80) == 128);
    }

    public void checkDeletePrincipalInDirService(IThingID userID, IThingID dirServiceID) 
	throws PortalException, PortalAccessException 
	{
        if (!this.canDeletePrincipalInDirService(userID, dirServiceID))
            throw new PortalAccessException(com.talrero.portal.resources.Mech.class, "POP.003.0035",
                userID, dirServiceID);
    }


	// Finds the attribute mechanics for one principal attribute provider in this order: mechanics
	// registered as "principalattribute" for that provider ID, then mechanics registered for the
	// provider ID itself, then the generic "principalattribute" mechanics. The first two are used
	// only when they implement IPrincipalAttributeMechanics.
	protected IPrincipalAttributeMechanics getPrincipalAttributeMechanics(
			IURI principalURI, IThingID principalAttributeProviderID) throws PortalException 
	{
		IMechanics mechanics;
		// With no provider ID, the principal's directory service thing ID is used in its place,
		// which needs the principal to exist in the directory.
		if ( principalAttributeProviderID == null )
	     {
	       // Fall back to the directory service ID of the principal
       IDirSystem dirSystem = (IDirSystem)com.talrero.portal.system.PortalSystem.getDirectoryProvider();
       IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup(principalURI);
      
      principalAttributeProviderID = dirPrincipal.getDirectoryServiceThingID();
    } 
	
      IMechanicsManager mechanicsManager = (IMechanicsManager)com.talrero.portal.system.PortalSystem.getComponentProvider("mechanics");
   
      // See if this provider has its own specific principal attribute mechanics
      mechanics = mechanicsManager.getMechanics("principalattribute", principalAttributeProviderID);
      if ( mechanics instanceof IPrincipalAttributeMechanics )
      {
        return (IPrincipalAttributeMechanics) mechanics;
      }

		   // Look for mechanics based on the ID of the Principal Attribute Provider
      mechanics = mechanicsManager.getMechanics(principalAttributeProviderID);
      if ( mechanics instanceof IPrincipalAttributeMechanics )
      {
        return (IPrincipalAttributeMechanics) mechanics;
      }

      // Otherwise use the mechanics named "principalattribute"

      return (IPrincipalAttributeMechanics)  mechanicsManager.getMechanics("principalattribute"); 
   }


	// Removes a principal completely, in this order: attribute-provider data, cache entries, the
	// principal itself and its directory object, then the directory system cache. The principal is
	// looked up first because its type and object are needed after it is gone from the provider.
	@Override
	public void deletePrincipal(IURI principalURI) throws PortalException
	{
		//Get the dir principal from the principal URI
        IDirPrincipal dirPrincipal = (IDirPrincipal)getDirSystem().lookup(principalURI);
	      
      //Removing the PA attributes
      ICommandManager cm = com.talrero.portal.system.PortalSystem.getComponentProvider(ICommandManager.class);
      // Attribute providers are listed for the principal's type, so only providers that apply to
      // that type are asked to delete data.
      IContext context = ContextFactory.acquireContext(true);
      ListPrincipalAttributeProviders listPAP = (ListPrincipalAttributeProviders) cm.getCommand(context,
            "listPrincipalAttributeProviders");
      IThingIDList thingIDList = listPAP.listPrincipalAttributeProviders(context, dirPrincipal.getType());
      
      Iterator<IThingID> iterPap = thingIDList.getList().iterator();
      while (iterPap != null && iterPap.hasNext())
      {
    	  // Each provider is handled separately and failures are only logged, so one failing
    	  // provider neither stops the others nor blocks deletion of the principal.
    	  try 
    	  	{
    		  IThingID papThingID = iterPap.next();
    		  IPrincipalAttributeMechanics mechanics = getPrincipalAttributeMechanics(principalURI, papThingID);
    		  mechanics.deletePrincipal(principalURI);
		    } 
    	  catch (Exception ex) 
		    {
		      logger.warn("Failed to delete attribute provider data, principal={}, error={}", principalURI, ex);
		    }
      }
        IDirService dirService = null;

        // Role principals are handled by the system directory service, which matches what
        // getDirServiceForPrincipal returns for type 2.
        if (2 == dirPrincipal.getType())
        {
            //Deleting a role so directory service to be treated as system directory service.
            dirService = getDirSystem().getSystemDirectoryService();
        }
        else
        {
            dirService = getDirServiceForPrincipal(principalURI);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Invalidating directory service cache '{}' for principal '{}'", dirService.getComponentName(), principalURI);
        }
        
        //invalidating the principal from the cache
        dirService.getDirCache().invalidatePrincipal(dirPrincipal);
        dirService.getDirCache().clearQueryCache();
        
        // Roles also have entries in the role system cache, which the directory service cache does
        // not cover.
        if (2 == dirPrincipal.getType())
        {
            // remove the role cache.
            getDirSystem().getRoleSystem().clearCache(dirPrincipal);
        }

        //Deleting the principal
        if (2 == dirPrincipal.getType()) {
            // A role is deleted twice over: first its role thing, through the mechanics registered
            // for that ID, then its directory principal object, which the "basic" mechanics
            // deletes and then destroys.
            IThingID roleID = ((IDirRole)dirPrincipal).getThingID();
            IBasicMechanics basicMechanics = (IBasicMechanics)getManager().getMechanics(roleID);
            basicMechanics.delete(roleID);

            basicMechanics = (IBasicMechanics)getManager().getMechanics("basic");
            IThingID metaRoleID = dirPrincipal.getDirectoryPrincipalID();
            
            if (logger.isDebugEnabled()) {
                logger.debug("Destroying role: {}", metaRoleID);
            }
            
            basicMechanics.delete(metaRoleID);
            basicMechanics.destroy(metaRoleID);
        } else {
            // Delete the principal.
            dirService.getDirPrincipalProvider().deletePrincipal(principalURI);

            // Destroy the directory principal object as well.

            IThingID userID = dirPrincipal.getDirectoryPrincipalID();
            
            // The name lookup through getThing runs only when debug logging is on, so it adds no
            // cost otherwise.
            if (logger.isDebugEnabled()) {
                logger.debug("Destroying principal: {} ({})", principalURI, userID.getThing().getName());
            }
            // After the provider has removed the principal, the inherited destroy removes its
            // directory principal object.
            super.destroy(userID);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Invalidating directory system cache for principal: {}", principalURI);
        }
        //invalidating the principal from the cache
        getDirSystem().clearCache(principalURI);
	}

    // Older form that builds the delete event from separate URI and ID values instead of the
    // deleted principal object.
    @Deprecated
    public void fireDeletePrincipalEvent(IURI principalURI, IThingID deletedPrincipalID, IThingID deletedDirectoryPrincipalID,
            IDirPrincipalList membershipDirList, IDirPrincipalList memberList) throws PortalException
    {
        IDirPrincipalDeleteEvent event = new DirPrincipalDeleteEvent(principalURI, deletedPrincipalID,
                deletedDirectoryPrincipalID, membershipDirList, memberList, getUserId());
        event.raise();
    }

    // Raises the delete event with the groups the principal belonged to and, when given, its
    // members, plus the acting user from getUserId.
    @Override
    public void fireDeletePrincipalEvent(IDirPrincipal deletedDirPrincipal,
            IDirPrincipalList membershipDirList, IDirPrincipalList memberList)
            throws PortalException
    {

        IDirPrincipalDeleteEvent event = new DirPrincipalDeleteEvent(deletedDirPrincipal,
                                                                     membershipDirList, memberList,
                                                                     getUserId());
        event.raise();
    }

    // Gets the context provider as the "context" component, unlike the other event methods, and
    // returns null when no valid context exists.
    private IThingID getUserId() throws PortalException
	{
	    IContextProvider contextProvider = com.talrero.portal.system.PortalSystem
                .getComponentProvider(com.talrero.portal.bizPolicy.IContextProvider.class,
                                      "context");
		IContext context = contextProvider.acquireContext(false);
		
		IThingID userId = null;
		if (context != null && context.isValid()) {
			userId = context.getUserID();
		}
		return userId;
	}


    // Tests bit 0x10 of the user's rights on the directory service that owns the group; for
    // example, rights 0x90 pass and rights 0x80 fail.
    public boolean canModifyGroupMembers(IThingID userID, IURI groupURI) throws PortalException {
        IDirService dirService = this.getDirServiceForPrincipal(groupURI);
        IThingID itemId = (IThingID) dirService.getURI();
        IAccessMechanics access = this.getAccessMechanics();
        int rights = access.getAccess(itemId, userID, null);

        return (rights & 0x10) == 16;
    }


	// Needs the role provider to support role modification, and then bit 0x10 of the user's rights
	// on the provider's implementation object for this role, not on a directory service.
	public boolean canModifyRoleMembers(IThingID userID, IURI roleURI)
			throws PortalException 
	{
		IDirRole dirRole = (IDirRole) getDirSystem().lookup(roleURI);

		IRoleProvider roleProvider = this.geRoleProvider(dirRole.getRoleProviderID());
		if (!roleProvider.supportsRoleModification())
		{
			return false;
		}

		IThingID itemId = roleProvider.getImplementationID(dirRole);
		IAccessMechanics access = this.getAccessMechanics();

		int rights = access.getAccess(itemId, userID, null);

		return (rights & 0x10) == 16;
	}

    
    
    // The error names the group's directory principal ID with code POP.003.0146.
    @Override
    public void checkModifyGroupMembers(IThingID userID, IURI groupURI) throws PortalException,
            PortalAccessException {
        if (!this.canModifyGroupMembers(userID, groupURI)) {
        	IDirPrincipal dirPrincipal = (IDirPrincipal)getDirSystem().lookup(groupURI);
            throw new PortalAccessException(com.talrero.portal.resources.Mech.class,
                "POP.003.0146", userID, dirPrincipal.getDirectoryPrincipalID());
        }
    }

    
    
    // The error names the role's directory principal ID with code POP.003.0151.
    @Override
    public void checkModifyRoleMembers(IThingID userID, IURI roleURI) throws PortalException,
    PortalAccessException {
if (!this.canModifyRoleMembers(userID, roleURI)) {
	IDirPrincipal dirPrincipal = (IDirPrincipal)getDirSystem().lookup(roleURI);
    throw new PortalAccessException(com.talrero.portal.resources.Mech.class,
        "POP.003.0151", userID, dirPrincipal.getDirectoryPrincipalID());
}
}

    // Tests bit 0x10 on the directory service that owns the user, the same bit the group check
    // uses.
    public boolean canModifyPrincipalMembership(IThingID userID, IURI userURI) throws PortalException {
        IDirService dirService = this.getDirServiceForPrincipal(userURI);
        IThingID itemId = (IThingID) dirService.getURI();
        IAccessMechanics access = this.getAccessMechanics();
        int rights = access.getAccess(itemId, userID, null);

        return (rights & 0x10) == 16;
    }

    // The error uses code POP.003.0147 and names the user's directory principal ID.
    @Override
    public void checkModifyPrincipalMembership(IThingID userID, IURI userURI) throws PortalException {
        if (!this.canModifyGroupMembers(userID, userURI)) {
        	IDirPrincipal dirPrincipal = (IDirPrincipal)getDirSystem().lookup(userURI);
            throw new PortalAccessException(com.talrero.portal.resources.Mech.class,
                "POP.003.0147", userID, dirPrincipal.getDirectoryPrincipalID());
        }
    }

    // Adds a principal to a group or removes it. The work goes to the principal provider of the
    // member's directory service, which is resolved from principalURI and not from the group.
    @Override
    public void modifyGroupMembership(IURI groupURI, IURI principalURI, boolean add)
            throws PortalException {
        // Make sure we have a group here
    	IDirPrincipal dirPrincipal = (IDirPrincipal)getDirSystem().lookup(groupURI);
        // Any principal that is not an IDirGroup is rejected with code POP.003.0142, so roles and
        // users cannot be used as the group.
        if (!(dirPrincipal instanceof IDirGroup)) {
            throw new PortalException(com.talrero.portal.resources.Mech.class, "POP.003.0142", new Object[]
                    { dirPrincipal.getDirectoryURI() });
        }
        

        IDirService dirService = this.getDirServiceForPrincipal(principalURI);
        IDirPrincipalProvider dirPrincipalProvider = dirService.getDirPrincipalProvider();
        
        
        // Only additions are validated further: a group cannot be added to itself (POP.003.0162),
        // and a type-2 role cannot be a group member (POP.003.0174). Removals skip both checks.
        if (add) {
            IDirPrincipal principalMember = (IDirPrincipal) getDirSystem().lookup(principalURI);
            
            if (dirPrincipal.equals(principalMember))
            {
                throw new PortalException(com.talrero.portal.resources.Mech.class, "POP.003.0162", null);
            }
            
            if (principalMember.getType() == 2)
            {
                throw new PortalException(com.talrero.portal.resources.Mech.class, "POP.003.0174", null);
            }
        }

        if (add) {
            dirPrincipalProvider.addPrincipalToGroup(principalURI, groupURI);
        } else {
            dirPrincipalProvider.removePrincipalFromGroup(principalURI, groupURI);
        }
    }

	// Hands the change to the role provider named on the role; no access check runs here, as that
	// is the separate checkModifyRoleMembers.
	@Override
	public void modifyRoleMembership(IURI roleURI, IURI principalURI,
			boolean add) throws PortalException {

		IDirRole dirRole = (IDirRole) getDirSystem().lookup(roleURI);
		IRoleProvider roleProvider = this.geRoleProvider(dirRole.getRoleProviderID());
		roleProvider.modifyRoleMembership(principalURI, dirRole, add);
	}

    // The event carries only the member principal URI, event code 3 and the acting user; the group
    // URI and the add flag are not passed on.
    @Override
    public void fireModifyGroupMembershipEvent(IURI groupURI, IURI principalURI, boolean isAdd)
    throws PortalException
    {
	    com.talrero.portal.bizPolicy.IContextProvider contextProvider = (com.talrero.portal.bizPolicy.IContextProvider) com.talrero.portal.system.PortalSystem.getContextProvider();
        IContext context = contextProvider.acquireContext(false);
		
		IThingID userId = null;
		if (context != null && context.isValid()) {
			userId = context.getUserID();
		}
    	
        IDirPrincipalLifecycleEvent event = new DirPrincipalLifecycleEvent(principalURI, 3, userId);
        event.raise();
    }

	// Like the group membership event but with event code 4; the role URI and the add flag are not
	// passed on.
	@Override
	public void fireModifyRoleMembershipEvent(IURI roleURI,
			IURI principalURI, boolean add) throws PortalException 
	{
	    com.talrero.portal.bizPolicy.IContextProvider contextProvider = (com.talrero.portal.bizPolicy.IContextProvider) com.talrero.portal.system.PortalSystem.getContextProvider();
        IContext context = contextProvider.acquireContext(false);
		
		IThingID userId = null;
		if (context != null && context.isValid()) {
			userId = context.getUserID();
		}
    	
        IDirPrincipalLifecycleEvent event = new DirPrincipalLifecycleEvent(principalURI, 4, userId); 
        event.raise();
	}

    // Returns a one-message list when UUID user resolution is disabled. Otherwise option 1 runs
    // the UUID update and any other value only lists users with an empty UUID.
    public List<String> updatePrincipalUUID(int option) throws PortalException
    {
        List<String> result = new ArrayList<String>();
        if (!DirectoryTools.getUUIDResolution())
        {
            if (logger.isDebugEnabled()) {
                logger.debug("UUIDUserResolution property is not enabled");
            }
            result.add("UUIDUserResolution property is not enabled");
            return result;
        }
        if (option == 1)
        {
            result = DirectoryTools.updatePrincipalUUID();
        }
        else
        {
            result = DirectoryTools.getEmptyUUIDUsers();
        }

        return result;
    }

    // Returns null for an ID that is not an IThingID; otherwise a view with no access rights set.
    @Override
    public IView view(IURI itemId) throws PortalException {
        IView view = null;

        if (itemId instanceof IThingID) {
            IThingID thingId = (IThingID) itemId;
            view = new DirServiceMechanics.DirServiceView(thingId, this);
        }

        return view;
    }

    // Computes the user's rights on the thing through the "access" mechanics and stores them in
    // the view, with depth 0, no subcontainers, no path and relation type 0.
    @Override
    public IView view(IURI itemId, IThingID userId) throws PortalException {
        IView view = null;

        if (itemId instanceof IThingID) {
            IThingID thingId = (IThingID) itemId;

            IAccessMechanics access = (IAccessMechanics) this.getManager().getMechanics(
                    "access");
            int rights = access.getAccess(thingId, userId, null);

            view = new DirServiceMechanics.DirServiceView(thingId, rights, 0, false, null, 0,
                    userId, this);
        }

        return view;
    }

    // Hook that DirServiceView calls on every property map; here it returns the map unchanged, so
    // subclasses can override it to hide or change values.
    protected Map<String, Object> filterViewMap(Map<String, Object> props) {

        Map<String, Object> map;

        map = props;

        return map;
    }

    // Per-property hook called by DirServiceView after the base lookup; here it returns the
    // looked-up value unchanged.
    protected Object filterViewProp(Object sourceObj, String name, Object resultObj)
            throws PortalException {
        Object filteredObj = resultObj;

        return filteredObj;
    }

    // A ThingView whose property reads go through the owning mechanics' filter hooks, so
    // overriding those hooks changes what every view of a directory service exposes.
    public static class DirServiceView extends ThingView {

        private DirServiceMechanics m_dirServiceMechanics;

        public DirServiceView(IThingID thingID, int accessRights, int depth,
                boolean hasSubContainers, String path, int relType, IThingID userID,
                DirServiceMechanics dirServiceMechanics) {
            super(thingID, accessRights, depth, hasSubContainers, path, relType, userID);
            m_dirServiceMechanics = dirServiceMechanics;
        }

        public DirServiceView(IThingID thingID, DirServiceMechanics dirServiceMechanics) {
            super(thingID);
            m_dirServiceMechanics = dirServiceMechanics;
        }

        @Override
        public Map<String, Object> getProperties() throws PortalException {
            // The base view builds the map first; the filter then sees and may replace the
            // complete map.
            Map<String, Object> props = super.getProperties(); // return property map

            props = m_dirServiceMechanics.filterViewMap(props);

            return props;
        }

        @Override
        protected Object getProperty(Object obj, String name) throws PortalException {
            Object result = super.getProperty(obj, name);

            result = m_dirServiceMechanics.filterViewProp(obj, name, result); // apply filtering and
            // return value
            return result;
        }
    }

    // Type-2 principals (roles) map to the system directory service; any other type maps to the
    // service named by the principal's directory service thing ID. The principal must exist, since
    // the lookup result is used without a null check.
    private IDirService getDirServiceForPrincipal(IURI principalURI) throws PortalException {
    	IDirPrincipal dirPrincipal = (IDirPrincipal)getDirSystem().lookup(principalURI);
        IDirService dirService = null;
        
        if (dirPrincipal.getType() == 2) {
            IDirSystem dirSystem = (IDirSystem)PortalSystem.getDirectoryProvider();
            dirService =  dirSystem.getSystemDirectoryService();
        }
        else {
            dirService = this.getDirService(dirPrincipal.getDirectoryServiceThingID());
        }

        return dirService;
     }

    // Casts whatever mechanics are registered for the given ID to a role provider factory;
    // createPrincipal passes a directory service ID here.
    private IRoleProviderFactory getRoleProviderFactory(IThingID roleProviderID)
            throws PortalException {
        return (IRoleProviderFactory) this.getManager().getMechanics(roleProviderID);
    }
    
    // Returns the thing ID of the principal's directory service; deletion rights are read on that
    // object.
    private IThingID getDirSystemManagementObjectIDForPrincipal(IURI principalURI) throws PortalException
    {
    	IDirPrincipal dirPrincipal = (IDirPrincipal)getDirSystem().lookup(principalURI);
    	return  dirPrincipal.getDirectoryServiceThingID();
    }

    private IDirService getDirService(IThingID dirServiceID) throws PortalException {
        return getDirSystem().getDirectoryServiceFromThingID(dirServiceID);
    }
    
    private IRoleProvider geRoleProvider(IThingID roleProviderID) throws PortalException {
        return getDirSystem().getRoleSystem().getRoleProviderFromThing(roleProviderID);
    }

	// Every directory lookup in this class goes through the portal's directory provider, which is
	// cast to IDirSystem.
	protected IDirSystem getDirSystem() {
		return (IDirSystem) com.talrero.portal.system.PortalSystem.getDirectoryProvider();
	}
}
