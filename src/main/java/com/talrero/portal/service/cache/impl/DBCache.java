package com.talrero.portal.service.cache.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.ICacheSizeControl;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.impl.DeadlockHandler;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.io.TLSByteArrayOutputStream;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import org.osgi.service.component.annotations.Modified;
import org.slf4j.Logger;

public class DBCache extends BaseComponent implements ICacheSizeControl
{
	private Logger logger = LoggingUtils.getLogger("dataAccess", this.getClass());

   @Modified
	protected void modified(Map<String,Object> config)
   {
		if (this.logger.isDebugEnabled())
		{
		    this.logger.debug("modified called");
		}
		
        if (m_transCache != null) {
        	// The cache size is changed only when maxSize is present. -1 is the marker for "not
        	// configured".
        	int cacheSize = MapUtils.getIntDef(config, "maxSize", -1);
            if (cacheSize != -1) {
	        	if(this.logger.isDebugEnabled()) {
	                this.logger.debug("Changing maxSize to {}", cacheSize);
            	}
	            m_transCache.setMaxSizeLocalCache(cacheSize);
            }
        }
        
    }

    public ICacheManager getCacheManager() {
        return this.cm;
    }
    
    // transient cache
    protected TransientCache m_transCache;

    // the name of the cache
    protected String m_name = null;

    // indicates whether this is a clustered cache
    protected boolean m_isClustered = false;

    // the category of MWSStats for all caches
    protected static final String CACHE_CATEGORY = "MWSInternal/Cache";

    // the MWSStats action tokens for getting objects from and putting objects
    // into cache
    protected Object m_putToken = null;
    protected Object m_getToken = null;
    protected Object m_missToken = null;
    protected Object m_getTokenPers = null; // from MWSStats

    // the DeadlockHandler for DB operations
    protected DeadlockHandler m_dlh = new DeadlockHandler();

    // MWSStats string constants for action tokens
    protected static final String TOKEN_PUT = ":Dep.Put";

    protected static final String TOKEN_GET = ":Dep.Get";

    protected static final String TOKEN_GETPERS = ":Dep.Get.DB";

    protected static final String TOKEN_MISS = ":Dep.Miss";

    protected static final String TOKEN_INVALKEY = ":Dep.invalKey";

    protected static final String TOKEN_INVALDEP = ":Dep.invalDep";

    protected IMetaContext mc = null;

    protected ICacheManager cm = null;

    protected Object m_invalKeyToken = null;

    protected Object m_invalDepToken = null;

    protected int m_cacheTypeID = 0;

    // cache manager API

    /**
     * Call is overloaded for existing pattern.
     */
    public void init(boolean isClustered, int maxSize, String name, IMetaContext mc, String dependencies) {

        // store metacontext
        this.mc = mc;

        // create the memory cache
		try {
			// If the transient cache cannot be created, the failure is logged and rethrown so that
			// init does not complete without a transient cache.
			m_transCache = (TransientCache)cm.createCache(TransientCache.class.getName(), "Transient cache for " + name,
										   maxSize, isClustered, dependencies, null);
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		}

        m_isClustered = isClustered;
        m_name = name;

        // get the MWSStats action tokens
        m_putToken = PerfUtil.actionInit(CACHE_CATEGORY, name + TOKEN_PUT);
        m_missToken = PerfUtil.actionInit(CACHE_CATEGORY, name + TOKEN_MISS);
        m_getToken = PerfUtil.actionInit(CACHE_CATEGORY, name + TOKEN_GET);
        m_getTokenPers = PerfUtil.actionInit(CACHE_CATEGORY, name
                + TOKEN_GETPERS);
        m_invalKeyToken = PerfUtil.actionInit(CACHE_CATEGORY, name
                + TOKEN_INVALKEY);
        m_invalDepToken = PerfUtil.actionInit(CACHE_CATEGORY, name
                + TOKEN_INVALDEP);

    }

    /**
     * Get the meta context to use, fetching it from the cache manager if not yet set.
     */
    protected IMetaContext getMetaContext() {
        if (mc == null) {
            mc = cm.getMetaContext();
        }
        return mc;
    }

