package com.talrero.portal.system.pool.impl;

import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;

/**
 * Growable array of pooled objects handed out while the list is active; release() hands them all
 * back to their own pools.
 */
public class CheckedOutList
{
	public static final int LEN_INIT = 256;	///< initial size of list array
	public static final int LEN_INC = 256;	///< increment size to grow list

	protected int m_len = 0;	///< number of elements in use
	protected IPooledObject[] m_list = null;	///< list of checked out pooled objects

	protected boolean m_isActive = false;



	/**
	* constructor
	*/
	public CheckedOutList()
	{
		m_list = new IPooledObject[LEN_INIT];	//create initial size
	}


	/**
	* add a checked-out object to ths list
	*/
	public void add(IPooledObject o)
	{
		// Objects added while inactive are silently dropped and will not be released by this list.
		if (m_isActive)
		{
			// try to grow array

			if (m_len >= m_list.length)
			{
				// make temp array

				IPooledObject[] temp = new IPooledObject[m_len + LEN_INC];

				// copy elements to temp

				System.arraycopy(m_list, 0, temp, 0, m_len);

				// replace m_list

				m_list = temp;
			}

			// add element
			
			m_list[m_len++] = o;
		}
	}

	/**
	* release each checked out item, check it back into its corresponding pool
	* and empty the list
	*/
	public void release()
	{
		if (m_list != null)
		{
			while (m_len > 0)
			{
				// Walks from the end and nulls each slot so the array holds no stale references
				// after release.
				IPooledObject o = m_list[--m_len];
				m_list[m_len] = null;
				if (o != null)
				{
					// The pool is read before o.release(), so release cannot clear it before
					// check-in.
					IObjectPool pool = o.getPool();
					o.release();

					if (pool != null)
						pool.checkIn(o);
				}
			}
		}
	}


	public boolean isActive()
	{
		return m_isActive;
	}

	public void activate()
	{
		m_isActive = true;
	}

	public void deactivate()
	{
		m_isActive = false;
	}


}
