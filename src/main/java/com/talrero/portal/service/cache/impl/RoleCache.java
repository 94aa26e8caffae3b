package com.talrero.portal.service.cache.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.IDirPrincipalDeleteEvent;
import com.talrero.portal.event.dir.IDirPrincipalLifecycleEvent;
import com.talrero.portal.event.dir.IDirRoleMembershipChangeEvent;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirPrincipalProvider;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.role.RoleSystem;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.obj.MapUtils;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * Published as both ICache and ITimedCache; ID 11 and isClustered distinguish this cache, and
 * roleCacheLifecycle 0 selects flush on every login.
 */
@Component(
		service = {
			ICache.class,
			ITimedCache.class
		},
		immediate = true,
		property = {
			"name:String=RoleCache",
			"maxSize:Integer=10000",
			"defaultCacheTimeout:Integer=3600000",
			"roleCacheLifecycle:Integer=0",
			"isClustered:Boolean=true",
			"ID:Integer=11"
		}
)
public class RoleCache extends TransientCache implements IDirPrincipalLifecycleEvent.ISynchronousListener, IDirRoleMembershipChangeEvent.ISynchronousListener, IDirPrincipalDeleteEvent.ISynchronousListener {

 /** logger */
    private Logger logger = LoggingUtils.getLogger("application", getClass());

    /** cache name */
    public static final String ROLE_CACHE_NAME = "RoleCache";

    /** cache timeout property */
    protected static final String PROPERTY_ROLE_CACHE_TIMEOUT = "defaultCacheTimeout";

    /** cache timeout default -- one hour */
    protected static final int DEFAULT_ROLE_CACHE_TIMEOUT = 3600000;

    /** cache lifecycle property */
    protected static final String PROPERTY_ROLE_CACHE_LIFECYCLE = "roleCacheLifecycle";

    /** flush everything on every login */
    protected static final int FLUSH_EVERY_LOGIN = 0;

    /** flush a user on a role or group change */
    protected static final int FLUSH_ROLE_OR_GROUP_CHANGE = 1;

    /** default timeout (in ms) */
    protected int defaultCacheTimeout = DEFAULT_ROLE_CACHE_TIMEOUT;

    /** default lifecycle is 0 -- wipe every login */
    protected int roleCacheLifecycle = FLUSH_EVERY_LOGIN;

    // The reference exists so activation waits until the event system is available; the bound
    // service itself is not kept.
    @Reference
    protected void bindEventSystem(IEventContainerSupport iEventContainerSystem) {
        if(logger.isTraceEnabled()) {
            logger.trace("Bound IEventContainerSupport");
        }
    }

    @Modified
    protected void modified(Map<String, Object> properties) {
        super.modified(properties);
    }

    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException {
        super.activate(properties);
    }

    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        super.init(data, phase);
        try {
            Map values = data.getProperties();

            // grab the various parameters
            defaultCacheTimeout = MapUtils.getIntDef(values, PROPERTY_ROLE_CACHE_TIMEOUT, DEFAULT_ROLE_CACHE_TIMEOUT);
            // Unknown lifecycle values fall through to the flush-every-login branch in the
            // lifecycle listener.
            roleCacheLifecycle = MapUtils.getIntDef(values, PROPERTY_ROLE_CACHE_LIFECYCLE, FLUSH_EVERY_LOGIN);
// The literal "+" inside the message text is printed as is.
logger.info("defaultCacheTimeout: + " + defaultCacheTimeout + " ms, roleCacheLifecycle: " + roleCacheLifecycle + " (0=FLUSH_EVERY_LOGIN 1=FLUSH_ROLE_OR_GROUP_CHANGE)");
        } catch (PortalException pe) {
            // use default value
            logger.warn(pe.getMessage(), pe);
        }