    @Override
    public void init(IComponentData componentData, String phase)
            throws InitializationException {

        // Only the "services" and "DataPhaseOne" phases do any work. Both run the full setup, so a
        // component that sees both phases sets up again in the second.
        if (!"services".equals(phase) && !"DataPhaseOne".equals(phase)) {
            return;
        }

		{
			try 
			{         
	            super.init(componentData, phase);
	            
				java.util.Map<String,?> m = componentData.getProperties(); 
				// get the parameters from componentData
	            boolean isClustered = MapUtils.getBoolDef(m, "isClustered", false);
	            int maxSize = MapUtils.getIntDef(m, "maxSize", 0);
	            this.cm = (ICacheManager) this.getComponentProvider();

				// call the init to establish our connections
	            // use our component name as the cache name
				this.init(isClustered, maxSize, this.getComponentName(), this.mc, phase);

				m_cacheTypeID = MapUtils.getIntDef(m, "ID", -1);
				// Ids above 50 are rejected. A missing ID is read as -1, which passes this check.
				// The rejection is wrapped again by the catch below, like every other failure
				// here.
				if (m_cacheTypeID > 50)
					throw new InitializationException(Service.class, "POP.004.0006", new Object[] {String.valueOf(m_cacheTypeID)}, 1);
	        }
			catch (Exception e) {
				throw new InitializationException(e, 2); 
			}
		}
    }

    @Override
    public void shutdown() {
        // instance vars
        try {if (m_transCache != null) m_transCache.shutdown();} catch (Throwable t) {logger.warn(t.getMessage(), t);}
        m_transCache = null;
        m_name = null;
        m_isClustered = false;
        m_putToken = null;
        m_getToken = null;
        m_missToken = null;
        m_getTokenPers = null;
        mc = null;
        cm = null;
        m_invalKeyToken = null;
        m_invalDepToken = null;
        m_cacheTypeID = 0;

        super.shutdown();
    }

    // utility procs
    /**
     * Like the transientcache putproc, but we also have an update.
     */
    protected int putProc(ICacheKey key, long maxAge, Object data,
            int cacheIDUpd, long now) throws CacheException {
        int cacheID = 0;
        // get the data as a byte array first
        byte[] b = getBytesFromObject(data);
        try {
			try (ISqlWorker usw = getMetaContext().createWorker()) {
				usw.beginTran();
				int[] outtypes = { Types.INTEGER };
                Object[] params = new Object[] {
                        new Integer(key.getPrimaryKey()),
                        new Integer(key.getSecondKey()),
                        new Integer(key.getKeyA()),
                        new Integer(key.getKeyB()),
                        (key.getKeyName() == null ? ISqlWorker.VARCHAR_NULL
                        		: key.getKeyName()),
                        BigDecimal.valueOf(now),
                        (maxAge > 0 ? BigDecimal.valueOf(maxAge)
                        		: ISqlWorker.LONG_NULL),
                        new Boolean(true), new Integer(m_cacheTypeID) };
                // The deadlock handler is reset before the retry loop so each put starts with a
                // fresh retry budget. On a DeadlockException the handler either throws, which ends
                // the loop as a CacheException, or returns and the whole transaction is tried
                // again.
                m_dlh.initDeadlock();
                for (;;) {
     
                    try {
                        // The row and the blob are written in one transaction, so a deadlock
                        // during either step repeats both and the commit happens only after the
                        // blob is stored.
                        Object[] vret = usw.executeQueryProcOut(
                                "spCachePutUpdate", params, outtypes);
     
                        cacheID = Atomic.getInt(vret[0]);
     
                        // if we have an invalid return value, use
                        // the incoming value
                        if (cacheID == 0)
                            cacheID = cacheIDUpd;
     
                        if (cacheID == 0) {
                            logger.warn("Cache failure.");
                            throw new MetaException(Service.class, "POP.004.0068");
                        }
     
                        // now update the blob
                        usw.executeBlobUpdate("TBLCACHEHASH", "DATA", b, "IDCACHE",
                                new Integer(cacheID));
     
                        // if we got here, everything completed successfully.
                        usw.commitTran();
     
                        break;
                    } catch (DeadlockException e) {
                        // let the deadlock handler decide whether the call is retried
                        m_dlh.handleDeadlock(e);
     
                        continue;
                    }
                }
            }
		} catch (Exception e2) {
            throw new CacheException(e2);
        }
        return cacheID;
    }

