/*
 * Holds the paging state of a result list: a 1-based start position, end, total count, page size,
 * sort key and order, and the resource, view, user and query the list belongs to. Page index and
 * page count are derived on demand and cached, with 0 meaning "not yet computed". The setters for
 * start, total and page size reset the cached values they affect, so the next getter recomputes
 * them. pageForward and pageBackward move start by one page size through setStart. Instances are
 * pooled, and release returns every field to its declared default.
 */
package com.talrero.portal.service.view.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default IPagingCookie implementation
 */
public class BasePagingCookie
implements IPagingCookie, IPooledObject<IPagingCookie>
{
	/*-- Member variable declaration -------------------------------------------*/
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/*-- Constant declaration --------------------------------------------------*/
	protected static final String SPACE = " ";

	/*-- Member variable declaration -------------------------------------------*/
	protected int m_start = 0;
	protected int m_end = 0;
	protected int m_total = 0;
	protected int m_pageSize = 0;
	protected int m_pageIndex = 0;
	protected int m_pageCount = 0;
	protected String m_sort = null;
	protected String m_order = null;
	protected IURI m_resourceID = null;
	protected String m_view = null;
	protected IThingID m_userID = null;
	protected String m_query = null;
	/**
	 * Marked transient, so Java serialization skips the pool reference.
	 */
	protected transient IObjectPool<IPagingCookie> m_pool = null;

	/*-- Member methods --------------------------------------------------------*/
	/** (non-Javadoc)
	 * @see com.talrero.portal.system.pool.IPooledObject#release()
	 */
	@Override
	public void release()
	{
		// Resets every field to its declared default, so a reused pooled instance behaves like a
		// new one.
		m_start = 0;
		m_end = 0;
		m_total = 0;
		m_pageSize = 0;
		m_pageIndex = 0;
		m_pageCount = 0;
		m_sort = null;
		m_order = null;
		m_resourceID = null;
		m_view = null;
		m_userID = null;
		m_query = null;
		// The pool reference is cleared too, so getPool returns null until setPool is called
		// again.
		m_pool = null;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.system.pool.IPooledObject#getPool()
	 */
	@Override
	public IObjectPool<IPagingCookie> getPool()
	{
		return m_pool;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.system.pool.IPooledObject#setPool(com.talrero.portal.system.pool.IObjectPool)
	 */
	@Override
	public void setPool(IObjectPool<IPagingCookie> pool)
	{
		m_pool = pool;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#hasPrevious()
	 */
	@Override
	public boolean hasPrevious()
	{
		// A start of 11 gives true; a start of 1 or 0 gives false.
		return (getStart() > 1);
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#hasNext()
	 */
	@Override
	public boolean hasNext()
	{
		// True when a full page step from start still lands within total: start 11, page size 10,
		// total 25 gives 21 <= 25, true; start 21 gives 31 > 25, false.
		return (getStart() + getPageSize() <= getTotal());
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getStart()
	 */
	@Override
	public int getStart()
	{
		return m_start;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#setStart(int)
	 */
	@Override
	public void setStart(int start)
	{
		m_start = start;
			
		// A new start can put the list on another page, so the cached index is cleared and
		// getPageIndex recomputes it.
		m_pageIndex = 0;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getEnd()
	 */
	@Override
	public int getEnd()
	{
		return m_end;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#setEnd(int)
	 */
	@Override
	public void setEnd(int end)
	{
		m_end = end;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getTotal()
	 */
	@Override
	public int getTotal()
	{
		return m_total;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#setTotal(int)
	 */
	@Override
	public void setTotal(int total)
	{
		m_total = total;
		
		// The page count depends on total, so the cached count is cleared.
		m_pageCount = 0;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getPageSize()
	 */
	@Override
	public int getPageSize()
	{
		return m_pageSize;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#setPageSize(int)
	 */
	@Override
	public void setPageSize(int pageSize)
	{
		m_pageSize = pageSize;
		
		// Page size feeds both derived values, so both caches are cleared.
		m_pageIndex = 0;
		m_pageCount = 0;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getPageIndex()
	 */
	@Override
	public int getPageIndex()
	{
		// Computed only while the cache is 0 and the page size is positive: start 21 with page
		// size 10 gives (20 / 10) + 1 = 3, and start 1 gives 1.
		if ((m_pageIndex == 0) && (getPageSize() > 0))
			m_pageIndex = (getStart() - 1) / getPageSize() + 1;
		
		return m_pageIndex;
	}

	/**
	 * @param pageIndex the m_pageIndex to set
	 */
	public void setPageIndex(int pageIndex)
	{
		// A nonzero value overrides the computed index until setStart or setPageSize clears it;
		// passing 0 turns the lazy computation back on.
		m_pageIndex = pageIndex;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getPageCount()
	 */
	@Override
	public int getPageCount()
	{
		// Recomputed only while the cached count is 0; when total or page size is 0 the result
		// stays 0.
		if ((m_pageCount == 0) && (getTotal() > 0) && (getPageSize() > 0)) {
			// the ceiling of total / page size: total 25, page size 10 gives 3; total 20 gives 2
			m_pageCount = (getTotal() + getPageSize() - 1) / getPageSize();
		}
		
		return m_pageCount;
	}

	/**
	 * @param pageCount the m_pageCount to set
	 */
	public void setPageCount(int pageCount)
	{
		// A nonzero value stands in place of the computed count until setTotal or setPageSize
		// clears it.
		m_pageCount = pageCount;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getSort()
	 */
	@Override
	public String getSort()
	{
		return m_sort;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#setSort(java.lang.String)
	 */
	@Override
	public void setSort(String sortKey)
	{
		m_sort = sortKey;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getOrder()
	 */
	@Override
	public String getOrder()
	{
		return m_order;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#setOrder(java.lang.String)
	 */
	@Override
	public void setOrder(String order)
	{
		m_order = order;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getOrderAtoZ()
	 */
	@Override
	public boolean getOrderAtoZ()
	{
		// Any order other than exactly "descending", including null, counts as ascending.
		return !"descending".equals(getOrder());
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getResourceID()
	 */
	@Override
	public IURI getResourceID()
	{
		return m_resourceID;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#setResourceID(com.talrero.portal.system.IURI)
	 */
	@Override
	public void setResourceID(IURI resourceID)
	{
		try {
			// Stores the result of clone rather than the caller's reference; a null argument
			// throws NullPointerException here, which the catch below handles.
			m_resourceID = (IURI) resourceID.clone();
		}
		catch (Exception exp) {
			logger.warn(exp.getMessage(), exp);
			
			// On any failure, including a null argument, the field is left null after the warning
			// is logged.
			m_resourceID = null;
		}
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getView()
	 */
	@Override
	public String getView()
	{
		return m_view;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#setView(java.lang.String)
	 */
	@Override
	public void setView(String view)
	{
		m_view = view;
	}

	/**
	 * @return the m_userID
	 */
	public IThingID getUserID()
	{
		return m_userID;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#setUserID(com.talrero.portal.service.meta2.thing.IThingID)
	 */
	@Override
	public void setUserID(IThingID userID)
	{
		m_userID = userID;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#getQueryString()
	 */
	@Override
	public String getQueryString()
	{
		return m_query;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#setQueryString(java.lang.String)
	 */
	@Override
	public void setQueryString(String query)
	{
		m_query = query;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#pageBackward()
	 */
	@Override
	public void pageBackward()
	throws PortalException
	{
		// Fails when start is already at 1 or below.
		if (!hasPrevious())
			throw new PortalException(Service.class, "POP.004.0087");

		int start = getStart() - getPageSize();
		
		// A start of 5 with page size 10 gives -5, which is raised to 1 so paging never moves
		// before the first item.
		if (start < 1)
			start = 1;
			
		// Goes through setStart so the cached page index is cleared.
		setStart(start);
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IPagingCookie#pageForward()
	 */
	@Override
	public void pageForward()
	throws PortalException
	{
		// A total of 0 skips the hasNext check, so forward paging is allowed when no total is
		// known. With total 25, start 21 and page size 10, hasNext is false and this throws.
		if ((getTotal() > 0) && !hasNext())
			throw new PortalException(Service.class, "POP.004.0088");

		// No upper bound is applied here: start 11 with page size 10 becomes 21.
		int start = getStart() + getPageSize();

		setStart(start);
	}

	/**
	 * Sets all paging values at once.
	 */
	public void initialize(int start, 
						   int end, 
						   int total, 
						   int pageSize, 
						   int pageIndex, 
						   int pageCount,
						   String sort,
						   String order,
						   IURI resourceId,
						   String view, 
						   IThingID userId,
						   String query)
	{
		// Order matters: setStart, setTotal and setPageSize clear the cached index and count. That
		// is why setPageIndex and setPageCount run after them; earlier, their values would be
		// wiped. Passing 0 for either leaves it to be computed on demand.
		setStart(start);
		setEnd(end);
		setTotal(total);
		setPageSize(pageSize);
		setPageIndex(pageIndex);
		setPageCount(pageCount);
		setSort(sort);
		setOrder(order);
		// A null resourceId is not rejected; setResourceID logs a warning and stores null.
		setResourceID(resourceId);
		setView(view);
		setUserID(userId);
		setQueryString(query);
	}

	/** (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Prints the raw fields rather than the getters, so page index and count show 0 until they
		// have been computed or set.
		StringBuffer buffer = new StringBuffer(256);
		
		buffer.append("start: ").append(m_start).append(SPACE);
		buffer.append("end: ").append(m_end).append(SPACE);
		buffer.append("total: ").append(m_total).append(SPACE);
		buffer.append("pageSize: ").append(m_pageSize).append(SPACE);
		buffer.append("pageIndex: ").append(m_pageIndex).append(SPACE);
		buffer.append("pageCount: ").append(m_pageCount).append(SPACE);
		buffer.append("sort: ").append(m_sort).append(SPACE);
		buffer.append("order: ").append(m_order).append(SPACE);
		buffer.append("resourceID: ").append(m_resourceID).append(SPACE);
		buffer.append("view: ").append(m_view).append(SPACE);
		buffer.append("userID: ").append(m_userID).append(SPACE);
		buffer.append("query: ").append(m_query).append(SPACE);
		
		return buffer.toString();
	}

	/** (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof BasePagingCookie))
			return false;
		else
		{
			// Two cookies are equal when their twelve printed fields render identically. Because
			// the cached page index and count are printed, calling getPageIndex or getPageCount on
			// one cookie can change the result.
			return toString().equals(obj.toString());
		}
	}
}
