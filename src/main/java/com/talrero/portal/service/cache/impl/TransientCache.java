package com.talrero.portal.service.cache.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheEvent;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.ICacheObjectListener;
import com.talrero.portal.service.cache.ICacheSizeControl;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.rtl.util.obj.MapUtils;
import com.talrero.rtl.util.thread.ControllableThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.osgi.service.component.annotations.Modified;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This is the basic implementation of a cache supporting the
 * {@link ICache} interface. Entries are kept in a hash map keyed by
 * {@link ICacheKey} and in a linked list ordered by recency of use.
 * </p>
 * <p>
 * Here are the details of how the cache works:
 * <ul>
 * <li>objects are stored in the cache using a key, which is an instance of
 * {@link ICacheKey}. The object cached implements {@link ICacheEntry}, which
 * contains data on when the contained object was added, when it will expire,
 * whether or not it is valid, and can return its unique key.
 * <li>each object taken from the cache extends the last modified data for the
 * cache. Each cached object may be configured to allow either the creation data
 * or last accessed date to be used as the extension base.
 * <li>cache has configurable maximum size. When an object is added to the cache
 * (<code>put</code>) the last modified timestamp for that object is set to the
 * current time, and if the cache then exceeds its maximum size the least
 * recently used objects are evicted. As objects are read from the
 * cache, then, the age set for that object gets renewed.
 * <li>internally, the cache data structures are a hash map for the lookup and
 * a linked list for the usage order.
 * <li>cache may be configured with a maximum size, in using the cache, typical
 * usage is expected to imply that once your application reaches a steady state,
 * all frequently used objects are in the cache at some point, and will stay in
 * the cache. The maximum size of the cache is just a real size limit. This
 * functionality, used properly, will remove the need to use manual methods to
 * evict data from the cache
 * <li>cache manages its entries internally using a read/write lock.
 * Cache objects are thread-safe to use.
 * <li>entries in this cache get consisted either with creation or with last
 * accessed data.
 * </ul>
 *
 */
public class TransientCache extends BaseComponent implements ITimedCache, ICacheSizeControl {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * The m_entryMap holds the actual cache data, mapping each key to its
	 * ICacheEntry.
	 */
	protected Map<ICacheKey, ICacheEntry> m_entryMap;

	protected LinkedList m_entryList;

	/**
	 * the original allocated pool size
	 */
	protected static final int INITIAL_POOL_SIZE = 100;

	/**
	 * the maximum pool size
	 */
	protected static final int MAX_POOL_SIZE = 1000;

	/**
	 * Default cache size
	 */
	protected static final int DEF_MAXSIZE = 10000;

	/**
	 * Maximum size of this cache, if specified via cache manager at
	 * constuction of this object.
	 */
	protected int m_maxSize = DEF_MAXSIZE; // 10000;

	/**
	 * If true, then this cache is clustered (ie shared between multiple cache
	 * manager instances).
	 */
	protected boolean isClustered = false;

	/**
	 * The name of this cache instance.
	 */
	private String m_name = null;

	/**
	 * if true, the eviction policy is least-recently-accessed, if false, it is
	 * least-recently-added
	 */
	private boolean m_lastAccessedEvictionPolicy = false;

	/**
	 * The expiration (ttl) for objects in the cache. 0 means objects don't
	 * expire
	 */
	private long m_ttl = 0;

	long m_hits = 0;
	long m_misses = 0;

	ICacheManager cm = null;

	protected ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock();
	protected Lock readLock = m_lock.readLock();
	protected Lock writeLock = m_lock.writeLock();