    /**
     * Load the cache metadata for an entry from the database.
     */
    protected void getEntryInfo(ICacheEntry entry) throws CacheException {

        // get the key from the entry
        ICacheKey key = entry.getKey();

        try {
				try (ISqlWorker usw = getMetaContext().createWorker()) {
				{
					// The out values are, in order: modified time, expiration time, valid flag and
					// cache id, matching the setters below.
					int[] outtypes = { Types.NUMERIC, Types.NUMERIC, Types.BIT, Types.INTEGER};
                Object[] params = new Object[] {
                        new Integer(key.getPrimaryKey()),
                        new Integer(key.getSecondKey()),
                        new Integer(key.getKeyA()),
                        new Integer(key.getKeyB()),
                        (key.getKeyName() == null ? ISqlWorker.VARCHAR_NULL
                        		: key.getKeyName()) };
					Object[] vret = usw.executeQueryProcOut("spCacheGetInfo",
														params, outtypes);
                entry.setModified(Atomic.getLong(vret[0]));
                entry.setExpiration(Atomic.getLong(vret[1]));
                entry.setIsValid(Atomic.getBoolean(vret[2]));
                entry.setCacheId(Atomic.getInt(vret[3]));
				}
			}
        } catch (Exception e) {
            throw new CacheException(e);
    }
    }

    /**
     * Load cache data blob and unpickle it.
     */
    protected void loadBlob(ICacheEntry entry) throws CacheException {

        // mwsstats start
        PerfUtil.actionStart(m_getTokenPers);

        try {
				try (ISqlWorker usw = getMetaContext().createWorker()) {

            Object[] params = new Object[] { new Integer(entry.getCacheId()) };

            // get the rs
			{
				// Reads only the first row. If there is none, the value stays null, and getEntry
				// treats that as a miss.
				ResultSet rs = usw.executeQueryProcResult("spCacheGetValue", params);
				{
				Object data = null;
				if (rs.next()) {
                        // get the bytes
                        byte[] b = usw.getBlob(rs, 1);

					// deserialize the value
                        data = getObjectFromBytes(b);
				}
				entry.setValue(data);
			}
		}
            }
        } catch (Exception e) {
            throw new CacheException(e);
        } finally {
            PerfUtil.actionEnd(m_getTokenPers);
        }
    }

    // cache methods

    /**
     * Add an object to the cache. NOTE: The management of the transient cache
     * in this class is not synched; keep this in mind with multithreaded access.
     */
    public void put(ICacheKey key, long maxAge, Object data) {

        long now = System.currentTimeMillis();

        // mwsstats start
        PerfUtil.actionStart(m_putToken);
        ICacheEntry entry = null;

        // A maxAge of 0 means no expiry and is stored as 0. Otherwise it is an absolute time, for
        // example now 1000 plus maxAge 500 gives 1500. putProc receives this absolute value and
        // sends NULL when it is not positive.
        long expire = (maxAge == 0 ? 0 : now + maxAge);
        try {

            // do a get from TransientCache to get an ICacheEntry
            entry = m_transCache.getEntry(key);
            if (entry != null) {

                // set the expiration, the value and the timestamp
                entry.setExpiration(expire);
                entry.setValue(data);
                entry.setModified(now);
                // Updating an existing entry in place skips TransientCache.put, so the entry is
                // moved to the head of the list by hand to keep it most recently used.
                m_transCache.m_entryList.moveToHead((CacheEntry) entry);
            } else {
                // don't have one -- put one in.
                m_transCache.put(key, maxAge, data);

                // note: we must do a get from TransientCache now because it
                // will
                // have done some pestering around with the cache entries.
                entry = m_transCache.getEntry(key);
                entry.setModified(now);
            }

            // set the cache info and the timestamps in the db
            int cacheID = putProc(key, expire, data, entry.getCacheId(), now);

            // The cache id is set only once. An id already held from an earlier put is kept even
            // if the database returned a different one.
            if (entry.getCacheId() == 0) {
                entry.setCacheId(cacheID);
            }
        } catch (CacheException e) {
            logger.warn("DependentCache.put() failed", e);

            // toast the entry
            entry = m_transCache.getEntry(key);
            if (entry != null)
                entry.setIsValid(false);

            dumpEntry(entry);
        } finally {
            PerfUtil.actionEnd(m_putToken);
        }
    }

