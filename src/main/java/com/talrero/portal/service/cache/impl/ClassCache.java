/*
 * Keeps class-related cache entries in the database through stored procedures, keyed by class
 * loader name, class name and zone id. Keys come from the createKey variants. putProc writes an
 * entry's metadata with a procedure and then stores the serialized value as a blob in
 * tblCacheClass. getEntryInfo and loadBlob read the metadata and the value back in that order. The
 * invalidation procedures return the rows they affected, and doInval flushes each one. flushAll
 * and getReport also work on the transient cache held in the inherited m_transCache.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.caches.IClassCache;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PerfUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.slf4j.Logger;

public class ClassCache extends DBCache implements IClassCache {

	private Logger logger = LoggingUtils.getLogger("dataAccess", getClass());

	/**
	 * Splits a combined key name into class loader name and class name in createKey(int, int,
	 * String, int).
	 */
	protected static final String KEY_SEPARATOR = "/";
	
	public ClassCache() {
		super();
	}

	/* see comments for corresponding method in IClassCache */
	@Override
	public void init(boolean isClustered, 
								int maxSize,
								String name, 
								IMetaContext mc,
								String phase) {
	
		super.init(isClustered, maxSize, name, mc, phase);
	}
	
	/* see comments for corresponding method in IClassCache */
	@Override
	public ICacheKey createKey(String classLoaderName, String name, int zoneID) {
		return new ClassCacheKey(classLoaderName, name, zoneID);
	}

	/* see comments for corresponding method in ICache */
	@Override
	public ICacheKey createKey() {
		return new ClassCacheKey();
	}

	/* see comments for corresponding method in ICache */
	@Override
	public ICacheKey createKey(int keyA, int keyB, String keyName, int secondKey) {
		// keyA and keyB are ignored, and the name is split at the first separator only:
		// "app/com.x.Foo" gives loader "app" and name "com.x.Foo", "a/b/C" gives "a" and "b/C",
		// and "Foo" with no separator gives loader "" and name "Foo"; a null keyName throws
		// NullPointerException at indexOf.
		String classLoaderName = null;
		String name = null;
		int pos = keyName.indexOf(KEY_SEPARATOR);
		if (pos >= 0) {
			classLoaderName = keyName.substring(0, pos);
			name = keyName.substring(pos + KEY_SEPARATOR.length());
		} else {
			classLoaderName = "";
			name = keyName;
		}
		return createKey(classLoaderName, name, secondKey);
	}	
	
	/* see comments for corresponding method in IClassCache */
	@Override
	public int invalidateByClass(String name) throws CacheException {
		PerfUtil.actionStart(m_invalKeyToken);
		try {
			// The arguments are the class name, the current time in milliseconds as BigDecimal,
			// null and false; the returned rows go to doInval, any exception is wrapped in
			// CacheException, and the perf token is ended in every case.
			try (ISqlWorker worker = getMetaContext().createWorker()) {
				Object[] args = new Object[] { name, BigDecimal.valueOf(System.currentTimeMillis()), null, new Boolean(false) };
				ResultSet rs = worker.executeQueryProcResult("spCacheClassInval", args);
				return doInval(rs);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			PerfUtil.actionEnd(m_invalKeyToken);
		}
	} 
	
	
	/* see comments for corresponding method in IClassCache */
	@Override
	public int invalidateByClassLoader(String classLoaderName) throws CacheException {
		PerfUtil.actionStart(m_invalKeyToken);
		try {
			try (ISqlWorker worker = getMetaContext().createWorker()) {
				Object[] args = new Object[] { classLoaderName, BigDecimal.valueOf(System.currentTimeMillis()), null, new Boolean(false) };
				ResultSet rs = worker.executeQueryProcResult("spCacheClassInvalByCL", args);
				return doInval(rs);
			}
		} catch (SQLException | MetaException e) {
			throw new CacheException(e);
		} finally {
			PerfUtil.actionEnd(m_invalKeyToken);
		}
	} 

	/* see comments for corresponding method in IClassCache */
	@Override
	public String[] getClassNames(String classLoaderName) throws CacheException {
		try {
			try (ISqlWorker worker = getMetaContext().createWorker()) {
				Object[] args = new Object[] { classLoaderName };
				// Returns the first column of each row; an empty result gives an empty array.
				ResultSet rs = worker.executeQueryProcResult("spCacheClassGetNamesByCL", args);
				return getStringArrayFromRS(rs);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		}
	}
	
	/* see comments for corresponding method in IClassCache */
	@Override
	public String[] getClassLoaderNames() throws CacheException {
		try {
			try (ISqlWorker worker = getMetaContext().createWorker()) {
				// The procedure takes no arguments, so null is passed instead of an array.
				ResultSet rs = worker.executeQueryProcResult("spCacheClassGetCLNames", null);
				return getStringArrayFromRS(rs);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		}
	}
	
	/**
	 * Flushes every key listed in the result set.
	 * 
	 * @param rs rows of class loader name, class name and zone id; may be null
	 * @return number of flushed keys
	 * @throws SQLException
	 */
	@Override
	protected int doInval(ResultSet rs) throws SQLException {
		// A null result set means nothing was invalidated and yields 0.
		if (rs == null) {
			return 0;
		}
		int i = 0;
		while(rs.next()) {
			// Columns are read as class loader name, class name and zone id, and every row counts
			// once, so a key listed twice is flushed and counted twice.
			ICacheKey key = createKey(rs.getString(1), rs.getString(2), rs.getInt(3));
			flush(key);
			i++;
		}
		return i;
	}
	
	@Override
	public int invalidateByKey(ICacheKey key, int invalFlags)
		throws CacheException {
		
		// invalFlags is not used; for a ClassCacheKey the total adds both the class-name and the
		// class-loader invalidation counts, so an entry matched by both may be counted twice.
		int result = invalidateByClass(key.getKeyName());
		if (key instanceof ClassCacheKey) {
			result += invalidateByClassLoader(((ClassCacheKey)key).getClassLoaderName());
		}
		return result;
	}

	public String getReport(int detailLevel, boolean sendtoLog) {
		try {
			try (ISqlWorker worker = getMetaContext().createWorker()) {
				// The procedure returns six integers: size, valid, expired, expirable, JSP count
				// and workspace count.
				int[] outTypes = new int[] { 
					Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER };
				Object[] args = new Object[] { BigDecimal.valueOf(System.currentTimeMillis()) };
				args = worker.executeQueryProcOut("spCacheClassGetStats", args, outTypes);
				StringBuffer report = new StringBuffer(1000);
				report.append("\nStatus report for DB cache (ClassCache): ").append(m_name).append('\n');
				report.append("-----------------------------------------------\n");
				report.append("Cache size:").append(Atomic.getInt(args[0])).append('\n');
				report.append("Valid entries:").append(Atomic.getInt(args[1])).append('\n');
				// Invalid entries are derived rather than returned: size 10 with 7 valid reports 3
				// invalid.
				report.append("Invalid entries:").append(Atomic.getInt(args[0]) - Atomic.getInt(args[1])).append('\n');
				report.append("Expired entries:").append(Atomic.getInt(args[2])).append('\n');
				report.append("Expirable entries:").append(Atomic.getInt(args[3])).append('\n');
				report.append("Total JSP's:").append(Atomic.getInt(args[4])).append('\n');
				report.append("Total Workspaces:").append(Atomic.getInt(args[5])).append('\n');

				String rep = report.toString();
				if (sendtoLog) {
					logger.info(rep);
				}
				// Only the database part is logged here; the transient report gets the same
				// sendtoLog flag and is appended only when it is not null.
				String trans = m_transCache.getReport(detailLevel, sendtoLog);
				if (trans != null) {
					rep += trans;
				}
				return rep;
			}
		} catch (Exception ex) {
			// Any failure, including in the transient report, is logged and turns the whole report
			// into null.
			logger.warn("ClassCache.getReport failed", ex);
			return null;
		}
	}

	/**
	 * Does nothing; there is no purge for this cache.
	 */
	@Override
	public void purgeCache() {
	}

	@Override
	protected int putProc(ICacheKey key,
								 long maxAge, 
								 Object data, 
								 int cacheIDUpd,
								 long now) throws CacheException {
		ISqlWorker worker = null;
		// The value is serialized before a worker is created, so serialization happens outside the
		// retry loop and the transaction.
		byte[] dataBytes = getBytesFromObject(data);
		try {
			worker = getMetaContext().createWorker();
			// Auto-commit is off so the metadata procedure and the blob update are committed
			// together at the commit below, or rolled back together on failure.
			worker.getConnection().setAutoCommit(false);
			int[] outTypes = new int[] { Types.INTEGER };
			Object[] outValues;
			Object[] args = new Object[] { 
				((ClassCacheKey)key).getClassLoaderName(), key.getKeyName(), new Integer(key.getSecondKey()),
				BigDecimal.valueOf(now), 
				(maxAge > 0 ? BigDecimal.valueOf(maxAge) : null), new Boolean(true) };
			// The deadlock state is reset once, and each DeadlockException is passed to
			// handleDeadlock before the procedure is tried again; the loop only leaves through a
			// return or a thrown exception.
			m_dlh.initDeadlock();
			for (;;) {
				try {
					outValues = worker.executeQueryProcOut("spCacheClassPutUpdate", args, outTypes);
					int cacheID = Atomic.getInt(outValues[0]);
					// A zero id from the procedure falls back to cacheIDUpd from the caller; if
					// that is also zero there is no row to put the blob into, and MetaException is
					// thrown.
					if ( cacheID == 0) {
						cacheID = cacheIDUpd;
					}
					if (cacheID == 0) {
						// error - no cache record in DB
						logger.warn("Cache failure.");
						throw new MetaException(Service.class, "POP.004.0068");
					} else {
						// perform direct blob update
						worker.executeBlobUpdate("tblCacheClass", "data", dataBytes, "idCache", new Integer(cacheID));
						worker.getConnection().commit();
					}
					return cacheID;
				} catch (DeadlockException e) {
					m_dlh.handleDeadlock(e);
				}
			}
		} catch (SQLException ex) {
			// If createWorker itself failed, worker is null and the rollback's
			// NullPointerException is swallowed by the empty catch, as is any rollback failure;
			// the original error is still rethrown.
			try {
				worker.getConnection().rollback();
			} catch (Exception ex1) {
			}
			throw new CacheException(ex);
		} catch (MetaException me) {
			try {
				worker.getConnection().rollback();
			} catch (Exception ex1) {
			}
			throw new CacheException(me);
		} finally {
			if ( worker != null) {
				worker.close();
			}
		}
	}

	@Override
	protected void getEntryInfo(ICacheEntry entry) throws CacheException {
		ICacheKey key = entry.getKey();
		try {
			try (ISqlWorker worker = getMetaContext().createWorker()) {
				// The outputs are modification time, expiration, validity flag and database cache
				// id; only the key name and zone id are passed, not the class loader name.
				int[] outTypes = new int[] { Types.NUMERIC, Types.NUMERIC, Types.BIT, Types.INTEGER };
				Object[] outValues;
				Object[] args = new Object[] { key.getKeyName(), new Integer(key.getSecondKey()) };
				outValues = worker.executeQueryProcOut("spCacheClassGetInfo", args, outTypes);
				entry.setModified(Atomic.getLong(outValues[0]));
				entry.setExpiration(Atomic.getLong(outValues[1]));
				entry.setIsValid(Atomic.getBoolean(outValues[2]));
				entry.setCacheId(Atomic.getInt(outValues[3]));
			}
		} catch (Exception ex) {
			throw new CacheException(ex);
		}
	}

	@Override
	protected void loadBlob(ICacheEntry entry) throws CacheException {
		PerfUtil.actionStart(m_getTokenPers);
		try {
			try (ISqlWorker worker = getMetaContext().createWorker()) {
				// Uses the cache id set by getEntryInfo, so the entry info must be loaded first;
				// if no row is found the value is set to null.
				Object[] args = new Object[] { new Integer(entry.getCacheId()) };
				ResultSet rs = worker.executeQueryProcResult("spCacheClassGetValue", args);
				Object data = null;
				if (rs.next()) {
					data = getObjectFromBytes(worker.getBlob(rs, 1));
				}
				entry.setValue(data);
			}
		} catch (Exception ex) {
			throw new CacheException(ex);
		} finally {
			PerfUtil.actionEnd(m_getTokenPers);
		}
	}

	/**
	 * ClassCache is never clustered.
	 */
	public boolean isClustered() {
		// The isClustered flag given to init has no effect on what this returns.
		return false;
	}

	/**
	 * Flushes only the transient cache.
	 */
	public void flushAll(boolean flushRemote) throws CacheException {
		// Persisted database entries are left in place; they are removed only through the
		// invalidation methods.
		m_transCache.flushAll(flushRemote);
	}
	

	/**
	 * Always returns null.
	 */
	@Override
	public IURI getURI() {
		return null;
	}

	/* see comments for corresponding method in ICache */
	public void flushAll(String[] valueClassNames, boolean flushRemote) throws CacheException {
		// This call ignores value class names for now, invoking override one.
		flushAll(flushRemote);
	}

	//---- composite key class ------------------------------------
	
	protected final class ClassCacheKey extends BaseKey {
		
		private static final long serialVersionUID = 8801586648242091016L;
		/**
		 * Class loader name. Can be null.
		 */
		protected String m_classLoaderName = "";
		
		public ClassCacheKey() {
			super();
		}
		
		/**
		 * 
		 * @param classLoaderName
		 * @param name
		 * @param zoneDbID
		 */
		public ClassCacheKey(String classLoaderName, String name, int zoneDbID) {
			// The key's first two numeric parts are fixed at 0, so class keys differ only by name,
			// zone id and class loader name.
			super(0, 0, name, zoneDbID);
			setClassLoaderName(classLoaderName);
		}
		
		public String getClassLoaderName() {
			return m_classLoaderName;
		}
	
		public void setClassLoaderName(String names) {
			m_classLoaderName = names;
		}
		
		/* see comments for corresponding method in BaseKey */
		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			// When obj is not a ClassCacheKey, super.equals alone decides; otherwise the class
			// loader names must also match, and two null names compare equal through
			// ObjectUtil.equal.
			return super.equals(obj) && 
							(!(obj instanceof ClassCacheKey) || 
								ObjectUtil.equal(m_classLoaderName, ((ClassCacheKey)obj).getClassLoaderName()));
		}
	}
	
	/**
	 * Reads the first column of every row in order and closes nothing; the caller's worker owns
	 * the result set.
	 */
	protected static String[] getStringArrayFromRS(ResultSet rs) throws SQLException {
		ArrayList<String> list = new ArrayList<String>();
		while(rs.next()) {
			list.add(rs.getString(1));
		}
		return list.toArray(new String[list.size()]);
	}

}
