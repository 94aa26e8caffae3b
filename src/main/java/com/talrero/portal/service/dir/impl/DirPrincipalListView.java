package com.talrero.portal.service.dir.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Kernel;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.PortalRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a backing class for the directory portlets. It holds a set of users,
 * etc. that will be viewable in a directory portlet. It does not hold the page
 * of users itself.
 * 
 */
public class DirPrincipalListView implements IDirPrincipalList {

	private static final long serialVersionUID = 8345560488743003420L;

	private static transient Logger logger = LoggingUtils.getLogger(DirPrincipalListView.class, new String[] { "directory", "service" });

	/** This is a reference to the backing service instance data. */
	protected Object m_instanceData;

	/** This is a reference to the view paging cookie. */
	protected IPagingCookie m_cookie;

	/** This is the map of users in the view, keyed by DN. */
	protected LinkedHashMap<String, IDirPrincipal> m_map = new LinkedHashMap<String, IDirPrincipal>();

	/**
	 * Cached ArrayList copy of m_map values, used for the index-based List methods; rebuilt on
	 * demand and not serialized, so it is null after deserialization.
	 */
	protected transient List<IDirPrincipal> m_currentList;
		
    private Object readResolve()
    {
    	// The static logger is transient, so it is reassigned here after deserialization; this
    	// also swaps the categorized logger for a plain class logger.
    	logger = LoggerFactory.getLogger(getClass());
        return this;
    }


    /** maps user DNs to error messages*/
    private Map<String, String> exceptions = new HashMap<String, String>();
	
	/**
	 * Returns exceptions 
	 * @return
	 */
	public Map<String, String> getExceptions() 
	{
		return exceptions;
	}
	
