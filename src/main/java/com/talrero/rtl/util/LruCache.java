package com.talrero.rtl.util;

import com.talrero.portal.system.PortalRuntimeException;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A simple all-Java implementation of an LRU (Least Recently Used) cache, with
 * optional timeout after which objects are considered old. This is a mapping
 * from arbitrary keys to arbitrary values. Access to the cache is safe for
 * multiple threads.
 */
public class LruCache
{
  /**
   * entries is an array of CacheItems, which also serve as the links in a
   * least-recently-used list. Each CacheItem has a time stamp, key, and value.
   */
  private CacheItem[] entries;

  /**
   * Logical capacity is half the slot array, which keeps the open-addressing table at most half
   * full so probes find an empty slot.
   */
  private int capacity;

  private int initialCapacity;

  private int size; // amount of entries in cache

  /**
   * Slot count is a power of two, so masking a hash gives a valid index; a negative hashCode also
   * yields an index in range.
   */
  private int mask;

  private CacheItem head; // head of LRU list

  private CacheItem tail; // tail of LRU list

  private long timeout = -1; // item timeout in ms (after which entries are old)

  /**
   * Stands in for a null key so null can be stored and looked up like any other key.
   */
  private static Integer NULL = new Integer(0);

  /**
   * Read/write lock.
   */
  protected ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock();

  /**
   * The <code>readLock</code> is used for accessing private data structures.
   */
  protected Lock readLock = m_lock.readLock();

  /**
   * The <code>writeLock</code> is used for writing private data structures.
   */
  protected Lock writeLock = m_lock.writeLock();

  /**
   * Constructs an LRU cache with argument initial capacity (the actual capacity
   * may be less).
   * 
   * @param initialCapacity Initial capacity to start
   * @param timeout Timeout of the cache
   */
  public LruCache(int initialCapacity, long timeout)
  {
    this.initialCapacity = initialCapacity;
    // Example: initialCapacity 40 gives 128 slots (the first power of two of at least 80, starting
    // from 32) and a logical capacity of 64.
    int capacity = 32;
    while (capacity < 2 * initialCapacity)
      capacity *= 2;
    entries = new CacheItem[capacity];
    mask = capacity - 1;
    this.capacity = capacity / 2; // full at half physical capacity
    this.timeout = timeout;
  }

  /**
   * The <code>clear()</code> method clears the cache memory.
   */
  public void clear()
  {
		try
		{
			writeLock.lock();
			
			for (int i = 0; i < entries.length; i++)
				entries[i] = null;
			size = 0;
			head = tail = null;
		}
		finally
		{
			writeLock.unlock();
		}
  }

  /**
   * The <code>size()</code> method returns the cache size.
   * 
   * @return int, Cache size
   */
  public int size()
  {
    return size;
  }

  /**
   * The <code>getInitialCapacity()</code> method returns the initial capacity.
   * 
   * @return int, Initial capacity
   */
  public int getInitialCapacity()
  {
    return initialCapacity;
  }

  /**
   * The <code>capacity()</code> method returns the cache capacity.
   * 
   * @return int, Cache Capacity
   */
  public int capacity()
  {
    return capacity;
  }

  /**
   * The <code>containsKey()</code> method tests if the cache contains the
   * given key.
   * 
   * @param key The key to check for.
   * @return boolean If the key is in the cache or not.
   */
  public boolean containsKey(Object key)
  {
    if (key == null)
      return false;

    boolean found = false;
    int hash = key.hashCode() & mask;
    // Probing stops after size + 1 slots, enough to pass every stored item plus one empty slot.
    int count = size + 1;

		try
		{
			readLock.lock();
			
	    for (; count > 0; count--)
	    {
	      CacheItem item = this.entries[hash];
	      if (item == null)
	      {
	        found = false;
					break;
	      }
	
	      // Comparing references first skips equals() for the same key object.
	      if (sameKey(item.key, key))
	      {
	        found = checkRecent(item);
					break;
	      }
	
	      hash = (hash + 1) & mask;
	    }
		}
		finally
		{
			readLock.unlock();
		}

    return found;
  }

  /**
   * Method for quick determination if entry has not expired; an expired
   * entry is removed from the cache.
   * <P>
   * Note: regardless of result, the LRU status is not updated.
   */
  protected boolean checkRecent(CacheItem cacheItem)
  {
    if (cacheItem == null)
      return true;

    // A timeout of zero or less means entries never expire; age is measured from creation, not
    // from last access.
    boolean recent = (timeout <= 0) || ((System.currentTimeMillis() - cacheItem.time) <= timeout);

    if (!recent)
    {
    	// The caller's read lock is released because remove() takes the write lock, and a read
    	// lock cannot be upgraded; the table can change before the lock is taken again.
    	readLock.unlock();
    	remove(cacheItem.key);
    	readLock.lock();
    }

    return recent;
  }

