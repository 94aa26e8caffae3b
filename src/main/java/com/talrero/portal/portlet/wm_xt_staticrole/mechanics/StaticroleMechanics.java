/*
 * OSGi-registered mechanics for the wm_xt_staticrole storage type. It creates a StaticRoleProvider
 * per role, normalizes incoming principals lists before they are stored, and drops cached
 * memberships when the directory changes. init registers the object as a synchronous
 * directory-service listener and shutdown removes it, so events arrive only between those calls.
 * On each event every role is walked, and any role whose primary role.relation child is a
 * StaticroleThing is invalidated, so its next read reloads and re-resolves. updateProperties maps
 * each principal entry to a URI through lookupPrincipal, which accepts thing IDs, URIs or strings
 * and tries aliases, roles and each directory service in turn.
 */
package com.talrero.portal.portlet.wm_xt_staticrole.mechanics;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.IDirServiceEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.portlet.wm_xt_staticrole.StaticroleThing;
import com.talrero.portal.portlet.wm_xt_staticrole.provider.StaticRoleProvider;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.impl.role.RoleDboProviderMechanics;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * Published under both mechanics interfaces with name and category wm_xt_staticrole; immediate
 * makes the component activate as soon as it is satisfied, without waiting for a consumer.
 */
@Component(
        service = {IBasicMechanics.class, IMechanics.class},
        property = {"name:String=wm_xt_staticrole", "category:String=wm_xt_staticrole"},
        immediate = true
)
public class StaticroleMechanics extends RoleDboProviderMechanics implements IDirServiceEvent.ISynchronousListener {
	
    // Static logger tied to the directory and role categories.
    private static Logger logger = LoggingUtils.getLogger(StaticroleMechanics.class, new String[]{"directory","role"});
    