	/**
	 * Set expceptions
	 * @param exceptions
	 */
	public void setExceptions( Map<String, String> exceptions ) 
	{
		this.exceptions = exceptions;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirPrincipalList#getInstanceData()
	 */
	public Object getInstanceData() {
		return m_instanceData;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirPrincipalList#setInstanceData(Object)
	 */
	public void setInstanceData(Object instanceData) {
		m_instanceData = instanceData;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirPrincipalList#release()
	 */
	public void release() {
		m_instanceData = null;
		m_map.clear();
	}
	
	/*** Standard List Collection Methods Implementation */

	/* (non-Javadoc)
	 * @see java.util.Collection#size()
	 */
	public int size() {
		return m_map.size();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#clear()
	 */
	public void clear() {
		m_map.clear();
		invalidateListView();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#isEmpty()
	 */
	public boolean isEmpty() {
		return m_map.isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.util.List#get(int)
	 */
	public IDirPrincipal get(int index) {
		return getListView().get(index);
	}

	/* (non-Javadoc)
	 * @see java.util.List#remove(int)
	 */
	public IDirPrincipal remove(int index) {
		// Index lookup goes through the cached list, while removal goes through the DN map; the
		// two stay in step only because remove(Object) invalidates the list.
		IDirPrincipal o = get(index);
		remove(o);
		return o;
	}

	/* (non-Javadoc)
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	public void add(int index, IDirPrincipal element) {
		// The index is ignored: position comes from the DN map's insertion order, and re-adding an
		// existing DN keeps its old position.
		add(element);
	}

	/* (non-Javadoc)
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	public IDirPrincipal set(int index, com.talrero.portal.service.dir.IDirPrincipal element) {
		throw new PortalRuntimeException(Kernel.class, "POP.001.0001", new Object[] {"set"});
	}

	/* (non-Javadoc)
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	public int indexOf(Object o) {
		return getListView().indexOf(o);
	}

	/* (non-Javadoc)
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	public int lastIndexOf(Object o) {
		return getListView().lastIndexOf(o);
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.dir.IDirPrincipalList#lookupPrincipal(java.lang.String)
	 */
	public IDirPrincipal lookupPrincipal(String dn) {
		// Constant-time lookup by DN; returns null when the DN is not in the view.
		return m_map.get(dn); 
	}
	
	/* (non-Javadoc)
	 * @see java.util.Collection#add(java.lang.Object)
	 */
	public boolean add(IDirPrincipal o) {
		try {
			if (null == o) {
				logger.info("shouldn't try to add null object to view list.");
				return false;
			}
			
			IDirPrincipal dirPrincipal = o;
			
			// Keyed by DN, so a principal with a DN already present replaces the earlier one and
			// size does not grow.
			m_map.put(dirPrincipal.getDN(), dirPrincipal);
			// Every change to m_map must drop the cached list, or get(int) and indexOf would
			// return stale entries.
			invalidateListView();
			return true;
		} catch (PortalException e) {
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#contains(java.lang.Object)
	 */
	public boolean contains(Object o) {
		try {
			// A non-principal argument fails this cast with ClassCastException instead of
			// returning false.
			IDirPrincipal dirPrincipal = (IDirPrincipal)o;
			if (dirPrincipal == null) {
				return false;
			}
			return m_map.containsKey(dirPrincipal.getDN());
		} catch (PortalException e) {
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#remove(java.lang.Object)
	 */
	public boolean remove(Object o) {
		if (o == null) {
			return false;
		}
		boolean removed = false;
		
		// The map is keyed by DN, not by principal, so a linear scan by value equality is needed;
		// only the first match is removed.
		for (Iterator<Entry<String, IDirPrincipal>> it = m_map.entrySet().iterator(); it.hasNext();) {
			Entry<String, IDirPrincipal> entry = it.next();
			if (entry.getValue().equals(o)) {
				// Removing through the map right after next() is followed by break, so the
				// iterator is never advanced again.
				m_map.remove(entry.getKey());
				removed = true;
				break;
			}
		}
		
		invalidateListView();
		// Reports whether an entry was removed.
		return removed;
	}

	/* (non-Javadoc)
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	public boolean addAll(int index, Collection<? extends IDirPrincipal> c) {
		boolean changed = false;
		for (Iterator<? extends IDirPrincipal> i = c.iterator();i.hasNext();) {
			IDirPrincipal p = i.next();
			add(index++, p);
			changed |= (p != null);
		}
		
		invalidateListView();
		// True when any non-null element was added.
		return changed;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#addAll(java.util.Collection)
	 */
	public boolean addAll(Collection<? extends IDirPrincipal> c) {
		boolean changed = false;
		for (Iterator<? extends IDirPrincipal> i = c.iterator();i.hasNext();) {
			changed |= add(i.next());
		}
		
		invalidateListView();
		return changed;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#containsAll(java.util.Collection)
	 */
	public boolean containsAll(Collection<?> c) {
		for (Iterator<?> i = c.iterator();i.hasNext();) {
			if (!contains(i.next())) {
				return false;
			}
		}
		
		return true;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#removeAll(java.util.Collection)
	 */
	public boolean removeAll(Collection<?> c) {
		boolean removed = false;
		for (Iterator<?> i = c.iterator();i.hasNext();) {
			// remove(Object) reports whether an entry was removed.
			if (remove(i.next()))
				removed = true;
		}
		
		invalidateListView();
		
		return removed;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#retainAll(java.util.Collection)
	 */
	public boolean retainAll(Collection<?> c) {
		// Keeps only the principals that c contains, and reports whether the list changed.
		boolean removed = m_map.values().retainAll(c);
		invalidateListView();
		return removed;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#iterator()
	 */
	public Iterator<IDirPrincipal> iterator() {
		// Iterates the live map values, so removal through this iterator also changes the map, but
		// does not invalidate the cached list.
		return m_map.values().iterator();
	}

	/* (non-Javadoc)
	 * @see java.util.List#subList(int, int)
	 */
	public List<IDirPrincipal> subList(int fromIndex, int toIndex) {
		// Builds a separate view sharing only the paging cookie; later changes to either list are
		// not reflected in the other.
		IDirPrincipalList dirPrincipalList = new DirPrincipalListView();
		dirPrincipalList.setCookie(m_cookie);
		List<IDirPrincipal> collection = getListView().subList(
				fromIndex, toIndex);
		dirPrincipalList.addAll(collection);
		return dirPrincipalList;
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator()
	 */
	public ListIterator<IDirPrincipal> listIterator() {
		return getListView().listIterator();
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator(int)
	 */
	public ListIterator<IDirPrincipal> listIterator(int index) {
		return getListView().listIterator(index);
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#toArray()
	 */
	public Object[] toArray() {
		// Both toArray forms read map order directly, which matches the cached list order while
		// the list is valid.
		return m_map.values().toArray();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#toArray(java.lang.Object[])
	 */
	public <T> T[] toArray(T[] a) {
		return m_map.values().toArray(a);
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirPrincipalList#getCookie()
	 */
	public IPagingCookie getCookie() {
		return m_cookie;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirPrincipalList#setCookie(IPagingCookie)
	 */
	public void setCookie(IPagingCookie cookie)	{
		m_cookie = cookie;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirPrincipalList#sort(java.util.Comparator)
	 */
	public void sort(Comparator<? super IDirPrincipal> c) {
        List<Entry<String, IDirPrincipal>> entries = new ArrayList<Entry<String, IDirPrincipal>>(m_map.entrySet());
        // The comparator sees principals, not DN keys; the sort is stable, so equal principals
        // keep their previous order.
        Collections.sort(entries, (left, right) -> c.compare(left.getValue(), right.getValue()));
        // LinkedHashMap keeps insertion order, so clearing and re-inserting in sorted order is how
        // the new order is stored.
        m_map.clear();
        for (Entry<String, IDirPrincipal> e : entries) {
            m_map.put(e.getKey(), e.getValue());
        }
        invalidateListView();
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirPrincipalList#sort()
	 */
	public void sort()
			throws PortalException {
	}
	
	/**
	 * Built lazily from the map's insertion order and reused until the next change.
	 */
	protected List<IDirPrincipal> getListView() {
		if (m_currentList == null) {
			m_currentList = new ArrayList<IDirPrincipal>(m_map.values()); 
		}
		return m_currentList;
	}
	
	protected void invalidateListView() {
		m_currentList = null;
	}
	
}
