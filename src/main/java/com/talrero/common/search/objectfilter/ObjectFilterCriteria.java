/*
 * Describes one filter test: the object property to read, a comparison operation, a compare value
 * kept as a string, and whether the test belongs to the OR or AND group. compare lowercases both
 * sides and applies the operation to their text.
 */
package com.talrero.common.search.objectfilter;

import com.talrero.caf.common.StringTools;

public class ObjectFilterCriteria {
    
    public static final int   OP_EQUAL = 1;
    public static final int   OP_PARTIAL = 2;
    public static final int   OP_DATE_BEFORE = 3;
    public static final int   OP_DATE_AFTER = 4;
    public static final int   TYPE_PRIMARY = 1;
    public static final int   TYPE_REFINE = 2;
    public static final boolean CONDITION_OR  = true;
    public static final boolean CONDITION_AND = false;
    
    /**
     * Defaults: primary field, equality, no compare value, AND group.
     */
    protected int     m_fieldType = TYPE_PRIMARY;
    protected String  m_propertyName = null;
    protected int     m_operation = OP_EQUAL;
    protected String  m_compareValue = null;
    protected boolean m_useOrCondition = CONDITION_AND;

    public ObjectFilterCriteria(int fieldType, String propertyName, int operation) {
        setFieldType(fieldType);
        setPropertyName(propertyName);
        setOperation(operation);
    }
    
    public ObjectFilterCriteria(int fieldType, String propertyName, int operation, Object compareValue, boolean useOrCondition) {
        setFieldType(fieldType);
        setPropertyName(propertyName);
        setOperation(operation);
        setCompareValue(compareValue);
        setUseOrCondition(useOrCondition);
    }
    
    /**
     * A null source leaves all defaults in place.
     */
    public ObjectFilterCriteria(ObjectFilterCriteria c) {
        if (c != null) {
            setFieldType(c.getFieldType());
            setPropertyName(c.getPropertyName());
            setOperation(c.getOperation());
            setCompareValue(c.getCompareValue());
            setUseOrCondition(c.getUseOrCondition());
        }
    }
    
    public Object clone() {
        ObjectFilterCriteria newFilter =
            new ObjectFilterCriteria(
                getFieldType(), getPropertyName(), getOperation(), 
                getCompareValue(), getUseOrCondition());
        return newFilter;
    }
    
    public void setPropertyName(String value) {
        m_propertyName = value;
    }
    
    public String getPropertyName() {
        return m_propertyName;
    }
    
    public void setOperation(int value) {
        m_operation = value;
    }
    
    public int getOperation() {
        return m_operation;
    }
    
    /**
     * Non-string values are stored as their toString text, e.g. Integer 5 becomes "5".
     */
    public void setCompareValue(Object value) {
        if (value == null) {
            m_compareValue  =null;
        }
        else if (value instanceof String) {
            m_compareValue = (String)value;
        }
        else {
            m_compareValue = value.toString();
        }
    }
    
    public String getCompareValue() {
        return m_compareValue;
    }
    
    public void setUseOrCondition(boolean value) {
        m_useOrCondition = value;
    }
    
    public boolean getUseOrCondition() {
        return m_useOrCondition;
    }
    
    public void setFieldType(int value) {
        m_fieldType = value;
    }
    
    public int getFieldType() {
        return m_fieldType;
    }
    
    public boolean isPrimary() {
        return m_fieldType == TYPE_PRIMARY;
    }
    
    /**
     * A null property value never matches, and an empty or null compare value matches any non-null
     * value. An operation code other than the four constants yields false.
     */
    public boolean compare(Object value) {
        boolean result = false;
        
        if (value == null) return false;
        if (StringTools.isEmpty(getCompareValue())) return true;

        String searchString = getCompareValue().toLowerCase();
        String valueString = value.toString().toLowerCase();
        
        switch (getOperation()) {
        case OP_EQUAL:
            result = valueString.equals(searchString);
            break;
        case OP_PARTIAL:
            // Case-insensitive substring test: compare value "ab" matches "xABy".
            result = valueString.indexOf(searchString) > -1;
            break;
        case OP_DATE_BEFORE:
            // Date operations compare text lexicographically, so "10" counts as before "9". They
            // follow time order only when the text sorts that way.
            result = valueString.compareTo(searchString) <= 0;
            break;
        case OP_DATE_AFTER:
            result = valueString.compareTo(searchString) >= 0;
            break;
        }

        return result;
    }
}
