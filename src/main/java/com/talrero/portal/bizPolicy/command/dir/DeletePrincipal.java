package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ThingHelper;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ICommand.class
, property = { "name:String="+DeletePrincipal.COMMAND_NAME
		, "category:String=dir"
		, "securityRealm:String=securityrealm.command.directory"
		, "axsrft:Boolean=true" 
		}
		, immediate = true)
public class DeletePrincipal extends Command 
{
    private Logger logger = LoggerFactory.getLogger(getClass());
	public static final String COMMAND_NAME = "deletePrincipal";
	
	public static class DeletePrincipalBean extends CommandBean
	{
		private static final long serialVersionUID = 3389094409156919876L;
		
		public IURI getPrincipalURI() { return m_principalURI; }
		public void setPrincipalURI(IURI v) { m_principalURI = v; }
		protected IURI m_principalURI;
	}
	
	@Override
	protected String getCommandBeanClassName()
	{
		return DeletePrincipalBean.class.getName();
	}

	@Override
	public Class<?> getReturnType()
	{
		return void.class;
	}
	
	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException 
	{
		super.activate(config);
	}

	@Deactivate
	@Override
	protected void deactivate()
	{
		super.deactivate();
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		DeletePrincipalBean cb = (DeletePrincipalBean)commandBean;
		deletePrincipal(context, cb.getPrincipalURI());
		return null;
	}
	
	/**
	 * delete a principal
	 * 
	 * @param context
	 * @param dirPrincipalURI
	 * @throws BizException
	 */
	public void deletePrincipal(IContext context, IURI dirPrincipalURI)
		throws BizException
	{
		try
		{
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			
			// get the dir principal so we can get the thingID and system URI
			Object obj = dirSystem.lookup(dirPrincipalURI);
			// If the URI does not resolve to a principal, the method returns without doing
			// anything and raises no error.
			if (obj instanceof IDirPrincipal)
			{
				IDirPrincipal dirPrincipal = (IDirPrincipal)obj;
				
				// A thing view carries its own thing ID and URI. Otherwise the directory-level ID
				// and URI are used, and dirPrincipalURI is replaced by them for all later steps.
				IThingID dirPrincipalThingID = null; // used to identify orphaned references of user instead of [potentially reusable] URI
				if (dirPrincipal instanceof IThingView)
				{
					dirPrincipalThingID = ((IThingView)dirPrincipal).getThingID();
					dirPrincipalURI = dirPrincipal.getURI();
				}
				else
				{
					dirPrincipalThingID = dirPrincipal.getDirectoryPrincipalID();
					dirPrincipalURI = dirPrincipal.getDirectoryURI();
				}

				IDirServiceMechanics dirSvcMechanics = (IDirServiceMechanics)getMechanics("directoryservice");

				// check prereqs
				checkAccess(context, dirSvcMechanics, dirPrincipalURI);

				// get membership and members needed for delete events
				IPrincipalMechanics principalMechanics = (IPrincipalMechanics)getMechanics(dirPrincipalURI);
				// Membership and members are read before the delete, because afterwards they can
				// no longer be looked up for the delete events.
				IDirPrincipalList membership = principalMechanics.getRoleMembership(dirPrincipalURI);
				// only get members if not user - members are needed only for roles
				IDirPrincipalList members = null;
				HashMap<Integer, ThingPair>userOwnedThingsList = null;
				// Type 0 is treated as a user. Only users get home-folder removal and owned-thing
				// tracking. For every other type only the members are gathered.
				if (dirPrincipal.getType()==0)
				{
					IUser user = (IUser) dirPrincipal.getDirectoryPrincipalID().getThing();
					logger.info("Deleting user [" + user.getName() + "]");
					IThingID homeFolder = user.getOwnedFolderID(1);
					if (homeFolder!=null) {
						// delete the user's home folder with access checks disabled
						IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
						IContainerPolicy cp = (IContainerPolicy)bpm.getBizPolicy(homeFolder);
						ITraits oldTraits = null;
						// The home folder is deleted with access-free traits, so the caller does
						// not need rights on that folder. The finally block puts the old traits
						// back even if the delete throws.
						try {
							oldTraits = context.getTraits();
							ITraits deleteTraits = Traits.ACCESS_FREE_TRAITS;
							context.setTraits(deleteTraits);
							cp.delete(context, homeFolder);
						} finally {
							if (context!=null) {
								context.setTraits(oldTraits);
							}
						}
					} else {
						logger.info("Deleted user [" + user.getName() + "] has no home folder, user may not have ever logged in.");
					}
					// userOwnedThingsList allows for notifications to be issued for user owned things.
					userOwnedThingsList = getUserOwnedThings(dirPrincipalThingID);
				}
				else
					members = principalMechanics.getMembers(dirPrincipalURI);

				// The time is taken just before the delete. Things whose owner moves to the
				// deleted-user principal after this time are the ones reassigned by this delete.
				long operationDateStamp = System.currentTimeMillis(); // timestamp used to find things whose owner changed while deleting the principal
				_deletePrincipal(context, dirSvcMechanics, dirPrincipalURI);
				List<ThingPair> userOwnedMovedThings = null;
				if (dirPrincipal instanceof IThingView && userOwnedThingsList != null) {
					// Moved things are looked up only for thing-view principals. Every match is
					// removed from userOwnedThingsList, so the delete/purge events below are fired
					// only for things that were not reassigned.
					userOwnedMovedThings = getUserMovedThings(userOwnedThingsList, dirPrincipalThingID, operationDateStamp);
				}
				fireEvents(context, dirSvcMechanics, dirPrincipal, membership, members);
				if (userOwnedThingsList != null)
					fireEvents(context, userOwnedThingsList.values());
				if (userOwnedMovedThings != null)
					fireSetOwnerEvents(context, userOwnedMovedThings);
			}
		}
		catch (PortalException e)
		{
			throw new BizException(e, "deletePrincipal"); //$NON-NLS-1$
		}
	}

