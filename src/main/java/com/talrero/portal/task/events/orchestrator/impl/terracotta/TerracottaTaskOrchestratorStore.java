/*
 * Keeps task schedule entries in an Ehcache cache from TerracottaCacheManager and answers queries
 * against it by time window, rule and status. initialize must configure and activate the manager
 * before the cache is used, and shutdown deactivates it. Writes go through addOrUpdateEntries and
 * removals through removeEntries, and both work on the batches that
 * TaskOrchestratorUtil.divideList produces. Bulk rule and status operations run capped queries
 * again and again until nothing matches. The class is also its own locking service and hands lock
 * requests to one static TerracottaLockingService.
 */
package com.talrero.portal.task.events.orchestrator.impl.terracotta;

import com.talrero.portal.PortalException;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.orchestrator.ScheduleEntry;
import com.talrero.portal.task.events.orchestrator.impl.TaskChangeUpdater;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.ehcache.Cache;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;
import net.sf.ehcache.search.expression.Between;
import net.sf.ehcache.search.expression.Criteria;
import net.sf.ehcache.search.expression.EqualTo;
import net.sf.ehcache.search.expression.GreaterThan;
import net.sf.ehcache.search.expression.InCollection;
import net.sf.ehcache.search.expression.NotEqualTo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerracottaTaskOrchestratorStore 
	extends TerracottaBaseStore<ScheduleEntry>
	implements ITaskOrchestratorStore, ITaskOrchestratorStore.ILockingService {

    private static Logger logger = LoggerFactory.getLogger(TerracottaTaskOrchestratorStore.class);

	/**
	 * Attribute names that the search criteria below query on.
	 */
	private static final String FIELD_SCHEDULED_TIME = "scheduledTime";
	private static final String FIELD_STATUS = "status";

	// batch size for bulk cache puts and removals
	private static final int BATCH_SIZE = 5;
	
	/**
	 * Static, so every store instance takes and releases locks through the same service.
	 */
	private static TerracottaLockingService lockService = new TerracottaLockingService();
	
	/**
	 * Looked up on each call, not held. getEntries, the count methods, the removal methods and
	 * allChangeStatus all treat a null cache as empty or as nothing to do.
	 */
	@Override
	public Cache getCache() {
		return TerracottaCacheManager.getInstance().getScheduleCache();
	}

	/**
	 * The manager is configured from the given properties first and activated second. Call this
	 * before any cache access.
	 */
	public void initialize(Properties configuration) {
		TerracottaCacheManager.configure(configuration);
		TerracottaCacheManager.getInstance().activate();
	}

	public void shutdown() {
		TerracottaCacheManager.getInstance().deactivate();
	}
	
	/**
	 * The key is the task ID and the rule ID joined by a colon: task 12 and rule 3 give "12:3".
	 */
	@Override
	public String getEntryID(ScheduleEntry entry) {
		return Integer.toString(entry.getTaskID()) + ":" + 
		       Integer.toString(entry.getRuleID());
	}

	/**
	 * The window starts at 0 and both bounds are exclusive, so an entry scheduled exactly at 0 is
	 * not returned.
	 */
	public List<ScheduleEntry> getEntries(long endTime, int maxEntries) throws PortalException {
		return getEntries(0, endTime, maxEntries);
	}

	/**
	 * Returns at most maxEntries entries in status 1 whose scheduledTime lies strictly between
	 * startTime and endTime. No ordering is requested, so the order is whatever the query yields.
	 */
	public List<ScheduleEntry> getEntries(long startTime, long endTime, int maxEntries) throws PortalException {
		List<ScheduleEntry> result = new ArrayList<ScheduleEntry>();

		// The context class loader is swapped to this class's loader for the query and restored in
		// finally, even when the query throws.
		ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
	
			Cache cache = getCache();
			if (cache != null) {
				Query query = cache.createQuery()
						  .includeValues()
						  .maxResults(maxEntries);
			
				// The two false flags make both bounds exclusive: with startTime 100 and endTime
				// 200, entries at 100 or 200 are skipped and an entry at 150 is returned.
				Criteria criteria = new Between(FIELD_SCHEDULED_TIME, startTime, endTime, false, false);
				// this has the purpose of just loading entries that are active (ie not marked for
				// deletion etc)
				criteria = criteria.and(new EqualTo(FIELD_STATUS, 1));
				query.addCriteria(criteria);
	
				Results results = query.execute();			
				for (Result each : results.all()) {
					result.add((ScheduleEntry) each.getValue());
				}
			}
	
			if (logger.isDebugEnabled()) {
				StringBuilder sb = new StringBuilder("getEntries between ");
				sb.append(new Date(startTime)).append(" and ").append(new Date(endTime));
				sb.append(": ").append(result.size());
				logger.debug(sb.toString());
			}
	
			return result;
		} finally {
			Thread.currentThread().setContextClassLoader(oldCL);			
		}
	}

	public void addEntries(List<ScheduleEntry> entries) throws PortalException {
		addOrUpdateEntries(entries);
	}

	/**
	 * Writes only when getEntry finds an entry for the same task and rule. Otherwise it returns
	 * false and writes nothing.
	 */
	public boolean updateEntry(ScheduleEntry entry) throws PortalException {
		ScheduleEntry oldEntry = getEntry(entry.getTaskID(), entry.getRuleID());
		if (oldEntry != null) {
			logger.debug("Updating entry " + entry.getTaskID() + ":" + entry.getRuleID());
            addEntry(entry);
			return true;
		} else {
			return false;
		}
	}

	public void updateEntries(List<ScheduleEntry> entries) throws PortalException {
		addOrUpdateEntries(entries);
	}
	
	/**
	 * Removes each listed entry by key, whatever its status.
	 */
	@Override
	public void removeEntries(List<ScheduleEntry> allEntries) throws PortalException {
		removeEntries(allEntries, false /* marked only */);
	}

	/**
	 * When markedOnly is false, each batch is removed outright by key. When it is true,
	 * removeIfMarked deletes only those keys whose status is above 1.
	 */
	public void removeEntries(List<ScheduleEntry> entries, boolean markedOnly) throws PortalException {
		Cache cache = getCache();
		if (cache != null) {
			List<List<ScheduleEntry>> data = TaskOrchestratorUtil.divideList(entries, BATCH_SIZE);
			for (List<ScheduleEntry> batch : data) {
				List<String> keys = asKeys(batch);
				if (!markedOnly) {
					cache.removeAll(keys);
				} else {
					removeIfMarked(cache, keys);					
				}
			}
		}
	}

	/**
	 * Returns false for a null entry, or when acquireLock is true and no lock is obtained.
	 * Exceptions from the removal are wrapped in PortalException, and a lock that is held is
	 * released in finally either way.
	 */
	public boolean removeEntry(ScheduleEntry entry, boolean acquireLock) throws PortalException {
		ILock entryLock = null;
		if (entry != null) {
			if (acquireLock) {
				entryLock = TaskOrchestratorUtil.acquireEntryLock(this, entry, TaskChangeUpdater.STORE_LOCK_TIME);
			}			
			try {
				if (!acquireLock || (entryLock != null)) {
					return removeEntry(entry);
				} else {
					logger.warn("Could not remove task schedule entry " + ScheduleEntry.asString(entry) + 
							" - could not obtain entry lock");
					return false;
				}
			} catch (Exception e) {
				throw new PortalException(e);
			} finally {
				if (entryLock != null) {
					releaseLock(entryLock);
				}
			}
		}
		
		return false;
	}

	public void removeEntriesByRuleID(int ruleID) throws PortalException {
		Cache cache = getCache();
		if (cache != null) {
			// Removes matching keys in passes of up to 100 and runs the query again until it
			// returns nothing, so a rule with any number of entries is cleared.
			Query query = cache.createQuery().includeKeys().maxResults(100);
			Criteria criteria = new EqualTo("ruleID", ruleID);
			query.addCriteria(criteria);
			
			List<Result> keys;
			do {
				Results entries = query.execute();
				keys = entries.all();
				if (!keys.isEmpty()) {
					getCache().removeAll(asKeysFromResult(keys));
				}
			} while (!keys.isEmpty());
		}
	}

	@Override
	public int getScheduleCount(List<Integer> ruleIDs) throws PortalException {
		int result = 0;

		Cache cache = getCache();
		if (cache != null) {
			Query query = cache.createQuery();
			Criteria criteria = new InCollection("ruleID", ruleIDs);
			query.addCriteria(criteria);

			result = query.execute().size();
		}
		
		return result;
	}

	@Override
	public int getTotalScheduleCount() throws PortalException {
		int result = 0;

		Cache cache = getCache();
		if (cache != null) {
			Query query = cache.createQuery();
			Criteria criteria = new NotEqualTo("ruleID", -1);
			query.addCriteria(criteria);

			result = query.execute().size();
		}
		
		return result;
	}

	@Override
	public void allChangeStatus(int oldStatus, int newStatus) throws PortalException {
		Cache cache = getCache();
		if (cache != null) {
			Query query = cache.createQuery().includeValues().maxResults(500);
			
			if (oldStatus > 0) {
				Criteria criteria = new EqualTo(FIELD_STATUS, oldStatus);
				query.addCriteria(criteria);
			}
			// skip entries already in the new status so the loop ends
			query.addCriteria(new NotEqualTo(FIELD_STATUS, newStatus));

			while (true) {
				Results results = query.execute();
				// An empty round ends the loop. For example, allSetStatus(2) over 1200 entries not
				// in status 2 runs rounds of 500, 500 and 200, and then stops.
				if (results.hasValues() && results.size() != 0) {
					List<ScheduleEntry> updated = new ArrayList<ScheduleEntry>();
					for (Result each : results.all()) {
						ScheduleEntry se = (ScheduleEntry) each.getValue();
						se.setStatus(newStatus);
						updated.add(se);
					}
	
					// The query results are discarded before the changed entries are written back.
					results.discard();
					addOrUpdateEntries(updated);
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Passing -1 skips the oldStatus filter, so every entry not already in newStatus changes.
	 */
	public void allSetStatus(int newStatus) throws PortalException {
		allChangeStatus(-1, newStatus);
	}

	@Override
	public ILockingService getLockingService() {
		return this;
	}

	@Override
	public ILock acquireLock(long validTime) throws PortalException {
		return lockService.acquireLock(validTime);
	}

	@Override
	public ILock acquireEntryLock(int taskID, int ruleID, long validTime) throws PortalException {
		ScheduleEntry entry = getEntry(taskID, ruleID);
		if (entry != null) {
			return lockService.acquireEntryLock(taskID, ruleID, validTime);
		} else {
			logger.warn("Cannot acquire lock on a missing entry [taskID=" + taskID + "; ruleID=" + ruleID);
			return null;
		}
	}

	@Override
	public void releaseLock(ILock lock) throws PortalException {
		lockService.releaseLock(lock);
	}

	/**
	 * Each batch that divideList returns is written with a single putAll.
	 */
	private void addOrUpdateEntries(List<ScheduleEntry> allEntries) {
		List<List<ScheduleEntry>> data = TaskOrchestratorUtil.divideList(allEntries, BATCH_SIZE);
		
		for (List<ScheduleEntry> batch : data) {
			getCache().putAll(asElements(batch));
		}
	}
	
	// ------------------------------------------------------------------------
	// IConfigurable methods
	// ------------------------------------------------------------------------
	
	@Override
	public Map<String, String> getConfigParams() {
		// Passing null makes the overload below read the manager's current configuration.
		return getConfigParams(null);
	}

	@Override
	public Map<String, String> getConfigParams(Properties props) {
		Map<String, String> result = new HashMap<String, String>();

		// With properties, the config is built from them; with null, the manager's active config
		// is used.
		TerracottaConfig cfg = (props != null) ?
			TerracottaCacheManager.getTerracottaConfig(props) : TerracottaCacheManager.getTerracottaConfig();
		
		// The map holds only strings, so the port is stored as its decimal text.
		result.put("terracotta.host", cfg.getHost());		
		result.put("terracotta.port", Integer.toString(cfg.getPort()));

		return result;
	}

	@Override
	public void validateConfigParams(Properties props) throws PortalException {
		TerracottaConfig.validateConfiguration(props);
	}

	// ------------------------------------------------------------------------
	// Helper methods
	// ------------------------------------------------------------------------
	
	protected void removeIfMarked(Cache cache, List<String> keysToRemove) {
		// batch querying and deletion.
		Query query = cache.createQuery().includeKeys().maxResults(100);

		// Limited to the given keys whose status is above 1, which leaves out the status 1 entries
		// that getEntries reads.
		Criteria criteria = Query.KEY.in(keysToRemove);
		criteria = criteria.and(new GreaterThan(FIELD_STATUS, 1));
		query.addCriteria(criteria);
		
		List<Result> keys;
		// Loops in passes of up to 100 keys until no matching key remains.
		do {
			Results entries = query.execute();
			keys = entries.all();
			
			if (!keys.isEmpty()) {
				cache.removeAll(asKeysFromResult(keys));
			}
		} while (!keys.isEmpty());
	}
}