  /**
   * The <code>get()</code> method gets an item in the cache with the matching
   * key or null if none exists. Note: may call get with null key.
   * 
   * @param key Key to obtain.
   * @return object Returns the object associated with the key specified.
   */
  public Object get(Object key)
  {
    if (key == null)
      key = NULL;

    int hash = key.hashCode() & mask;
    int count = size + 1;

		try
		{
			readLock.lock();
			
	    while (count > 0)
	    {
	      CacheItem item = this.entries[hash];
	      if (item == null)
				{
					return null;
				}

	      if (sameKey(item.key, key))
	      {
	        if (checkRecent(item))
	        {
	          // Reads reorder the LRU list while holding only the read lock; updateLru is
	          // synchronized so two readers cannot relink at the same time.
	          updateLru(item);
	          return item.value;
	        }
	        else
	        {
	          return null;
	        }
	      }
	      hash = (hash + 1) & mask;
	      count--;
	    }
	    return null;
		}
		finally
		{
			readLock.unlock();
		}
  }

  /**
   * The <code>put()</code> method puts a new entry into the LRU for the given<br>
   * key. Note: may be called with a null key. Returns the old value<br>
   * associated with the key, if any.<br>
   * 
   * @param key Key of object.
   * @param value Object to store.
   * @return Object Previous object in cache.
   */
  public Object put(Object key, Object value)
  {
    if (key == null)
      key = NULL;

    // The tail is evicted under the write lock before inserting, so a new key never pushes size
    // past capacity; replacing an existing key can still evict one entry.
		Object oldValue = null;
		try
		{
			writeLock.lock();
	    while (size >= capacity)
	      remove(tail.key);
			
	    int hash = key.hashCode() & mask;
	    for (int count = size + 1; count > 0; count--)
	    {
	      CacheItem item = this.entries[hash];
	      if (item == null)
	      {
	        // New items join at the LRU head with the current time, which is the only time stamp;
	        // replacing a value later keeps the original time.
	        item = new CacheItem(key, value);
	        this.entries[hash] = item;
	        size++;
	
	        // add this entry at LRU head
	        item.next = head;
	        if (head != null)
	          head.prev = item;
	        head = item;
	        if (tail == null)
	          tail = item;
	
					oldValue = null;
					break;
	      }
	
	      if (sameKey(item.key, key))
	      {
	        updateLru(item);
	        oldValue = item.value;
	        item.value = value;
	        break;
	      }
	
	      hash = (hash + 1) & mask;
	    }
		}
		finally
		{
			writeLock.unlock();
		}
    return oldValue;
  }

  /**
   * The <code>updateLru()</code> method updates a particular item within the
   * cache that has been updated (or used) most recently.
   * 
   * @param item Associated item.
   */
  private synchronized void updateLru(CacheItem item)
  {
    // The list runs from head (most recent) to tail (least recent); prev is null only at the head.
    CacheItem prev = item.prev; 
    CacheItem next = item.next;

    // Item is already at the head of the list
		if (prev == null)
			return;
		 
    // remove item from its place in LRU link
    prev.next = next; // guaranteed to be non-null
    item.prev = null; // (clean up link, just in case)

    // add item at LRU head
    item.next = head;
    // head is non-null here because item is in the list and is not the head.
    head.prev = item;
    head = item;
    if (next != null)
      next.prev = prev;
    else
      tail = prev;
  }

  /**
   * The <code>removeTail()</code> method removes the item at the tail of the
   * cache list.
   * 
   * @return boolean If a tail item existed and was removed.
   */
  public boolean removeTail()
  {
    CacheItem last = tail;
    if (last == null)
      return false;
    remove(last.key);
		
    return true;
  }

