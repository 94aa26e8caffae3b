/*
 * Creates, looks up, caches and reports the state of things for one meta context, running as an
 * OSGi component. Things are cached in a timed cache keyed by database id. That cache is bound
 * through OSGi or fetched from the cache manager during init, and remote contexts get their own
 * copy per datasource. Creation and lookups on a cache miss go through the per-xtype factory
 * supplied by the XType service. Database state queries and undelete run stored procedures through
 * an SQL worker. Refresh and flush calls for IDs from another context are forwarded to that
 * context's thing service. Existence and state checks treat such IDs as absent, and creation
 * rejects them.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.cache.impl.CacheComponentData;
import com.talrero.portal.service.cache.impl.TransientCache;
import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.storage.ITopic;
import com.talrero.portal.service.meta2.system.impl.Archived;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.IVersionInfo;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.thing.impl.VersionInfo;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.util.PerfUtil;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
		service = {IThingService.class, IMetaComponent.class},
		property = {
				"name:String=Thing Service",
				"metaContext:String=default",
				"perfStatEnabled:Boolean=false",
		},
		immediate = true
)
public class ThingService 
	extends MetaComponent
	implements IThingService {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	// Built lazily by getRootFolderID and getRootTopicID and cleared by shutdown, so they are
	// rebuilt on the next access after a restart.
	IThingID rootFolderID;
	IThingID rootTopicID;
	public final static String THING_CACHE = "Thing Cache";
	// Returned unchanged by getDbIdBase.
	private final static int BASEDBID = 1000;
	private ICacheManager cacheManager = null;
	// Set by the OSGi binding or by the fallback lookup in init, and replaced by a per-datasource
	// cache for remote contexts; most methods skip cache work when it is null.
	private ITimedCache cache = null;
	// Read from the component property on activation; it gates the timing calls in getThingFromID
	// only.
	private Boolean perfStatEnabled = new Boolean(false);

	@Reference
	protected void bindCacheManager(ICacheManager cacheManager) {
		if (logger.isTraceEnabled()) logger.trace("Bound ICacheManager");
		this.cacheManager = cacheManager;
	}

	protected void unbindCacheManager(ICacheManager cacheManager) {
		if (logger.isTraceEnabled()) logger.trace("Unbound ICacheManager");
		this.cacheManager = null;
	}

	// The filter picks the cache component published with the name THING_CACHE, such as
	// ThingTransientCache; the bound object must implement ITimedCache or the cast below fails.
	@Reference(
			target = "(name=" + ThingService.THING_CACHE + ")"
	)
	protected void bindThingCache(ICache thingCache) {
		if (logger.isTraceEnabled()) logger.trace("Bound ICache(name=" + "{}" + ")", ThingService.THING_CACHE);
		this.cache = (ITimedCache) thingCache;
	}

	protected void unbindThingCache(ICache thingCache) {
		if (logger.isTraceEnabled()) logger.trace("Unbound ICache(name=" + "{}" + ")", ThingService.THING_CACHE);
		this.cache = null;
	}

	// The service is not stored; as a mandatory reference, it only holds back activation until a
	// user service exists.
	@Reference
	protected void bindUserService(IUserService service) {
		if (logger.isTraceEnabled()) logger.trace("Bound IUserService");
	}

	@Activate
	protected void activate(Map<String, Object> config) 
			throws InitializationException {
		if (logger.isInfoEnabled()) logger.info("Activating service");
		OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
		init(data, "services");
		try {
			// If reading the properties throws, the field keeps its default of false.
			this.perfStatEnabled = (Boolean)data.getProperties().get("perfStatEnabled");
		} catch (PortalException pe) {
		}
	}

	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) logger.info("Deactivating service");
		((MetaContext)getMetaContext()).setThingService(null);
		shutdown();
	}

	public void init(IComponentData componentData, String phase) 
			throws InitializationException {
		// The inherited init runs first; the checks below then read mc.
		super.init(componentData, phase);
		// If we are in distributed mode, we have to clone the
		// thing cache
		if (this.cache == null) {
			this.cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
			if (this.cacheManager != null) {
				this.cache = (ITimedCache) this.cacheManager.getCache(THING_CACHE);
			}
		}
		if (cache == null) {
			throw new InitializationException(Service.class, "POP.004.0017", null, 2);
		}
		
		// A remote context gets its own cache with the same class and max size, named THING_CACHE
		// plus the datasource (datasource "X" gives "Thing CacheX"), so entries from different
		// datasources do not mix.
		if (mc != null && mc.isRemote()) {
			CacheComponentData ccd = (CacheComponentData) cache.getComponentData();
			
			if (ccd == null) {
				throw new InitializationException(Service.class, "POP.004.0018", null, 2);
			}
			
			try {
				cache = (ITimedCache) cacheManager.createCache(
					ccd.getComponentClassName(), THING_CACHE + mc.getDatasource(), 
					ccd.getMaxSize(), true, phase, null );
			} catch( PortalException e ) {
				logger.error(e.getMessage(), e);
				throw new InitializationException(Service.class, "POP.004.0018", null, 2);
			}
		}
	}

	public void shutdown() {
		rootFolderID = null;
		rootTopicID = null;
		cache = null;
		super.shutdown();
	}

	// IDs from another context are handed to that context's service; own IDs refresh only this
	// node's entry, which requires the cache to be a TransientCache.
	public void refreshLocalThingOnly(IThingID thingID) {
		PerfUtil.actionStart(MetaSystem.perf_Thing_Refresh);
		if (cache != null && thingID != null && thingID.isValid()) {
			if (mc != thingID.getMetaContext()) {
				IThingService ts;
				ts = thingID.getMetaContext().getThingService();
				ts.refreshLocalThingOnly(thingID);
				return;
			}
			else {
				((TransientCache) cache).refreshLocalOnly(createKey(thingID));
			}
		}
		PerfUtil.actionEnd(MetaSystem.perf_Thing_Refresh);
	}

	// Null or invalid IDs do nothing; refreshLocal is passed straight to the cache's refresh.
	public void refreshThing(IThingID thingID, boolean refreshLocal) {
		PerfUtil.actionStart(MetaSystem.perf_Thing_Refresh);
		if (cache != null && thingID != null && thingID.isValid()) {
			if (mc != thingID.getMetaContext()) {
				IThingService ts;
				ts = thingID.getMetaContext().getThingService();
				ts.refreshThing(thingID, refreshLocal);
				return;
			}
			else {
				cache.refresh(createKey(thingID), refreshLocal);
			}
		}
		PerfUtil.actionEnd(MetaSystem.perf_Thing_Refresh);
	}

	// Same as createThing, but the factory receives isProtected = true.
	public IThingID createThingProtected(int xtypeID, IThingID parentID,
		IThingID ownerID)
		throws MetaException {
		return createThing(xtypeID, null, parentID, ownerID, true);
	}
	
	public IThingID createThing(int xtypeID, IThingID parentID,
		IThingID ownerID)
		throws MetaException {
		return createThing(xtypeID, null, parentID, ownerID, false);
	}
	
	// Passes an explicit thing id so the factory uses createForMigration instead of allocating
	// one.
	public IThingID createThingForMigration(int xtypeID, Integer thingID,
			IThingID parentID, IThingID ownerID)
	throws MetaException {
			return createThing(xtypeID, thingID, parentID, ownerID, false);
	}
	
	public IThingID createThing(String xtypeName, IThingID parentID,
			IThingID ownerID)
	throws MetaException {
			return createThing(mc.getXTypeService().getXTypeID(xtypeName),
					null, parentID, ownerID, false);
	}

	// All public create variants end here. The owner is normalised by checkUserID and the parent
	// validated, and both must belong to this context or POP.004.0032 is thrown. The parent's
	// cache entry is refreshed, including locally, before the child is made. With no factory for
	// the xtype, POP.004.0189 is thrown. The timer ends in finally even when creation throws.
	protected IThingID createThing( int xtypeID, Integer thingID, IThingID parentID,
			IThingID ownerID, boolean isProtected)
			throws MetaException {
		ownerID = checkUserID( ownerID );
		checkThingID( parentID );
		PerfUtil.actionStart(MetaSystem.perf_Thing_Create);
		try {
			//if parent and owner are not from the same context throw exception
			if( ((parentID != null) && (parentID.getMetaContext() != getMetaContext())) ||
					((ownerID != null) && (ownerID.getMetaContext() != getMetaContext())) ) {
				throw new MetaException( Service.class, "POP.004.0032" );
			}
			
			if( parentID != null ) {
				// refresh the cached parent
				refreshThing( parentID, true );
			}
			IThingFactory f = getThingFactory(xtypeID);
			if (f == null)
				throw new MetaException(Service.class, "POP.004.0189", 
					new Object[] { new Integer(xtypeID) });
			
			// A null id lets the factory allocate one; otherwise the given id is kept for
			// migration.
			if(null == thingID) {
				return f.create(xtypeID, parentID, ownerID, isProtected, getMetaContext());
			} else {
				return f.createForMigration(xtypeID, thingID, parentID, ownerID, isProtected, getMetaContext()); 
			}
		}finally{
			PerfUtil.actionEnd(MetaSystem.perf_Thing_Create);
		}		
	}

	// The factory comes from this component's meta context and may be null for an unknown xtype.
	private IThingFactory getThingFactory(int xtypeID) {
		return getMetaContext().getXTypeService().getXTypeFactory(xtypeID);
	}
	
	/**
	 * Create versioned thing
	 * 
	 * @param thingID
	 * @param resourceID
	 * @param versionID
	 * @param updateType
	 * @param updateID
	 * @param serviceID
	 * 
	 * @exception MetaException
	 */
	public IThingID createVersionedThing(IThingID thingID, String resourceID, String versionID, int updateType, String updateID, IThingID serviceID) throws MetaException {
		// Both IDs are validated before VersionInfo marks the thing as versioned and returns its
		// ID.
		checkThingID(thingID);
		checkThingID(serviceID);

		IVersionInfo versionInfo = new VersionInfo(thingID);
		return versionInfo.setVersioned(resourceID,
				versionID, updateType, updateID, serviceID);
	}

	/**
	 * Check if the thing exists.
	 * 
	 * @param thingID The thingID
	 * 
	 * @return True if so, else false
	 */
	public boolean exists(IThingID thingID) {
		// Foreign IDs return false without a query. Otherwise getThingState returns 5 for a
		// missing row and for a query failure, so a database error also reads as not existing.
		if (mc != thingID.getMetaContext())
			return false;
		return getThingState(thingID) != 5;
	}

	/**
	 * Flush any caches corresponding to this ThingID.
	 */
	public void flushCache(IThingID thingID) {
		// Foreign IDs are forwarded first, and the local cache is then flushed for the same key as
		// well.
		if (mc != thingID.getMetaContext()) {
			IThingService ts;
			ts = thingID.getMetaContext().getThingService();
			ts.flushCache(thingID);
		}
		PerfUtil.actionStart(MetaSystem.perf_Cache_Flush);
		if (cache != null) {
			cache.flush(createKey(thingID));
		}
		PerfUtil.actionEnd(MetaSystem.perf_Cache_Flush);
	}
	
	/**
	 * Flush all caches belonging to this ThingService.
	 */
	public void flushCacheAll(boolean flushRemote) {
		// Cache errors are logged as warnings and not thrown to the caller.
		try {
			if (cache != null) {
				cache.flushAll(flushRemote);
			}
		}
		catch (CacheException ce) {
			logger.warn(ce.getMessage(), ce);
		}
	}

	/**
	 * Flush the cache entries of the given classes.
	 */
	public void flushCacheForClasses(String[] classNames, boolean flushRemote) {
		try {
			if (cache != null) {
				cache.flushAll(classNames, flushRemote);
			}
		}
		catch (CacheException ce) {
			logger.warn(ce.getMessage(), ce);
		}
	}
	
	@Override
	public IThingIDList undeleteAllUndestroyed() throws MetaException {
		// After the stored procedure runs, the whole local cache is flushed once. Each returned
		// row (db id in column 1, xtype id in column 2) becomes an ID in the result and is pushed
		// to remote caches through flushRemoteCaches. Any failure is wrapped in a MetaException,
		// and the worker is closed by try-with-resources.
		try (ISqlWorker worker = mc.createWorker()) {
			IThingIDList result = new ThingIDList();
			ResultSet rs = worker.executeQueryProcResult("spThingUndeleteUndestroyed", null);
			flushCacheAll(false);
			while (rs.next()) {
				int dbID = rs.getInt(1);
				int xtypeID = rs.getInt(2);
				IThingID thingID = getMetaContext().getThingIDService().createThingID(xtypeID, dbID);
				result.add(thingID);
				flushRemoteCaches(thingID);
			}
			return result;
		}
		catch (Exception e) {
			logger.info(e.getMessage(), e);
			throw new MetaException("Undelete failed for: " + e.getMessage());
		}
		finally {
			PerfUtil.actionEnd(MetaSystem.perf_Exists);
		}
	}

	/**
	 * Flush any caches corresponding to this ThingID.
	 */
	public void flushRemoteCaches(IThingID thingID) {
		if (mc != thingID.getMetaContext()) {
			IThingService ts;
			ts = thingID.getMetaContext().getThingService();
			ts.flushRemoteCaches(thingID);
		}
		// Unlike flushCache, this calls cache.update on the key rather than flush.
		PerfUtil.actionStart(MetaSystem.perf_Cache_Flush_Remote);
		if (cache != null) {
			cache.update(createKey(thingID));
		}
		PerfUtil.actionEnd(MetaSystem.perf_Cache_Flush_Remote);
	}
	
	/**
	 * return base id for mg thing IDs
	 */
	public int getDbIdBase(){
		return BASEDBID;
	}
	

	public IFolder getRootFolder() {
		return (IFolder) getRootFolderID().getThing();
	}
	
	public IThingID getRootFolderID() {
		if (rootFolderID == null) {
			// Memoised: the ID is built once from the xtype name and a fixed db id, then reused
			// until shutdown.
			rootFolderID = mc.getThingIDService().createThingID("folder", 2);
		}
		return rootFolderID;
	}

	public ITopic getRootTopic() {
		return (ITopic) getRootTopicID().getThing();
	}
	
	public IThingID getRootTopicID() {
		if (rootTopicID == null) {
			rootTopicID = mc.getThingIDService().createThingID("topic", 3);
		}
		return rootTopicID;
	}

	// An ID that already implements ICacheKey is used as its own key. Null or invalid IDs give a
	// null key; otherwise the key is made from the db id.
	private ICacheKey createKey(IThingID id) {
		if (id instanceof ICacheKey) return (ICacheKey) id;
		if (id == null || !id.isValid()) return null;
		return this.cache.createKey(id.getDbID().intValue());
	}
	
	// Bypasses the cache: each call returns a new instance from the factory, and that instance is
	// not stored.
	public IThing getThingFromIDForUpdate(IThingID thingID) {
		if (thingID != null && thingID.isValid()) {
			int xtypeID = thingID.getXTypeID();
			IThingFactory f = getThingFactory(xtypeID);
			if (f == null)
				return null;
			return f.instantiateThing(thingID);
		}
		return null;
	}

	// A cache hit is returned unless noArchive is set and the cached thing is Archived. In that
	// case, and on a miss, the thing is instantiated from the factory and overwrites the cache
	// entry. Null or invalid IDs return null.
	public IThing getThingFromID(IThingID thingID, boolean noArchive) {
		if (thingID != null && thingID.isValid()) {
			try {
				if (perfStatEnabled)
					PerfUtil.actionStart(MetaSystem.perf_Thing_Req);
				ICacheKey key = createKey(thingID);
				IThing thing = getFromCache(key);
				if (thing != null) {
				    if (!noArchive || !(thing instanceof Archived)) {
					return thing;
				    }
				}
				try {
					if (perfStatEnabled)
						PerfUtil.actionStart(MetaSystem.perf_Thing_Inst);
					// With state set to 1, the factory used is always the one for the ID's own
					// xtype.
					int state = 1;
					int xtypeID;
					if (state == 3 && !noArchive)
						xtypeID = mc.getXTypeService().getXTypeID("archived");
					else
						xtypeID = thingID.getXTypeID();
					IThingFactory f = null;
					f = getThingFactory(xtypeID);
					if (f == null)
						return null;
					thing = f.instantiateThing(thingID);
					putInCache(key, thing);
					return thing;
				}
				finally {
					if (perfStatEnabled)
						PerfUtil.actionEnd(MetaSystem.perf_Thing_Inst);
				}
			}
			finally {
				if (perfStatEnabled)
					PerfUtil.actionEnd(MetaSystem.perf_Thing_Req);
			}
		}
		return null;
	}
	
	/**
	 * Insert the thing into the cache programmatically.
	 * 
	 * @param thing The thing to cache.
	 */
	public void cacheThing(IThing thing) {
		// Stores a caller-built thing under the key of its own ID, replacing any entry there.
		ICacheKey key = createKey(thing.getThingID());
		putInCache(key, thing);
	}

	// The cache also holds bare IThingIDs put there by cacheThingID; such values count as a miss
	// here.
	private IThing getFromCache(ICacheKey key) {
		IThing thing = null;
		if (cache != null) {
			Object o = cache.getValue(key);
			if (o instanceof IThing)
				thing = (IThing) o;
		}
		return thing;
	}
	
	private void putInCache(ICacheKey key, Object thing) {
		if (cache != null && thing != null) {
			cache.put(key, 0L, thing);
		}
	}

	// spThingExists takes the db id and returns three bits: exists, deleted and destroyed. A
	// foreign ID, a missing row or any exception gives 5. Otherwise the deleted and destroyed
	// flags are mapped to a state by the thing ID service.
	public int getThingState(IThingID thingID) {
		if (mc != thingID.getMetaContext())
			return 5;
		
		PerfUtil.actionStart(MetaSystem.perf_Exists);
		try (ISqlWorker worker = mc.createWorker()) {
			Object[] rgo = new Object[] { thingID.getDbID() };
			int[] outTypes = new int[] { Types.BIT, Types.BIT, Types.BIT };
			rgo = worker.executeQueryProcOut("spThingExists", rgo, outTypes);
			boolean fExists = Atomic.getBoolean(rgo[0]);
			if(!fExists)
				return 5;
			else {
				boolean fDeleted = Atomic.getBoolean(rgo[1]);
				boolean fDestroyed = Atomic.getBoolean(rgo[2]);
				return mc.getThingIDService().getState(fDeleted, fDestroyed);
			}
		}
		catch (Exception e) {
			logger.info(e.getMessage(), e);
			return 5;
		}
		finally {
			PerfUtil.actionEnd(MetaSystem.perf_Exists);
		}
	}
	
	// Reads the raw entry, which may hold a bare IThingID from cacheThingID or a full IThing. It
	// returns null when there is no entry or value, and any other value is cast to IThing.
	public IThingID getThingIDFromDbID(int dbID) {
		ICacheKey key = cache.createKey(dbID);
		ICacheEntry entry = cache.getEntry(key);
		if (entry == null)
			return null;
		Object o = entry.getValue();
		if (o == null)
			return null;
		if (o instanceof IThingID)
			return (IThingID) o;
		else {
			IThing thing = (IThing) o;
			return thing.getThingID();
		}
	}
	
	@Override
	public void cacheThingID(IThingID thingID) {
		if (thingID != null)
			putInCache(cache.createKey(thingID.getDbID().intValue()), thingID);
	}
	
	@Override
	public void loadThings(int xtypeID) throws MetaException {
		IXType xtype = mc.getXTypeService().getXType(xtypeID);
		IThingFactory f = mc.getXTypeService().getXTypeFactory(xtypeID);
		if(f != null){
		f.loadThings(xtype);
		}else{
			logger.warn("Factory is not available for xtypeID: "+xtypeID);	
		}
	}
}
