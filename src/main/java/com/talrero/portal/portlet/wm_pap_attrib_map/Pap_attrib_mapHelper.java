package com.talrero.portal.portlet.wm_pap_attrib_map;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.ModifyPrincipal;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.impl.RoleCache;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All the stuff we need to do load and save the user profile info that part of Pap_attrib_mapThing is such a pain to do.
 * 
 */
public class Pap_attrib_mapHelper
{

	// The xtype we represent
	protected static final String USER_PROFILE_XTYPE = Pap_attrib_mapThing.DBO_NAME;

	/**
	 * Find where to place the user profile info for a user. It goes in a special folder, hence the name
	 * 
	 * @param principalURI
	 * @return
	 * @throws PortalException
	 */
	public static IThingID getInternalStorageForPrincipal(IURI principalURI) throws PortalException
	{
		// Stays null until either the existing child is found or a new one is created; the method
		// never returns null unless createChild itself does.
		IThingID retThingID = null;

		if (principalURI instanceof IThingID)
		{
			IThingID thingID = (IThingID) principalURI;

			// See if we were passed an thingID directly
			if (thingID.getThing() instanceof Pap_attrib_mapThing)
			{
				// We were passed an IThingId directly
				return thingID;
			}
		}

		// We got something that was an IURI but not an IThingID
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		// The cast assumes the directory lookup returns an IDirPrincipal; a URI that resolves to
		// nothing here fails with an exception rather than a null result.
		IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
		IThingID containerID = dirPrincipal.getDirectoryPrincipalID();

		IMechanicsManager mgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IContainerMechanics containerMechanics = (IContainerMechanics) mgr.getMechanics("folder");
		// At most one primary child named "wm_pap_attrib_map" is looked up per principal
		// container, so repeated calls reuse the same storage item instead of creating duplicates.
		retThingID = containerMechanics.getPrimaryChild(containerID, "wm_pap_attrib_map");
		if (retThingID == null)
		{
			// None already exists so make one up

			Map<String, Object> properties = new HashMap<String, Object>();
			// Must match the child name searched for above, or the next call would not find this
			// item and would create another one.
			properties.put("name", "wm_pap_attrib_map");

			IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);

			// Here's a chicken and an egg issue. We need the admin user thingID to create
			// this user profile thingIndocator, but to get the admin user thingID
			// we're going to need to lookup a principal which will go looking for the primary
			// user profile thingIndocator via the containerMechanics. Moral. If you call
			// this method in your default user context, please make sure you pass it a 
			// real thing only. If you don't know, look at the code. Hint: none of the
			// principal lookup stuff should call this.

			IThingID ownerThingID = null;
			// Principals of type 2 are owned by the admin user
			if (2 == dirPrincipal.getType())
			{
				// Resolving the admin user can itself look up principals, so this branch must not
				// be reached from principal lookup code or the two can call each other without
				// end.
				ownerThingID = containerID.getMetaContext().getUserService().getAdminUserID();
			}
			else
			{
				// For all other principals, we're the owner of our container
				ownerThingID = dirPrincipal.getDirectoryPrincipalID();
			}

			// Find the xtypeID for this dbo
			int userProfileXType = containerID.getMetaContext().getXTypeService().getXTypeID(Pap_attrib_mapHelper.USER_PROFILE_XTYPE);

			// The new item is created in the portal system locale with the xtype of the DBO class,
			// so later loads come back as Pap_attrib_mapThing.
			IThingID newThingID = containerMechanics.createChild(containerID, ownerThingID, userProfileXType, properties, globalProvider.getPortalSystemLocale());
			retThingID = newThingID;
		}

		return retThingID;
	}

	/**
	 * Change some property on the user profile dbo for a user.
	 * 
	 * @param principalURI
	 * @param propertyName
	 * @param propertyValue
	 * @throws PortalException
	 */
	public static void modifyInternalStorageForPrincipal(IURI principalURI, String propertyName, String propertyValue) throws PortalException
	{
		// Since the actual dbo should be in my own namespace, I need to get at it differently.

		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
		// The context is acquired with true and used for both getting the command and running it,
		// so both steps act under the same context.
		IContext context = ContextFactory.acquireContext(true);
		ModifyPrincipal mp = (ModifyPrincipal) cm.getCommand(context, "modifyPrincipal", principalURI);

		// The attribute provider is addressed by a fixed alias; the cast assumes the alias
		// resolves to an IThingID.
		IThingID principalAttributeProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap");
		mp.modifyPrincipal(context, principalURI, principalAttributeProviderID, propertyName, propertyValue);
	}

	/**
	 * Find the role cache if it exists
	 * 
	 * @return
	 */
	public static RoleCache getRoleCache()
	{
		ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
		// Returns null when no cache is registered under "RoleCache"; callers must check for that.
		return (RoleCache) (Object) cacheManager.getCache("RoleCache");
	}

	/**
	 * Generate a new cache key when we want to flush the cache, for example, when we change roles associated with a user.
	 * 
	 * @param principalURI
	 * @return
	 */
	public static ICacheKey getRoleCacheKey(IURI principalURI)
	{
		RoleCache cache = getRoleCache();
		ICacheKey cacheKey = null;
		IThingID principalThingID = null;
		if (cache != null && null != principalURI)
		{
			try
			{
				IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
				IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
				principalThingID = dirPrincipal.getDirectoryPrincipalID();
			}
			catch (Exception ex)
			{
				Logger logger = LoggerFactory.getLogger(Pap_attrib_mapHelper.class);
				logger.error("Failed to lookup principal from URI: " + principalURI, ex);
				// A failed lookup yields no key, so flushRoleCache then does nothing instead of
				// throwing.
				return null;
			}
			// The key combines the principal's database id, its type id, the "pap.user.attrib.map"
			// name and 0; flushing only works if the cached entries were stored under this same
			// combination.
			cacheKey = cache.createKey(principalThingID.getDbID().intValue(), principalThingID.getTypeID(), "pap.user.attrib.map", 0);
		}

		return cacheKey;
	}

	/**
	 * Flush the roles associated with a user. That is, it doesn't blow up the roles, just the hierarchy
	 * 
	 * @param principalURI
	 */
	public static void flushRoleCache(IURI principalURI)
	{
		ICacheKey cacheKey = getRoleCacheKey(principalURI);
		// Skipped when the cache is missing, the URI is null or the lookup failed.
		if (cacheKey != null) getRoleCache().flush(cacheKey);
	}
}