	/**
	 * check to ensure that access is allowed
	 * 
	 * @param context
	 * @param dirSvcMechanics
	 * @param dirPrincipalURI
	 * @throws PortalException
	 */
	protected void checkAccess(IContext context, IDirServiceMechanics dirSvcMechanics, IURI dirPrincipalURI)
		throws PortalException, PortalAccessException
	{
		ITraits traits = context.getTraits();
		if (traits.hasAccess())
		{
			dirSvcMechanics.checkDeletePrincipal(context.getUserID(), dirPrincipalURI);
		}
	}

	/**
	 * delete a principal
	 * 
	 * @param context
	 * @param dirSvcMechanics
	 * @param dirPrincipalURI
	 * @throws PortalException
	 */
	protected void _deletePrincipal(IContext context, IDirServiceMechanics dirSvcMechanics, IURI dirPrincipalURI)
		throws PortalException
	{
		dirSvcMechanics.deletePrincipal(dirPrincipalURI);
	}

	/**
	 * fire deletePrincipal events
	 * 
	 * @param context
	 * @param dirPrincipal
	 * @param membership the roles in which the principle is a member
	 * @param members the principals that are a member of the role (null if principal is a user)
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IDirServiceMechanics dirSvcMechanics, IDirPrincipal dirPrincipal, IDirPrincipalList membership, IDirPrincipalList members)
		throws PortalException
	{
		ITraits traits = context.getTraits();		
		if (traits.hasEvents())
		{
			dirSvcMechanics.fireDeletePrincipalEvent(dirPrincipal, membership, members);
		}
	}

	/**
	 * utility class for containing child ThingID and it's parent ThingID
	 */
	protected static class ThingPair
	{
		protected IThingID m_childID;
		protected IThingID m_parentID;
		public ThingPair(IThingID deletedID, IThingID parentID) { m_childID = deletedID; m_parentID = parentID; }
		public IThingID getChildThingID() { return m_childID; }
		public IThingID getParentID() { return m_parentID; }
	}

