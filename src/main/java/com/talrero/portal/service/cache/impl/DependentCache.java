/*
 * Records dependencies between cache entries and thing IDs in the database and invalidates entries
 * through them. Each operation opens an ISqlWorker in try-with-resources and calls one stored
 * procedure, keyed by the entry's cache id or by this cache's type id. The invalidation procedures
 * return a result set that doInval from DBCache processes. Reports and flushes also cover
 * m_transCache after the database step. Failures surface as CacheException, except in getReport,
 * which logs them and returns null.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.caches.IDependentCache;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.rtl.util.PerfUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.slf4j.Logger;

public class DependentCache extends DBCache implements IDependentCache {
	private Logger logger = LoggingUtils.getLogger("dataAccess", this.getClass());

	/**
	 * Passes the entry's cache id, the thing string and true to spCacheSetDep. A null thing string
	 * clears the entry's dependencies instead, and a null entry does nothing.
	 */
	public void setAllDependencies(ICacheEntry entry, IThingIDList thingIDs)
	throws CacheException
	{
		if (entry == null)
			return;
		String things = thingIDs.getThingString();
		if (things == null)
		{
			clearDependencies(entry);
			return;
		}

		try(ISqlWorker worker = getMetaContext().createWorker()) {
			Object[] args = { new Integer(entry.getCacheId()), things, new Boolean(true) };
			worker.executeUpdateProc("spCacheSetDep", args);
		}
		catch (SQLException e)
		{
			// SQL failures are logged with a dump of the entry before being wrapped; a
			// MetaException from the meta context is wrapped without logging.
			logger.debug("setAllDependencies Error:");
			dumpEntry(entry);
			logger.debug(e.getMessage(), e);
			throw new CacheException(e);
		} catch (MetaException me) {
			throw new CacheException(me);
		}
	}

	/**
	 * Unlike the other dependency methods, this one has no null check on entry; the resulting
	 * NullPointerException is wrapped in CacheException by the catch-all.
	 */
	public void clearDependencies(ICacheEntry entry)
	throws CacheException
	{
		try {
			try(ISqlWorker worker = getMetaContext().createWorker()) {
				Object[] args = { new Integer(entry.getCacheId()) };
				worker.executeUpdateProc("spCacheClearDep", args);
			}
		}
		catch (Exception e)
		{
			throw new CacheException(e);
		}
	}

	/**
	 * Makes the same procedure call as setAllDependencies but with false as the last argument. A
	 * null thing string is ignored here rather than clearing the dependencies.
	 */
	public void addDependencies(ICacheEntry entry, IThingIDList thingIDs)
	throws CacheException
	{
		if (entry == null)
			return;
		String things = thingIDs.getThingString();
		if (things == null)
			return;

		try(ISqlWorker worker = getMetaContext().createWorker()) {
			Object[] args = { new Integer(entry.getCacheId()), things, new Boolean(false) };
			worker.executeUpdateProc("spCacheSetDep", args);
		}
		catch (SQLException e)
		{
			logger.debug("AddDependencies Error");
			dumpEntry(entry);
			logger.debug(e.getMessage(), e);
			throw new CacheException(e);
		} catch (MetaException me) {
			throw new CacheException(me);
		}
	}

	/**
	 * Calls spCacheRemoveDep with the entry id and the thing string; a null entry or a null thing
	 * string does nothing.
	 */
	public void removeDependencies(ICacheEntry entry, IThingIDList thingIDs)
	throws CacheException
	{
		if (entry == null)
			return;
		String things = thingIDs.getThingString();
		if (things == null)
			return;

		try(ISqlWorker worker = getMetaContext().createWorker()) {
			Object[] args = { new Integer(entry.getCacheId()), things };
			worker.executeUpdateProc("spCacheRemoveDep", args);
		}
		catch (Exception e)
		{
			throw new CacheException(e);
		}
	}

	public void invalidateByDep(IThingID thingID)
	throws CacheException
	{
		if (thingID == null)
			return;

		// The perf action is closed in finally, so it ends on both success and failure.
		PerfUtil.actionStart(m_invalDepToken);
		try(ISqlWorker worker = getMetaContext().createWorker()) {
			// The current time in milliseconds is passed as a BigDecimal, and the count returned
			// by doInval is discarded here.
			Object[] args = { thingID.getDbID(), BigDecimal.valueOf( System.currentTimeMillis() ) };
			ResultSet rs = worker.executeQueryProcResult("spCacheHandleDeps", args);
			doInval( rs );
		}
		catch (Exception e)
		{
			throw new CacheException(e);
		}
		finally
		{
			PerfUtil.actionEnd(m_invalDepToken);
		}
	}

	public int invalidateByDepKey(IThingID thingID, ICacheKey key, int invalFlags)
	throws CacheException
	{
		PerfUtil.actionStart(m_invalKeyToken);
		// Each bit of invalFlags selects one key part to pass, and the unselected parts go as
		// null: 8 primary key, 0x10 second key, 1 keyA, 2 keyB, 4 key name. For example,
		// invalFlags 9 passes only the primary key and keyA. thingID is not null-checked here, and
		// key must be non-null whenever any of these bits is set.
		try(ISqlWorker worker = getMetaContext().createWorker()) {
					
			// pass nulls for the params we don't use
			Object params[] = {
					thingID.getDbID(),
					(invalFlags & 8) > 0 ? new Integer(key.getPrimaryKey()) : null,
							(invalFlags & 0x10) > 0 ? new Integer(key.getSecondKey()) : null,
									(invalFlags & 1) > 0 ? new Integer(key.getKeyA()) : null,
											(invalFlags & 2) > 0 ? new Integer(key.getKeyB()) : null,
													(invalFlags & 4) > 0 ? key.getKeyName() : null,
															BigDecimal.valueOf( System.currentTimeMillis() ),
															ISqlWorker.LONG_NULL,
															new Boolean(false),
			};

			ResultSet rs = worker.executeQueryProcResult("spCacheInvalDep", params);
			// Returns the count that doInval reports for the result set.
			return doInval( rs );
		}
		catch (Exception e)
		{
			throw new CacheException(e);
		}
		finally
		{
			PerfUtil.actionEnd(m_invalKeyToken);
		}
	}

	public String getReport(int detailLevel, boolean sendtoLog)
	{
		try(ISqlWorker worker = getMetaContext().createWorker()) 
		{
			// Seven integer outputs, read by position below; the array returned by the call
			// replaces params.
			int outTypes[] = {
					Types.INTEGER,
					Types.INTEGER,
					Types.INTEGER,
					Types.INTEGER,
					Types.INTEGER,
					Types.INTEGER,
					Types.INTEGER
			};
			Object params[] = { BigDecimal.valueOf( System.currentTimeMillis() ), new Integer(m_cacheTypeID) };
			params = worker.executeQueryProcOut("spCacheGetStats", params, outTypes);
			StringBuffer report = new StringBuffer(1000);
			report.append("\nStatus report for cache: ").append(m_name).append('\n');
			report.append("-----------------------------------------------\n");
			report.append("Cache ID:").append(m_cacheTypeID).append('\n');
			report.append("Cache size:").append(Atomic.getInt(params[0])).append('\n');
			report.append("Unique keys:").append(Atomic.getInt(params[1])).append('\n');
			report.append("Valid entries:").append(Atomic.getInt(params[2])).append('\n');
			// Invalid entries are derived rather than fetched: total size minus valid entries, so
			// a size of 100 with 80 valid reports 20.
			report.append("Invalid entries:").append(Atomic.getInt(params[0])-Atomic.getInt(params[2])).append('\n');
			report.append("Expired entries:").append(Atomic.getInt(params[3])).append('\n');
			report.append("Expirable entries:").append(Atomic.getInt(params[4])).append('\n');
			report.append("Total dependencies:").append(Atomic.getInt(params[5])).append('\n');
			report.append("Entries with dependencies:").append(Atomic.getInt(params[6])).append('\n');

			String rep = report.toString();
			if( sendtoLog ) 
			{
				logger.info( rep );
			}
			
			// The transaction cache's report is fetched with the same arguments and appended only
			// when it is non-null; the log flag applies to it separately.
			String trans = m_transCache.getReport(detailLevel, sendtoLog);
			
			if( trans != null ) {
				rep = rep + trans;
			}
			
			return rep;
		}
		catch (Exception ex) 
		{
			// Any failure, including in the transaction cache report, is logged, and null is
			// returned instead of a partial report.
			logger.warn("DependentCache.getReport failed", ex);
			return null;
		}
	}

	/**
	 * Always false: this cache never reports itself as clustered.
	 */
	public boolean isClustered() {
		return false;
	}

	/**
	 * Flushes this cache type's database entries first; if that procedure throws, m_transCache is
	 * not flushed.
	 */
	public void flushAll(boolean flushRemote) throws CacheException {
		try {
			try(ISqlWorker worker = getMetaContext().createWorker()) {			
				worker.executeUpdateProc("spCacheHashFlush", new Object[]{new Integer(m_cacheTypeID)});			   
				m_transCache.flushAll(flushRemote);
			} 
		} catch (Exception e) {
			throw new CacheException(e); 		
		}
	}

	@Override
	public void flushAll(String[] valueClassNames, boolean flushRemote) throws CacheException {
		// class names are ignored; the whole cache is flushed
		flushAll(flushRemote);
	}
}
