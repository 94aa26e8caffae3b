/*
 * Holds a named attribute with a display name, a data type string, a value and an optional map of
 * extra type information. The data type falls back to string when it is null or empty. A shared
 * static map, built on first use, turns a data type into an editor type for UI rendering, and
 * getEditorType falls back to text for unknown types.
 */
package com.talrero.portal.service.dir.impl.typed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to represent typed attributes in properties of things
 */
public class TypedAttribute 
      implements Cloneable, Serializable
{

	private static final long serialVersionUID = -3121346401839573893L;

public static final String ATTR_TYPE_STRING  = "string";
   public static final String ATTR_TYPE_INTEGER = "integer";
   public static final String ATTR_TYPE_LONG    = "long";
   public static final String ATTR_TYPE_BOOLEAN = "boolean";
   public static final String ATTR_TYPE_FLOAT   = "float";
   public static final String ATTR_TYPE_DOUBLE  = "double";
   public static final String ATTR_TYPE_DATE    = "date";
   
   public static final String DEFAULT_ATTR_TYPE = ATTR_TYPE_STRING;

   private String name;
   private String displayName;
   private String dataType;
   private Object value;
   /**
    * Only the five-argument constructor sets this; there is no setter, and getExtendedTypeInfo
    * returns the stored map itself.
    */
   private Map<String, Object> extendedTypeInfo;

   /**
    * Public, and left null until the first getEditorTypeMap call fills it.
    */
   public static Map<String, String> s_editorTypeMap = null;
   
   public TypedAttribute(){
      name          = null;
      displayName   = null;
      dataType      = DEFAULT_ATTR_TYPE;
      value         = null;
      extendedTypeInfo = null;
   }

   public TypedAttribute(String name, String displayName, String dataType,
         Object value){
      setName(name);
      setDisplayName(displayName);
      // Goes through setDataType, so a null or empty type becomes string.
      setDataType(dataType);
      setValue(value);
      extendedTypeInfo = null;

   }

   public TypedAttribute(String name, String displayName, String dataType,
         Object value, Map<String, Object> extendedTypeInfo){
      setName(name);
      setDisplayName(displayName);
      setDataType(dataType);
      setValue(value);
      // The map is stored as given, not copied.
      this.extendedTypeInfo = extendedTypeInfo;
   }

   public String getName() {
      return name;
   }
   public void setName(String myname) {
      this.name = myname;
   }
   public String getDisplayName() {
      return displayName;
   }
   public void setDisplayName(String displayName) {
      this.displayName = displayName;
   }
   public String getDataType() {
      return dataType;
   }
   public Map<String, Object> getExtendedTypeInfo()
   {
     return extendedTypeInfo;
   }
   public void setDataType(String dataType) {
      // For example, setDataType("") or setDataType(null) stores "string", while any other value,
      // even one not among the constants, is kept as is.
      if (dataType == null || dataType.length() == 0) {
         this.dataType = DEFAULT_ATTR_TYPE;
      }
      else {
         this.dataType = dataType;
      }
   }
   public Object getValue() {
      return value;
   }
   public void setValue(Object value) {
      this.value = value;
   }
   
   /**
    * @see Object#clone()
    */
   public Object clone() throws CloneNotSupportedException {
      // super.clone copies fields by reference, so the clone shares the value object and the
      // extendedTypeInfo map with the original.
      TypedAttribute taCloned = (TypedAttribute)super.clone();
      return taCloned;
   }
   
   public static Map<String, String> getEditorTypeMap(){
      // Builds the map on the first call and reuses it afterwards.
      if(s_editorTypeMap == null){
         s_editorTypeMap = new HashMap<String, String>(8);
         s_editorTypeMap.put(ATTR_TYPE_STRING, "text");
         s_editorTypeMap.put(ATTR_TYPE_BOOLEAN, "boolean");
         s_editorTypeMap.put(ATTR_TYPE_INTEGER, "java.lang.Integer");
         s_editorTypeMap.put(ATTR_TYPE_LONG, "java.lang.Long");
         s_editorTypeMap.put(ATTR_TYPE_FLOAT, "java.lang.Float");
         s_editorTypeMap.put(ATTR_TYPE_DOUBLE, "java.lang.Double");
         s_editorTypeMap.put(ATTR_TYPE_DATE, "date");
      }
      return s_editorTypeMap;
   }

   /**
    * Returns editor (display) type for a given attribute data type.
    * @param attributeType attribute data type as String.
    * @return editorType used when rendering attribute in UI screens. As String.
    */
   public static String getEditorType(String attributeType){
      String retEditorType = "text";

      Map<String, String> editorMap = getEditorTypeMap();
      // Unknown or null types keep the text default: getEditorType("date") gives date, while
      // getEditorType("blob") gives text.
      if(editorMap.containsKey(attributeType)){
         retEditorType = editorMap.get(attributeType);
      }

      return retEditorType;
   }
}