	protected void fireEvents(IContext context, Collection<ThingPair> userOwnedThingIDs)
		throws PortalException
	{
		ITraits traits = context.getTraits();		
		if (traits.hasEvents())
		{
			// Status 512 is passed with the delete event. Per the comment, it marks the thing as
			// deleted rather than actually deleted yet.
			int status = 512; // mark as deleted versus actually deleting yet
			for(ThingPair info : userOwnedThingIDs)
			{
				if(info.getChildThingID() != null && info.getChildThingID().getThing() != null) {
					logger.info("Deleted thing: [ID, name, typeId, xTypeID] ["+info.getChildThingID().toString() + ", " + info.getChildThingID().getThing().getName() + ", " + info.getChildThingID().getThing().getTypeID() + ", " + info.getChildThingID().getThing().getXTypeID()+ "]");
				}
				// Things whose mechanics are not IBasicMechanics get no events but are still
				// logged.
				IMechanics mechanics = getMechanics(info.getChildThingID());
				if (mechanics instanceof IBasicMechanics)
				{
					// fire delete and purge events for each user owned thing
					((IBasicMechanics)mechanics).fireDeleteEvent(info.getChildThingID(), info.getParentID(), context.getUserID(), status);
					((IBasicMechanics)mechanics).firePurgeEvent(info.getChildThingID(), info.getParentID(), context.getUserID());
				}
			}
		}
	}
	
	/**
	 * fire events for Things whose owner was moved to the special "SystemDeletedUser" due to deletion of principal
	 * @param context
	 * @param userOwnedThingIDs
	 * @throws PortalException
	 */
	protected void fireSetOwnerEvents(IContext context, Collection<ThingPair> userOwnedThingIDs)
		throws PortalException
	{
		ITraits traits = context.getTraits();		
		// The new owner is looked up even when events are off.
		IThingID newOwner = getSystemDeletedUser(); // new owner of thing
		if (traits.hasEvents())
		{
			int status = 512; // ownership being changed on things marked for deletion
			for(ThingPair info : userOwnedThingIDs)
			{
				logger.debug("Fire SetOwnerEvent: [ID, name, typeId, xTypeID] ["+info.getChildThingID().toString() + ", " + info.getChildThingID().getThing().getName() + ", " + info.getChildThingID().getThing().getTypeID() + ", " + info.getChildThingID().getThing().getXTypeID()+ "]");
				IMechanics mechanics = getMechanics(info.getChildThingID());
				// fire a set owner event for each moved thing
				if (mechanics instanceof IBasicMechanics)
					((IBasicMechanics)mechanics).fireSetOwnerEvent(info.getChildThingID(), context.getUserID(), status, newOwner, null);
			}
		}
	}
	
	/**
	 * retrieve the IThingID that is used to identify the special "SystemDeletedUser"
	 * @return IThingID
	 * @throws PortalException
	 */
	protected IThingID getSystemDeletedUser()
		throws PortalException
	{
		IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IDirSystemMechanics dirMechanics = (IDirSystemMechanics)mechanicsManager.getMechanics("directorysystem"); //$NON-NLS-1$
		// Primary attempt to retrieve "SystemDeletedUser" principal ThingID. It may not be defined,
		// so fall back to the admin role
		IThingID deletedItems = dirMechanics.lookupPrincipalThingIDByAlias("dir.deleted.user");//$NON-NLS-1$ 
		// When no "dir.deleted.user" alias is defined, the admin role becomes the reported owner.
		return (deletedItems!=null)
			? deletedItems
			: dirMechanics.lookupPrincipalThingIDByAlias("dir.admin.role");//$NON-NLS-1$
	}
	
