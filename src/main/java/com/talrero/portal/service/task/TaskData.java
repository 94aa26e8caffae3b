/*
 * Holds a task's fields as a name-to-value map and can describe them as TaskDataFieldInfo entries,
 * one per field, by classifying each value's runtime class. Copies made by clone share the values
 * but not the map, and equality compares only the maps.
 */
package com.talrero.portal.service.task;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskData implements Serializable, Cloneable
{
  private static final long serialVersionUID = 4585218317625020115L;
  /**
   * Package-private, so code in this package can reach the map directly; getFieldInfos needs every
   * stored value to be non-null.
   */
  Map<String, Object> m_fields;

  public TaskData()
  {
    m_fields = new HashMap<String, Object>();
  }

  boolean hasField(String fieldName)
  {
    return m_fields.containsKey(fieldName);
  }

  public Object getFieldValue(String fieldName)
  {
    return m_fields.get(fieldName);
  }

  public void setFieldValue(String fieldName, Object value)
  {
    m_fields.put(fieldName, value);
  }

  public void removeField(String fieldName)
  {
    m_fields.remove(fieldName);
  }

  /**
   * Builds one entry per field in HashMap iteration order, which is not fixed. For an array the
   * component type is classified: a String[] gives type 1 with isArray true, an Integer gives 2,
   * and a primitive int[] gives -1 because int.class is not a Number subclass.
   */
  public TaskDataFieldInfo[] getFieldInfos()
  {
    TaskDataFieldInfo[] result = new TaskDataFieldInfo[m_fields.size()];
    Iterator<Map.Entry<String, Object>> it = m_fields.entrySet().iterator();
    Map.Entry<String, Object> entry;
    Object fieldValue;
    String fieldName;
    int fieldType;
    int i = 0;
    boolean isArray;
    while(it.hasNext())
    {
      entry = it.next();
      fieldName = entry.getKey();
      fieldValue = entry.getValue();
      isArray = fieldValue.getClass().isArray();
      Class<?> fieldClass = isArray ? fieldValue.getClass().getComponentType() : fieldValue.getClass();
      fieldType = -1;
      // These literals are TaskDataFieldInfo's FIELD_TYPE_ codes. String, TaskData and Date are
      // matched with ==, so a java.sql.Timestamp value, a Date subclass, gets -1.
      if(fieldClass == String.class)
        fieldType = 1;
      else if(Number.class.isAssignableFrom(fieldClass))
        fieldType = 2;
      else if(fieldClass == TaskData.class)
        fieldType = 5;
      else if(fieldClass == Date.class)
        fieldType = 3;
      else if(fieldClass == Boolean.class)
        fieldType = 4;
      result[i++] = new TaskDataFieldInfo(fieldName, fieldType, isArray);
    }

    return result;
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    // The clone gets its own field map; the field values themselves are shared.
    TaskData copy = (TaskData)super.clone();
    copy.m_fields = new HashMap<String, Object>(m_fields);
    return copy;
  }

  /**
   * Compares only the field maps, entry by entry; the null branch applies only if m_fields was set
   * to null, since the constructor always creates a map.
   */
  public boolean equals(Object o)
  {
    if(this == o)
      return true;
    if(!(o instanceof TaskData))
      return false;
    TaskData taskData = (TaskData)o;
    if(m_fields != null ? !m_fields.equals(taskData.m_fields) : taskData.m_fields != null)
      return false;
    return true;
  }
}