    // The method only logs, but the reference makes activation wait until an
    // IEventContainerSupport service is present.
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
        if (logger.isTraceEnabled())
            logger.trace("Bound IEventContainerSupport");
    }

    @Activate
    @Override
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Deactivate
    @Override
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    public void init(IComponentData binding, String phase) throws InitializationException {
        super.init(binding,phase);
        // Registered after the parent has initialized, so no event reaches a partly initialized
        // object.
        IDirServiceEvent.SynchronousListeners.add(this);
    }

	@Override
	public void shutdown() {
		// Unregistered before the parent shuts down, so no event reaches an object that is
		// shutting down.
		IDirServiceEvent.SynchronousListeners.remove(this);
	    super.shutdown();
	}
	
	// Each call returns a new provider bound to the given role.
	public IRoleProvider newInstance(IThingID realRole) throws PortalException {
		return new StaticRoleProvider(realRole);
	}		
	
	public String getStorageTypeName() {
		return StaticroleThing.DBO_NAME;
	}
	
    public void onSynchronousEvent(IDirServiceEvent ev) {
		try {			

			IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IRoleSystem roleSystem = dirSystem.getRoleSystem();
			IThingIDList thingIDList = roleSystem.getRoles();

			// Every role is walked, but only those whose primary "role.relation" child is a
			// StaticroleThing are invalidated. A PortalException for one role is logged and the
			// walk continues with the remaining roles.
			for (Iterator<?> it = thingIDList.getList().iterator(); it.hasNext();) {	
				// Invalidate the cached members of every static role
				IThingID roleID = (IThingID)it.next();				
				try {
					IBasicMechanics basicMechanics = (IBasicMechanics)mechanicsManager.getMechanics(roleID);
					// A null result means the role has no provider child, and the role is skipped.
					IThingID roleProviderID = basicMechanics.getPrimaryRelatedChild(roleID,"role.relation");
					if(roleProviderID!=null){
						IThing roleImpl = roleProviderID.getThing();
						// Roles backed by other provider types are left alone.
						if (roleImpl instanceof StaticroleThing){
							StaticroleThing staticRoleImpl = (StaticroleThing)roleImpl;
							staticRoleImpl.inval();	
						}
					}
				} catch ( PortalException e ){
					// A failure for one role is logged and the walk moves on to the next role.
					logger.warn(e.getMessage(), e);
				}
			}
		} catch ( PortalException e ){
			logger.warn(e.getMessage(), e);
		}
    }	
    
    
	
	   // Only the principals entry is rewritten; the parent stores the result.
	   public DifferenceMap updateProperties(IThingID itemId , IThingID uid , Map properties , Locale locale) throws PortalException {
	        String principals = (String) properties.get( "principals" );
	        if ( principals != null ) {
	            // Works on a copy so the caller's map is not changed.
	            properties = new HashMap( properties );
	            List<String> principalsList=ListTools.stringToList(principals);
	            List<String> resultList = new ArrayList<String>(principalsList.size());
	            for (int i = 0;i < principalsList.size(); i++) {
		            String principalID = principalsList.get(i);
		            // Entries that resolve to null are dropped; for example "a,b" with only a
		            // known becomes a list holding a's URI alone.
		            IURI uri = lookupPrincipal(principalID );
		            if ( uri != null )
		                resultList.add( uri.toString() );
				}
	            principals = ListTools.listToString(resultList);
	            properties.put("principals", principals);
	        }
	        return super.updateProperties( itemId , uid , properties , locale );
	    }
	   
		protected static IURI lookupPrincipal(Object id) throws PortalException
	    {
	        // Returns null for a null id and for any type other than IThingID, IURI or String.
	        if (id == null)
	            return null;

	        if (id instanceof IThingID) {
	            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
	            try {
		             IDirPrincipal principal = (IDirPrincipal)dirSystem.lookup( (IThingID)id );
		             if ( principal == null )
		                 return null;
		            
		             return principal.getURI();            	
	            } catch (PortalException e) {
            		// A lookup failure is logged and treated as not found.
            		logger.warn(e.getMessage(), e);
            		return null ;
            	}
	        }
	        else if (id instanceof IURI)
	            return (IURI)id;
	        else if (id instanceof String)
	        {
	            String uid = (String)id;

	            IURI uri = PortalSystem.getPortalSystem().acquireURI(uid);
	            //The given id is a known alias: resolve the URI it stands for
	            if(uri != null && !StringTools.equals(uri.toString(),uid,false)){
	                return lookupPrincipal(uri);
	            }

	            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);            

	            int type = DirectoryTools.getType( uri );
	            // 2 is the role principal type
		    	if(2 == type){
	    			IDirPrincipal principal = (IDirPrincipal)dirSystem.lookup(uri);
	    			if(principal!=null)
	    				return principal.getURI();
		    	}

	            // If no role principal was found from the URI, the string is tried as a role ID.
	            IDirRole role = dirSystem.getRoleSystem().lookupRoleByID(uid);
	            if ( role != null ) {
	                return role.getURI();
	            }
	            
	            // try to find principal in all directory services

	            IThingIDList dirServicesIDs = dirSystem.getDirectoryServices();
	            // Directory services are queried in list order, and the first principal found is
	            // returned.
	            for (int i = 0 ; i < dirServicesIDs.size(); i++) {
				    IThingID dirServiceID = dirServicesIDs.getThingID(i);

				    IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);
	                
	                try {
	                    IDirPrincipal principal = dirService.getDirQueryProvider().lookupByID(1,uid);
	                    if (principal != null)
	                        return principal.getURI();

	                    principal = dirService.getDirQueryProvider().lookupByID(0,uid);
	                    if (principal != null)
	                        return principal.getURI();
	                    
	                } catch( Exception ex ) {
	                	// An error from one service is logged, and the search continues with the
	                	// next service.
	                	logger.warn("Error during lookup of principal in the directory service: "+dirServiceID.getThing().getName(), ex);
	                }
				}
	            
	            // Last resort: a direct lookup of the acquired URI.
	            IDirPrincipal principal = (IDirPrincipal)dirSystem.lookup( uri );
	            if ( principal != null )
	                return principal.getURI();
	        }

	        return null;
	    }	   
	
}
