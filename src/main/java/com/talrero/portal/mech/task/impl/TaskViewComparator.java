/*
 * Orders arbitrary objects by the property named in sort, which ObjectUtil.getProperty reads from
 * each object. Two strings are compared with the locale's Collator and any other pair with
 * compareObjects, and descending order flips the sign.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.rtl.util.ObjectUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Comparator class for TaskViews
 *
 */
public class TaskViewComparator implements Comparator<Object> {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * sort column
     */
    String sort;
    
    /**
     * type of sort
     */
    boolean ascending;
    Collator collator;

    public TaskViewComparator(String sort, boolean ascending, Locale locale) {
        this.sort = sort;
        this.ascending = ascending;
        this.collator = Collator.getInstance(locale);
    }

    /**
     * With a null sort, or when reading or comparing the property throws, the exception is logged
     * and the pair counts as equal, so a bad property name leaves the order unchanged instead of
     * failing the sort.
     */
    public int compare(Object o1, Object o2) {
        if (sort == null) {
            return 0;
        }
        try {
        	Object value1 = ObjectUtil.getProperty(o1, sort);
			Object value2 = ObjectUtil.getProperty(o2, sort);
			int result = 0;
	        // compare strings
			if (value1 instanceof String && value2 instanceof String) { 
				// If only one value is a String, the pair falls through to compareObjects.
				result = collator.compare(value1, value2);
			} else {
	        	//compare objects
				result = compareObjects(value1, value2);
	        }
			
			if (result == 0) {
	            return 0;
	        }
			return (ascending) ? result : -result;
        } catch (Exception e){
        	logger.error(e.getMessage(), e);
        }
		return 0;
	}
    
    /**
     * Null sorts before any value: (null, 5) gives -1, so ascending puts null first. Non-null
     * values must be mutually Comparable, or compareTo throws and compare treats the pair as
     * equal.
     */
    static int compareObjects(Object o1, Object o2){
    	
        if (o1 == null && o2 == null) {
            return 0;
        }
        if (o1 != null && o2 == null) {
            return 1;
        }
        if (o1 == null && o2 != null) {
            return -1;
        }
        Comparable c1 = (Comparable) o1;
        Comparable c2 = (Comparable) o2;
        return c1.compareTo(c2);
    }
}
