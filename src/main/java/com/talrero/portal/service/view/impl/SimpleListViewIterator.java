/*
 * Walks an IListView by position, reading it through size and get and passing remove, set and add
 * to the list. m_index is the position next returns, and m_last is the position last returned by
 * next or previous, or -1 after remove or add. initialize must run first; it resets both positions
 * through release.
 */
package com.talrero.portal.service.view.impl;

import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public class SimpleListViewIterator<T> implements ListIterator<T>, IPooledObject<T> 
{
  protected int m_index = 0;
  protected int m_last = -1;
  protected IListView<T> m_list = null;
  
  protected transient IObjectPool<T> m_pool = null;
  
  public void release() 
  {
    m_index = 0;
    m_last = -1;
    m_list = null;
  }

  public IObjectPool<T> getPool() 
  {
    return m_pool;
  }

  public void setPool(IObjectPool<T> pool) 
  {
    m_pool = pool;
  }

  public boolean hasNext() 
  {
    return m_list != null && m_index < m_list.size();
  }

  public T next() 
  {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // Records the returned position so remove and set act on this element.
    m_last = m_index;
    return m_list.get(m_index++);    
  }
  
  public boolean hasPrevious() 
  {
    return m_list != null && m_index > 0;
  }

  public T previous() 
  {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    // Decrementing first makes m_last equal the new m_index, so a following next returns the same
    // element again.
    m_last = --m_index;
    return m_list.get(m_last);    
  }

  public int nextIndex() 
  {
    if (m_list != null) 
    {
      if (m_index >= m_list.size()) 
      {
        return m_list.size();
      }
      else
      {
        return m_index;
      }
    }
    return 0;
  }

  public int previousIndex() 
  {
    if (m_list != null && m_index > 0) 
    {
      return m_index -1;
    }          
    return -1;
  }

  public void remove() 
  {
    if (m_list == null)
    {
      throw new IllegalStateException();
    }
    // Acts on the last element returned by next or previous.
    m_list.remove(m_last);    
    // After next, m_last sits just below m_index: with m_last 2 and m_index 3, the removal shifts
    // old element 3 into slot 2, so m_index drops to 2.
    if (m_last < m_index)
    {
      m_index--;
    }
    m_last = -1;
  }

  public void set(T o) 
  {
    if (m_list == null)
    {
      throw new IllegalStateException();
    }
    m_list.set(m_last, o);    
  }

  public void add(T o) 
  {
    if (m_list == null)
    {
      throw new IllegalStateException();
    }
    m_list.add(m_index++, o);
    m_last = -1;
  }
  
  public void initialize(IListView<T> list) 
  {
    release();
    m_list = list;
  }
}