	@Modified
	protected void modified(Map<String, Object> config) {
		if (logger.isDebugEnabled()) {
			logger.debug("modified called");
		}
		int maxSize = MapUtils.getIntDef(config, "maxSize", -1);
		if (maxSize != -1) {
			if (logger.isDebugEnabled()) {
				logger.debug("Changing maxSize to {}", maxSize);
			}
			setMaxSizeLocalCache(maxSize);
		}
	}

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);
		try {
			Map<String, ?> properties = componentData.getProperties();

			m_name = (String) properties.get("name");
			// A missing or zero maxSize falls back to DEF_MAXSIZE, so a cache built through init
			// never has a zero limit.
			m_maxSize = MapUtils.getIntegerDef(properties, "maxSize", 0);
			if (m_maxSize == 0) {
				m_maxSize = DEF_MAXSIZE;
			}
			m_lastAccessedEvictionPolicy = MapUtils.getBoolDef(properties, "lastAccessedEvictionPolicy", false);
			// timeToLive is given in seconds and kept in milliseconds; 30 becomes 30000.
			m_ttl = 1000 * MapUtils.getLongDef(properties, "timeToLive", 0L);
			isClustered = MapUtils.getBoolDef(properties, "isClustered", false);

			// The initial map capacity is capped at 10000 so a very large maxSize does not
			// allocate a huge table up front.
			m_entryMap = new HashMap<>(Math.min(m_maxSize, 10000));
			m_entryList = new LinkedList();
			
			
			CacheComponentData ccd = new CacheComponentData(getComponentProvider(), getClass().getName(), m_name, true, m_maxSize, isClustered);
			// init runs a second time with the cache-specific component data, so the base
			// component is set up with this cache's name, size and clustering flag.
			super.init(ccd, phase);
			cm = (ICacheManager) getComponentProvider();

			if (isClustered) {
				ICacheEvent.Listeners.add(this);
			}

			// The eviction thread runs only when entries are aged by last access and a ttl is set;
			// otherwise entries leave only through expiry, size limits or flushes.
			if (m_lastAccessedEvictionPolicy && m_ttl > 0) {
				fEvictionThread = new EvictionThread();
				fEvictionThread.setPriority(Thread.MIN_PRIORITY);
				fEvictionThread.requestStart();
			}
		} catch (PortalException e) {
			throw new InitializationException(e, 1);
		} catch (NumberFormatException e) {
			throw new InitializationException(e, 1);
		}
	}

	/**
	 * Shut down and clean up the cache.
	 * @see com.talrero.portal.system.BaseComponent#shutdown
	 */
	@Override
	public void shutdown() {
		// The listener is removed before flushing so a cluster event cannot refill or flush the
		// cache while it is being torn down.
		if (isClustered) {
			// remove ourselves from event listener list
			ICacheEvent.Listeners.remove(this);
		}

		if (m_entryMap != null) {
			try {
				// false keeps a local shutdown from flushing the other cluster members.
				this.flushAll(false);
			} catch (Throwable e) {
				logger.warn(e.getMessage(), e);
			}
		}
		if (fEvictionThread != null) {
			fEvictionThread.requestStop();
		}

		// Fields are reset after the base shutdown so the same instance can be initialized again
		// with fresh state.
		super.shutdown();
		fEvictionThread = null;
		m_entryMap = null;
		m_entryList = null;
		m_maxSize = DEF_MAXSIZE;
		isClustered = false;
		m_name = null;
		m_lastAccessedEvictionPolicy = false;
		m_ttl = 0;
		m_hits = 0;
		m_misses = 0;
		cm = null;
	}

	public ICacheManager getCacheManager() {
		return cm;
	}

	/**
	 * Adds an object to the cache. If an object with the specified key is
	 * already in the cache, it will be overwritten with this one. If the cache
	 * exceeds the maxsize following the put, objects will be evicted from the
	 * cache, following a least-recently-used/created strategy
	 *
	 * @param key private key used to store the entry
	 * @param entryValue value of the entry
	 */
	protected ICacheKey put(ICacheKey key, Object entryValue) {
		writeLock.lock();
		try {
			// A pooled key is copied before it is stored, because the caller may return the
			// original to the pool and recycle it, which would corrupt a later lookup or removal.
			if (key != null && key instanceof IPooledObject) {
				// Copy a pooled object before putting into the cache.
				// Otherwise, the object will get returned to the pool,
				// and will be recycled. causing problems on a subsequent removal from the cache
				key = key.copy();
			}

			CacheEntry existing = (CacheEntry) m_entryMap.get(key);
			// Replacing an existing key updates its value in place and moves it to the head; the
			// size cannot grow, so no eviction runs.
			if (existing != null) {
				existing.setValue(entryValue);
				m_entryList.moveToHead(existing);
			} else {
				CacheEntry entry = new CacheEntry(key, entryValue);
				m_entryMap.put(key, entry);
				m_entryList.addFirst(entry);

				// After an insert, entries are dropped from the tail, the least recently used end,
				// until the size is back within m_maxSize. No evict callbacks fire here.
				while (getSize() > m_maxSize) {
					CacheEntry lastEntry = m_entryList.removeLast();
					if (lastEntry != null) {
						m_entryMap.remove(lastEntry.getKey());
					}
				}
			}
			return key;
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 *
	 * @param key key used to store the object in the cache
	 * @param maxAge the maximum age in this cache
	 *
	 * @param entryValue value of the entry
	 */
	@Override
	public void put(ICacheKey key, long maxAge, Object entryValue) {
		// The write lock is taken again around the inner put so storing the entry and setting its
		// expiry happen as one step. ReentrantReadWriteLock allows this nested locking.
		writeLock.lock();
		try {
			key = put(key, entryValue);
			CacheEntry entry = (CacheEntry) m_entryMap.get(key);
			if (entry != null) {
				// A maxAge of zero or less stores 0, meaning the entry never expires; 5000 means
				// it expires five seconds from now.
				entry.setExpiration(maxAge > 0 ? System.currentTimeMillis() + maxAge : 0);
				entry.setModified(System.currentTimeMillis());
			}
		} finally {
			writeLock.unlock();
		}

	}

	/**
	 * Returns a cache entry given its key.
	 *
	 * @return entry matching the key. NULL if not found.
	 */
	@Override
	public ICacheEntry getEntry(ICacheKey key) {
		boolean isExpired = false;
		CacheEntry entry = null;
		// The list is reordered under the read lock, so it must go through moveToHeadSync. The
		// plain moveToHead is used only under the write lock.
		readLock.lock();
		try {
			entry = (CacheEntry) m_entryMap.get(key);
			if (entry != null) {
				m_hits++;
				isExpired = entry.isExpired(System.currentTimeMillis());
				if (!isExpired) {
					m_entryList.moveToHeadSync(entry);

					if (m_lastAccessedEvictionPolicy) {
						entry.setModified(System.currentTimeMillis());
					}
				}
			} else {
				m_misses++;
			}
		} finally {
			readLock.unlock();
		}

		// An expired entry is removed only after the read lock is released. A read lock cannot be
		// upgraded, so taking the write lock while holding it would deadlock.
		if (!isExpired) {
			return entry;
		} else {
			_flush(key);
			return null;
		}
	}

	/**
	 * Returns the time of the last modification of an item in the cache
	 *
	 * @param key key for which checking for modified data
	 * @return the last modified time, if the entry is in the cache and valid.
	 * Returns 0 if not in the cache or not valid any more.
	 */
	public long getModified(ICacheKey key) {
		readLock.lock();

		try {
			CacheEntry entry = (CacheEntry) m_entryMap.get(key);

			if (entry == null) {
				return 0;
			}

			if (entry.m_isValid && !entry.isExpired(System.currentTimeMillis())) {
				return entry.m_modified;
			} else {
				return 0;
			}
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Set the cache's maximum size. If the present number of elements exceeds
	 * the new max size, cache items will be evicted. This operation should be
	 * treated as "expensive" as the setting of a new max size may require
	 * up-to-the-max cache items to be evicted.
	 *
	 * @param size new maximum size of the cache
	 * @see com.talrero.portal.service.cache.ICache#setMaxSize
	 */
	public void setMaxSize(int size) {
		// The change is broadcast before it is applied locally. Receivers apply it through
		// setMaxSizeNoNotify, so it is not sent around again.
		if (isClustered) {
			CacheEvent event = new CacheEvent();
			event.cacheName = m_name;
			event.operation = 3;
			event.size = size;

			event.raise();
		}
		setMaxSizeNoNotify(size);
	}

	@Override
	public void setMaxSizeLocalCache(int size) {
		writeLock.lock();
		try {
			setMaxSizeNoNotify(size);
		} finally {
			writeLock.unlock();
		}
	}

	protected void setMaxSizeNoNotify(int size) {
		List<ICacheObjectListener> callbacks = new ArrayList<ICacheObjectListener>();
		writeLock.lock();
		try {
			// Entries are evicted from the tail one at a time until the count reaches the new
			// size; for size 80 with 100 entries, 20 are removed.
			for (int i = getSize(); i > size; i--) {
				CacheEntry cacheEntry = removeAnEntry();
				if (cacheEntry != null) {
					Object value = cacheEntry.getValue();
					if (value instanceof ICacheObjectListener) {
						callbacks.add((ICacheObjectListener) value);
					}
				}
			}
			m_maxSize = size;
		} finally {
			writeLock.unlock();
		}
		// Evict callbacks run after the lock is released, so listener code cannot block the cache
		// or deadlock by calling back into it.
		for (ICacheObjectListener value : callbacks) {
			value.evictCallback();
		}
	}

	/**
	 * Retrieves the maximum allowed size of the cache.
	 *
	 * @return size The maximum number of entries that this cache can contain.
	 * @see com.talrero.portal.service.cache.ICache#getMaxSize
	 */
	public int getMaxSize() {
		return m_maxSize;
	}

	/**
	 * Lists the number of entries in the cache. This may include invalid
	 * entries
	 *
	 * @return The number of entries in the cache
	 * @see com.talrero.portal.service.cache.ICache#getSize
	 */
	public int getSize() {
		return m_entryMap.size();
	}

	/**
	 * Removes from the cache an entry with a specified key. If an entry with
	 * the given key is not in the cache, nothing is done.
	 *
	 * @param key
	 */
	private void _flush(ICacheKey key) {
		// The value is captured under the lock and its callback runs after the unlock, for the
		// same reason as in setMaxSizeNoNotify.
		Object value = null;
		writeLock.lock();
		try {
			CacheEntry entry = (CacheEntry) m_entryMap.remove(key);
			if (entry != null) {
				m_entryList.remove(entry);
				value = entry.getValue();
			}
		} finally {
			writeLock.unlock();
		}
		if (value instanceof ICacheObjectListener) {
			((ICacheObjectListener) value).evictCallback();
		}
	}

	private void _flushAll() {
		List<ICacheEntry> values;
		writeLock.lock();

		try {
			values = new ArrayList<ICacheEntry>(m_entryMap.values());
			m_entryMap.clear();
			// Entries are unlinked one by one until the head is null, which empties the usage list
			// to match the cleared map.
			while (m_entryList.getHead() != null) {
				m_entryList.removeFirst();
			}
		} finally {
			writeLock.unlock();
		}

		for (int i = 0; i < values.size(); i++) {
			CacheEntry cacheEntry = (CacheEntry) values.get(i);
			Object value = cacheEntry.getValue();
			if (value instanceof ICacheObjectListener) {
				((ICacheObjectListener) value).evictCallback();
			}
		}
	}

	/**
	 * refreshLocal picks between notifying the value's refresh callback and only touching its
	 * timestamp. In both cases the refresh is still broadcast when the cache is clustered.
	 */
	private void _refresh(ICacheKey key, boolean refreshLocal) {
		if (refreshLocal) {
			_refreshLocal(key);
		} else {
			_updateLocal(key);
		}

		if (isClustered) {
			CacheEvent event = new CacheEvent();
			event.cacheName = m_name;
			event.operation = 1;
			event.cacheKey = key;

			event.raise();
		}
	}

	private void _updateLocal(ICacheKey key) {
		readLock.lock();
		try {
			CacheEntry entry = (CacheEntry) m_entryMap.get(key);
			if (entry != null) {
				long time = System.currentTimeMillis();
				entry.setModified(time);
			}
		} finally {
			readLock.unlock();
		}
	}

	private void _refreshLocal(ICacheKey key) {
		Object value = null;
		// Only the timestamp changes here, so the read lock is enough and the list is not
		// reordered.
		readLock.lock();
		try {
			CacheEntry entry = (CacheEntry) m_entryMap.get(key);
			if (entry != null) {
				// found - so reset the last modified field. By doing this,
				// eviction is delayed
				long time = System.currentTimeMillis();
				entry.setModified(time);
				value = entry.getValue();
			}
		} finally {
			readLock.unlock();
		}
		if (value instanceof ICacheObjectListener) {
			((ICacheObjectListener) value).refreshCallback();
		}
	}

	// return an entry for eviction. May be null if no entry exists
	private CacheEntry removeAnEntry() {
		// The caller must hold the write lock, since this changes both the list and the map.
		CacheEntry entry = m_entryList.removeLast();
		if (entry != null) {
			m_entryMap.remove(entry.getKey());
		}
		return entry;
	}

	/**
	 * Notifies the other cache instances in the cluster to evict the entry
	 * with the given key. Does nothing if this cache is not clustered; the
	 * local entry is not touched.
	 *
	 * @param key
	 */
	@Override
	public void update(ICacheKey key) {
		if (isClustered) {
			CacheEvent event = new CacheEvent();
			event.cacheName = m_name;
			event.operation = 4;
			event.cacheKey = key;
			event.raise();
		}
	}

	/**
	 * Process a cache notification for this cache. This event was fired by
	 * another cache manager instance, in the same cluster.
	 *
	 * @param ev
	 */
	public void onEvent(ICacheEvent ev) {
		// Events that came from this node or name a different cache are ignored. An event with a
		// null name applies to every cache.
		if (ev == null) {
			return;
		}

		if (ev.isLocalEvent()) // event originated locally, so ignore
		{
			return;
		}

		// Name match.
		if (ev.getCacheName() != null && !ev.getCacheName().equals(m_name)) {
			return;
		}

		if (!isClustered) {
			logger.warn("Received strange event in cache " + m_name);
		}

		// The operation codes match those raised here: 1 refresh, 2 flush all, 3 set max size, 4
		// evict one key. The local handlers never re-raise, so events do not loop around the
		// cluster.
		switch (ev.getOperation()) {
		case 1:
			_refreshLocal(ev.getCacheKey());
			break;
		case 2:
			_flushAll();
			break;
		case 3:
			setMaxSizeNoNotify(ev.getSize());
			break;
		case 4:
			flush(ev.getCacheKey());
			break;
		}

	}

	// ////////////////////////////////////////////////////////////////////////
	// ICache interface
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the object corresponding to a key passed in. You should cast the
	 * object to the object type that you have stored in the cache.
	 *
	 * @param key the {@link ICacheKey} that the cache bases the search on
	 * @return cached object, null if not found
	 */
	@Override
	public Object getValue(ICacheKey key) {
		readLock.lock();
		try {
			CacheEntry ce = (CacheEntry) m_entryMap.get(key);
			if (ce != null) {
				m_hits++;

				return ce.getValue();
			} else {
				m_misses++;
			}
			return null;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Evict a single entry from the cache, based its key
	 *
	 * @param key The identifying key of the entry
	 */
	@Override
	public void flush(ICacheKey key) {
		_flush(key);
	}

	/**
	 * Evict all entries in the cache. If this cache is clustered, then the
	 * event will be rebroadcast to other instances in the cluster,
	 *
	 * @param flushRemote whether or not to send the flush events to all
	 * servers INVARIANT: if the cache is not clustered, then this parameter
	 * means nothing
	 * @see #isClustered
	 */
	@Override
	public void flushAll(boolean flushRemote) {
		_flushAll();
		if (flushRemote && isClustered) {
			CacheEvent event = new CacheEvent();
			event.cacheName = m_name;
			event.operation = 2;

			event.raise();
		}
	}

	/**
	 * Evict all entries from the cache whose value classes have one of the
	 * given fully qualified names.
	 *
	 * @param valueClassNames - class names to match
	 * @param flushRemote
	 * @throws CacheException - on problem with clustered events or forced
	 * refresh. Do not throw exception if can't force refresh
	 */
	@Override
	public void flushAll(String[] valueClassNames, boolean flushRemote) throws CacheException {
		Set<String> hash = new HashSet<String>(valueClassNames.length);
		for (int i = 0; i < valueClassNames.length; i++) {
			hash.add(valueClassNames[i]);
		}

		CacheEntry entry, nextEntry;
		Object value;
		List<CacheEntry> removedEntries = new ArrayList<CacheEntry>();

		writeLock.lock();
		try {
			// The next link is read before the current entry is unlinked, because removal may
			// clear that link and stop the walk.
			for (entry = m_entryList.getHead(); entry != null; entry = nextEntry) {
				value = entry.getValue();
				nextEntry = entry.m_listNext;
				if (value != null) {
					String className = value.getClass().getName();
					if (hash.contains(className)) {
						removedEntries.add(entry);
						m_entryMap.remove(entry.getKey());
						m_entryList.remove(entry);
					}
				}
			}
		} finally {
			writeLock.unlock();
		}
		for (int i = 0; i < removedEntries.size(); i++) {
			entry = removedEntries.get(i);
			value = entry.getValue();
			// Removed entries get refreshCallback rather than evictCallback, and each removed key
			// is sent to the cluster as its own single-key eviction.
			if (value instanceof ICacheObjectListener) {
				((ICacheObjectListener) value).refreshCallback();
			}

			if (isClustered) {
				CacheEvent event = new CacheEvent();
				event.cacheName = m_name;
				event.operation = 4;
				event.cacheKey = entry.getKey();

				event.raise();
			}
		}
	}

	public void refreshLocalOnly(ICacheKey key) {
		_refreshLocal(key);
	}

	@Override
	public void refresh(ICacheKey key, boolean refreshLocal) {
		_refresh(key, refreshLocal);
	}

	/**
	 * Returns the name of the cache
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Tell whether or not the cache is a local or clustered cache.
	 *
	 * @return true if and only the cache is clustered
	 */
	public boolean isClustered() {
		return isClustered;
	}

	public String getReport(int detailLevel, boolean sendtoLog) {
		readLock.lock();
		try {
			StringBuffer report = new StringBuffer(1000);

			report.append("\nStatus report for cache: ").append(m_name).append('\n');
			report.append("-----------------------------------------------\n");
			report.append("Cache size:").append(m_entryMap.size()).append('\n');
			report.append("Maximum Size:").append(m_maxSize).append('\n');

			int valid = 0;
			int expired = 0;
			int expirable = 0;
			long cur = System.currentTimeMillis();
			Iterator<ICacheEntry> iter = m_entryMap.values().iterator();
			while (iter.hasNext()) {
				ICacheEntry entry = iter.next();
				if (entry != null) {
					if (entry.getIsValid()) {
						valid++;
					}
					// An entry counts as expired either by its own expiration time or by being
					// idle longer than the ttl under the last-accessed policy.
					if (entry.isExpired(cur) || m_lastAccessedEvictionPolicy && m_ttl > 0 && entry.getModified() < cur - m_ttl) {
						expired++;
					}
					if (entry.getExpiration() > 0) {
						expirable++;
					}
				}
			}

			report.append("Valid entries:").append(valid).append('\n');
			report.append("Invalid entries:").append(m_entryMap.size() - valid).append('\n');
			report.append("Expired entries:").append(expired).append('\n');
			report.append("Expirable entries:").append(expirable).append('\n');
			report.append("Cache Hits:").append(m_hits).append('\n');
			report.append("Cache Misses:").append(m_misses).append('\n');

			String rep = report.toString();
			if (sendtoLog) {
				logger.info(rep);
			}

			return rep;
		} finally {
			readLock.unlock();
		}
	}

	public ICacheKey createKey(int keyA, int keyB, String keyName, int secondKey) {
		return new BaseKey(keyA, keyB, keyName, secondKey);
	}

	@Override
	public ICacheKey createKey(int primaryKey) {
		return new BaseKey(primaryKey);
	}

	public ICacheKey createKey() {
		return new BaseKey();
	}

	@Override
	public ICacheKey createKey(IThingID thingID) {
		// A thing key uses the database id and type id as its two numeric parts, with no name.
		return createKey(thingID.getDbID().intValue(), thingID.getTypeID(), null, 0);
	}

	@Override
	public ICacheKey createKey(String name) {
		return createKey(0, 0, name, 0);
	}

	// Periodically evicts entries at the tail of the list whose last modification is older than the ttl
	protected class EvictionThread extends ControllableThread {
		public EvictionThread() {
			// The thread wakes every 60000 ms, once a minute.
			super(60000);
		}

		@Override
		public void onRun() {
			try {

				long time = System.currentTimeMillis() - m_ttl;
				readLock.lock();
				int count = 0;
				List<ICacheObjectListener> callbacks = new ArrayList<ICacheObjectListener>();
				try {
					// The walk starts at the tail and stops at the first entry that is recent
					// enough; it relies on the list being ordered by use, so entries past that
					// point are not checked.
					CacheEntry entry = m_entryList.getTail();
					while (entry != null && entry.getModified() < time) {
						if (entry.getValue() instanceof ICacheObjectListener) {
							callbacks.add((ICacheObjectListener) entry.getValue());
						}
						entry = entry.getPrevious();
						count++;
					}
				} finally {
					readLock.unlock();
				}
				// Only the counted number of tail entries is removed under the write lock. Entries
				// touched between the two locks can still be evicted, because the recount is by
				// position.
				writeLock.lock();
				try {
					while (count-- > 0) {
						removeAnEntry();
					}
				} finally {
					writeLock.unlock();
				}
				for (ICacheObjectListener value : callbacks) {
					value.evictCallback();
				}
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
			}
		}
	}

	private EvictionThread fEvictionThread;
}
