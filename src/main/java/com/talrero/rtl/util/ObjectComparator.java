package com.talrero.rtl.util;

import com.talrero.rtl.RtlException;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orders objects by a named property, read through ObjectUtil. Property values must be Comparable
 * and of mutually comparable types.
 */
public class ObjectComparator implements Comparator 
{
	 private Logger logger = LoggerFactory.getLogger(this.getClass());
    
     /** Property on which object are being compared */
     protected String m_propertyName     = null;
     
    /** Flag to control ascending(true)/descending(false) sort */
     protected boolean m_ascending       = false;
     
    /**
     * Construct a comparator on the specified property name
     * @param propertyName Property
     * @param ascending True for ascending, false for descending
     */
     public ObjectComparator(String propertyName, boolean ascending)
     {
         m_propertyName = propertyName;
         m_ascending    = ascending;
     }
     
     @Override
     public int compare(Object object1, Object object2)
     {
         try
         {
             Object prop1 = ObjectUtil.getProperty(object1, m_propertyName);
             Object prop2 = ObjectUtil.getProperty(object2, m_propertyName);
             
			// Two null properties are reported as equal
             if (prop1 == null && prop2 == null)
             {
                 return 0;
             }
             else if (prop1 == null && prop2 != null)
             {
				// Null properties sort last when ascending
				 return m_ascending ? 1 : -1;
             }
             else if (prop1 != null && prop2 == null)
             {
				// Null properties sort last when ascending
				 return m_ascending ? -1 : 1;
             }
             else
             {
                int result = 0;
                         // Descending order swaps the operands instead of negating the result.
                         result = m_ascending ? ((Comparable)prop1).compareTo((Comparable)prop2) : ((Comparable)prop2).compareTo((Comparable)prop1);
                
                 // Equal values are reported as equal
                 return result;
             }
         }
         catch (RtlException e)
         {
             logger.warn(e.getMessage(), e);
         }
         // Reached only when reading a property fails. The pair is then treated as equal.
         return 0;
     }
}
