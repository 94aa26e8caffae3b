/*
 * Turns an array of statistics into a filtered, sorted iterator. Filters added with addFilter are
 * combined with OR: a statistic is kept when any filter accepts it, and every IPerfStats element
 * is kept when there are none. Sort descriptors added with addSort are applied in order, each
 * later one only breaking ties left by the earlier ones. setData must supply the IPerfData that
 * resolves category names before a category sort runs, and reset clears both the filters and the
 * sorts.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfFilter;
import com.talrero.rtl.util.perf.IPerfFilterComparable;
import com.talrero.rtl.util.perf.IPerfStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PerfFilter implements IPerfFilter
{
    protected IPerfData m_data;
    protected List<IPerfFilterComparable> m_filterList = new ArrayList<>();
    protected List<SortDescriptor> m_sortList = new ArrayList<>();
    
    public PerfFilter()
    {
        
    }

    public void setData(IPerfData data)
    {
        m_data = data;
    }
    
    public void reset()
    {
        m_filterList.clear();
        m_sortList.clear();
    }
    
    public void addFilter(IPerfFilterComparable comp)
    {
        m_filterList.add(comp);
        
    }
    
    public void addSort(int sort, int direction)
    {
        m_sortList.add(new SortDescriptor(sort, direction));
    }
    
    
    /**
     * Builds a fresh LinkedList on each call, so the returned iterator is unaffected by later
     * calls; the method is synchronized because the comparator may append default descriptors to
     * the shared sort list.
     */
    public synchronized Iterator<IPerfStats> iterator(Object[] stats)
    {
    	
        if (stats == null) {
            return Collections.emptyIterator();
        }
        
        int filterSize = m_filterList.size();
        List<IPerfStats> result = new LinkedList<>();
        // Without filters, only elements that are IPerfStats are kept, and any other objects in
        // the array are dropped.
        if (filterSize == 0)
        {
            if (stats != null)
            {
                for (Object s : stats) {
                    if (s instanceof IPerfStats) {
                        result.add((IPerfStats) s);
                    }
                }
            }
        }
        else
        {
            IPerfStats stat = null;
            
            for (int index = 0; index < stats.length; index++)
            {
                stat = (IPerfStats)stats[index];
                boolean shouldAdd = false;
                // Stops at the first filter that accepts the statistic; if none does, shouldAdd
                // ends false and the statistic is skipped.
                for (int filterIndex = 0; filterIndex < filterSize; filterIndex++)
                {
                    shouldAdd = m_filterList.get(filterIndex).isValid(stat);
                    if (shouldAdd)
                        break;
                }
                
                if (shouldAdd)
                {
                    result.add(stat);
                }
            }
            
        }
        
        Collections.sort(result, new StatComparator());
        
        
        return result.iterator();
    }
    
    protected class StatComparator implements Comparator<IPerfStats>
    {
        protected int m_sortSize;
        
        /**
         * When no sort was added, the two defaults are appended to m_sortList itself, so they stay
         * in place for later calls until reset().
         */
        public StatComparator()
        {
            if (m_sortList.isEmpty())
            {
                // Setup default: category, then schema name
                m_sortList.add(new SortDescriptor(0, 0));
                m_sortList.add(new SortDescriptor(1, 0));
            }
            
            // The size is read once here, so descriptors added after construction are ignored by
            // this comparator.
            m_sortSize = m_sortList.size();
        }
        
        public int compare(IPerfStats perfStats1, IPerfStats perfStats2)
        {
            int result = 0;
            // Example: when sorting by category and then total actions, two stats in the same
            // category compare equal on the first descriptor, so their action counts decide.
            for (int index = 0; index < m_sortSize; index++)
            {
            	result = _compare(perfStats1, perfStats2, 
                			m_sortList.get(index));
            	if (result != 0)
            	    return result;
            }
            return result;
        }
        
        protected int _compare(IPerfStats perfStats1, IPerfStats perfStats2, SortDescriptor sortDescriptor)
        {
            int result = 0;
            
            switch (sortDescriptor.m_sort)
            {
                case 0: // category
                {
                    String cat1 = m_data.getCategoryName(perfStats1.getPerfSchema().getCategoryID());
                    String cat2 = m_data.getCategoryName(perfStats2.getPerfSchema().getCategoryID());
                    // A null or empty category name counts as "", which keeps compareTo from being
                    // called on null.
                    if (StringTools.isEmpty(cat1))
                    	cat1 = "";
                    if (StringTools.isEmpty(cat2))
                    	cat2 = "";
                    result = cat1.compareTo(cat2);
                    break;                
                }
                case 1: { // schema name
                    result = perfStats1.getPerfSchema().getName().compareTo(
                        perfStats2.getPerfSchema().getName());
                    break;
                }
                case 2: { // total actions
                    int actions1 = perfStats1.getTotalActions();
                    int actions2 = perfStats2.getTotalActions();
                    if (actions1 == actions2)
                    {
                        result = 0;
                    }
                    else
                    {
                        result = actions1 > actions2 ? 1 : -1;
                    }
                    break;
                }
                case 3: { // total time
                    long time1 = perfStats1.getTotalTime();
                    long time2 = perfStats2.getTotalTime();
                    if (time1 == time2)
                    {
                        result = 0;
                    }
                    else
                    {
                        result = time1 > time2 ? 1 : -1;
                    }
                    break;
                }
                case 4: { // average time
                    double avg1 = perfStats1.getAvgTime();
                    // A NaN average is treated as 0, so it sorts with the zero averages instead of
                    // comparing unequal to everything.
                    if (Double.isNaN(avg1))
                        avg1 = 0;
                    double avg2 = perfStats2.getAvgTime();
                    if (Double.isNaN(avg2))
                        avg2 = 0;
                    if (avg1 == avg2)
                    {
                        result = 0;
                    }
                    else
                    {
                        result = avg1 > avg2 ? 1 : -1;
                    }
                    break;
                }
            }
            
            // Equal values stay 0 whatever the direction, and an unknown sort code also leaves 0,
            // so the next descriptor decides.
            if (result == 0)
                return 0;
            
            // Direction 0 reverses the natural order: for total actions 5 and 3 the raw result 1
            // becomes -1, so 5 sorts first. Any other direction keeps ascending order, which means
            // the defaults sort category and name in descending text order.
            if (sortDescriptor.m_direction == 0)
            {
                return result > 0 ? -1 : 1;
            }
            else
            {
                return result;
            }
        }
    }
    
    
    
    /**
     * Pairs a sort code (0 category, 1 schema name, 2 total actions, 3 total time, 4 average time)
     * with a direction (0 reversed, anything else ascending).
     */
    protected static class SortDescriptor
    {
        protected int m_sort;
        
        protected int m_direction;
        
        public SortDescriptor(int sort, int direction)
        {
            m_sort = sort;
            m_direction = direction;
        }
    }
}