        // Listeners are added only after the properties are read, so events never see the default
        // lifecycle once a configured one exists.
        IDirPrincipalLifecycleEvent.SynchronousListeners.add(this);
        IDirRoleMembershipChangeEvent.SynchronousListeners.add(this);
        IDirPrincipalDeleteEvent.SynchronousListeners.add(this);
    }

    public void shutdown() {
        // Listeners are removed before the parent shuts down, so no event flushes a cache that is
        // being torn down.
        IDirPrincipalLifecycleEvent.SynchronousListeners.remove(this);
        IDirRoleMembershipChangeEvent.SynchronousListeners.remove(this);
        IDirPrincipalDeleteEvent.SynchronousListeners.remove(this);
        super.shutdown();
    }

    private static final Object perfTokenCacheHit = PerfUtil.actionInit("Cache","RoleCache Hit");
    private static final Object perfTokenCacheMiss = PerfUtil.actionInit("Cache","RoleCache Miss");

    /*
     * @see com.talrero.portal.service.cache.ICache#getEntry(com.talrero.portal.service.cache.ICacheKey)
     */
    public ICacheEntry getEntry(ICacheKey id) {
        ICacheEntry entry = super.getEntry(id);
        // A null entry counts as a miss; the start and end pair only increments the perf counter
        // and measures no real work.
        Object token = (entry == null)? perfTokenCacheMiss:perfTokenCacheHit;
        PerfUtil.actionStart(token);
        PerfUtil.actionEnd(token);
        return entry;
    }

    /*
     * @see com.talrero.portal.service.cache.caches.ITimedCache#getDefaultCacheTimeout()
     */
    public int getDefaultCacheTimeout() {
        return defaultCacheTimeout;
    }

    /*
     * @see com.talrero.portal.event.dir.IDirRoleMembershipChangeEvent.ISynchronousListener#onSynchronousEvent(com.talrero.portal.event.dir.IDirRoleMembershipChangeEvent)
     */
    public void onSynchronousEvent(IDirRoleMembershipChangeEvent ev) {
        try {
            // Read before any work so that only events raised on this node trigger
            // re-initialization; remote events only invalidate.
            boolean initPrincipal = ev.isLocalEvent();
            //invalidate the principal URI
            IURI principalURI = ev.getPrincipalURI();
            if (principalURI != null) {
                IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);

                // A null lookup result is ignored by invalidatePrincipal.
                invalidatePrincipal(dirPrincipal);
            }

            // create a new list of the members before the change
            IDirPrincipalList origMembers = new DirPrincipalListView();
            if (ev.getOriginalMembers() != null) {
                origMembers.addAll(ev.getOriginalMembers());
            }

            // create a second new list of members after the change
            IDirPrincipalList newMembers = new DirPrincipalListView();
            if (ev.getNewMembers() != null) {
                newMembers.addAll(ev.getNewMembers());
            }

            // create yet another list with the changed members
            IDirPrincipalList changedMembers = new DirPrincipalListView();
            // Builds the symmetric difference: members that were removed plus members that were
            // added. For example, original {A,B} and new {B,C} give {A,C}. This step mutates
            // newMembers, so it must run after newMembers has been used as the remove set.
            changedMembers.addAll(origMembers);
            changedMembers.removeAll(newMembers);
            newMembers.removeAll(origMembers);
            changedMembers.addAll(newMembers);

            // invalidate all of the changed entries in the list
            invalidatePrincipalList(changedMembers);

            // for local events, re-initialize the principals whose membership changed
            if (initPrincipal) {
                initPrincipalsMembershipChanged(changedMembers);
            }
        } catch (PortalException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * Re-initializes the principals that were affected by the membership change
     * through the principal provider of their directory service.
     *
     * @param changedMembers list of principals whose membership has changed
     * @throws PortalException if encountering internal error
     */
    private void initPrincipalsMembershipChanged(IDirPrincipalList changedMembers) throws PortalException {
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        IDirService ds = null;
        for(IDirPrincipal principal : changedMembers) {
            // Principals whose directory service can no longer be found are skipped instead of
            // failing the whole loop.
            ds = dirSystem.getDirectoryServiceFromThingID(principal.getDirectoryServiceThingID());
            if(ds != null) {
                IDirPrincipalProvider provider = ds.getDirPrincipalProvider();
                provider.initializePrincipal(principal.getDirectoryURI());
            }
        }
    }

    /*
     * @see com.talrero.portal.event.dir.IDirPrincipalDeleteEvent.ISynchronousListener#onSynchronousEvent(com.talrero.portal.event.dir.IDirPrincipalDeleteEvent)
     */
    public void onSynchronousEvent(IDirPrincipalDeleteEvent ev) {
        try {
            IURI principalURI = ev.getPrincipalURI();
            if (principalURI != null) {
                // Both the ThingID key and the URI string key are flushed, because entries may be
                // cached under either form.
                invalidatePrincipal(ev.getDeletedDirectoryPrincipalID()); // IThingID
                invalidatePrincipal(principalURI.toString());
            }
            // A null member or membership list is tolerated by invalidatePrincipalList.
            invalidatePrincipalList(ev.getMembers());
            invalidatePrincipalList(ev.getMembership());
        } catch (PortalException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /*
     * @see com.talrero.portal.event.dir.IDirPrincipalLifecycleEvent.ISynchronousListener#onSynchronousEvent(com.talrero.portal.event.dir.IDirPrincipalLifecycleEvent)
     */
    public void onSynchronousEvent(IDirPrincipalLifecycleEvent ev) {
        try {
            int action = ev.getAction();
            IURI principalURI = ev.getPrincipalURI();
            // A null URI reaching getSize throws, and the broad catch below only logs it. When
            // nothing resolves, a null ID is logged and the later invalidation does nothing.
            IThingID principalThingID = tryGetThingIDForPrincipalURI(principalURI);

            // look to see if membership event
            boolean membershipChanged = (action == 3) || (action == 4);

            switch(roleCacheLifecycle) {
                case FLUSH_ROLE_OR_GROUP_CHANGE:
                    // Under FLUSH_ROLE_OR_GROUP_CHANGE, only membership actions 3 or 4 and action
                    // -1 flush the principal.
                    if ((membershipChanged) || (action == -1)) {
                        invalidatePrincipal(principalThingID);
                    }
                    break;
                case FLUSH_EVERY_LOGIN: default:
                    // Under the default lifecycle, every action except 0 and 2 flushes the
                    // principal.
                    if ((action != 0) && (action != 2)) {
                        invalidatePrincipal(principalThingID);
                    }
            }

            // on a membership change, re-initialize the principal unless it is a role
            if(membershipChanged) {
                IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
                // Type 2 principals (roles, as used by invalidatePrincipal) are not
                // re-initialized.
                if(dirPrincipal.getType() != 2) {
                    IDirService ds = dirSystem.getDirectoryServiceFromThingID(dirPrincipal.getDirectoryServiceThingID());
                    IDirPrincipalProvider provider = ds.getDirPrincipalProvider();
                    provider.initializePrincipal(dirPrincipal.getDirectoryURI());
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
    }

    private IThingID tryGetThingIDForPrincipalURI(IURI principalURI) throws PortalException {
        // The URI may already be an IThingID; otherwise try to resolve one from it.
        IThingID thingID = null;
        // When the URI is not already a ThingID, it needs at least four segments before segment 3
        // can be read; shorter URIs produce a null result.
        if(principalURI instanceof IThingID) {
            // no lookup needed
            thingID = (IThingID)principalURI;
        } else if(principalURI.getSize() >= 4) {
            // take segments 3 and higher up
            String partialURI = principalURI.getSegments(3);

            // Meta URIs are resolved by the metadata manager, anything else
            // through a directory lookup.
            String thirdSegment = principalURI.getSegment(3);
            if("meta".equals(thirdSegment)) {
                IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
                IURI resolvedURI = mm.acquireURI(partialURI);
                if(resolvedURI instanceof IThingID) {
                    thingID = (IThingID) resolvedURI;
                }
            } else {
                // just go ahead and use dir service lookup
                IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
                if (dirPrincipal != null) {
                    thingID = dirPrincipal.getDirectoryPrincipalID();
                }
            }
        }

        // nothing could be resolved
        if(thingID == null) {
            String errorMessage = MessageFormat.format("Cannot obtain a Thing ID for the principal URI ''{0}''.", principalURI);
            logger.error(errorMessage);
        }

        return thingID;
    }

    /**
     * Invalidates the cache entry of the IDirPrincipals in the given list, and
     * for groups also the entries of their user members.
     *
     * @param dirPrincipalList The list of IDirPrincipal objects
     * @throws PortalException if encountering internal error
     */
    private void invalidatePrincipalList(IDirPrincipalList dirPrincipalList) throws PortalException {
        if (dirPrincipalList != null) {
            for (Iterator it = dirPrincipalList.iterator(); it.hasNext();) {
                IDirPrincipal dirPrincipal = (IDirPrincipal) it.next();
                // Type 1 principals (groups) also have their direct user members flushed before
                // the group entry itself is flushed.
                if (dirPrincipal.getType() == 1) {
                    invalidateGroupChildren(dirPrincipal);
                }
                invalidatePrincipal(dirPrincipal);
            }
        }
    }

    /**
     * Invalidates the cache entry of the IDirPrincipal and, for roles, the
     * entry of the role implementation.
     *
     * @param dirPrincipal The IDirPrincipal
     * @throws PortalException if encountering internal error
     */
    private void invalidatePrincipal(IDirPrincipal dirPrincipal) throws PortalException {
        if (dirPrincipal != null) {
            // invalidate by IThingID
            invalidatePrincipal(dirPrincipal.getDirectoryPrincipalID());

            // invalidate the role
            if (dirPrincipal.getType() == 2) {
                // For a role, the entry for its implementation ID is flushed as well.
                invalidatePrincipal(getRoleImplementationID((IDirRole) dirPrincipal));
            }
        }
    }

    private IThingID getRoleImplementationID(IDirRole dirRole) throws PortalException {
        // get the implementation ID
        RoleSystem roleSystem = (RoleSystem) ((IDirSystem) PortalSystem.getDirectoryProvider()).getRoleSystem();
        IThingID thingID = roleSystem.findRoleByDN(dirRole.getDN());
        IDirRole roleWithThing = roleSystem.getRoleFromThing(thingID);
        return roleSystem.getImplementationID(roleWithThing);
    }

    /**
     * Invalidates the cache entry of the IDirPrincipal with the given ID.
     *
     * @param dirPrincipalID The ID of the thing to delete
     * @throws PortalException if encountering internal error
     */
    private void invalidatePrincipal(IThingID dirPrincipalID) throws PortalException {
        if (dirPrincipalID != null) {
            // delete the user's data from the cache
            ICacheKey key = createKey(dirPrincipalID);
            // Three keys are flushed per principal: the ID itself, the ID string with "group"
            // appended, and the principals key made from the database ID and type ID.
            flush(key);

            // delete the user's group data from the cache
            key = createKey(dirPrincipalID.toString() + "group");
            flush(key);

            // delete the user's principals data from the cache
            key = createKey(dirPrincipalID.getDbID().intValue(), dirPrincipalID.getTypeID(), "principals", 0);
            flush(key);
        }
    }

    /**
     * Invalidates the cache entry of the IDirPrincipal with the given URI.
     *
     * @param directoryURI The URI of the object to invalidate
     * @throws PortalException if encountering internal error
     */
    private void invalidatePrincipal(String directoryURI) throws PortalException {
        if (directoryURI != null) {
            // delete the user's data from the cache
            ICacheKey key = createKey(directoryURI);
            flush(key);

            // delete the user's group data from the cache
            key = createKey(directoryURI.toString() + "group");
            flush(key);
        }
    }

    /**
     * Invalidates the cache entries of the user members of the group.
     *
     * @param dirPrincipal The group IDirPrincipal
     * @throws PortalException if encountering internal error
     */
    private void invalidateGroupChildren(IDirPrincipal dirPrincipal) throws PortalException {
        IURI uri = dirPrincipal.getURI();
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IPrincipalMechanics pm = (IPrincipalMechanics) mm.getMechanics(uri);
        IDirPrincipalList dirGroupList = pm.getMembers(uri);
        if (dirGroupList != null) {
            IDirPrincipal dirChild;
            IThingID dirChildID;
            for (Iterator it = dirGroupList.iterator(); it.hasNext();) {
                dirChild = (IDirPrincipal) it.next();
                dirChildID = dirChild.getDirectoryPrincipalID();
                // Only type 0 children with an ID are flushed, and this walks one level only, so
                // nested groups are not descended.
                if (dirChildID != null && dirChild.getType() == 0) {
                    ICacheKey key = createKey(dirChildID);
                    flush(key);
                }
            }
        }
    }

}
