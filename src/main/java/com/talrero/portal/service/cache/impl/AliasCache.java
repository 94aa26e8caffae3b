/*
 * Keeps alias entries in the inherited transient cache, each mapping a case-insensitive AliasKey
 * to an IAliasValue, along with a reverse index from each value's URI to the keys that point at
 * it. Stored aliases are read from the database through spCacheAliasLoad. This happens lazily, on
 * the first getValue, put or reload that finds a meta context bound. put, removeAlias and both
 * event handlers update the index together with the cache. put and removeAlias raise cache events
 * that non-local receivers handle in onEvent by flushing and re-indexing the key. Deletion events
 * drop the aliases whose target thing was deleted.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.remove.IDeleteEvent;
import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheEvent;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IAliasCache;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.PerfUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component( service={IAliasCache.class, ICache.class}, immediate=true, property= { "name:String=AliasCache", 
		"ID:Integer=2", "maxSize:Integer=1000000", "isClustered:Boolean=true" } )
public class AliasCache extends DBCache implements IAliasCache, ICacheEvent.IListener, IDeleteEvent.ISynchronousListener {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
    protected static final int INITIAL_POOL_SIZE = 100;
    protected static final int MAX_POOL_SIZE = 1000;

    // Set only after a complete pass over the database rows, so a failed load leaves it false and
    // the next call to loadAliases tries again.
    boolean isLoaded = false;
    // Reverse index from a value's URI to the alias keys currently pointing at it. It is changed
    // only inside the synchronized putKeyForValue and removeKeyForValue, and a list may be left
    // empty after removals.
    private Map<IURI, List<IAliasKey>> m_keysForValue = new HashMap<IURI, List<IAliasKey>>();

    // The mandatory reference holds activation until an event service is present; the service
    // object itself is not kept.
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
    	if(logger.isTraceEnabled()) {
    		logger.trace("Bound IEventContainerSupport");
    	}
    }
    
    // Binds only the meta context registered under name default. It becomes mc, from which
    // loadAliases and getReport create SQL workers.
    @Reference(target = "(name=default)")
    protected void bindMetaContext(IMetaContext metaContext) {
    	if(logger.isTraceEnabled()) {
    		logger.trace("Bound IMetaContext");
    	}
    	setMetaContext(metaContext);
    }
    
    protected void unbindMetaContext(IMetaContext metaContext) {
    	if(logger.isTraceEnabled()) {
    		logger.trace("Unbound IMetaContext");
    	}
    	setMetaContext(null);
    }

    // The cache manager becomes the component provider, which init hands to a new
    // CacheComponentData when it receives some other kind of component data.
    @Reference
    protected void bindCacheManager(ICacheManager cacheManager) {
    	if(logger.isTraceEnabled()) {
    		logger.trace("Bound ICacheManager");
    	}
    	setComponentProvider(cacheManager);
    }
    
    protected void unbindCacheManager(ICacheManager cacheManager) {
    	if(logger.isTraceEnabled()) {
    		logger.trace("Unbound ICacheManager");
    	}
    	setComponentProvider(null);
    }
    
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Override
	@Modified
	protected void modified(Map<String, Object> config) {
		super.modified(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	// Turns any other component data into a CacheComponentData carrying this cache's name, then
	// copies the caller's properties onto it; a PortalException from that step is logged and
	// rethrown as an InitializationException. The listeners are registered only after super.init
	// returns, so a failed init leaves none registered and no event reaches a half-initialised
	// cache.
	@Override
    public void init(IComponentData componentData, String phase) throws InitializationException {
        CacheComponentData ccd = null;
        if (componentData instanceof CacheComponentData)
            ccd = (CacheComponentData) componentData;
        else
            ccd = new CacheComponentData(getComponentProvider(),
                    getClass().getName(), m_name, true, 0, false);
        try {
            ccd.setProperties(componentData.getProperties());
        } catch (PortalException e) {
            logger.warn(e.getMessage(), e);
            throw new InitializationException(e, 1);
        }
        super.init(ccd, phase);
        ICacheEvent.Listeners.add(this);
        IDeleteEvent.SynchronousListeners.add(this);
    }

    // Unregisters both listeners before flushing, so no event handler runs against a cache that is
    // shutting down. A failure in flushAll is logged and does not stop super.shutdown.
    @Override
    public void shutdown() {
        ICacheEvent.Listeners.remove(this);
        IDeleteEvent.SynchronousListeners.remove(this);
        try {
            flushAll(false);
        } catch (Throwable e) {
            logger.warn(e.getMessage(), e);
        }
        super.shutdown();
    }

    // Reads only the transient cache. It treats as missing any entry that is invalid, expired at
    // the current time, or has cache ID 0. It never triggers loadAliases, so it sees only what is
    // already cached. The finally block ends the timing on every exit path.
    @Override
    public ICacheEntry getEntry(ICacheKey key) {
        PerfUtil.actionStart(m_getToken);
        try {
            ICacheEntry entryTrans = null;
            entryTrans = m_transCache.getEntry(key);

            if ((entryTrans == null) || !entryTrans.getIsValid()
                    || entryTrans.isExpired(System.currentTimeMillis())) {
                return null;
            }

            if (entryTrans.getCacheId() == 0) {
                return null;
            }

            return entryTrans;
        } finally {
            PerfUtil.actionEnd(m_getToken);
        }
    }

    // Triggers the one-time database load first, so the first read of an alias sees the stored
    // rows.
    @Override
    public Object getValue(ICacheKey key) {
        loadAliases();
        return super.getValue(key);
    }

    /**
     * Returns the cache manager.
     *
     * @return CacheManager
     */
    public ICacheManager getCacheManager() {
        return cm;
    }

    // Does nothing once loaded, or while no meta context is bound. An unbound context does not
    // mark the cache as loaded, so loading still happens after binding.
    private void loadAliases() {
        if (this.isLoaded) {
            return;
        }
        if (getMetaContext() == null) {
            return;
        }
        
        try(ISqlWorker worker = mc.createWorker();)
        {
            // Each row gives, in order: an integer used as key B, the second key, the alias name,
            // the database cache ID and a serialized value in column 5. For example, row (7, 0,
            // home, 42, blob) yields key A 0, key B 7, name home, second key 0 and cache ID 42.
            ResultSet rs = worker.executeQueryProcResult("spCacheAliasLoad", null);

            while (rs.next()) {
                String name = null;
                try {
                    int keyA = rs.getInt(1);
                    int secondKey = rs.getInt(2);
                    name = rs.getString(3);
                    int cacheID = rs.getInt(4);

                    ICacheKey key = this.createKey(0, keyA, name,
                            secondKey);
                    Object data = this.getObjectFromBytes(worker.getBlob(rs, 5));
                    // Rows whose blob does not deserialize to an IAliasValue are skipped without a
                    // log entry.
                    if ((data == null) || !(data instanceof IAliasValue)) {
                        continue;
                    }
                    m_transCache.put(key, data);
                    ICacheEntry entry = m_transCache.getEntry(key);
                    // getEntry rejects entries with cache ID 0, so the ID copied from the row is
                    // what lets a loaded entry with a non-zero ID be returned there.
                    entry.setCacheId(cacheID);
                    this.putKeyForValue(key, data);
                } catch (Exception e) {
                    // A bad row is logged with its alias name and skipped, and the loop moves on
                    // to the next row.
                    logger.warn("Alias failed to load: " + name, e);
                }
            }
            this.isLoaded = true;
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
    }

    // Loading first means a later lazy load cannot overwrite this entry with a stored row for the
    // same key. Keys of other types are rebuilt as AliasKey, because putKeyForValue casts keys to
    // IAliasKey and the index relies on case-insensitive equality. The event uses operation 5,
    // which onEvent accepts.
    @Override
    public void put(ICacheKey key, long maxAge, Object data) {
        loadAliases();
        if (!(key instanceof AliasKey)) {
            key = createKey(key.getKeyA(), key.getKeyB(), key.getKeyName(),
                    key.getSecondKey());
        }
        super.put(key, maxAge, data);
        this.putKeyForValue(key, data);
        this.fireCacheEvent(key, 5);
    }

    // Reacts only to non-local events for this cache's name, with operation 5 (raised by put) or 4
    // (raised by removeAlias). The old value is unindexed before the flush because its URI cannot
    // be read afterwards. If an entry is found again after the flush, its value is indexed anew.
    public void onEvent(ICacheEvent ev) {
        if (ev.isLocalEvent()) {
            return;
        }
        if (ev.getOperation() != 5
                && ev.getOperation() != 4) {
            return;
        }
        if ((ev.getCacheName() == null) || !ev.getCacheName().equals(m_name)) {
            return;
        }
        ICacheEntry entry = super.getEntry(ev.getCacheKey());
        if (entry != null) {
            this.removeKeyForValue(ev.getCacheKey(), entry.getValue());
        }
        super.flush(ev.getCacheKey());
        entry = super.getEntry(ev.getCacheKey());
        if (entry != null) {
            this.putKeyForValue(ev.getCacheKey(), entry.getValue());
        }
    }

    // Applies the same key conversion as put, so entries placed by the base class are also indexed
    // under their value's URI.
    @Override
    protected void putInTransientCache(ICacheKey key, ICacheEntry entry) {
        boolean release = false;
        if (!(key instanceof AliasKey)) {
            key = createKey(key.getKeyA(), key.getKeyB(), key.getKeyName(),
                    key.getSecondKey());
            release = true;
        }
        super.putInTransientCache(key, entry);
        this.putKeyForValue(key, entry.getValue());
    }

    /**
     * Not supported by this cache.
     *
     * @return null
     */
    @Override
    public ICacheKey createKey() {
    	return null;
    }
    
    /**
     * Not supported by this cache.
     *
     * @param primaryKey
     * @return null
     */
    @Override
    public ICacheKey createKey(int primaryKey) {
    	return null;
    }
    
    /**
     * @param keyA
     * @param keyB
     * @param keyName
     * @param secondKey
     * @return the alias key
     */
    @Override
    public ICacheKey createKey(int keyA, int keyB, String keyName, int secondKey) {
        // If initialize throws, the exception is dropped and the key is returned with whatever
        // fields were already set. A key left without a name never equals anything, because
        // AliasKey.equals returns false when its own name is null.
        AliasKey aliasCacheKey = new AliasKey();
        try {
            aliasCacheKey.initialize(keyName);
            aliasCacheKey.setKeyA(keyA);
            aliasCacheKey.setKeyB(keyB);
            aliasCacheKey.setSecondKey(secondKey);
        } catch (CacheException e) {
            // NOOP
        }
        return aliasCacheKey;
    }

    @Override
    public ICacheKey createKey(String aliasKey) {
        AliasKey aliasCacheKey = new AliasKey();
        try {
            aliasCacheKey.initialize(aliasKey);
        } catch (CacheException e) {
            // NOOP
        }
        return aliasCacheKey;
    }

    @Override
    public ICacheKey createKey(IURI uri) {
        AliasKey aliasCacheKey = new AliasKey();
        try {
            aliasCacheKey.initialize(uri);
        } catch (CacheException e) {
            // NOOP
        }
        return aliasCacheKey;
    }

    @Override
    public ICacheKey createKey(IThingID thingID) {
        AliasKey aliasCacheKey = new AliasKey();
        try {
            aliasCacheKey.initialize(thingID);
        } catch (CacheException e) {
            // NOOP
        }
        return aliasCacheKey;
    }

    /**
     * Not supported by this cache.
     *
     * @return null
     */
    @Override
    public ICacheKey createKey(IThingID thingIDA, IThingID thingIDB, String name, int secondKey)
    {
    	return null;
    }
    
    /**
     * @param key the alias name
     * @param userID the user whose database id becomes key B
     * @return the alias key
     */
    public ICacheKey createKey(String key, IThingID userID)
    {
        // Scopes the alias to a user by storing the user's database ID in key B, so the same name
        // for two users gives two distinct keys.
        AliasKey aliasCacheKey = new AliasKey();
        try {
            aliasCacheKey.initialize(key, userID);
        } catch (CacheException e) {
            // NOOP
        }
        return aliasCacheKey;
    }

    // Returns the transient cache's entry collection itself rather than a copy, and does not
    // trigger loadAliases.
    @Override
    public Collection<ICacheEntry> lookupKeys() {
        return m_transCache.m_entryMap.values();
    }

    // Returns null for a null value or when there is no transient cache, and an empty list for a
    // thing-ID value whose target is missing or invalid. Otherwise it returns a copy of the index
    // list, so callers such as onSynchronousEvent can change the index while iterating the result.
    @Override
    public Collection<IAliasKey> lookupKeysForValue(IAliasValue aliasValue) {
        if ((aliasValue == null) || (m_transCache == null)) {
            return null;
        }

        if (isAliasValueInvalid(aliasValue)) {
            return Collections.emptyList();
        }

        Collection<IAliasKey> c = m_keysForValue.get(aliasValue.getUri());
        return (c != null) ? new ArrayList<IAliasKey>(c) : Collections.emptyList();
    }

    // Only type 2 values, which have thing-ID targets, can be invalid: the check is true when the
    // target is null or reports itself invalid. String and URI values always pass.
    private boolean isAliasValueInvalid(IAliasValue aliasValue) {
        return (aliasValue.getType() == 2)
                && ((aliasValue.getTargetID() == null) || !aliasValue.getTargetID().isValid());
    }

    // When a transient cache exists, its report is returned unchanged. Otherwise spCacheGetStats
    // is called with the current time and this cache's type ID. The returned array's first seven
    // slots hold the size, unique key, valid, expired, expirable, dependency and dependent-entry
    // counts.
    public String getReport(int detailLevel, boolean sendtoLog) {
        if (m_transCache != null) {
            return m_transCache.getReport(detailLevel, sendtoLog);
        }
        try(ISqlWorker worker = mc.createWorker();)
        {
            int[] outTypes = { 4, 4, 4, 4, 4, 4, 4 };
            Object[] outputs = {
                    java.math.BigDecimal.valueOf(System.currentTimeMillis()),
                    new Integer(m_cacheTypeID) };
            outputs = worker.executeQueryProcOut("spCacheGetStats", outputs, outTypes);
            StringBuffer report = new StringBuffer(1000);
            report.append("\nStatus report for cache: ").append(m_name).append(
                    '\n');
            report.append("-----------------------------------------------\n");
            report.append("Cache size:").append(Atomic.getInt(outputs[0])).append('\n');
            report.append("Unique keys:").append(Atomic.getInt(outputs[1])).append('\n');
            report.append("Valid entries:").append(Atomic.getInt(outputs[2])).append('\n');
            // The invalid count is worked out rather than read from the procedure: for example,
            // size 120 and 100 valid entries give 20.
            report.append("Invalid entries:")
                    .append(
                            Atomic.getInt(outputs[0])
                                    - Atomic.getInt(outputs[2])).append('\n');
            report.append("Expired entries:").append(Atomic.getInt(outputs[3])).append('\n');
            report.append("Expirable entries:").append(Atomic.getInt(outputs[4])).append('\n');
            report.append("Total dependencies:").append(Atomic.getInt(outputs[5])).append('\n');
            report.append("Entries with dependencies:").append(Atomic.getInt(outputs[6])).append('\n');
            String rep = report.toString();
            // The report is logged at info only on request; the text is returned either way, or
            // null if the query fails.
            if (sendtoLog) {
                logger.info(rep);
            }
            String trans = (m_transCache != null) ? m_transCache.getReport(detailLevel, sendtoLog) : null;
            if (trans != null) {
                rep += trans;
            }
            return rep;
        } catch (SQLException | MetaException ex) {
            logger.warn("DependentCache.getReport failed", ex);
            return null;
        }
    }

    /**
     * Flushes the transient cache only.
     */
    public void flushAll(boolean flushRemote) throws CacheException 
    {
	    if (m_transCache != null)
	    {
	        m_transCache.flushAll(flushRemote);
	    }
    }
    
    /**
     * Flushes the transient cache only; the value class names are ignored.
     */
    public void flushAll(String[] valueClassNames, boolean flushRemote) throws CacheException 
    {
    	flushAll(flushRemote);
    }
    
    // A null key is ignored. The lookup goes through this class's getEntry, so an invalid, expired
    // or ID-0 entry counts as absent, yet the key is still invalidated. Operation 4 is raised only
    // when an entry was found, so receivers flush only keys that held a value here.
    @Override
    public void removeAlias(ICacheKey cacheKey) throws CacheException {
        if (cacheKey == null) {
            return;
        }

        ICacheEntry entry = getEntry(cacheKey);
        if (entry != null) {
            this.removeKeyForValue(cacheKey, entry.getValue());
        }

        this.invalidateByKey(cacheKey, 14);
        if (entry != null) {
            this.fireCacheEvent(cacheKey, 4);
        }
    }

    // Carrying the cache name lets each receiver's onEvent ignore events that belong to other
    // caches.
    private void fireCacheEvent(ICacheKey cacheKey, int operation) {
        CacheEvent ce = new CacheEvent();
        ce.cacheKey = cacheKey;
        ce.operation = operation;
        ce.cacheName = this.m_name;
        ce.raise();
    }

    public boolean isClustered() {
        return false;
    }

    @Override
	public void setMetaContext(IMetaContext mc) {
		this.mc = mc;
	}

    // Synchronized together with removeKeyForValue, so index lists are never changed concurrently.
    // Values must be AliasValue instances, since they are cast to that class. Invalid thing-ID
    // values are not indexed. A key is added at most once per URI under AliasKey.equals, so
    // putting HOME after home leaves one list entry.
    private synchronized void putKeyForValue(ICacheKey key, Object value) {
        if (value instanceof IAliasValue) {
            AliasValue aliasValue = (AliasValue) value;
            if (isAliasValueInvalid(aliasValue)) {
                return;
            }

            IURI uri = aliasValue.getUri();
            List<IAliasKey> l = m_keysForValue.get(uri);
            if (l == null) {
                l = new ArrayList<IAliasKey>(1);
                m_keysForValue.put(uri, l);
            }
            if (!l.contains(key)) {
                l.add((IAliasKey)key);
            }
        }
    }

    // A list emptied here stays in the map, and lookups on it return an empty copy.
    private synchronized void removeKeyForValue(ICacheKey key, Object value) {
        if (value instanceof IAliasValue) {
            IURI uri = ((IAliasValue) value).getUri();
            List<IAliasKey> l = m_keysForValue.get(uri);
            if (l != null) {
                l.remove(key);
            }
        }
    }

    // Clears the loaded flag and reads the rows again without flushing first. Stored rows replace
    // cached entries with the same keys, and all other entries remain.
    @Override
    public synchronized void reload() {
        this.isLoaded = false;
        this.loadAliases();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.event.remove.IDeleteEvent.ISynchronousListener#onSynchronousEvent(com.talrero.portal.event.remove.IDeleteEvent)
     */
    @Override
    public void onSynchronousEvent(IDeleteEvent ev) {
        // Ignores deletions of invalid IDs. It builds a thing-ID AliasValue for the deleted ID and
        // uses the index to find the alias keys that point at it. Each key is unindexed and
        // flushed, and if an entry is found again afterwards its value is indexed again.
        if (! ev.getDeletedID().isValid()) {
            return;
        }

        IAliasValue aliasValue = new AliasValue(ev.getDeletedID());
        Collection<?> cacheKeys = this.lookupKeysForValue(aliasValue);
        if ((cacheKeys != null) && !cacheKeys.isEmpty()) {
            for (Iterator<?> iterator = cacheKeys.iterator(); iterator.hasNext();) {
                ICacheKey key = (ICacheKey) iterator.next();
                this.removeKeyForValue(key, aliasValue);
                this.flush(key);
                ICacheEntry entry = super.getEntry(key);
                if (entry != null) {
                    this.putKeyForValue(key, entry.getValue());
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Alias cache updated due to deletion of " + ev.getDeletedID());
            }
        }
    }
}
