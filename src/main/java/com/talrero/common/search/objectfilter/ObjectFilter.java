/*
 * Holds a set of filter criteria keyed by property name and uses them to decide whether an object
 * passes. A caller builds a template filter with addCriteria and copies it through a constructor
 * that also takes a search query. The query's keyword and refine values become compare values, and
 * criteria left with no value are then dropped. filter() reads each remaining criterion's property
 * from the target object through an expression lookup and combines the results: at least one OR
 * criterion must match when any exist, and every AND criterion with a value must match.
 */
package com.talrero.common.search.objectfilter;

import com.talrero.caf.common.StringTools;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.rtl.util.DynamicExpressionTools;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ObjectFilter {
    /**
     * Keys are property names as passed to addCriteria. Hashtable rejects null keys and values, so
     * a null name or criterion throws NullPointerException. The populate and filter loops cast
     * keys to String.
     */
    protected Hashtable<Object,ObjectFilterCriteria> m_map = new Hashtable<Object,ObjectFilterCriteria>();
    
    public ObjectFilter() {
        
    }
    
    /**
     * Copies each criterion through ObjectFilterCriteria's copy constructor, so setting compare
     * values on the copy leaves the source filter's criteria unchanged.
     */
    public ObjectFilter(ObjectFilter map) {
        this();
        m_map.clear();
        Map<Object,ObjectFilterCriteria> sourceMap = map.getMap();
        Iterator<Object> itemIter = sourceMap.keySet().iterator();
        while (itemIter != null && itemIter.hasNext()) {
            Object key = itemIter.next();
            ObjectFilterCriteria c = sourceMap.get(key);
            m_map.put(key, new ObjectFilterCriteria(c));
        }
    }
    
    /**
     * Copies the template, then fills compare values from the query and drops criteria left
     * without one.
     */
    public ObjectFilter(ObjectFilter map, ISearchQuery searchQuery) {
        this(map);
        populateFromSearchQuery(searchQuery);
    }
    
    public ObjectFilter(ObjectFilter map, com.talrero.caf.faces.search.query.ISearchQuery searchQuery) {
        this(map);
        populateFromSearchQuery(searchQuery);
    }
    
    /**
     * Primary criteria take the first keyword, then refine fields overwrite by name. A primary
     * field named in a refine field therefore ends up with the refine value and the query's OR
     * flag. Refine names absent from the map are skipped, and refine values are cast to String.
     */
    public void populateFromSearchQuery(com.talrero.caf.faces.search.query.ISearchQuery searchQuery) {
        
        // Use first keyword as searchString if one exists
        String keySearchString = null;
        String[] keywords = searchQuery.getKeywordTerms();
        if (keywords != null && keywords.length > 0) {
            keySearchString = keywords[0];
        }
        // A missing keyword or the wildcard "*" becomes an empty string. The cleanup step then
        // removes every primary criterion unless a refine value was set on it.
        if (StringTools.isEmpty(keySearchString) || keySearchString.compareTo("*") == 0) {
            keySearchString = "";
        }
        keySearchString = StringTools.removeChars(keySearchString, "\"");
        
        // Set default search string for all fields that can accept them
        Iterator<Object> fieldIter = getKeySetIterator();
        while (fieldIter != null && fieldIter.hasNext()) {
            String fieldName = (String)fieldIter.next();
            ObjectFilterCriteria criteria = getCriteria(fieldName);
            if (criteria.isPrimary()) {
                criteria.setCompareValue(keySearchString);
                // Primary criteria join the OR group, so with keyword "abc" and two primary
                // fields, an object passes if either field matches.
                criteria.setUseOrCondition(true);
            }
        }
        
        // See if there are any refine field values
        Map<String,Object> refineFieldsMap = searchQuery.getRefineFields();
        if (refineFieldsMap != null) {
            Iterator<String> mapIter = refineFieldsMap.keySet().iterator();
            while (mapIter != null && mapIter.hasNext()) {
                String refineFieldName = mapIter.next();
                String refineFieldValue = (String)refineFieldsMap.get(refineFieldName);
                if (StringTools.notEmpty(refineFieldValue) && containsProperty(refineFieldName)) {
                    ObjectFilterCriteria criteria = getCriteria(refineFieldName);
                    criteria.setCompareValue(refineFieldValue);
                    Boolean useOr = searchQuery.getUseOrCondition();
                    // A null flag from the query counts as AND.
                    if (useOr == null) {
                        useOr = Boolean.valueOf(false);
                    }
                    criteria.setUseOrCondition(useOr);
                }
            }
        }
        
        // Remove all filters without compareValues
        Iterator<Object> cleanupIter = getKeySetIterator();
        while (cleanupIter != null && cleanupIter.hasNext()) {
            String fieldName = (String)cleanupIter.next();
            ObjectFilterCriteria criteria = getCriteria(fieldName);
            if (StringTools.isEmpty(criteria.getCompareValue())) {
                cleanupIter.remove();
            }
        }
    }
    
    /**
     * Takes the same three steps as the other overload. It uses the whole keyword query string and
     * reads refine pairs and the OR flag from this query type.
     */
    public void populateFromSearchQuery(ISearchQuery searchQuery) {
        
        // Use the keyword query as searchString
        String keySearchString = searchQuery.getKeywordQuery();
        if (StringTools.isEmpty(keySearchString) || keySearchString.compareTo("*") == 0) {
            keySearchString = "";
        }
        keySearchString = StringTools.removeChars(keySearchString, "\"");
        
        // Set default search string for all fields that can accept them
        Iterator<Object> fieldIter = getKeySetIterator();
        while (fieldIter != null && fieldIter.hasNext()) {
            String fieldName = (String)fieldIter.next();
            ObjectFilterCriteria criteria = getCriteria(fieldName);
            if (criteria.isPrimary()) {
                criteria.setCompareValue(keySearchString);
                criteria.setUseOrCondition(true);
            }
        }
        
        // See if there are any refine field values
        IQueryRefine[] refineQueries = searchQuery.getRefineQueries();
        // A later entry for the same field overwrites an earlier one.
        for (int ix = 0; refineQueries != null && ix < refineQueries.length; ix++) {
            String refineFieldName = refineQueries[ix].getFieldName();
            String refineFieldValue = refineQueries[ix].getValue();
            if (StringTools.notEmpty(refineFieldValue) && containsProperty(refineFieldName)) {
                ObjectFilterCriteria criteria = getCriteria(refineFieldName);
                criteria.setCompareValue(refineFieldValue);
                criteria.setUseOrCondition(searchQuery.useOrCondition());
            }
        }
        
        // Remove all filters without compareValues
        Iterator<Object> cleanupIter = getKeySetIterator();
        while (cleanupIter != null && cleanupIter.hasNext()) {
            String fieldName = (String)cleanupIter.next();
            ObjectFilterCriteria criteria = getCriteria(fieldName);
            if (StringTools.isEmpty(criteria.getCompareValue())) {
                cleanupIter.remove();
            }
        }
    }
    
    /**
     * Wraps the name in braces, e.g. "title" becomes "{title}", and evaluates it against the
     * target object.
     */
    public Object getPropertyValue(Object targetObject, String propertyName) throws PortalException {
        Object propertyValue = DynamicExpressionTools.evaluate(
            "{" + propertyName + "}", targetObject, null, null, null);
        return propertyValue;
    }

    
    /**
     * Returns true when the OR step passes and no AND criterion with a compare value fails. An OR
     * criterion with an empty compare value matches any non-null property, because compare returns
     * true then. Hashtable order is unspecified, so which OR criterion is checked first varies,
     * but the result does not.
     */
    public boolean filter(Object targetObject) throws PortalException {
        boolean bInclude = false;
        
        // OR conditions - pass on first true; fail if none match
        if (hasOrCriteria()) {
            Iterator<Object> orFieldIter = getKeySetIterator();
            while (orFieldIter != null && orFieldIter.hasNext()) {
                String fieldName = (String)orFieldIter.next();
                ObjectFilterCriteria criteria = getCriteria(fieldName);
                if (criteria.getUseOrCondition()) {
                    Object propertyValue = getPropertyValue(targetObject, criteria.getPropertyName());
                    bInclude = criteria.compare(propertyValue);
                    if (bInclude) {
                        break;
                    }
                }
            }
        }
        else {
            // With no OR criteria the object passes this step, and only AND criteria decide.
            bInclude = true;
        }
        
        // AND conditions - fail on first false
        if (bInclude && hasAndCriteria()) {
            Iterator<Object> andFieldIter = getKeySetIterator();
            while (andFieldIter != null && andFieldIter.hasNext()) {
                String fieldName = (String)andFieldIter.next();
                ObjectFilterCriteria criteria = getCriteria(fieldName);
                // AND criteria without a compare value are ignored, so a filter holding only such
                // criteria passes every object.
                if (!criteria.getUseOrCondition() && StringTools.notEmpty(criteria.getCompareValue())) {
                    Object propertyValue = getPropertyValue(targetObject, criteria.getPropertyName());
                    boolean bMatch = criteria.compare(propertyValue);
                    if (!bMatch) {
                        bInclude = false;
                        break;
                    }
                }
            }
        }
        
        return bInclude;
    }

    /**
     * Also true for an empty map; only a non-empty compare value makes the filter non-empty.
     */
    public boolean isEmpty() {
        boolean bEmpty = true;
        Iterator<ObjectFilterCriteria> itemIter = getCriteriaIterator();
        while (itemIter != null && itemIter.hasNext()) {
            ObjectFilterCriteria c = itemIter.next();
            if (StringTools.notEmpty(c.getCompareValue())) {
                bEmpty = false;
                break;
            }
        }
        return bEmpty;
    }
    
    /**
     * Returns the backing map itself, so edits through it change this filter.
     */
    public Map<Object,ObjectFilterCriteria> getMap() {
        return m_map;
    }
    
    public void addCriteria(String propertyName, ObjectFilterCriteria c) {
        m_map.put(propertyName, c);
    }
    
    public void removeCriteria(String propertyName) {
        m_map.remove(propertyName);
    }
    
    /**
     * Returns null for an unknown property name.
     */
    public ObjectFilterCriteria getCriteria(String propertyName) {
        Object obj = m_map.get(propertyName);
        if (obj != null && obj instanceof ObjectFilterCriteria) {
            return (ObjectFilterCriteria)obj;
        }
        return null;
    }
    
    public Iterator<Object> getKeySetIterator() {
        return m_map.keySet().iterator();
    }
    
    public Iterator<ObjectFilterCriteria> getCriteriaIterator() {
        return m_map.values().iterator();
    }
    
    public boolean containsProperty(String propertyName) {
        return m_map.containsKey(propertyName);
    }
    
    /**
     * Counts AND criteria even when their compare value is empty; filter still skips those.
     */
    public boolean hasAndCriteria() {
        boolean hasAnd = false;
        Iterator<ObjectFilterCriteria> mapIter = getCriteriaIterator();
        while (mapIter != null && mapIter.hasNext()) {
            ObjectFilterCriteria c = mapIter.next();
            if (c.getUseOrCondition() == false) {
                hasAnd = true;
                break;
            }
        }
        return hasAnd;
    }
    
    public boolean hasOrCriteria() {
        boolean hasOr = false;
        Iterator<ObjectFilterCriteria> mapIter = getCriteriaIterator();
        while (mapIter != null && mapIter.hasNext()) {
            ObjectFilterCriteria c = mapIter.next();
            if (c.getUseOrCondition() == true) {
                hasOr = true;
                break;
            }
        }
        return hasOr;
    }
}
