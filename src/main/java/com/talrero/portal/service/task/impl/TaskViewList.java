package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Kernel;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.DynamicExpressionTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List of tasks held as TaskView entries: the list constructor wraps plain tasks, while add only
 * keeps entries that are already TaskView instances.
 */
public class TaskViewList implements ITaskList
{
    private static final long serialVersionUID = 7032515482034380021L;
    
    /* --------------------------------------------------------------------------------------------
     * Class Attributes
     * --------------------------------------------------------------------------------------------
     */
    
    /** List of tasks */
    protected ArrayList<ITask> m_list = new ArrayList<ITask>();

    /** Paging cookie, default is null */ 
    protected IPagingCookie m_cookie = null;
    
    /** Default sort expression */
    protected static final String DEFAULT_SORT_EXPRESSION = "{name}";
    
    /* --------------------------------------------------------------------------------------------
     * Class Methods
     * --------------------------------------------------------------------------------------------
     */
    
    /**
     * Default constructor
     */
    public TaskViewList()
    {
        // Default constructor
    }
    
    /**
     * Constructor
     * 
     * @param list list of tasks
     * 
     * @throws PortalException if the supplied list has non ITask elements
     */
    public TaskViewList( List<ITask> list )
        throws PortalException
    {
        m_list = new ArrayList<ITask>();
        
        if ( list != null )
        {
            Iterator<ITask> listIter = list.iterator();
            
            while ( listIter != null && listIter.hasNext() )
            {
                Object obj = listIter.next();
                
                // A null or non-ITask entry rejects the whole list, so no TaskViewList is built
                // from a partly valid list.
                if ( obj == null || !( obj instanceof ITask ) )
                {
                    throw 
                    new PortalException( "Cannot create a TaskViewList from the supplied list, " +
                                         "entries are not ITask instances" );
                }
                
                ITask task = (ITask)obj;
                
                // Entries that are already TaskView are kept as they are; others are wrapped, so
                // every stored element is a TaskView.
                if ( task instanceof TaskView )
                {
                    m_list.add( task );
                }
                else
                {
                    m_list.add( new TaskView( task ) );
                }
            }
        }
    }
    
