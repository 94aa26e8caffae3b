/*
 * Keeps a clustered transient cache whose entries are flushed by keys built from directory
 * principal thing IDs, dropping those entries when directory events report changes to principals.
 * The OSGi lifecycle methods pass through to TransientCache. init reads the timeout and lifecycle
 * mode, then subscribes to three synchronous directory event types; shutdown unsubscribes from
 * them. Each event handler resolves the affected principals, through the directory system where
 * only a URI is given, and funnels them through the invalidatePrincipal overloads, which build a
 * cache key from the thing ID and flush it. getEntry adds hit and miss counting on top of the base
 * lookup.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.IDirGroupMembershipChangeEvent;
import com.talrero.portal.event.dir.IDirPrincipalDeleteEvent;
import com.talrero.portal.event.dir.IDirPrincipalLifecycleEvent;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirPrincipalProvider;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Group cache impl.
 */
@Component(
	service = { ICache.class, ITimedCache.class }, 
	property = { 
	"name:String=GroupCache",  
	"maxSize:Integer=10000", 
	"defaultCacheTimeout:Integer=3600000", 
	"groupCacheLifecycle:Integer=1", 
	"isClustered:Boolean=true", 
	"ID:Integer=16" 
	}, 
	immediate = true
 )
public class GroupCache extends TransientCache
	implements
	IDirPrincipalLifecycleEvent.ISynchronousListener,
	IDirPrincipalDeleteEvent.ISynchronousListener,
	IDirGroupMembershipChangeEvent.ISynchronousListener {

  private Logger logger = LoggerFactory.getLogger(this.getClass());
	public final static String GROUP_CACHE_NAME = "GroupCache";
	protected static final String PROPERTY_GROUP_CACHE_TIMEOUT = "defaultCacheTimeout";
	// 60000 * 60 = 3,600,000 ms, which is one hour and the same value the defaultCacheTimeout
	// component property declares.
	protected static final int DEFAULT_GROUP_CACHE_TIMEOUT = 60000 * 60;
	protected static final String PROPERTY_GROUP_CACHE_LIFECYCLE = "groupCacheLifecycle";
	// Lifecycle modes: the lifecycle event handler switches on 1 and sends every other value, not
	// only 0, down the FLUSH_EVERY_LOGIN branch.
	protected static final int FLUSH_EVERY_LOGIN = 0;
	protected static final int FLUSH_ROLE_OR_GROUP_CHANGE = 1;
	protected int defaultCacheTimeout;
	protected int groupCacheLifecycle;
	
	// These defaults stand until init reads the component data, and they stay in place if reading
	// the properties throws a PortalException.
	public GroupCache() {
		defaultCacheTimeout = DEFAULT_GROUP_CACHE_TIMEOUT;
		groupCacheLifecycle = FLUSH_EVERY_LOGIN;
	}
	
	// The body only traces; the mandatory reference makes the component wait for an
	// IEventContainerSupport service before it activates.
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
	  if (logger.isTraceEnabled()) {
      logger.trace("Bound IEventContainerSupport");
    }
	}
	
	@Modified
	protected void modified(Map<String, Object> config) {
	  super.modified(config);
	}
	
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
	  super.activate(config);
	}
	
	@Deactivate
	protected void deactivate() {
	  super.deactivate();
	}
  
	@Override
	public void init(IComponentData componentData, String name) throws InitializationException {
		super.init(componentData, name);
		try {
			Map<String, Object> properties = componentData.getProperties();
			// The third argument is the fallback passed to getIntDef; for groupCacheLifecycle that
			// fallback is 0, FLUSH_EVERY_LOGIN, while the annotation declares 1.
			defaultCacheTimeout = MapUtils.getIntDef(properties, PROPERTY_GROUP_CACHE_TIMEOUT, DEFAULT_GROUP_CACHE_TIMEOUT);
			groupCacheLifecycle = MapUtils.getIntDef(properties, PROPERTY_GROUP_CACHE_LIFECYCLE, FLUSH_EVERY_LOGIN);
			logger.info(PROPERTY_GROUP_CACHE_TIMEOUT + ": + " + defaultCacheTimeout + " ms, " +
				PROPERTY_GROUP_CACHE_LIFECYCLE + ": " + groupCacheLifecycle + " (" + FLUSH_EVERY_LOGIN + "=" + "FLUSH_EVERY_LOGIN " +
				FLUSH_ROLE_OR_GROUP_CHANGE + "=" + "FLUSH_ROLE_OR_GROUP_CHANGE" + ")");
		} catch (PortalException pe) {
			logger.warn(pe.getMessage(), pe);
		}
		// Registration sits outside the try, so the cache subscribes to all three event types even
		// when reading the properties failed and the constructor defaults remain.
		IDirPrincipalLifecycleEvent.SynchronousListeners.add(this);
		IDirGroupMembershipChangeEvent.SynchronousListeners.add(this);
		IDirPrincipalDeleteEvent.SynchronousListeners.add(this);
	}

	@Override
	public void shutdown() {
		// Listeners are removed before the base shutdown, so a directory event arriving later can
		// no longer reach flush on this cache.
		IDirPrincipalLifecycleEvent.SynchronousListeners.remove(this);
		IDirGroupMembershipChangeEvent.SynchronousListeners.remove(this);
		IDirPrincipalDeleteEvent.SynchronousListeners.remove(this);
		super.shutdown();
	}

	private static final Object perfTokenCacheHit = PerfUtil.actionInit("Cache", GROUP_CACHE_NAME + " Hit");
	private static final Object perfTokenCacheMiss = PerfUtil.actionInit("Cache", GROUP_CACHE_NAME + " Miss");

	@Override
	public ICacheEntry getEntry(ICacheKey key) {
		ICacheEntry entry = super.getEntry(key);
		// A null entry counts as a miss; start and end are called back to back, so the perf action
		// records that a lookup happened rather than timing it.
		Object token = entry == null ? perfTokenCacheMiss : perfTokenCacheHit;
		PerfUtil.actionStart(token);
		PerfUtil.actionEnd(token);
		return entry;
	}
	
	public int getDefaultCacheTimeout() {
		return defaultCacheTimeout;
	}
	
	// Flushes the deleted principal's own ID only when the event carries a URI, then every
	// principal in the members and membership lists; a PortalException stops the remaining steps
	// and is logged.
	public void onSynchronousEvent(IDirPrincipalDeleteEvent ev) {
		try {
			IURI principalURI = ev.getPrincipalURI();
			if (principalURI != null) {
				invalidatePrincipal(ev.getDeletedDirectoryPrincipalID());
			}
			invalidatePrincipalList(ev.getMembers());
			invalidatePrincipalList(ev.getMembership());
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
	public void onSynchronousEvent(IDirPrincipalLifecycleEvent ev) {
		try {
			// user role changed. Revoke the cached groups to reload on the next portal access (new login not necessary)
			int action = ev.getAction();
			// Mode 1 flushes only on action codes 3, 4 and -1; any other mode flushes on every
			// action except 0 and 2. In both branches the principal is looked up by the event's
			// URI, and a null lookup result flushes nothing.
			switch (groupCacheLifecycle)  {
				case FLUSH_ROLE_OR_GROUP_CHANGE:
					if (action == 3 ||
							action == 4 ||
							action == -1) {
						IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
						IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(ev.getPrincipalURI());
						invalidatePrincipal(dirPrincipal);
					}
					break;
				default: // FLUSH_EVERY_LOGIN
					if (action != 0 && action != 2) {
						IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
						IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(ev.getPrincipalURI());
						invalidatePrincipal(dirPrincipal);
					}
			}
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
	/**
	 * Group membership changed
	 */
	public void onSynchronousEvent(IDirGroupMembershipChangeEvent ev) {
		// group members changed. Determine which amount of users are affected to avoid invalidating a large set.
		try {
			boolean initPrincipal = ev.isLocalEvent();
			IURI principalURI = ev.getPrincipalURI();
			if (principalURI != null) {
				IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
				IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
				invalidatePrincipal(dirPrincipal);
			}
			// Null original or new member lists become empty lists, and removeAll below works on
			// these local lists rather than on the lists the event returns.
			IDirPrincipalList origMembers = new DirPrincipalListView();
			if (ev.getOriginalMembers() != null) origMembers.addAll(ev.getOriginalMembers());
			IDirPrincipalList newMembers = new DirPrincipalListView();
			if (ev.getNewMembers() != null) newMembers.addAll(ev.getNewMembers());
			IDirPrincipalList changedMembers = new DirPrincipalListView();
			// invalidate only the members that were removed or added
			changedMembers.addAll(origMembers);
			// This removeAll must run before newMembers is trimmed, or members present in both
			// lists would stay in changed. Example: original {A, B, C} and new {B, C, D} give {A},
			// then {A, D}; B and C are not flushed.
			changedMembers.removeAll(newMembers);
			newMembers.removeAll(origMembers);
			changedMembers.addAll(newMembers);
			invalidatePrincipalList(changedMembers);
			// changedMembers holds removed and added members alike, so both are initialized; a
			// member whose directory service cannot be resolved from its thing ID is skipped.
			if (initPrincipal) {
				// the event is sent to other cluster members, but the principals are initialized just here
				IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
				for (int i = 0; i < changedMembers.size(); i++) {
					IDirPrincipal principal = changedMembers.get(i);
					IDirService ds = dirSystem.getDirectoryServiceFromThingID(principal.getDirectoryServiceThingID());
					if (ds != null) {
						IDirPrincipalProvider dpp = ds.getDirPrincipalProvider();
						dpp.initializePrincipal(principal.getDirectoryURI());
					}
				}
			}
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
	/**
	 * Clear a list of dir principals in cache
	 * @param dirPrincipalList
	 * @throws PortalException
	 */
	private void invalidatePrincipalList(IDirPrincipalList dirPrincipalList) throws PortalException {
		// A null list is a no-op; each element goes through the null-checking overload, so null
		// elements are skipped as well.
		if (dirPrincipalList != null) {
			Iterator<IDirPrincipal> it = dirPrincipalList.iterator();
			while (it.hasNext()) {
				IDirPrincipal dirPrincipal = it.next();
				invalidatePrincipal(dirPrincipal);
			}
		}
	}
	
	/**
	* Remove an IDirPrincipal from cache
	* @param dirPrincipal
	* @throws PortalException
	*/
	private void invalidatePrincipal(IDirPrincipal dirPrincipal) throws PortalException {
		// Both overloads end in the same key construction, so flushing by principal object and by
		// thing ID reach the same entry.
		if (dirPrincipal != null) {
			invalidatePrincipal(dirPrincipal.getDirectoryPrincipalID());
		}
	}
	
	/**
	 * Remove an IThingID that points to a DirPrincipal from cache
	 * @param dirPrincipalID
	 * @throws PortalException
	 */
	private void invalidatePrincipal(IThingID dirPrincipalID) throws PortalException {
		if (dirPrincipalID != null) {
			ICacheKey key = createKey(dirPrincipalID);
			// remove the cached object
			flush(key);
		}
	}
}