	/**
	 * returns the Things that are owned by the user that is about to be deleted
	 * @param deletedThingID
	 * @return userOwnedThingsList (hash map keyed by the db id of each owned thing)
	 * 
	 * @throws PortalException
	 */
   private HashMap<Integer, ThingPair> getUserOwnedThings(IThingID deletedThingID)
	throws PortalException 
   {
	// The map is keyed by the thing's db ID, so a thing listed twice by the query is stored once.
	// Later rows replace earlier ones.
	HashMap<Integer, ThingPair> thingPairHash = new HashMap<Integer, ThingPair>();
		IMetaContext mc = deletedThingID.getMetaContext();
		try (ISqlWorker w = mc.createWorker()) {
			Object[] parms = new Object[] { deletedThingID.getDbID() };
			ResultSet rs = w.executeQueryProcResult("spThingsByOwner", parms);
			while (rs.next()) {
				// Rows that do not yield a valid thing ID are skipped.
				IThingID thingId = Atomic.createValidThingId(rs, 1, mc);

				if ( thingId != null ) {
				 IThingID parentId;
                 // If the thing cannot be loaded, its parent is worked out from the ID alone. The
                 // pair is still recorded so its events can fire later.
                 if(thingId.getThing()!=null)
                 {
                	 parentId = thingId.getThing().getParentID();
                 }
                 else
                 {
                	 parentId = ThingHelper.getParentIDfromThingID(thingId);
                 }
	             thingPairHash.put(thingId.getDbID(),new ThingPair(thingId,parentId));
	             IThing thing = thingId.getThing();
	             if(thing != null)
	             {
	            	 logger.debug("Retrieved Thing: [ID, name, typeId, xTypeID] ["+thing.toString() + ", " + thing.getName() + ", " + thing.getTypeID() + ", " + thing.getXTypeID()+ "]");
	             }
				  IMechanics mech = getMechanics(thingId);
				  if ( mech instanceof IBasicMechanics) {
					((IBasicMechanics) mech).prepareForDeletion(thingId);
				  }
				}
			}
			return thingPairHash;
		} catch (SQLException e) {
			throw new MetaException(e);
		}
	}

	/**
	 * holds list of Things whose ownership was moved to "SystemDeletedUser" as a result of deletion of the user
	 * @param userOwnedThingsList
	 * @param deletedThingID
	 * @param dateStamp - limits the results to things whose ownership changed since this time
	 * @return thingPairs
	 * @throws PortalException
	 */
	private List<ThingPair> getUserMovedThings(HashMap<Integer, ThingPair> userOwnedThingsList, IThingID deletedThingID, long dateStamp)
		throws PortalException
	{
		List<ThingPair> thingPairList = new ArrayList<ThingPair>();;
		IMetaContext mc = deletedThingID.getMetaContext();
		try (ISqlWorker w = mc.createWorker())
		{
			// The same procedure is called with a second argument, the timestamp, and with the
			// deleted-user or admin-role principal as owner. Column 2 of each row is read as the
			// thing's db ID.
			Object[] parms = new Object[] { getSystemDeletedUser().getDbID(), new Long(dateStamp) };
			ResultSet rs = w.executeQueryProcResult("spThingsByOwner", parms);
			// The loop stops early once every owned thing has been matched.
			while (rs.next() && (userOwnedThingsList.size()>0))
			{
				ThingPair thing = userOwnedThingsList.remove(rs.getInt(2));
				if (thing!=null)
				{
					IThingID thingId = thing.getChildThingID();
					// flush the thing cache so changed owner is reflected below...
					thingId.getMetaContext().getThingService().flushCache(thingId);
					logger.debug("Owner changed for Thing: [ID, name, typeId, xTypeID] ["+thingId.toString() + ", " + thingId.getThing().getName() + ", " + thingId.getThing().getTypeID() + ", " + thingId.getThing().getXTypeID()+ "]");
						thingPairList.add(thing);
				}
			}
			return thingPairList;
		} catch (SQLException e) {
			throw new MetaException(e);
		}
	}
}