    /**
     * Release method
     */
    public void release()
    {
        m_list.clear();
        
        m_cookie = null;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#size()
     */
    public int size() 
    {
        return m_list.size();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#clear()
     */
    public void clear() 
    {
        m_list.clear();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#isEmpty()
     */
    public boolean isEmpty() 
    {
        return m_list.isEmpty();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#get(int)
     */
    public ITask get(int index)
    {
        return m_list.get(index);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#remove(int)
     */
    public ITask remove(int index) 
    {
        // Reads the element first and then removes it by value, so with duplicates the first equal
        // entry is removed, which may not sit at this index.
        ITask o = get(index);
        
        remove(o);
        
        return o;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#add(int, com.talrero.portal.service.task.ITask)
     */
    public void add(int index, ITask element) 
    {
        // The element is inserted at the index and gets the same TaskView filter as add(ITask).
        TaskView taskView = wrap(element);
        
        if ( taskView != null )
        {
            m_list.add(index, taskView);
        }
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#set(int, com.talrero.portal.service.task.ITask)
     */
    public ITask set(int index, ITask element) 
    {
        throw new PortalRuntimeException(Kernel.class, "POP.001.0001", new Object[]{"set"});
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#indexOf(java.lang.Object)
     */
    public int indexOf(Object o) 
    {
        return m_list.indexOf(o);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#lastIndexOf(java.lang.Object)
     */
    public int lastIndexOf(Object o)
    {
        return m_list.lastIndexOf(o);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#add(com.talrero.portal.service.task.ITask)
     */
    public boolean add(ITask o) 
    {
        // Only TaskView instances are stored; any other ITask, and null, makes this return false
        // and leaves the list unchanged.
        TaskView taskView = wrap(o);
        
        if ( taskView != null )
        {
            return m_list.add(taskView);
        }
        
        return false;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#contains(java.lang.Object)
     */
    public boolean contains(Object o) 
    {
        // A non-TaskView argument always answers false, even if an equal TaskView is in the list.
        TaskView taskView = wrap(o);
        
        if ( taskView != null )
        {
            return m_list.contains(taskView);
        }
        
        return false;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#remove(java.lang.Object)
     */
    public boolean remove(Object o) 
    {
        // Goes through contains so that only TaskView arguments can be removed.
        if ( contains(o) )
        {
            return m_list.remove(o);
        }
        
        return false;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#addAll(int, java.util.Collection)
     */
    public boolean addAll(int index, Collection<? extends ITask> c) 
    {
        Iterator<? extends ITask> i = c.iterator();

        while ( i.hasNext() )
        {
            // The index advances only for stored elements, so the elements are inserted in
            // iteration order.
            ITask task = (ITask)i.next();
            
            if ( wrap(task) != null )
            {
                add(index++, task);
            }
        }
        
        // True only when the collection has two or more elements, whether or not any of them was
        // stored; an empty or single-element collection gives false.
        return c.size() > 1;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#addAll(java.util.Collection)
     */
    public boolean addAll(Collection<? extends ITask> c) 
    {
        Iterator<? extends ITask> i = c.iterator();

        while ( i.hasNext() )
        {
            add((ITask)i.next());
        }
        
        // True only when the collection has two or more elements, whether or not any of them was
        // stored; an empty or single-element collection gives false.
        return c.size() > 1;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection<?> c) 
    {
        Iterator<?> i = c.iterator();
        
        while ( i.hasNext() )
        {
            // Stops at the first element that is not contained; an empty collection gives true.
            if ( !contains(i.next()) )
            {
                return false;
            }
        }
        
        return true;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection<?> c) 
    {
        boolean removed = false;
        Iterator<?> i = c.iterator();
        
        while ( i.hasNext() )
        {
            if ( remove(i.next()) )
            {
                removed = true;
            }
        }
        
        return removed;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection<?> c) 
    {
        // Keeps only the entries of this list that the collection contains, and reports whether
        // the list changed.
        return m_list.retainAll(c);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#iterator()
     */
    public Iterator<ITask> iterator() 
    {
        return m_list.iterator();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#subList(int, int)
     */
    public List<ITask> subList(int fromIndex, int toIndex) 
    {
        TaskViewList subList = new TaskViewList();
        
        // The view's elements are copied into a new list, so later changes to the sublist do not
        // affect this list.
        List<ITask> collection = m_list.subList( fromIndex, toIndex );
        
        subList.addAll(collection);
        
        return subList;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#listIterator()
     */
    public ListIterator<ITask> listIterator() 
    {
        return m_list.listIterator();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#listIterator(int)
     */
    public ListIterator<ITask> listIterator(int index) 
    {
        return m_list.listIterator(index);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#toArray()
     */
    public ITask[] toArray() 
    {
        // Sized to the list, so the returned array is exactly as long as the list.
        return m_list.toArray( new ITask[m_list.size()] );
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#toArray(E[])
     */
    public ITask[] toArray(ITask[] a) 
    {
        return m_list.toArray(a);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#toArray(T[])
     */
    public <T> T[] toArray(T[] a) 
    {
        return m_list.toArray(a);
    }

    /**
     * Returns the paging cookie
     * 
     * @return IPagingCookie  IPagingCookie 
     */
    public IPagingCookie getCookie()
    {
        return m_cookie;
    }

    /**
     * Sets the paging cookie
     * 
     * @param cookie
     */
    public void setCookie(IPagingCookie cookie)
    {
        m_cookie = cookie;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#sort(java.util.Comparator)
     */
    public void sort(Comparator<? super ITask> comp) 
    {
        // Collections.sort is stable, so entries that compare equal keep their relative order.
        Collections.sort( m_list, comp );
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#sort()
     */
    public void sort() 
        throws PortalException 
    {
        Collections.sort( m_list, new TaskViewSortComparator(DEFAULT_SORT_EXPRESSION, true) );
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#sort(java.lang.String)
     */
    public void sort(String taskSortExpression) 
    {
        // A null or empty expression falls back to sorting by name, ascending.
        if ( StringTools.isEmpty( taskSortExpression ) )
        {
            taskSortExpression = DEFAULT_SORT_EXPRESSION;
        }
        
        Collections.sort( m_list, new TaskViewSortComparator(taskSortExpression, true) );
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.task.ITaskList#sort(java.lang.String, boolean)
     */
    public void sort(String taskSortExpression, boolean sortAscending) 
    {
        // A null or empty expression falls back to sorting by name; the requested direction is
        // still applied.
        if ( StringTools.isEmpty( taskSortExpression ) )
        {
            taskSortExpression = DEFAULT_SORT_EXPRESSION;
        }
        
        Collections.sort( m_list, new TaskViewSortComparator(taskSortExpression, sortAscending) );
    }
    
    /* --------------------------------------------------------------------------------------------
     * Protected Methods
     * --------------------------------------------------------------------------------------------
     */
    
    /**
     * Tool method to cast an object to a TaskView. If it is already a TaskView, 
     * then that is returned, otherwise null is returned. 
     * 
     * @param o object to cast
     * 
     * @return TaskView or null
     */
    protected TaskView wrap(Object o)
    {
        TaskView taskView = null;
        
        // The instanceof test is already false for null, so the null check adds nothing to the
        // result.
        if ( o != null && o instanceof TaskView )
        {
            taskView = (TaskView)o;
        }
        
        return taskView;
    }
    
    /* --------------------------------------------------------------------------------------------
     * Protected Classes
     * --------------------------------------------------------------------------------------------
     */

    /**
     * Comparator class for sorting
     */
    protected class TaskViewSortComparator implements Comparator<ITask>
    {
        /** The logger */
        private Logger logger = LoggerFactory.getLogger( getClass() );
        
        /** The property to sort on */
        String m_sortProp = null;
        
        /** Are we sorting ascending, or descending */
        boolean m_ascending = true;
        
        /**
         * Constructor
         * 
         * @param sortProperty The property expression to sort on
         * @param ascendingSort Should the sort be ascending?
         */
        public TaskViewSortComparator(String sortProperty, boolean ascendingSort)
        {
            m_sortProp = sortProperty;
            m_ascending = ascendingSort;
        }
        
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(ITask o1, ITask o2)
        {
            int cmp=-1;
            
            String sortVal1 = getSortValue(o1, m_sortProp);
            String sortVal2 = getSortValue(o2, m_sortProp);
            
            // Case-insensitive, so "abc" and "ABC" compare as equal and keep their order under the
            // stable sort.
            cmp = sortVal1.compareToIgnoreCase(sortVal2);
            
            if (!m_ascending)
            {
                // Reverses the sign for a descending sort while keeping zero as zero; for example
                // cmp = 3 gives -(3 | 1) = -3, and cmp = 0 gives 0.
                cmp = -(cmp | cmp >>> 1);
            }

            return cmp;
        }

        /**
         * Tool method to return the String value of the supplied object's property
         * 
         * @param obj TaskView to be interrogated
         * @param propertyExpression EL expression to obtain the value of
         * 
         * @return String string value of object's property
         */
        protected String getSortValue(Object obj, String propertyExpression)
        {
            // Missing, null, non-String and empty values sort as this string, which places them
            // after most real values in an ascending sort.
            String retStr = "ZZZZ";  // Used to put null values at the end.
            try
            {
                if (obj != null)
                {
                    Object objVal = DynamicExpressionTools.evaluate(propertyExpression, obj, null, null, null);
                    if (objVal != null && objVal instanceof String && ((String)objVal).length() > 0)
                    {
                        retStr = (String)objVal; 
                    }
                }
            }
            catch (PortalException ex)
            {
                // A failed evaluation is only logged and the default value is used, so one bad
                // expression never stops the sort.
                String s = PortalSystem.localizeMessage(TaskUi.class, "POP.012.0001.task.service", 
                                        new String[] {propertyExpression, obj.toString(), ex.toString()}, false);
                this.logger.warn(s);
            }
            return retStr;
        }

    } // class TaskViewSortComparator

}
