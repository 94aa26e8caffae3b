/*
 * Caches effective access rights per thing and user in memory, with least-recently-used eviction
 * and invalidation driven by portal events. Each Entry is held in two structures that change
 * together: a map from thing ID to a map from user ID to Entry, and a linked list of the same
 * entries ordered from most to least recently used. One read/write lock guards both structures.
 * get and put move the entry they touch to the list head, and put then prunes from the tail. The
 * inner Invalidator drops affected entries on delete, permission and directory events, and raises
 * an AccessCacheEvent so remote servers drop theirs. initialize must run, from a constructor or
 * from init, before get or put, because it creates both structures and registers the listeners.
 */
package com.talrero.portal.mech.access.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.IDirGroupMembershipChangeEvent;
import com.talrero.portal.event.dir.IDirPrincipalEvent;
import com.talrero.portal.event.dir.IDirPrincipalModifyEvent;
import com.talrero.portal.event.dir.IDirRoleMembershipChangeEvent;
import com.talrero.portal.event.modify.permissions.IPermissionsEvent;
import com.talrero.portal.event.remove.IDeleteEvent;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.ICacheSizeControl;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.LinkedList;
import com.talrero.rtl.util.LinkedListEntry;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * Cache object to store thing access rights information.
 * 
 */
@Component(
	    service = { ICache.class },
	        property = { "name:String=AccessCache", "ID:String=15", "maxSize:Integer=10000" },
	        immediate = true
	    )
public class AccessCache extends BaseComponent implements ICache, ICacheSizeControl {
	
	// Logs under the "dataAccess" category. The trace, debug and info calls below are wrapped in
	// level checks so that message strings, and getThingName lookups, are only built when that
	// level is on.
	private Logger	logger	= LoggingUtils.getLogger("dataAccess", this.getClass());

    public static final String PROPERTY_MAX_ENTRIES = "cache.entries.max";

    public static final String PROPERTY_AVG_USERS = "cache.users.avg";

    /**
     * Controls the maximum entries to store in the cache, default at 5000
     */
    public static final int DEFAULT_MAX_ENTRIES = Integer.parseInt(System.getProperty("access.cache.max.entries", "5000"));

    /**
     * Controls the average number of users, default is 100.
     */
    public static final int DEFAULT_AVG_USERS = Integer.parseInt(System.getProperty("access.cache.avg.users", "100"));

    // Static, so the first instance that needs it fills it and every instance then shares that
    // language.
    protected static String systemLocale = null;
    

	// A single lock covers m_things and m_entries together, because every change must update both
	// to keep them matching.
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	
	private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();	

    // Upper bound on m_entries.size(). put enforces it through prune; changing it through the
    // setters has no effect until the next put.
    protected int m_maxEntries = 0;

    // Hit and miss counters, updated only in get under the write lock and shown by getReport.
    protected long m_hits = 0;

    protected long m_misses = 0;

    // LRU order of all entries: the head is the most recently read or written pair and the tail is
    // evicted first. Its size is the number of thing/user pairs.
    protected LinkedList m_entries = null;

    // Thing ID mapped to a Map of user ID to Entry. Each Entry here is also linked in m_entries,
    // and each linked Entry is reachable here.
    protected Map m_things = null;

    // Non-null from initialize until uninitialize, which uses it as the "is initialized" flag.
    protected Invalidator m_invalidator = null;

    
    // Leaves the maps null. OSGi Declarative Services calls this constructor, and init must then
    // call initialize before the cache is used.
    public AccessCache() {
    	
    }
  
