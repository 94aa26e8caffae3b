/*
 * Mechanics for role things that turn a stored role into a cached directory role view and send
 * access-control and delete calls to the role's provider. getRoleInstance builds a DirRole from
 * the RoleThing's DN, provider and name, and keeps it in m_viewCache. updateProperties and delete
 * evict that entry, so the next lookup rebuilds the view from current data. setAces and delete
 * each resolve the role provider URI: setAces hands the change to the provider's mechanics, and
 * delete first removes the provider-side implementation role.
 */
package com.talrero.portal.portlet.wm_xt_role.mechanics;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.portlet.wm_xt_role.RoleThing;
import com.talrero.portal.portlet.wm_xt_role.view.DirRole;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.factory.IRoleFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

@Component(
	service = { IBasicMechanics.class, IMechanics.class, },
	immediate = true,
	property = { "name:String=wm_xt_role",
				 "category:String=wm_xt_role",
			 }
) 
public class RoleMechanics extends BasicMechanics implements IRoleFactory, IDirConstants {
	// Logger tagged with the "directory" and "role" categories; delete uses it to record failures
	// it swallows.
	private Logger logger = LoggingUtils.getLogger(getClass(), 
			new String[] { "directory", "role"});
	// Role views keyed by thing ID, shared across threads through the synchronized wrapper; an
	// entry lives until updateProperties or delete removes it for that ID.
	Map<IThingID,IDirRole> m_viewCache = Collections.synchronizedMap(new HashMap<>());


	@Override
	@Activate
	protected void activate(final Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}


	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}	


	// Returns the cached view if there is one; otherwise it builds a view, or returns null when
	// the ID's thing is not a RoleThing.
	public IDirRole getRoleInstance(IThingID instanceID) throws PortalException {
		IDirRole role = m_viewCache.get(instanceID);
		if(role != null) {
			return role;
		}
		// not in cache so create a new one
		
		// first get RoleThing (instance)
		IThing thing = instanceID.getThing();
		if(!(thing instanceof RoleThing)) {
			return null;
		}
		RoleThing roleThing = (RoleThing) thing;
		// The DN is normalized before it goes into the view, so the view never holds the raw
		// stored form.
		String dn = DirectoryTools.normalizeDN(roleThing.getDn());
		// get role provider id
		String roleProviderID = roleThing.getRoleProviderURI();

		IThingID roleProviderThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(roleProviderID);
		// If the stored provider URI does not resolve as given, it is retried once in normalized
		// DN form; if both fail, the view is built with a null provider ID.
		if (roleProviderThingID == null) {
			roleProviderID = DirectoryTools.normalizeDN(roleProviderID);
			roleProviderThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(roleProviderID);
		}


		role = new DirRole(instanceID, roleProviderThingID, dn, thing.getName());
		// cache roles that have a name
		if (role.getName() != null) {
			m_viewCache.put(instanceID, role);
		}

		return role;
	}
	
	@Override
	public DifferenceMap updateProperties(IThingID inInstanceID, IThingID inUserID, Map<String, ? extends Object> ioProperties, Locale inLocale) throws PortalException {
		// Evicts before the base update so the next getRoleInstance reads the new properties
		// rather than a stale view.
		m_viewCache.remove(inInstanceID);				
		return super.updateProperties(inInstanceID, inUserID, ioProperties, inLocale);
	}
	


	
    @Override
    public void setAces(IThingID iThingID, List<? extends IURI> iPrincipalIDs, boolean iPropagate, int iAdd, int iRemove, int iMask) throws PortalException {
   		// Only the raw provider URI is tried here; if it resolves, that provider's access
   		// mechanics apply the ACE change in place of this class.
   		RoleThing roleThing = (RoleThing) iThingID.getThing();
		String roleProviderURI = roleThing.getRoleProviderURI();
		IThingID roleProviderThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(roleProviderURI);
		if(roleProviderThingID != null) { 
			// role provider found	
			IAccessMechanics roleProviderMechanics = (IAccessMechanics) getManager().getMechanics(roleProviderThingID);		
			roleProviderMechanics.setAces(iThingID, iPrincipalIDs, iPropagate, iAdd, iRemove, iMask);
		} else {
			// role provider not currently found
			super.setAces(iThingID, iPrincipalIDs, iPropagate, iAdd, iRemove, iMask);			
		}   	
    }


	@Override
	public void delete(IThingID inItemID) throws PortalException {
		// first delete any impl roles since we won't be referencing them anymore
		try {	
			// Any PortalException in removing the implementation role is caught below and only
			// logged, so the role itself is still deleted.
			RoleThing roleThing = (RoleThing) inItemID.getThing();
			String roleProviderURI = roleThing.getRoleProviderURI();
			IThingID roleProviderThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(roleProviderURI);

			if(roleProviderThingID != null) {
				// role provider found

				IDirSystem directorySystem = PortalSystem.getComponentProvider(IDirSystem.class);
				IRoleSystem roleSystem = directorySystem.getRoleSystem();

				IRoleProvider roleProvider = roleSystem.getRoleProviderFromThing(roleProviderThingID);
				
				IDirRole role = roleSystem.getRoleFromThing(inItemID);
				
				// delete implementation
				IThingID roleImplementation = roleProvider.getImplementationID(role);
				if(roleImplementation != null) {
					// The parent folder is read before the implementation is deleted, because the
					// delete event below needs it.
					IThingID folderId = roleImplementation.getThing().getParentID();
					IBasicMechanics mechanics = (IBasicMechanics) getManager().getMechanics(inItemID);
					// The "role.relation" link from this role to its implementation is removed
					// before the implementation itself is deleted.
					mechanics.removeRelation(inItemID, roleImplementation, "role.relation");
					mechanics = (IBasicMechanics) getManager().getMechanics(roleImplementation);
					mechanics.delete(roleImplementation);
					// 512: delete propagation type passed with the event
					mechanics.fireDeleteEvent(roleImplementation, folderId, roleImplementation.getMetaContext().getUserService().getAdminUserID(), 512);
				}
			}
		} catch(PortalException ex) {
			logger.warn(ex.getMessage(), ex);
		}
		// The cache entry is evicted whether or not the implementation cleanup succeeded.
		m_viewCache.remove(inItemID);
		super.delete(inItemID);	
	}
		 

	@Override
	public String getListProperty(IView item, String key) throws PortalException {
	     String retVal = null;
	     // For "shortID", the item's URI string is resolved again to a thing ID, and its database
	     // ID is returned as text. If the URI does not resolve to a thing ID, the result is null;
	     // every other key goes to the base class.
	     if ("shortID".equals(key)) {
	    	 IURI uri = item.getURI();
	    	 uri = PortalSystem.getPortalSystem().acquireURI(uri.toString());
	    	 if (uri != null && uri instanceof IThingID) {
	    		 Integer dbID = ((IThingID)uri).getDbID();
	    		 retVal = dbID.toString();
	    	 }
	     } else {
	    	 retVal = super.getListProperty(item, key);
	     }
	     return retVal;
	}
}
