/*
 * Builds new list views, their iterators and filtered views through static acquire methods, each
 * of which calls ensureInitialized first. init and shutdown only set and clear the static flag
 * that ensureInitialized checks, and each acquire call constructs a new object rather than reusing
 * one.
 */
package com.talrero.portal.service.view.impl;

import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.ListIterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemporaryListViewFactory implements IInitializable 
{
  private static Logger logger = LoggerFactory.getLogger(TemporaryListViewFactory.class);
  
  /**
   * One shared instance, built with the default capacity of 10 and a length of 0.
   */
  public static final IListView<IView> EMPTY_LIST_VIEW = new SimpleListView<IView>();
  
  protected static boolean s_initialized = false;
  
  /**
   * IInitializable
   */

  /* (non-Javadoc)
   * @see com.talrero.portal.system.init.IInitializable#init(com.talrero.portal.system.IComponentData, java.lang.String)
   */
  public void init(IComponentData componentData, String aHookName) throws InitializationException
  {
	s_initialized = true;
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.system.init.IInitializable#shutdown()
   */
  public void shutdown() 
  {
    s_initialized = false;
  }
  
  /**
   * Static Methods
   */
  public static <T extends IView> IListView<T> acquireListView(int size) 
  {
    ensureInitialized();
    SimpleListView<T> list = new SimpleListView<T>();
    // Allocates an empty array of the given capacity and makes the list its own paging cookie.
    list.initialize(size);
    return list;
  }
  
  public static IListView<IView> acquireListView(IView[] array)
  {
    ensureInitialized();
    // A null array gives a list of length 0 with a total of 0.
    return acquireListView(array, 0, array != null ? array.length : 0);
  }
  
  public static IListView<IView> acquireListView(IView[] array, int sliceStart, int listTotal)
  {
    ensureInitialized();
    SimpleListView<IView> list = new SimpleListView<IView>();
    // A positive sliceStart is read as 1-based, so 11 becomes internal start 10, while 0 stays 0.
    list.initialize(array, sliceStart, listTotal);
    return list;
  }
  
  public static <T> ListIterator<T> acquireListViewIterator(IListView<T> list)
  {
    ensureInitialized();
    SimpleListViewIterator<T> iterator = new SimpleListViewIterator<T>();
    iterator.initialize(list);
    return iterator; 
  }

  public static FilteredView acquireFilteredView(IView view, Map<String, Object> properties) 
  {
    ensureInitialized();
    FilteredView filter = new FilteredView();
    filter.setSuperView(view);
    filter.setProperties(properties);
    return filter;
  }

  protected static void ensureInitialized() 
  {
    if (!s_initialized) 
    {
      try 
      {
        // init reads neither argument, so passing nulls is fine here; any exception is only
        // logged, and the acquire call carries on.
        new TemporaryListViewFactory().init(null, null);
      }
      catch (Exception e) 
      {
        logger.error(e.getMessage(), e);
      }
    }
  }  
}
