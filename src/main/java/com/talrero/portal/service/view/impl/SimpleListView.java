package com.talrero.portal.service.view.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.rtl.util.ObjectUtil;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Array-backed list of views that also serves as its own paging cookie. m_start is the zero-based
 * offset of the first held element within a full result of m_total items.
 */
public class SimpleListView<T extends IView> implements IListView<T>, IPagingCookie, IPooledObject<IView> 
{
  private static final long serialVersionUID = 2524263448104564216L;
  
  protected static final int INCREMENT = 10;
  
  /**
   * Number of used slots. Slots from m_len up to m_list.length are spare capacity.
   */
  protected int m_len = 0;  
  protected IView[] m_list = null;
  
  /**
   * Kept zero-based. getStart and setStart expose it one-based.
   */
  protected int m_start = 0;
  protected int m_total = 0;
  
  /**
   * When this is the view itself, paging answers come from the local fields. Otherwise the query
   * string and page moves are delegated to it.
   */
  protected IPagingCookie m_cookie = null;
  
  /**
   * Transient, so the pool reference is not serialized with the list.
   */
  protected transient IObjectPool<IView> m_pool = null;
  
  /**
   * DEFAULT CONSTRUCTOR
   */
  public SimpleListView() 
  {
    this(INCREMENT);
  }
  
