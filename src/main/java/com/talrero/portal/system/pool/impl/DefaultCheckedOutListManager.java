package com.talrero.portal.system.pool.impl;

import com.talrero.portal.system.pool.ICheckedOutListManager;
import com.talrero.portal.system.pool.IPooledObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
* This is a default checked out list manager for use when pooled objects
* used Java's thread local. This class stores a map of threads to
* checked out lists. This implementation uses a WeakHashMap so that
* the checked out lists can still be reclaimed when its thread
* is no longer reachable.
*/
public class DefaultCheckedOutListManager<T> implements ICheckedOutListManager<T>
{
	/**
	 * Synchronized weak map: an entry goes away once its key is no longer strongly reachable.
	 */
	protected Map<T, CheckedOutList> m_lists = null;
	

	public DefaultCheckedOutListManager()
	{
		this(CheckedOutList.LEN_INIT);
	}
	
	
	/**
	 * maxLists is not used; the map has no size limit.
	 */
	public DefaultCheckedOutListManager(int maxLists)
	{
		m_lists = Collections.synchronizedMap(new WeakHashMap<T, CheckedOutList>());
	}	
	
	public void add(T key, IPooledObject<T> o)
	{
		CheckedOutList list = getList(key);
		if (list!=null)
			list.add(o);
	}
	
	public void release(T key)
	{
		CheckedOutList list = getList(key);
		if (list!=null)
			list.release();
	}

	public boolean isActive(T key)
	{
		CheckedOutList list = getList(key);				
		return (list!=null && list.isActive());
	}	
	
	/**
	 * Creates the list on first activation only; later calls reuse the existing list for the key.
	 */
	public void activate(T key)
	{
		CheckedOutList list = getList(key);
		if (list==null)
		{
			list = createList(key);
		}

		list.activate();
	}
	
		
	public void deactivate(T key)
	{
		CheckedOutList list = getList(key);
		if (list!=null)
		{
			list.deactivate();
		}
	}
	
	
	protected CheckedOutList getList(T key)
	{
		return m_lists.get(key);
	}
	
	/**
	 * Replaces any list already stored under the key.
	 */
	protected CheckedOutList createList(T key)
	{
		CheckedOutList list = new CheckedOutList();
		m_lists.put(key, list);
		return list;
	}	
}
