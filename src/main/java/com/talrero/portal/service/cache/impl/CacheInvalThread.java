/*
 * A background thread that, on each run, asks the database which cache entries changed since the
 * last check and flushes those keys from the caches the cache manager finds by numeric id. Check
 * times come from the database clock through a stored procedure, and the time read before each
 * query becomes the start of the next window. Rows for cache ID 2 are skipped, and pooled keys
 * that reach the end of the loop are checked back into their pool.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.rtl.util.thread.ControllableThread;

import java.sql.ResultSet;
import java.sql.Timestamp;

import org.slf4j.Logger;

public class CacheInvalThread extends ControllableThread {

    private Logger logger = LoggingUtils.getLogger( "dataAccess", getClass());

    /**
     * Start of the change window passed to spCacheGetInvalList; null until the first run sets it.
     */
    private Timestamp m_lastTime = null;
    protected boolean m_stopped;


    /**
     * waitTime is handed to ControllableThread as the pause between runs, which the log message
     * gives in milliseconds.
     */
    public CacheInvalThread(int waitTime) {

        super(waitTime);
        
        logger.info("Cache Invalidation Thread started with sleep of "+waitTime+"ms");
    }
    
    
    /**
     * @see com.talrero.rtl.util.thread.ControllableThread#onRun()
     */
    public void onRun() {

    	// Local clock time, read once per run and compared against each row's expiration.
    	long time = System.currentTimeMillis();
    	ResultSet rs = null;

    	Timestamp lastTime = null;

    	try {
    		
    		try (ISqlWorker worker = DataManager.createWorker()) {
	            
	    		// On the first run the window starts now, so only changes made after the thread
	    		// starts are picked up.
	    		if (m_lastTime == null) {
	        		m_lastTime = getCheckTime(worker);
	    		}
	    		final Object[] params = new Object[]{m_lastTime};
	
	    		// Read before the query runs, so a change written during the query falls into the
	    		// next window as well and is not missed.
	    		lastTime = getCheckTime(worker);
	
	            rs = worker.executeQueryProcResult("spCacheGetInvalList", params);
	    		
	            // Get the Cache Manager to get to the caches
	            ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
	            ICache cache = null;
	            
	    		while(rs.next()){
					int primary = rs.getInt(1);
					int secondary = rs.getInt(2);
					int keyA = rs.getInt(3);
					int keyB = rs.getInt(4);
					String keyName = rs.getString(5);
					boolean isValid = rs.getBoolean(6);
					long expr = rs.getLong(7);
					long mod = rs.getLong(8);
                    int cacheID = rs.getInt(9);
					
                    // Create the new CacheKey
                    ICacheKey key;
					// A row with keyA and keyB both zero and no name denotes a primary-only key;
					// any other row denotes a compound key. In both cases an unknown cache id
					// skips the row.
					if (keyA == 0 && keyB == 0 && keyName == null) {
                        cache = cacheManager.getCache(cacheID);
                        if (cache == null) {
                            if (logger.isDebugEnabled())logger.debug("Invalid cache ID: "+cacheID);
                            continue;
                        }
                        key = cache.createKey(primary);
						key.setSecondKey(secondary);
					} else {
                        cache = cacheManager.getCache(cacheID);
                        if (cache == null) {
                            if (logger.isDebugEnabled())logger.debug("Invalid cache ID: "+cacheID);
                            continue;
                        }
                        key = cache.createKey(keyA, keyB, keyName, secondary);
					}
                    
					// An expiration of 0 means the row never expires. A still-valid row flushes
					// only if the cached entry is older: cached time 500 against row 800 flushes,
					// cached 900 keeps it, and 0 (nothing cached) flushes. Invalid or expired rows
					// are always flushed.
					if(isValid && (expr > time || expr == 0)) {
						long cmod = cache.getModified(key);
						if (cmod == 0 || cmod < mod) {
                            // entries of the alias cache (ID 2) are never invalidated here
                            if (cacheID == 2){ 
                                if (logger.isDebugEnabled())logger.debug("AliasCache.skip invalidation: " + keyName );
                                continue;
                            } else {
    							cache.flush(key);
                            }
						}
					} else {
                        // entries of the alias cache (ID 2) are never invalidated here
                        if (cacheID == 2){ 
                            if (logger.isDebugEnabled())logger.debug("AliasCache.skip invalidation: " + keyName );
                            continue;
                        } else {
                            cache.flush(key);
                            }
					}
					// return pooled keys to their pool
					if( key instanceof IPooledObject) {
						IObjectPool pool = ((IPooledObject)key).getPool();
						if( pool != null ) {
							pool.checkIn( (IPooledObject)key );
						}
					}
				}
            }
    	}
    	catch(Exception e){
    		// The error is logged and the thread carries on, so the next run tries again.
    		logger.error("Error in CacheInvalThread", e);
    	}
    	// Runs after success or failure. If the failure came before the new time was read, this is
    	// null and the next run starts its window at the time it reads then.
    	m_lastTime =lastTime;
    }


    /**
     * This method returns the current host system time.
     * 
     * @param worker    The SQL worker used for the query
     * 
     * @return Timestamp    The current system time of the host
     */
    protected Timestamp getCheckTime(ISqlWorker worker)
    {
        try
        {
            // Expects one TIMESTAMP output parameter; any failure is logged and the local host
            // time is used instead.
            Object [] results = worker.executeQueryProcOut("spCacheGetSysTime", null, new int[] { java.sql.Types.TIMESTAMP });
            
            return (Timestamp)results[0];
        }
        catch(Exception e)
        {
            logger.warn(e.getMessage(), e);
        }

        // In case of error, return the current time for the system host
        return new Timestamp(System.currentTimeMillis());
    }
    
    /**
     * Does nothing; caches are looked up through the cache manager for each row instead.
     */
    public void addCache(ICache cache) {
    }
    
    public void removeCache(ICache cache) {
    }
}