    /**
     * Bind DS Reference
     *
     * @param eventSystem
     */
    @Reference
    protected void bindEventSystem(final IEventContainerSupport eventSystem) {
        // The body only logs. The mandatory reference means the component is not activated until
        // an IEventContainerSupport is bound.
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IEventContainerSupport");
        }
    }
	
    /**
     *
     * @param config
     */
    @Modified
    protected void modified(final Map<String, Object> config) {
        if (logger.isDebugEnabled()) {
            logger.debug("modified called");
        }

        // -1 marks an absent key, so a configuration update without maxSize keeps the current
        // limit. A lower limit only evicts entries when the next put calls prune.
        int maxSize = MapUtils.getIntDef(config, "maxSize", -1);
        if (maxSize != -1) {
            if (logger.isDebugEnabled()) {
                logger.debug("Changing maxSize to {}", maxSize);
            }
            setMaxSizeLocalCache(maxSize);
        }
    }
  
   
    /**
     *
     * @param config
     * @throws InitializationException
     */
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

    /**
     * Initializes the cache
     *
     * @param componentData plug-in or component
     * @param phase         initialization phase
     * @throws InitializationException
     */
    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException {
        super.init(componentData, phase);

        try {
            // maxSize comes from the component properties (10000 in the @Component declaration).
            // An Integer is used directly and a String is parsed. A non-numeric string throws
            // NumberFormatException, which the PortalException catch does not wrap. Any other
            // type, or a missing key, leaves 0, which falls back to DEFAULT_MAX_ENTRIES.
            Object object = componentData.getProperties().get("maxSize");
            int maxEntries = 0;
            if (object instanceof Integer) {
                maxEntries = ((Integer) object).intValue();
            } else if (object instanceof String) {
                maxEntries = Integer.parseInt((String) object);
            }

            if (maxEntries == 0) {
                maxEntries = DEFAULT_MAX_ENTRIES;
            }

            initialize(maxEntries);
        } catch (PortalException e) {
            throw new InitializationException(e);
        }
    }

    /**
     * Shutdown the cache
     */
    @Override
    public void shutdown() {
        // Detaches the event listeners and drops the maps before the base class shuts down.
        uninitialize();

        try {
            flushAll(false);
        } catch (Throwable e) {
        	logger.warn(e.getMessage(), e);
        }

        super.shutdown();
    }
    
    // Ready to use at once: builds the maps and registers the event listeners.
    public AccessCache(int maxEntries) {
        initialize(maxEntries);
    }

    /**
     * Construtor
     *
     */
    public AccessCache(Map properties) {
        // The size always comes from DEFAULT_MAX_ENTRIES, whatever the map contains.
        int maxEntries = DEFAULT_MAX_ENTRIES;
        initialize(maxEntries);
    }

    /**
     * Initialize the cache
     *
     */
    public void initialize(int maxEntries) {
        m_maxEntries = maxEntries;
        m_entries = new LinkedList();
        // Load factor 1.0 with capacity maxEntries puts the resize threshold at or above
        // maxEntries. With 5000, HashMap rounds the table up to 8192, so up to 8192 things fit
        // without rehashing. A negative size makes the HashMap constructor throw
        // IllegalArgumentException.
        m_things = new HashMap(m_maxEntries, 1.0f);
        m_invalidator = new Invalidator();
        // Registers the listeners, so invalidation events reach this cache from this point on.
        m_invalidator.start();
    }

    public void setMaxSize(int size) {
        m_maxEntries = size;
    }

    @Override
    public void setMaxSizeLocalCache(int size) {
        if (logger.isInfoEnabled()) {
        	logger.info("setMaxSizeLocalCache: " + this.toString());
        }
        m_maxEntries = size;
    }

    /**
     * Destroy the cache
     *
     */
    public void uninitialize() {
        // The null check makes repeated calls harmless. The listeners are removed first, then both
        // structures are dropped. Afterwards get and put would dereference null maps until
        // initialize runs again.
        if (m_invalidator != null) {
            m_invalidator.stop();
            m_invalidator = null;
            m_things.clear();
            m_things = null;
            m_entries.clear();
            m_entries = null;
            m_maxEntries = 0;
        }
    }

    /**
     * Returns the string of the status of the cache, not for rendering to end-user
     *
     * @return string with cache usage
     */
    @Override
    public String toString() {
    	// The read lock is enough here because the method only reads sizes. The null checks cover
    	// calls made before initialize or after uninitialize.
    	readLock.lock();
        StringBuffer buf = null;
        try { 	
        	buf = new StringBuffer(256);
            buf.append("AccessCache things: ").append(m_things == null ? 0 : m_things.size());
            buf.append(" entries: ").append(m_entries == null ? 0 : m_entries.size());
        } finally { 	readLock.unlock(); }
        	return buf.toString();
    }

    /**
     * Retrieve the effective right set
     * 
     * @param thingId
     *            cache ID of thing
     * @param userId
     *            cache ID of user
     * @return effective right set
     */
    public IRightSet get(IThingID thingId, IThingID userId) {
    	// The write lock is needed even for a lookup, because a hit relinks the entry at the list
    	// head and both paths change the hit or miss counter.
    	writeLock.lock();
        try {
            Map users = (Map) m_things.get(thingId);
    
            if (users != null) {
                Entry entry = (Entry) users.get(userId);
                if (entry != null) {
                    // Marks the pair as most recently used so prune evicts it last.
                    m_entries.moveToHead(entry);
                    m_hits++;
                    return entry.getRights();
                }
            }
            
    		if (logger.isDebugEnabled()) {
    			logger.debug("Access Cache Miss for thingID: " + thingId + " -> " + getThingName(thingId));
    		}

            m_misses++;
            // A miss returns null, which callers can tell apart from a cached entry whose rights
            // are NO_RIGHTS.
            return null;
        } finally {
        	writeLock.unlock();
        }
    }

    /**
     * Save the effective right set
     * 
     * @param thingId
     *            cache ID of thing
     * @param userId
     *            cache ID of user
     * @param rights
     *            effective right set
     */
    public void put(IThingID thingId, IThingID userId, IRightSet rights) {
        writeLock.lock();
        try {
            // There are three cases: no map for the thing, a map without this user, or an existing
            // entry. The first two link a new Entry at the head, and the third replaces its rights
            // and moves it to the head. Either way the pair ends up most recently used.
            Map users = (Map) m_things.get(thingId);
    
            if (users == null) {
                // create first entry on thing
                users = new HashMap(DEFAULT_AVG_USERS);
    
                m_things.put(thingId, users);
    
                Entry entry = new Entry(thingId, userId, rights);
    
                m_entries.addFirst(entry);
                users.put(userId, entry);
            } else {
                Entry entry = (Entry) users.get(userId);
                if (entry == null) {
                    // save user entry for thing
                    entry = new Entry(thingId, userId, rights);
                    m_entries.addFirst(entry);
                    users.put(userId, entry);
                } else {
                    // modify entry and move to top of list
                    entry.setRights(rights);
                    m_entries.moveToHead(entry);
                }
            }
    
            // Runs inside the same write lock, so no reader sees the cache over its limit after a
            // new entry.
            prune();
        } finally {
        	writeLock.unlock();
        }
    }

    /**
     * Invalidate all cache entries for this Thing, also on remote servers.
     * 
     * @param thingId
     *            Cache ID of Thing.
     */
    public void invalidate(IThingID thingId) {
        _invalidate(thingId, true);
    }

    /**
     * Invalidate all cache entries for this Thing (including children).
     * 
     * @param rootId
     *            Cache ID of Thing.
     * @param recursive
     *            true to also invalidate children.
     * @param flushRemote
     *            true to also invalidate cache entries on remote servers.
     */
    public void invalidate(IThingID rootId, boolean recursive, boolean flushRemote) {
        // The root is always cleared first. Failures in the follow-on lookups below are caught and
        // logged, which leaves the root invalidated even if clearing related things fails.
        _invalidate(rootId, flushRemote);

        try {
            // Descendants are only cleared when recursive is true and the root's state and type
            // match the values tested here. Each valid descendant is cleared on its own, and
            // invalid IDs are skipped.
            if (recursive && (rootId.getThing().getState() == 1) && (rootId.getTypeID() == 2)) {
                IThingIDList descendents = rootId.getMetaContext().getQueryService().getDescQuery().listAllDescendents(rootId, 5,
                        0, 0, -1,
                        Integer.MAX_VALUE, false);

                if (descendents != null) {
                    for (int i = 0; i < descendents.size(); i++) {
                        IThingID childID = descendents.getThingID(i);
                        if (childID.isValid()) {
                            _invalidate(childID, flushRemote);
                        }
                    }
                }
            }

            // When the root is of xtype "wm_securityrealm", every object the access mechanics list
            // for that realm is also cleared. If that xtype is not defined, this step is skipped.
            IXType securityRealmXtype = rootId.getMetaContext().getXTypeService().getXType("wm_securityrealm");
            if ((securityRealmXtype != null) && (rootId.getXTypeID() == securityRealmXtype.getID())) {
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IAccessMechanics accessMechanics = (IAccessMechanics) mm.getMechanics(rootId);
                IThingIDList realmObjects = accessMechanics.listSecurityRealmObjects(rootId);
                for (int i = 0; i < realmObjects.size(); i++) {
                    _invalidate(realmObjects.getThingID(i), flushRemote);
                }
            }

            // When the root is itself an xtype definition, every thing of that xtype in the root's
            // database is also cleared.
            if (rootId.getXTypeID() == rootId.getMetaContext().getXTypeService().getXTypextypeID()) {
                IThingIDList xtypeObjects = rootId.getMetaContext().getXTypeService().listXTypeThingIDs(rootId.getDbID(), 0,
                        -1);
                for (int i = 0; i < xtypeObjects.size(); i++) {
                    _invalidate(xtypeObjects.getThingID(i), flushRemote);
                }
            }
        } catch (Exception e) {
        	logger.warn(e.getMessage(), e);
        }
    }

    /**
     * Invalidate all Thing entries for a given user.
     * 
     * @param userID
     *            Cache ID of user Thing.
     */
    public void invalidateByUser(IThingID userID) {
        _invalidateByUser(userID, true);
    }

    /**
     * Invalidate all Thing entries in the cache.
     */
    public void invalidateAll() {
        _invalidateAll(true);
    }

    /**
     * @param thingID
     *            Cache ID of Thing.
     * @param flushRemote
     *            true to also invalidate cache entries on remote servers.
     */
    private void _invalidate(IThingID thingID, boolean flushRemote) {
    	writeLock.lock();
    	try {
    		if (logger.isDebugEnabled()) {
    			logger.debug("Invalidate thingID: " + thingID + " -> " + getThingName(thingID));
    		}
      
    		// Removing the thing's map gives the user entries at once. Each one must also be
    		// unlinked from m_entries, or it would stay in the LRU list and still count toward the
    		// size limit.
    		Map users = (Map) m_things.remove(thingID);
    		if (users != null) {
    			for (Iterator i = users.values().iterator(); i.hasNext();) {
    				Entry entry = (Entry) i.next();
    				m_entries.remove(entry);
    			}
    			users.clear();
    		}
    	} finally {	writeLock.unlock(); }
    
    	// The event is raised after the lock is released, so other listeners do not run while this
    	// cache's lock is held. Operation 1 carries the thing ID and is handled by case 1 of
    	// Invalidator.onEvent on the receiving servers.
    	if (flushRemote) {
    		IAccessCacheEvent event = new AccessCacheEvent(thingID, null, 1);
    		event.raise();
    	}
    }
    
	private String getThingName(IThingID thingID) {
		String thingName = null;
		try {
			// Only used in log messages. Any failure, such as a thing that no longer loads, gives
			// "<unknown>" so that logging cannot break a cache operation.
			thingName = thingID.getThing().getName(getSystemLocale());
		} catch (Exception e) {
			thingName = "<unknown>";
		}
		return thingName;
	}

    /**
     * @param flushRemote
     *            true to also invalidate cache entries on remote servers.
     */
    private void _invalidateAll(boolean flushRemote) {
    	if (logger.isDebugEnabled()) {
    		logger.debug("Invalidate All");
    	}
  
    	writeLock.lock();
    	try {	
    		m_things.clear();
    		m_entries.clear();
    	} finally {	writeLock.unlock(); }
     
    	if (flushRemote) {
    		// Operation 0 carries no IDs; receiving servers clear everything through case 0 of
    		// onEvent.
    		IAccessCacheEvent event = new AccessCacheEvent(null, null, 0);
    		event.raise();
    	}
    }

    /**
     * @param userID
     *            Cache ID of User whose entries should be invalidated.
     * @param flushRemote
     *            true to also invalidate cache entries on remote servers.
     */
    private void _invalidateByUser(IThingID userID, boolean flushRemote) {
    	if (logger.isDebugEnabled()) {
    		logger.debug("Invalidate all entries for user: " + userID + " -> " + getThingName(userID));
    	}
    
    	writeLock.lock();
    	try {
    		// A user's entries are spread across all things, so this scans every thing's map, at a
    		// cost proportional to the number of cached things. A thing whose map becomes empty
    		// here stays as a key.
    		for (Iterator it = m_things.values().iterator(); it.hasNext();) {
    			Map users = (Map) it.next();

	            if (users != null) {
	                Entry entry = (Entry) users.remove(userID);
	                if (entry != null) {
	                    m_entries.remove(entry);
	                }
	            }
	        }
    	} finally { writeLock.unlock(); }
    
    	if (flushRemote) {
    		// Operation 2 carries only the user ID and matches case 2 of onEvent.
    		IAccessCacheEvent event = new AccessCacheEvent(null, userID, 2);
    		event.raise();
    	}
    }

    /**
     * Allows the cache to delete overflow entries
     * 
     */
    public void prune() {
        writeLock.lock();
        try {
        // Evicts from the tail, the least recently used pair, until the size is within the limit.
        // Example: with m_maxEntries = 3 and four entries, one tail entry is removed. If that
        // removal empties the thing's user map, the thing key is removed as well, so empty maps do
        // not build up in this path.
        while (m_entries.size() > m_maxEntries) {
            Entry entry = (Entry) m_entries.removeLast();

            // The Entry's back-references to its thing and user are what let eviction find the map
            // slot starting from the list tail.
            Map users = (Map) m_things.get(entry.getThingId());
            if (users != null) {
            	if (logger.isDebugEnabled()) {
            		logger.debug("pruning: " + getThingName(entry.getUserId()));
            	}
                users.remove(entry.getUserId());

                if (users.isEmpty()) {
                    m_things.remove(entry.getThingId());
                }
            }
        }
        } finally { 	writeLock.unlock(); }
    }

    /**
     * TODO - THIS does not get cleared out.
     *
     * @return Language of the system
     */
    protected String getSystemLocale() {
        // Looked up once through the global provider on first use and kept in the static field
        // from then on.
        if (systemLocale == null) {
            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            systemLocale = gp.getPortalSystemLocale().getLanguage();
        }
        return systemLocale;
    }

    /** Event Listener for invalidation */
    public class Invalidator implements IDeleteEvent.ISynchronousListener, IPermissionsEvent.ISynchronousListener, IDirPrincipalModifyEvent.ISynchronousListener,
            IDirRoleMembershipChangeEvent.ISynchronousListener, IDirGroupMembershipChangeEvent.ISynchronousListener, IAccessCacheEvent.IListener {
        /**
         * Adds this object to the five synchronous portal event lists and to the access cache
         * event listeners. stop removes it from the same six.
         */
        public void start() {
            IDeleteEvent.SynchronousListeners.add(this);
            IPermissionsEvent.SynchronousListeners.add(this);
            IDirPrincipalModifyEvent.SynchronousListeners.add(this);
            IDirRoleMembershipChangeEvent.SynchronousListeners.add(this);
            IDirGroupMembershipChangeEvent.SynchronousListeners.add(this);
            IAccessCacheEvent.Listeners.add(this);
        }

        public void stop() {
            IDeleteEvent.SynchronousListeners.remove(this);
            IPermissionsEvent.SynchronousListeners.remove(this);
            IDirPrincipalModifyEvent.SynchronousListeners.remove(this);
            IDirRoleMembershipChangeEvent.SynchronousListeners.remove(this);
            IDirGroupMembershipChangeEvent.SynchronousListeners.remove(this);
            IAccessCacheEvent.Listeners.remove(this);
        }

        @Override
        public void onEvent(IAccessCacheEvent ev) {
            // Local events are skipped because the raising cache already applied the change before
            // raising the event. Remote events are applied with flushRemote false, so they are not
            // sent out again.
            if (!ev.isLocalEvent()) {
                switch (ev.getOperation()) {
                case 0: // invalidate all
                    _invalidateAll(false);
                    break;

                case 1: // invalidate thing
                    _invalidate(ev.getThingID(), false);
                    break;

                case 2: // invalidate by user
                    _invalidateByUser(ev.getUserID(), false);
                    break;
                }
            }
        }

        public void onSynchronousEvent(IDirPrincipalModifyEvent ev) {

            try {
                IURI principalURI = ev.getPrincipalURI();
                String propertyName = ev.getPropertyName();

                /* Filter out properties that do not affect rights */
                if ((propertyName != null)
                        && (propertyName.equals("disabledUntil") || propertyName.equals("recentFailedLoginInfo"))) {
                    return;
                }

                IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);

                // Only the two principal types tested here lead to invalidation. Their members'
                // entries are dropped, found through the principal mechanics by the principal's
                // directory URI. Other types, and a lookup that returns null, drop nothing.
                if (dirPrincipal != null) {
                    int type = dirPrincipal.getType();
                    // only groups and roles: invalidate entries of their members
                    if (2 == type || 1 == type) {
                        principalURI = dirPrincipal.getDirectoryURI();

                        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                        IPrincipalMechanics mechanics = (IPrincipalMechanics) mm.getMechanics("principal", principalURI);
                        IDirPrincipalList dirPrincipalList = mechanics.getMembers(principalURI);
                        invalidatePrincipalList(dirPrincipalList);
                    }
                }
            } catch (PortalException e) {
            	logger.warn(e.getMessage(), e);
            }
        }

        public void onSynchronousEvent(IDirRoleMembershipChangeEvent ev) {

            try {
                // The principal named in the event loses its own entries first. Then every
                // principal that joined or left loses theirs. Members in both lists keep their
                // entries.
                invalidateByUser(ev);
                // invalidate members
                if (ev.getOriginalMembers() != null || ev.getNewMembers() != null) {
                    // Fresh lists are built here because the two-list invalidatePrincipalList
                    // removes items from newMembers, and because either side may be null in the
                    // event.
                    IDirPrincipalList origMembers = new DirPrincipalListView();
                    if (ev.getOriginalMembers() != null) {
                        origMembers.addAll(ev.getOriginalMembers());
                    }
                    IDirPrincipalList newMembers = new DirPrincipalListView();
                    if (ev.getNewMembers() != null) {
                        newMembers.addAll(ev.getNewMembers());
                    }
                    invalidatePrincipalList(origMembers, newMembers);
                }
            } catch (PortalException e) {
            	logger.warn(e.getMessage(), e);
            }
        }

        public void onSynchronousEvent(IDirGroupMembershipChangeEvent ev) {

            try {
                // Same steps as the role handler: clear the changed principal, then only the
                // members that were added or removed.
                invalidateByUser(ev);
                // invalidate members
                if (ev.getOriginalMembers() != null || ev.getNewMembers() != null) {
                    IDirPrincipalList origMembers = new DirPrincipalListView();
                    if (ev.getOriginalMembers() != null) {
                        origMembers.addAll(ev.getOriginalMembers());
                    }
                    IDirPrincipalList newMembers = new DirPrincipalListView();
                    if (ev.getNewMembers() != null) {
                        newMembers.addAll(ev.getNewMembers());
                    }
                    invalidatePrincipalList(origMembers, newMembers);
                }
            } catch (PortalException e) {
            	logger.warn(e.getMessage(), e);
            }
        }

        /**
         * Invalidate Member Entries.
         * 
         * @param dirPrincipalList
         * @throws PortalException
         */
        private void invalidatePrincipalList(IDirPrincipalList dirPrincipalList) throws PortalException {
            // Invalidate members
            if (dirPrincipalList != null) {
                // Each member is cleared without a remote flush. The directory event reaches each
                // server's own listener, so there is nothing to broadcast.
                Iterator it = dirPrincipalList.iterator();
                while (it.hasNext()) {
                    IDirPrincipal member = (IDirPrincipal) it.next();
                    _invalidateByUser(member.getDirectoryPrincipalID(), false);
                }
            }
        }

        /**
         * Invalidate cache by User.
         * 
         * @param ev
         * @throws PortalException
         */
        private void invalidateByUser(IDirPrincipalEvent ev) throws PortalException {

            IURI principalURI = ev.getPrincipalURI();

            // A null URI, or a principal the directory cannot find, leaves the cache unchanged.
            if (principalURI != null) {
                IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);

                if (dirPrincipal != null) {
                    _invalidateByUser(dirPrincipal.getDirectoryPrincipalID(), false);
                }
            }

        }

        /**
         * Invalidate cache by two Principal List, including changed user.
         * 
         * @param origMembers
         * @param newMembers
         * @throws PortalException
         */
        private void invalidatePrincipalList(IDirPrincipalList origMembers, IDirPrincipalList newMembers) throws PortalException {
            // Builds the symmetric difference of the two member lists. Example: original {A, B}
            // and new {B, C} give orig minus new = {A}, then new minus orig = {C}, so only A and C
            // are cleared and B keeps its entries. newMembers is changed in place.
            IDirPrincipalList changedMembers = new DirPrincipalListView();
            changedMembers.addAll(origMembers);
            changedMembers.removeAll(newMembers);

            newMembers.removeAll(origMembers);
            changedMembers.addAll(newMembers);

            invalidatePrincipalList(changedMembers);
        }

        public void onSynchronousEvent(IDeleteEvent event) {
            // Deletes of invalid IDs are ignored. For valid ones, only the server where the event
            // was local broadcasts the invalidation; the others just clear their own copy.
            if (!event.getDeletedID().isValid()) {
                return;
            }

            boolean flushRemote = event.isLocalEvent();
            _invalidate(event.getDeletedID(), flushRemote);
        }

        public void onSynchronousEvent(IPermissionsEvent event) {
            IThingID rootId = event.getModifiedID();
            // Same local-versus-remote rule as deletes. The event's recursive flag decides whether
            // descendants are cleared too.
            if (!rootId.isValid()) {
                return;
            }

            boolean flushRemote = event.isLocalEvent();
            invalidate(rootId, event.isRecursive(), flushRemote);
        }
    }

    /** Read/write entry for access cache */
    public static class Entry extends LinkedListEntry {
        /** Cache ID of Thing */
        protected IThingID m_thingId = null;

        /** Cache ID of user Thing */
        protected IThingID m_userId = null;

        /** Effective access rights */
        protected IRightSet m_rights = IAccessRight.NO_RIGHTS;

        /**
         * Construct an entry.
         * 
         * @param thingId
         *            thing ID
         * @param userId
         *            user ID
         * @param rights
         *            effective access rights
         */
        public Entry(IThingID thingId, IThingID userId, IRightSet rights) {
            // The thing and user IDs are kept so that prune, starting from the list tail, can find
            // and remove the matching slot in m_things.
            m_thingId = thingId;
            m_userId = userId;
            m_rights = rights;
        }

        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer(256);
            buf.append("Entry thing: ").append(m_thingId);
            buf.append(" user: ").append(m_userId);
            buf.append(" rights: ").append(m_rights);
            return buf.toString();
        }

        /**
         * @return Cache ID of Thing
         */
        public IThingID getThingId() {
            return m_thingId;
        }

        /**
         * @param thingId
         *            Cache ID of Thing
         */
        public void setThingId(IThingID thingId) {
            // The maps keep an entry under the keys it had when put stored it. Changing these IDs
            // on a cached entry would make prune look up a different slot from the one that holds
            // it.
            m_thingId = thingId;
        }

        /**
         * @return Cache ID of user Thing
         */
        public IThingID getUserId() {
            return m_userId;
        }

        /**
         * @param userId
         *            Cache ID of user Thing
         */
        public void setUserId(IThingID userId) {
            m_userId = userId;
        }

        /**
         * @return Effective access rights
         */
        public IRightSet getRights() {
            return m_rights;
        }

        /**
         * @param rights
         *            Effective access rights
         */
        public void setRights(IRightSet rights) {
            m_rights = rights;
        }
    }

	public ICacheKey createKey() {
		return null;
	}

	@Override
	public ICacheKey createKey(int keyA, int keyB, String keyName, int secondKey) {
		return null;
	}

	@Override
	public ICacheKey createKey(int primaryKey) {
		return null;
	}

	@Override
	public void flush(ICacheKey key) {
		
	}

	@Override
	public void flushAll(boolean flushRemote) throws CacheException {
		
	}

	public void flushAll(String[] valueClassNames, boolean flushRemote)
			throws CacheException {
		
	}

	public ICacheManager getCacheManager() {
		// Assumes the component provider set on the base component is an ICacheManager, and throws
		// ClassCastException otherwise.
		return (ICacheManager)getComponentProvider();
	}

	@Override
	public ICacheEntry getEntry(ICacheKey key) {
		return null;
	}

	@Override
	public int getMaxSize() {
		return this.m_maxEntries;
	}

	@Override
	public long getModified(ICacheKey key) {
		return 0;
	}

	@Override
	public String getName() {
		return getComponentName();

	}

	public String getReport(int detailLevel, boolean sendtoLog) {

        StringBuffer report = new StringBuffer(1000);
        report.append("\nStatus report for cache: AccessCache\n");
        report.append("-----------------------------------------------\n");
        // Size counts thing/user pairs, not things. Hits and misses are the counts accumulated by
        // get.
        report.append("Cache size:").append(this.m_entries.size()).append('\n');
        report.append("Maximum Size:").append(m_maxEntries).append('\n');
        report.append("Cache Hits:").append(m_hits).append('\n');
        report.append("Cache Misses:").append(m_misses).append('\n');
        String rep = report.toString();
        if (sendtoLog) {
            logger.info(rep);
        }
        return rep;
	}

	@Override
	public int getSize() {
		// Number of thing/user pairs currently linked in the LRU list, not the number of distinct
		// things.
		return this.m_entries.size();
	}

	public Object getValue(ICacheKey key) {
		return null;
	}

	public boolean isClustered() {
		return false;
	}

	@Override
	public void put(ICacheKey key, long maxAge, Object data) {
		
	}

	public void refresh(ICacheKey key, boolean refreshLocal) {
		
	}

	@Override
	public void update(ICacheKey key) {
		
	}
	

}