    /**
     * Get an object out of the cache.
     */
    public ICacheEntry getEntry(ICacheKey key) {

        PerfUtil.actionStart(m_getToken);
        ICacheEntry entryTrans = null;
        try {
            // first, see if we can get the CacheEntry out of memory
            ICacheEntry entry = m_transCache.getEntry(key);
            // if we have valid data, then return it; if not, need work.
            if (entry != null && entry.getIsValid()
                    && !entry.isExpired(System.currentTimeMillis())
                    && entry.getCacheId() != 0)
                return entry;

            entry = new BaseEntry(key);
            getEntryInfo(entry);
            // now we have a data structure which is either in the DB or not-there
            // if it isn't there, we want to make sure its also not in mem. if it
            // *is* there, then we need to lookup the blob, load it, and add it to
            // the memory.

            if ((entry.getCacheId() == 0) || (!entry.getIsValid())
                    || entry.isExpired(System.currentTimeMillis())) {

                // stats: miss
                PerfUtil.actionStart(m_missToken);
                PerfUtil.actionEnd(m_missToken);

                // be sure its out of memory!
                m_transCache.flush(key);
                return null;
            }

            loadBlob(entry);

            // if we can't load the blob, cache entry is bogus
            if (entry.getValue() == null) {
                // stats: miss (closest thing to what we're doing)
                PerfUtil.actionStart(m_missToken);
                PerfUtil.actionEnd(m_missToken);

                // be sure its out of memory!
                m_transCache.flush(key);
                return null;
            }

            // we have good info -- pop it into cache
            putInTransientCache(key, entry);

            // note: we must do a get from TransientCache now (again) to ensure
            // that the data we pushed in to memory has not been promptly discarded
            // by the chunky bastard.
            entryTrans = m_transCache.getEntry(key);

            // set the cache info and the timestamps
            entryTrans.setModified(entry.getModified());
            entryTrans.setExpiration(entry.getExpiration());
            entryTrans.setIsValid(true);
            if (entry.getCacheId() == 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Cache entry 0 in get entry");
                }
            }
            entryTrans.setCacheId(entry.getCacheId());

        } catch (CacheException e) {

            logger.warn("DependentCache.getEntry() failed.", e);

            // closest thing to what we're doing...
            PerfUtil.actionStart(m_missToken);
            PerfUtil.actionEnd(m_missToken);

            return null;
        } finally {
            PerfUtil.actionEnd(m_getToken);
        }

