package com.talrero.common.search.form.impl;

import com.talrero.common.search.form.IActiveSearchFormState;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;

import java.util.List;
import java.util.Map;

/**
 * 
 * This class is a wrapper around the Map that contains the name-value pairs of 
 * the form elements that are submitted from a given search form.  It is 
 * intended to simplyfy retrieval of refine values and filter name/operator/value 
 * triples from extending classes that are associated with specific IActiveSearchContext 
 * implementations.
 * 
 * See the individual methods for additional detail.
 * 
 */
public class ActiveSearchFormState implements IActiveSearchFormState 
{
    /**
     * Property names used to streamline processing directly on the activeSearchFormMap 
     * from which an instance is created.
     */

    protected static final String PROPERTY_KEYWORDS = "keywords";
    
    protected static final String PROPERTY_FILTER_NAMES = "filter_names";
    protected static final String PROPERTY_FILTER_OPERATORS = "filter_operators";
    protected static final String PROPERTY_FILTER_VALUES = "filter_values";

    protected Map<String, Object> activeSearchFormMap;

    /**
     * Constructor that takes the Map of submitted form form values as the single argument.
     *  
     * @param activeSearchFormMap a Map&lt;String, Object&gt; (or derivative) that contains 
     *        Entry's with String keys (the name of one of the elements in the submitted form) 
     *        and their associated values
     */
    public ActiveSearchFormState(Map<String, ?> activeSearchFormMap) 
    {
        // Unchecked cast. The map is shared rather than copied, so later changes to it are visible
        // through this object.
        this.activeSearchFormMap = (Map<String, Object>) activeSearchFormMap;
    }

    /**
     * Retrieves the value for the keywords element on the form.
     * 
     * @return the keywords property on the map as a String or <code>null</code> if it does 
     *         not exist.
     */
    public String getKeywordsValue() 
    {
        // Throws ClassCastException if the keywords value is not a String.
        return (String) activeSearchFormMap.get(PROPERTY_KEYWORDS);
    }

    /**
     * See if the submitted form contained a value for the named refineable element.
     * 
     * @param refineFieldName the name of the refineable element on the form; the value is 
     *        looked up in the passed in Map under this name prefixed with "refine_".
     * @return the value of the element with the given refineFieldName, or <code>null</code> 
     *         if it does not exist in the Map.
     *        Note: this method does not support multiple values for a single refineable field name.
     */
    public String getRefineFieldValue(String refineFieldName) 
    {
        // The form element name is the refine field name prefixed with "refine_".
        return ListTools.objectToString(activeSearchFormMap.get("refine_"+refineFieldName));
    }

    /**
     * See if the submitted form contained a value for the named filterable element.
     * 
     * @param filterFieldName the name of a filterable element on the form.  In conjunction
     *        with the <i>index</i> of the filterFieldName the needed value can be retrieved. 
     * @return the value for the filterFieldName or <code>null</code> if it does not exist.
     *         Note: this method does not support multiple filter values for a single 
     *         filter field name.
     */
    public String getFilterFieldValue(String filterFieldName)
    {
        List<String> nameList = ListTools.stringToList((String)activeSearchFormMap.get(PROPERTY_FILTER_NAMES));
        // If the name occurs more than once, only its first occurrence is used.
        int index = nameList.indexOf(filterFieldName);

        if (index == -1)
            return null;
        
        List<String> valueList = ListTools.stringToList((String)activeSearchFormMap.get(PROPERTY_FILTER_VALUES));
        // Throws IndexOutOfBoundsException if the values list is shorter than the names list.
        return valueList.get(index);
    }

    /**
     * See if the submitted form contained a filter operator value for the named filterable element.
     * 
     * @param filterFieldName the name of a filterable element on the form.  In conjunction
     *        with the <i>index</i> of the filterFieldName the needed value can be retrieved. 
     * @return the filter operator for the filterFieldName or <code>null</code> if it does not exist.
     *         Note: this method does not support multiple filter operator values for a single 
     *         filter field name.
     */
    public String getFilterFieldOperation(String filterFieldName)
    {
        List<String> nameList = ListTools.stringToList((String)activeSearchFormMap.get(PROPERTY_FILTER_NAMES));
        int index = nameList.indexOf(filterFieldName);

        if (index == -1)
            return null;
        
        List<String> opList = ListTools.stringToList((String)activeSearchFormMap.get(PROPERTY_FILTER_OPERATORS));
        // Throws IndexOutOfBoundsException if the operators list is shorter than the names list.
        return opList.get(index);
    }

}
