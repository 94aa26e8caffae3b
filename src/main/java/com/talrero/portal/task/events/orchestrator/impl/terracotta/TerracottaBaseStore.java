package com.talrero.portal.task.events.orchestrator.impl.terracotta;

import com.talrero.portal.PortalException;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;
import net.sf.ehcache.search.expression.Criteria;
import net.sf.ehcache.search.expression.EqualTo;

/**
 * Base class, providing implementations of generic operations for TC.
 *
 * @param <T>
 *            the expected return type for the getEntry() call; also implied/verified for addEntry() and removeEntry().
 */
abstract class TerracottaBaseStore<T> {

	protected static final String FIELD_TASKID = "taskID";
	protected static final String FIELD_RULEID = "ruleID";

	/**
	 * get the cache used for the store
	 *
	 * @return the store cache
	 */
	public abstract Cache getCache();

	/**
	 * trivial, but needed getter for the store item ID
	 *
	 * @param entry
	 *            the item to access
	 * @return the ID
	 */
	public abstract String getEntryID(T entry);

	/**
	 * get an entry, queried by taskID and ruleID
	 *
	 * @param taskID
	 *            the taskID
	 * @param ruleID
	 *            the ruleID
	 * @return the entry or null
	 */
	public T getEntry(int taskID, int ruleID) throws PortalException {
		// The context class loader is swapped for this class's loader so values deserialized from
		// the cache resolve against it; the finally block always restores the caller's loader.
		ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			Cache cache = getCache();
			if (cache == null) {
				return null;
			}
			// maxResults(1) means that if several entries share the same task and rule IDs, only
			// one of them is returned.
			Query query = cache.createQuery().includeValues().maxResults(1);
			Criteria criteria = new EqualTo(FIELD_TASKID, taskID);
			criteria = criteria.and(new EqualTo(FIELD_RULEID, ruleID));
			query.addCriteria(criteria);
			Results results = query.execute();
			// An empty result and a missing cache both give null, so callers cannot tell "no
			// entry" from "store unavailable".
			if (results.size() <= 0) {
				return null;
			}
			return (T) results.all().get(0).getValue();
		}
		finally {
			Thread.currentThread().setContextClassLoader(oldCL);
		}
	}

	/**
	 * Add an item into the store.
	 *
	 * @param entry
	 *            the item to add
	 * @throws PortalException
	 */
	public void addEntry(T entry) throws PortalException {
		// A null entry or an absent cache makes the add a silent no-op.
		if (entry != null) {
			Cache cache = getCache();
			if (cache != null) {
				cache.put(asElement(entry));
			}
		}
	}

	/**
	 * Remove the provided item from the store.
	 *
	 * @param entry
	 *            the item to remove
	 * @return TRUE if the remove operation succeeded or FALSE otherwise
	 * @throws PortalException
	 */
	public boolean removeEntry(T entry) throws PortalException {
		ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			Cache cache = getCache();
			if (entry == null || cache == null) {
				return false;
			}
			// Removal is by key, so any stored entry with the same ID is removed, not only this
			// exact instance.
			return cache.remove(getEntryID(entry));
		}
		finally {
			Thread.currentThread().setContextClassLoader(oldCL);
		}
	}

	protected Element asElement(T entry) {
		if (entry != null) {
			return new Element(getEntryID(entry), entry);
		}
		return null;
	}

	/**
	 * Null list elements become null Elements; a null list throws.
	 */
	protected List<Element> asElements(List<T> entries) {
		List<Element> result = new ArrayList<Element>(entries.size());
		for (T each : entries) {
			result.add(asElement(each));
		}
		return result;
	}

	protected List<String> asKeys(List<T> entries) {
		List<String> result = new ArrayList<String>(entries.size());
		for (T each : entries) {
			result.add(getEntryID(each));
		}
		return result;
	}

	/**
	 * Assumes every result key is a String, as produced by getEntryID; other key types fail the
	 * cast.
	 */
	protected List<String> asKeysFromResult(List<Result> results) {
		List<String> result = new ArrayList<String>(results.size());
		for (Result each : results) {
			result.add((String) each.getKey());
		}
		return result;
	}
}