  /**
   * The <code>remove()</code> method removes the item with the given key.
   * 
   * @param key Key of item to remove.
   * @return Object Value of the removed item.
   */
  public Object remove(Object key)
  {
    if (key == null)
      key = NULL;

    int hash = key.hashCode() & mask;
    int count = size + 1;
		Object value = null;

		try
		{
			writeLock.lock();
			
	    while (count > 0)
	    {
	      CacheItem item = this.entries[hash];
	      if (item == null)
				{
					return null;
				}
	
	      if (sameKey(item.key, key))
	      {
	        // mark entry at 'hash' as empty ;place another one in its place
	        this.entries[hash] = null;
	        // Emptying a slot would cut probe chains for later items in the same cluster, so the
	        // loop below reinserts every item up to the next empty slot.
	        size--;
	
	        // remove from LRU list
					CacheItem prev = item.prev;
					CacheItem next = item.next;
	        if (prev != null)
	          prev.next = next;
	        else
	          head = next;
	
	        if (next != null)
	          next.prev = prev;
	        else
	          tail = prev;
	
	        // also, re-fill hash space afterwards
	        for (int delta = 1; delta <= count; delta++)
	        {
	          int nextHash = ((hash + delta) & mask);
	          CacheItem nextItem = this.entries[nextHash];
	          if (nextItem == null)
	          { // no more moves to make
	            break;
	          }
	          this.entries[nextHash] = null;
	          refillEntry(nextItem);
	        }
	
					value = item.value;
					break;
	      }
	      hash = (hash + 1) & mask;
	      count--;
	    }
		}
		finally
		{
			writeLock.unlock();
		}
    // count only goes below zero if the loop runs past its bound, so this is a consistency check
    // on the table.
    if (count < 0)
      throw new PortalRuntimeException(com.talrero.portal.resources.System.class, "POP.005.0008");
    return value;
  }

  private void refillEntry(CacheItem item)
  {
		// Probing restarts from the item's own home slot, so it may go back to the slot it came
		// from or to the slot just emptied.
		int hash = item.key.hashCode();
    for (int count = 0; count < this.size + 1; count++)
    {
      int nextHash = (hash + count) & mask;
      if (this.entries[nextHash] == null)
      {
        this.entries[nextHash] = item;
        return;
      }
    }
  }

  private static boolean sameKey(Object itemKey, Object key)
  {
    if (itemKey == NULL || key == NULL)
      return itemKey == key;
    return itemKey == key || itemKey.equals(key);
  }

  /**
   * The <code>keys()</code> method loops around the cache removing those items<br>
   * which are considered too old (based on timeout);<br>
   *
   * @return Iterator, Iterator of cache items
   */
  public Iterator<Object> keys()
  {
		try
		{
			readLock.lock();
			
			boolean hasOld;
			do
			{
				hasOld = false;
				// Scans are repeated until a full pass removes nothing, because each removal moves
				// items between slots.
				for (int i = 0; i < entries.length; i++)
				{
					if (!checkRecent(entries[i]))
						hasOld = true;
				}
			}
			while (hasOld);
		}
		finally
		{
			readLock.unlock();
		}

    // and create iterator
    KeyIterator iter = new KeyIterator();
    // The iterator follows the live LRU links with no lock, so changes made while iterating are
    // seen or can break the walk.
    iter.init(this);
    return iter;
  }

  /**
   * The <code>keys()</code> method reinitializes the given key iterator<br>
   * to the start of the cache list.<br>
   *
   * @param oldIter Iterator, Iterator previously returned by keys()
   * @return Iterator, Iterator of cache items
   */
  public Iterator<Object> keys(Iterator<Object> oldIter)
  {
    // Only an iterator returned by keys() can be passed; any other type throws ClassCastException.
    KeyIterator iter = (KeyIterator) oldIter;
    iter.init(this);
    return iter;
  }

  public Iterator<Object> values()
  {
    ValueIterator iter = new ValueIterator();
    iter.init(this);
    return iter;
  }

  public Iterator<Object> values(Iterator<Object> oldIter)
  {
    ValueIterator iter = (ValueIterator) oldIter;
    iter.init(this);
    return iter;
  }

  // For simplicity wholesale exposing of CacheItem...
  private static class CacheItem
  {
    CacheItem prev, next;

    Object key;

    Object value;

    long time;

    CacheItem(Object k, Object v)
    {
      key = k;
      value = v;
      time = System.currentTimeMillis();
    }
  }

  private static class KeyIterator implements Iterator<Object>
  {
    CacheItem item;

    void init(LruCache cache)
    {
      item = cache.head;
    }

    public boolean hasNext()
    {
      return (item != null);
    }

    public Object next()
    {
      // Like Iterator, next() is called only after hasNext() returns true; otherwise it throws
      // NullPointerException.
      Object value = item.key;
      item = item.next;
      return value;
    }

    public void remove()
    {
			throw new UnsupportedOperationException();
    }
  }

  private static class ValueIterator implements Iterator<Object>
  {
    CacheItem item;

    void init(LruCache cache)
    {
      item = cache.head;
    }

    public boolean hasNext()
    {
      return (item != null);
    }

    public Object next()
    {
      Object value = item.value;
      item = item.next;
      return value;
    }

    public void remove()
    {
			throw new UnsupportedOperationException();
    }
  }
}
