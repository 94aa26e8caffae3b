/*
 * Describes one TaskData field by its name, a FIELD_TYPE_ code and whether the value is an array,
 * and is built only by code in this package such as TaskData.getFieldInfos.
 */
package com.talrero.portal.service.task;

public class TaskDataFieldInfo
{
  /**
   * getFieldType returns one of these codes, -1 to 5; 0 is not among them.
   */
  public static final int FIELD_TYPE_UNKNOWN = -1;
  public static final int FIELD_TYPE_STRING = 1;
  public static final int FIELD_TYPE_NUMBER = 2;
  public static final int FIELD_TYPE_DATE = 3;
  public static final int FIELD_TYPE_BOOLEAN = 4;
  public static final int FIELD_TYPE_OBJECT = 5;
  String m_fieldName;
  int m_fieldType;
  boolean m_isArray;

  TaskDataFieldInfo(String fieldName, int fieldType, boolean array)
  {
    m_fieldName = fieldName;
    m_fieldType = fieldType;
    m_isArray = array;
  }

  public boolean isArray()
  {
    return m_isArray;
  }

  public int getFieldType()
  {
    return m_fieldType;
  }

  public String getFieldName()
  {
    return m_fieldName;
  }
}
