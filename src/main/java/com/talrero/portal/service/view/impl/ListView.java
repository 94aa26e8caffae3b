package com.talrero.portal.service.view.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * Default IListView implementation
 */
public class ListView<T extends IView>
extends ArrayList<T>
implements IListView<T>
{
	/*-- Member declaration ----------------------------------------------------*/
	protected IPagingCookie m_cookie = null;
	private static final long serialVersionUID = 1705604892840048988L;

	/*-- Member methods --------------------------------------------------------*/
	/** (non-Javadoc)
	 * @see java.util.ArrayList#ArrayList()
	 */
	public ListView()
	{
		super();
	}

	/** (non-Javadoc)
	 * @see java.util.ArrayList#ArrayList(java.util.Collection)
	 */
	public ListView(Collection<T> c)
	{
		super(c);
	}

	/** (non-Javadoc)
	 * @see java.util.ArrayList#ArrayList(int)
	 */
	public ListView(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Not supported; always returns null.
	 */
	public static IListView<? extends IView> checkOut(int initialCapacity)
	{
		// Callers must handle the null result; no pooled list is ever returned.
		return null;
	}

	/**
	 * @return the paging cookie of this list
	 */
	public IPagingCookie getCookie()
	{
		return m_cookie;
	}

	/** (non-Javadoc)
	 * @see com.talrero.portal.service.view.IListView#setCookie(com.talrero.portal.service.view.IPagingCookie)
	 */
	@Override
	public void setCookie(IPagingCookie cookie)
	{
		m_cookie = cookie;
	}

	/** (non-Javadoc)
	 * @see java.util.List#sort(java.util.Comparator)
	 */
	@Override
	public void sort(Comparator<? super T> comp)
	{
		// Both sort variants always throw, so the list keeps the order in which items were added.
		throw PortalRuntimeException.notImplemented("ListView.sort");
	}

	/**
	 * Sorting is not supported by this list.
	 */
	public void sort()
	throws PortalException
	{
		throw PortalRuntimeException.notImplemented("ListView.sort");
	}
}