  /**
   * ALTERNATE CONSTRUCTOR
   */
  public SimpleListView(int size) 
  {
    m_list = new IView[size];
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.system.pool.IPooledObject#release()
   */
  public void release() 
  {
    // Only the used slots are nulled, so a pooled instance drops its references but keeps its
    // capacity for reuse.
    if (m_list != null)
    {
      for (int i=0; i<m_len; i++) 
      {
        m_list[i] = null;
      }
    }
    m_len = 0;
    m_start = 0;
    m_total = 0;
    m_cookie = null;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.system.pool.IPooledObject#getPool()
   */
  public IObjectPool<IView> getPool() 
  {
    return m_pool;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.system.pool.IPooledObject#setPool(com.talrero.portal.system.pool.IObjectPool)
   */
  public void setPool(IObjectPool<IView> pool)
  {
    m_pool = pool;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#hasPrevious()
   */
  public boolean hasPrevious()
  {
    return m_start > 0;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#hasNext()
   */
  public boolean hasNext()
  {
    // For example, start 20, len 10 and total 35 gives 30 < 35, so there is a next page.
    return (m_start + m_len) < m_total;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#getStart()
   */
  public int getStart() 
  {
    // Converts the zero-based offset to a one-based position. An m_start of 0 reports 1.
    return m_start + 1;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#setStart(int)
   */
  public void setStart(int start) 
  {
    // Inverse of getStart. A value of 1 stores offset 0.
    m_start = start - 1;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#getEnd()
   */
  public int getEnd() 
  {
    // The last held position, one-based and inclusive. Start 0 with len 10 gives 10, covering
    // positions 1 to 10.
    return m_start + m_len;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#setEnd(int)
   */
  public void setEnd(int end) 
  {
    // ignore this method
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#getTotal()
   */
  public int getTotal() 
  {
    return m_total;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#setTotal(int)
   */
  public void setTotal(int total) 
  {
    m_total = total;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#getPageSize()
   */
  public int getPageSize() 
  {
    return m_len;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#setPageSize(int)
   */
  public void setPageSize(int pageSize)
  {
    // ignore this method
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#getPageIndex()
   */
  public int getPageIndex() 
  {
    // The zero branch avoids dividing by zero on an empty list. Start 0 with len 10 gives page 1.
    return m_len > 0 
      ? m_start / m_len + 1
      : 0;
  }
  
  /**
   * Not used by this view; ignored.
   */
  public void setPageIndex(int pageIndex)
  {
    // ignore this method
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#getPageCount()
   */
  public int getPageCount() 
  {
    // The zero branch avoids dividing by zero. Total 25 with len 10 gives (25 + 9) / 10 = 3.
    return m_len > 0 
      ? (m_total + m_len - 1) / m_len
      : 0;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#getSort()
   */
  public String getSort() 
  {
    return null;
  }
  
  /* (non-Javadoc)   
   * @see com.talrero.portal.service.view.IPagingCookie#setSort(java.lang.String)
   */
  public void setSort(String sortKey)
  {
    // ignore this method
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#getOrder()
   */
  public String getOrder() 
  {
    return null;
  }
  
  /* (non-Javadoc)   
   * @see com.talrero.portal.service.view.IPagingCookie#setOrder(java.lang.String)
   */
  public void setOrder(String order)
  {
    // ignore this method
  }
  
  /**
   * Read-only method that always returns true (ascending).
   */
  public boolean getOrderAtoZ() 
  {
    return true;
  }
  
  
  /**
   * Not used by this view; always returns null.
   */
  public IURI getResourceID() 
  {
    return null;
  }
  
  /**
   * Not used by this view; ignored.
   */
  public void setResourceID(IURI resourceID)
  {
    // ignore this method
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#getView()
   */
  public String getView() 
  {
    return null;
  }
  
  /* (non-Javadoc)   
   * @see com.talrero.portal.service.view.IPagingCookie#setView(java.lang.String)
   */
  public void setView(String view)
  {
    // ignore this method
  }
  
  /**
   * Not used by this view; always returns null.
   */
  public IThingID getUserID() 
  {
    return null;
  }
  
  /**
   * Not used by this view; ignored.
   */
  public void setUserID(IThingID userID)
  {
    // ignore this method
  }
  
  /**
   * Returns the paging cookie of this view.
   */
  public IPagingCookie getCookie()
  {
    return m_cookie;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IPagingCookie#setCookie(com.talrero.portal.service.view.IPagingCookie)
   */
  public void setCookie(IPagingCookie cookie) 
  {
    m_cookie = cookie;
  }
  
  /**
   * Collection Interface
   */
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#size()
   */
  public int size()
  {
    return m_len;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#isEmpty()
   */
  public boolean isEmpty() 
  {
    return size() < 1;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#contains(java.lang.Object)
   */
  public boolean contains(Object o) 
  {
    if (m_list != null && o != null)
    {
      for (int i=0; i<m_len; i++)
      {
        // o is non-null here, so null slots are compared through o.equals and never throw.
        if (o.equals(m_list[i])) 
        {
          return true;
        }
      }
    }
    return false;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Iterable#iterator()
   */
  public Iterator<T> iterator() 
  {
    return listIterator();
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#toArray()
   */
  public Object[] toArray() 
  {
    // When the backing array is exactly full, the backing array itself is returned, so writes to
    // it change this list.
    if (m_list == null || m_list.length != m_len) {
      return toArray(new IView[m_len]);
    }
    else {
      return m_list;
    }
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#toArray(T[])
   */
  public <T> T[] toArray(T[] a) 
  {
    if (m_list != null)
    {
      // A smaller or null array is replaced. Slots in a beyond m_len are left as they were.
      if (a == null || a.length < m_len) {
        // The new array takes the component type of a, or IView when a is null.
        T[] ts = (T[]) (a != null ? Array.newInstance(a.getClass().getComponentType(), m_len) : new IView[m_len]);
        a = ts;
      }
      System.arraycopy(m_list, 0, a, 0, m_len);
    }
    return a;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#add(java.lang.Object)
   */
  public boolean add(T o)
  {
    // CASE: first usage of array
    if (m_list == null) {
      m_list = new IView[INCREMENT];
    }

    // CASE: bounds check; get a bigger slice of array
    if (m_len >= m_list.length)
    {
      IView[] temp = new IView[m_len + INCREMENT];
      System.arraycopy(m_list, 0, temp, 0, m_len);
      m_list = temp;
    }
    
    // simple logic, just set the next open element in the array
    m_list[m_len++] = o;
    
    return true;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#remove(java.lang.Object)
   */
  public boolean remove(Object o)
  {
    // Only the first equal element is removed.
    int index = indexOf(o);
    if (index != -1) {
      return remove(index) != null;
    }
    return false;
  }
  
  /**
   * Collection Interface
   */

  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#containsAll(java.util.Collection)
   */
  public boolean containsAll(Collection<?> c) 
  {
    Iterator<?> i = c.iterator();
    while (i.hasNext())
    {
      Object o = i.next();
      if (!contains(o)) {
        return false;
      }
    }
    return true;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#addAll(java.util.Collection)
   */
  public boolean addAll(Collection<? extends T> c) 
  {
    Iterator<? extends T> i = c.iterator();
    while (i.hasNext())
    {
      T o = i.next();
      add(o);
    }
    return c.size() > 1;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#addAll(int, java.util.Collection)
   */
  public boolean addAll(int index, Collection<? extends T> c) 
  {
    Iterator<? extends T> i = c.iterator();
    while (i.hasNext())
    {
      T o = i.next();
      // Advancing index keeps the collection's order in the inserted run.
      add(index++, o);
    }
    return c.size() > 1;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#removeAll(java.util.Collection)
   */
  public boolean removeAll(Collection<?> c) 
  {
    boolean removed = false;
    Iterator<?> i = c.iterator();
    while (i.hasNext())
    {
      Object o = i.next();
      if (remove(o)) {
        removed = true;
      }
    }
    return removed;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#retainAll(java.util.Collection)
   */
  public boolean retainAll(Collection<?> c) 
  {
    boolean removed = false;
    if (m_list != null)
    {
      // Walks backwards so the shift done by remove(i) never skips an unvisited element.
      for (int i = m_len - 1; i >= 0; i--)
      {
        if (!c.contains(m_list[i]))
        {
          remove(i);
          removed = true;
        }
      }      
    }
    return removed;
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#clear()
   */
  public void clear() 
  {
    // Same as release, so paging fields and the cookie are reset as well.
    release();
  }
  
  /**
   * LIST INTERFACE
   */
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#equals(java.lang.Object)
   */
  public boolean equals(Object o)
  {
    if (o != null && o instanceof SimpleListView) 
    {
      SimpleListView<?> slv = (SimpleListView<?>) o;
      // Equality also requires the same paging offset and total. The cookie is not compared.
      if (m_start == slv.m_start && m_total == slv.m_total)
      {
        if (m_list == null && slv.m_list == null) 
        {
          return true;
        }
        else if (m_list != null && slv.m_list != null && m_len == slv.m_len)
        {
          for (int i=0; i<m_len; i++) 
          {
            if (!m_list[i].equals(slv.m_list[i])) 
            {
              return false;
            }
          }
          return true;
        }
      }
    }
  return false;
  }

  /* (non-Javadoc)
   * @see java.util.List#get(int)
   */
  public T get(int index)
  {
    if (m_list != null && index >= 0 && index < m_len)
    {
      return (T) m_list[index];
    }
    throw new IndexOutOfBoundsException(index + " < 0 || >= " + m_len);
  }
  
  /* (non-Javadoc)
   * @see java.util.List#set(int, java.lang.Object)
   */
  public T set(int index, T element)
  {
    if (m_list != null && index >= 0 && index < m_len)
    {
      T removed = (T) m_list[index];
      m_list[index] = element;
      return removed;
    }
    throw new IndexOutOfBoundsException(index + " < 0 || >= " + m_len);
  }
  
  /* (non-Javadoc)
   * @see java.util.List#add(int, java.lang.Object)
   */
  public void add(int index, T element)
  {
    if (index >= 0 && index <= m_len)
    {
      // CASE insertion into last position, just call add
      if (index == m_len)
      {
        // The append path handles a null array and growth.
        add(element);
        return;
      }

      // CASE: array not big enough; get a bigger slice of array
      if (m_len >= m_list.length)
      {
        // On growth, the copy is split around index, leaving the slot at index free.
        IView[] temp = new IView[m_len + INCREMENT];
        if (index > 0) {
          System.arraycopy(m_list, 0, temp, 0, index);
        }
        System.arraycopy(m_list, index, temp, index + 1, m_len - index);
        m_list = temp;
      }
      
      // CASE: array is large enough, just move the elements
      else
      {
        // System.arraycopy handles overlapping source and destination in the same array.
        System.arraycopy(m_list, index, m_list, index + 1, m_len - index);
      }
      m_list[index] = element;
      m_len++;
      return;
    }
    throw new IndexOutOfBoundsException(index + " < 0 || > " + m_len);
  }
  
  /* (non-Javadoc)
   * @see java.util.List#remove(int)
   */
  public T remove(int index)
  {
    if (m_list != null && index >= 0 && index < m_len)
    {
      T removed = (T) m_list[index];
      m_list[index] = null;
      m_len--;
      if (index < m_len) 
      {
        System.arraycopy(m_list, index + 1, m_list, index, m_len - index);
      }
      return removed;
    }
    throw new IndexOutOfBoundsException(index + " < 0 || >= " + m_len);
  }
  
  /* (non-Javadoc)
   * @see java.util.List#indexOf(java.lang.Object)
   */
  public int indexOf(Object o)
  {
    // Only IView instances can be found. Anything else returns -1.
    if (m_list != null && o != null && o instanceof IView)
    {
      for (int i=0; i<m_len; i++)
      {
        if (o.equals(m_list[i])) 
        {
          return i;
        }
      }
    }
    return -1;
  }
  
  /* (non-Javadoc)
   * @see java.util.List#lastIndexOf(java.lang.Object)
   */
  public int lastIndexOf(Object o)
  {
    if (m_list != null && o != null && o instanceof IView)
    {
      for (int i = m_len - 1; i >= 0; i--)
      {
        if (o.equals(m_list[i])) 
        {
          return i;
        }
      }
    }
    return -1;
  }
  
  /* (non-Javadoc)
   * @see java.util.List#listIterator()
   */
  public ListIterator<T> listIterator()
  {
    // The iterator reads through this list, so changes made during iteration are visible to it.
    return TemporaryListViewFactory.acquireListViewIterator(this);
  }
  
  /**
   * Returns an iterator over a sub list starting at the given index.
   */
  public ListIterator<T> listIterator(int index)
  {
    // NOTE, not worrying about constraints of index argument
    return TemporaryListViewFactory.acquireListViewIterator(
      m_list != null ? subList(index, m_len) : null);
  }
  
  /* (non-Javadoc)
   * @see java.util.List#subList(int, int)
   */
  public IListView<T> subList(int fromIndex, int toIndex)
  {
    // Returns a copy. Later changes to either list do not affect the other. The copy is given the
    // same start and total.
    if (m_list != null && fromIndex >= 0 && toIndex <= m_len && fromIndex <= toIndex)
    {
      IView[] a = new IView[toIndex - fromIndex];
      System.arraycopy(m_list, fromIndex, a, 0, toIndex - fromIndex);
      try 
      {
        // Uses the runtime class so subclasses produce their own type. This requires an accessible
        // no-argument constructor, otherwise a RuntimeException is thrown.
        SimpleListView<T> result = (SimpleListView<T>) this.getClass().newInstance();
        result.initialize(a, m_start, m_total);
        result.m_start = m_start;
        return result;
      }
      catch (Exception e) 
      {
        throw new RuntimeException(e);
      }
    }
    throw new IndexOutOfBoundsException();
  }

  /**
   * ORIGINAL METHODS
   */
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#initialize(int)
   */
  public void initialize(int size)
  {
    // Release runs first so old references are cleared. The array is only replaced when it is too
    // small, so capacity never shrinks here.
    release();
    if (m_list == null || m_list.length < size) 
    {
      m_list = new IView[size];
    }
    m_cookie = this;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#initialize(com.talrero.portal.service.view.IView[])
   */
  public void initialize(IView[] array)
  {
    initialize(array, 0, (array != null ? array.length : 0));
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.service.view.IListView#initialize(com.talrero.portal.service.view.IView[], int, int)
   */
  public void initialize(IView[] array, int start, int total)
  {
    release();
    if (array != null)
    {
      // The caller's array is adopted without copying, and every slot of it counts as used.
      m_len = array.length;
      m_list = array;
    }
    else 
    {
      m_len = 0;
      m_list = new IView[0];
    }
    m_cookie = this;
    // start is taken as one-based, so 21 becomes offset 20. Zero or negative values are stored
    // unchanged.
    m_start = (start > 0) 
      ? start - 1 // converts from 1-based to 0-based
      : start;
    m_total = total;
  }
  
  /**
   * IPagingCookie
   */
  public String getQueryString()
  {
    if (m_cookie != null && m_cookie != this) {
      return m_cookie.getQueryString();
    }
    return null;
  }

  public void setQueryString(String query) 
  {
    if (m_cookie != null && m_cookie != this) {
      m_cookie.setQueryString(query);
    }
  }

  public void pageBackward() throws PortalException 
  {
    if (m_cookie != null && m_cookie != this) {
      m_cookie.pageBackward();
    }
  }

  public void pageForward() throws PortalException 
  {
    if (m_cookie != null && m_cookie != this) {
      m_cookie.pageForward();
    }
  }
  
  public void sort(Comparator<? super T> comp)
  {
    if (m_list != null) 
    {
      // Only the used slots are sorted. Spare capacity is left alone.
      Arrays.sort(m_list, 0, m_len, (Comparator<? super IView>) comp);
    }
  }
  
  public void sort() throws PortalException
  {
    if (m_cookie != null) 
    {
      // Sorts the used slots by the cookie's sort key and direction.
      IView[] used = Arrays.copyOf(m_list, m_len);
      ObjectUtil.sortObjectArray(
        used, 
        m_cookie.getSort(), 
        m_cookie.getOrderAtoZ());
      System.arraycopy(used, 0, m_list, 0, m_len);
    }
    else
    {
      throw new PortalException(
        Service.class, 
        "POP.004.0126");
    }
  }

  public IListView<T> getPagedView() throws PortalException
  {
    if (m_cookie != null) 
    {
      // With no backing array, an empty view is returned.
      SimpleListView<T> result = new SimpleListView<T>();
      if (m_list != null) 
      {
        // Cookie positions are one-based and inclusive. Start 1 and end 10 copy 10 elements
        // beginning at index 0.
        IView[] array = new IView[m_cookie.getEnd() - m_cookie.getStart() + 1];
        System.arraycopy(m_list, m_cookie.getStart() - 1 - m_start, array, 0, array.length);
        result.initialize(array);
      }
      return result;
    }
    else
    {
      throw new PortalException(
        Service.class, 
        "POP.004.0126");
    }
  }
}