        return entryTrans;
    }

    /**
     * Put the value of a loaded entry into the transient cache. Subclasses may
     * override this.
     */
    protected void putInTransientCache(ICacheKey key, ICacheEntry entry) {

        m_transCache.put(key, entry.getValue());
    }

    /**
     * Get the modified date of an object by key.
     */
    public long getModified(ICacheKey key) {
        return m_transCache.getModified(key);
    }

    /**
     * Get simply the contents, no cache metadata.
     */
    public Object getValue(ICacheKey key) {
        ICacheEntry entry = getEntry(key);
        return (entry == null) ? null : entry.getValue();
    }

    /**
     * Flush an object out of the cache by key.
     */
    public void flush(ICacheKey key) {

        m_transCache.flush(key);
    }

    public void refresh(ICacheKey key, boolean refreshRemote) {

    }

    public void update(ICacheKey key) {
    }

    /**
     * Method getName.
     */
    public String getName() {
        return m_name;
    }

    // statistics

    /**
     * Method getSize.
     */
    public int getSize() {
        return m_transCache.getSize();
    }

    /**
     * Set a new max size given in objects.
     */
    public void setMaxSize(int size) {
        m_transCache.setMaxSize(size);
    }

    @Override
    public void setMaxSizeLocalCache(int size) {
        m_transCache.setMaxSize(size);

    }

    /**
     * Method getMaxSize.
     */
    public int getMaxSize() {
        return m_transCache.getMaxSize();
    }

    // key factory methods

    /**
     * Create a key.
     */
    public ICacheKey createKey(int keyA, int keyB, String keyName,
            int secondKey) {
        return new BaseKey(keyA, keyB, keyName, secondKey);
    }

    public ICacheKey createKey(IThingID thingIDA, IThingID thingIDB,
            String keyName, int secondKey) {
        // A null thing id becomes 0 for that key part.
        ICacheKey key = new BaseKey((thingIDA == null ? 0 : thingIDA.getDbID()
                .intValue()), (thingIDB == null
                ? 0
                : thingIDB.getDbID().intValue()), keyName, secondKey);

        return key;
    }

    /**
     * Create a key.
     */
    public ICacheKey createKey(int primaryKey) {
        return new BaseKey(primaryKey);
    }

    /**
     * Create a key.
     */
    public ICacheKey createKey() {
        return new BaseKey();
    }

    // util methods

    private static final String BAOS_KEY = DependentCache.class.getName()
			+ '.' + CACHE_CATEGORY;

    /**
     * Save object in cache to a byte array so it can be stored in the DB.
     */
    protected byte[] getBytesFromObject(Object data) throws CacheException {
        byte[] byteData = null;

        // The stream is keyed per thread by BAOS_KEY, so serialization can reuse its buffer;
        // toByteArray takes a copy before the stream is used again.
        ByteArrayOutputStream byteStream = new TLSByteArrayOutputStream(
                BAOS_KEY);

        // Values that are not Serializable are refused before any database work, so put fails and
        // the in-memory entry is marked invalid.
        if (data instanceof Serializable) { // check that
            try {
                try (ObjectOutputStream objectStream = new ObjectOutputStream(
                        byteStream)) {
                    objectStream.writeObject(data);
                    byteData = byteStream.toByteArray();
                }
            } catch (Exception e) {
                throw new CacheException(e);
            }
        } else {
            throw new CacheException(Service.class, "POP.004.0069");
        }

        return byteData;
    }

    /**
     * De-serialize the byte array stored in DB cache back into object.
     */
    protected Object getObjectFromBytes(byte[] objectAsBytes)
            throws CacheException {
        Object obj = null;
        ByteArrayInputStream inbytes = new ByteArrayInputStream(objectAsBytes);
        try {
        ObjectInputStream inObject = new ObjectInputStream(inbytes);
        obj = inObject.readObject();
        inObject.close();
        } catch (Exception e) {
            throw new CacheException(e);
        }

        return obj;
    }

    /**
     * Do the actual work of the invalidation.
     */
    protected int doInval(ResultSet rs) throws SQLException {
        int i = 0;

        ICache cache;
        ICacheKey key;
        int primary, secondary, keyA, keyB, cacheID;
        String keyName;

        while (rs.next()) {
            primary = rs.getInt(1);
            secondary = rs.getInt(2);
            keyA = rs.getInt(3);
            keyB = rs.getInt(4);
            keyName = rs.getString(5);
            cacheID = rs.getInt(6);

            // Each result row names the cache that owns the key, so the invalidation reaches every
            // registered cache, not only this one. Rows for unknown cache ids are still counted in
            // the result.
            cache = cm.getCache(cacheID);
            if (cache != null) {
                // now reconstruct the key
                if ((keyA == 0) && (keyB == 0) && (keyName == null)) {
                    key = cache.createKey(primary);
                    key.setSecondKey(secondary);
                } else {
                    key = cache.createKey(keyA, keyB, keyName, secondary);
                }

                // and a local flush
                cache.flush(key);
            } else if (logger.isDebugEnabled()) {
                logger.debug("Invalid cache ID: " + cacheID);
            }
            i++;
        }

        return i;
    }

    private void dumpKey(ICacheKey key) {
     // just exit if debug logging is not enabled
        if (!logger.isDebugEnabled()) {
            return;
        }
		if (key == null) {
			logger.debug("Key is null");
		} else {
			// for efficiency we must call isDebugEnabled before calling logger (a
			// second time) to find out if we should be logging at debug
        if (logger.isDebugEnabled()) {
            logger.debug("*Key*Primary:" + key.getPrimaryKey()
                    + "\tSecondary:" + key.getSecondKey() + "\tKey A:"
                    + key.getKeyA() + "\tKey B:" + key.getKeyB() + "\tName:"
                        + (key.getKeyName() == null ? "null name"
                                : key.getKeyName()));
			}
		}
    }

    protected void dumpEntry(ICacheEntry entry) {
     // just exit if debug logging is not enabled
        if (!logger.isDebugEnabled()) {
            return;
        }
		if (entry == null) {
			logger.debug("Entry is null");
		} else {

			dumpKey(entry.getKey());

            // for efficiency we must call isDebugEnabled before calling
            // logger (a
            // second time) to find out if we should be logging at
            // debug
            if (logger.isDebugEnabled()) {
                logger
                        .debug("*Entry*Cache ID:" + entry.getCacheId()
                                + "\tExpiration:" + entry.getExpiration()
                                + "\tModified:" + entry.getModified()
                                + "\tIs Valid:" + entry.getIsValid());
			}
		}
    }

    // invalidation

    /**
     * Invalidate one or more cache items based on the key, as configured by the
     * inval flags.
     */
    public int invalidateByKey(ICacheKey key, int invalFlags)
            throws CacheException {

        int ret;
        // stat
        PerfUtil.actionStart(m_invalKeyToken);

        try {
            try (ISqlWorker usw = getMetaContext().createWorker()) {
			{
				// flag bits: 8 primary, 0x10 secondary, 1 key A, 2 key B, 4 key name
				Object[] params = new Object[] {
                        ((invalFlags & 8) > 0
                                ? new Integer(key.getPrimaryKey())
                                : ISqlWorker.INTEGER_NULL),
                        ((invalFlags & 0x10) > 0
                                ? new Integer(key.getSecondKey())
                                : ISqlWorker.INTEGER_NULL),
                        ((invalFlags & 1) > 0
                                ? new Integer(key.getKeyA())
                                : ISqlWorker.INTEGER_NULL),
                        ((invalFlags & 2) > 0
                                ? new Integer(key.getKeyB())
                                : ISqlWorker.INTEGER_NULL),
                        ((invalFlags & 4) > 0
                                ? key.getKeyName()
                                : ISqlWorker.VARCHAR_NULL),
                        BigDecimal.valueOf(System.currentTimeMillis()),
                        ISqlWorker.LONG_NULL, new Boolean(false) };

				// can be a blocking call
				ResultSet rs = usw.executeQueryProcResult("spCacheInval", params);

				// Only local caches are flushed here; the count is the number of rows returned,
				// including rows skipped because their cache is unknown.
				ret = doInval(rs);
			}
		}
        } catch (Exception e) {
            throw new CacheException(e);
        } finally {
            PerfUtil.actionEnd(m_invalKeyToken);
        }
        return ret;
    }

    /**
     * Force cache to perform cleanup.
     */
    public void purgeCache() {
        try {
			try (ISqlWorker usw = getMetaContext().createWorker()) {
            // The current time is passed so the procedure can remove entries that have expired by
            // then. Errors are only logged, so purging is best effort.
            usw.executeUpdateProc("spCacheGC",
                    new Object[] { BigDecimal.valueOf(System.currentTimeMillis()) });
        }
        } catch (Exception e) {
            logger.error("Unable to purge cache", e);
        }
    }
}
