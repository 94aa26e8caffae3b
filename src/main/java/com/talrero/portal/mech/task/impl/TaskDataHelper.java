package com.talrero.portal.mech.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Converts task data between its Java bean form (the task definition's data class) and the map
 * form used by web services, JMS, audit and integration server pipelines.
 *
 * In map form every bean is a LinkedHashMap of its fields in declaration order, plus a "__class"
 * entry naming the bean class so the map can be turned back into the same type; lists and arrays
 * are kept as lists and arrays of converted values, and simple values (strings, numbers, dates,
 * booleans) are kept as they are.
 */
public class TaskDataHelper
{
  /** Map key holding the class name of the bean a map was made from. */
  public static final String CLASS_KEY = "__class";

  /** Map key holding the key order added by addMapOrder. */
  public static final String ORDER_KEY = "__order";

  /** Task properties compared by getDifference, read through the ITask getters. */
  private static final String[] TASK_PROPERTIES = { "name", "description", "status", "priority", "expireDate",
      "assignedToList", "acceptedByList", "delegatedToList", "delegatedFromList", "lastAcceptedBy", "customTaskID",
      "errorCode", "errorMessage", "processInstanceID", "stepID", "isMandatory", "taskScheduleDate",
      "collaborationProcessID", "collaborationStepID" };

  /**
   * The map form of task data.
   *
   * @param taskDefURI the task type the data belongs to, used in error messages
   * @param includeNulls whether fields without a value are included (with a null value)
   */
  public static Map<String, Object> serializeTaskData(IURI taskDefURI, ITaskData taskData, boolean includeNulls)
    throws PortalException
  {
    if (taskData == null) {
      return null;
    }
    try {
      return (Map<String, Object>) toMapForm(taskData, includeNulls, new IdentityHashMap<Object, Object>());
    }
    catch (Exception e) {
      throw new PortalException("Unable to serialize task data of task type " + taskDefURI, e);
    }
  }

  /**
   * The bean form of task data: a new instance of the task type's data class, filled from the
   * map. Nested maps become beans of their "__class" type, or of the field's type when they have
   * none; in an untyped field only a class the task type's own class loader defines is used.
   *
   * @param strict whether entries without a matching field are refused instead of ignored
   */
  public static ITaskData deserializeTaskData(IURI taskDefURI, Map<String, ?> taskData, boolean strict)
    throws PortalException
  {
    if (taskData == null) {
      return null;
    }
    ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(taskDefURI);
    if (taskDef == null) {
      throw new PortalException("Unknown task type: " + taskDefURI);
    }
    ClassLoader classLoader = TaskHelper.getClassLoader(taskDef);
    try {
      Class<?> dataClass = Class.forName(taskDef.getTaskDataImplClass(), true, classLoader);
      return (ITaskData) toBean(taskData, dataClass, classLoader, strict);
    }
    catch (PortalException e) {
      throw e;
    }
    catch (Exception e) {
      throw new PortalException("Unable to deserialize task data of task type " + taskDefURI, e);
    }
  }

  /**
   * A deep copy of task data, made by Java serialization; classes are resolved through the class
   * loader of the data's own class.
   */
  public static Object cloneObject(Object object)
    throws PortalException
  {
    if (object == null) {
      return null;
    }
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
        out.writeObject(object);
      }
      final ClassLoader loader = object.getClass().getClassLoader();
      try (ObjectInputStream in = new LoaderObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()), loader)) {
        return in.readObject();
      }
    }
    catch (IOException | ClassNotFoundException e) {
      throw new PortalException(e);
    }
  }

  /**
   * The map form of any object graph, with "__class" entries and null fields included.
   *
   * @param visited objects already converted, by identity; null to start a new conversion
   */
  public static Object cloneObjectToMap(Object object, Map<Object, Object> visited)
    throws Exception
  {
    return toMapForm(object, true, visited != null ? visited : new IdentityHashMap<Object, Object>());
  }

  /**
   * Removes the "__class" entries (and anything else starting with "__class") from a map form,
   * at every level.
   */
  public static void cleanObjectMap(Map<String, Object> map)
  {
    if (map == null) {
      return;
    }
    Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, Object> entry = it.next();
      if (entry.getKey() != null && entry.getKey().startsWith(CLASS_KEY)) {
        it.remove();
      }
      else {
        cleanValue(entry.getValue());
      }
    }
  }

  /**
   * Adds to every map of a map form an "__order" entry listing its keys in their current
   * (definition) order, for clients whose map transport does not keep the order.
   */
  public static void addMapOrder(Map<String, Object> map)
  {
    if (map == null) {
      return;
    }
    List<String> keys = new ArrayList<String>(map.size());
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      if (!ORDER_KEY.equals(entry.getKey())) {
        keys.add(entry.getKey());
        orderValue(entry.getValue());
      }
    }
    map.put(ORDER_KEY, keys.toArray(new String[keys.size()]));
  }

  /**
   * The values of the given fields: task properties by name ("status", "name", ...), task data
   * by a path starting with "taskData." (e.g. "taskData.customer.name"). An unknown field gives
   * null.
   */
  public static Object[] getTaskFields(ITask task, ITaskData taskData, String[] fields)
    throws PortalException
  {
    Object[] values = new Object[fields.length];
    for (int i = 0; i < fields.length; i++) {
      String field = fields[i];
      if (field == null) {
        continue;
      }
      if (field.equals("taskData")) {
        values[i] = taskData;
      }
      else if (field.startsWith("taskData.")) {
        values[i] = getPath(taskData, field.substring("taskData.".length()));
      }
      else {
        values[i] = getProperty(task, field);
      }
    }
    return values;
  }

  /**
   * The changes between two states of a task: its properties by name, and its data fields as
   * "taskData.<path>".
   */
  public static DifferenceMap getDifference(ITask oldTask, ITask newTask, Object oldTaskData, Object newTaskData)
    throws PortalException
  {
    DifferenceMap diffMap = new DifferenceMap();
    if (oldTask != null && newTask != null) {
      for (String property : TASK_PROPERTIES) {
        Object oldValue = getProperty(oldTask, property);
        Object newValue = getProperty(newTask, property);
        if (!Objects.equals(oldValue, newValue)) {
          diffMap.put(property, oldValue, newValue);
        }
      }
    }
    try {
      addDifferences(diffMap, "taskData", oldTaskData, newTaskData);
    }
    catch (Exception e) {
      throw PortalException.reuseOrWrapException(e);
    }
    return diffMap;
  }

  /**
   * The changes between two versions of a value, named by their path below the given name.
   *
   * @param diffMap map to add to; null for a new one
   */
  public static DifferenceMap getDifference(String name, DifferenceMap diffMap, Object oldValue, Object newValue)
    throws Exception
  {
    DifferenceMap result = diffMap != null ? diffMap : new DifferenceMap();
    addDifferences(result, name, oldValue, newValue);
    return result;
  }

  /**
   * An integration server pipeline holding the map: nested maps become IData, lists and arrays
   * become arrays (IData[] when they hold maps), URIs become strings.
   */
  public static IData mapToIData(Map<String, Object> map)
  {
    IData data = IDataFactory.create();
    if (map == null) {
      return data;
    }
    IDataCursor cursor = data.getCursor();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      cursor.insertAfter(entry.getKey(), toIDataValue(entry.getValue()));
    }
    cursor.destroy();
    return data;
  }

  /**
   * The map form of a pipeline: IData become maps, IData[] become map arrays.
   */
  public static Map<String, Object> iDataToMap(IData data)
  {
    if (data == null) {
      return null;
    }
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    IDataCursor cursor = data.getCursor();
    while (cursor.next()) {
      map.put(cursor.getKey(), fromIDataValue(cursor.getValue()));
    }
    cursor.destroy();
    return map;
  }

  // ---------------------------------------------------------------- map form

  private static Object toMapForm(Object value, boolean includeNulls, Map<Object, Object> visited)
    throws Exception
  {
    if (value == null || isSimple(value.getClass())) {
      return value;
    }
    if (value instanceof IURI) {
      return value.toString();
    }
    Object done = visited.get(value);
    if (done != null) {
      return done;
    }
    if (value.getClass().isArray()) {
      int length = Array.getLength(value);
      Object[] result = new Object[length];
      visited.put(value, result);
      boolean allMaps = length > 0;
      for (int i = 0; i < length; i++) {
        result[i] = toMapForm(Array.get(value, i), includeNulls, visited);
        allMaps &= result[i] instanceof Map;
      }
      if (allMaps) {
        Map<?, ?>[] maps = new Map<?, ?>[length];
        System.arraycopy(result, 0, maps, 0, length);
        return maps;
      }
      return value.getClass().getComponentType().isPrimitive() ? value : result;
    }
    if (value instanceof Collection) {
      List<Object> result = new ArrayList<Object>(((Collection<?>) value).size());
      visited.put(value, result);
      for (Object element : (Collection<?>) value) {
        result.add(toMapForm(element, includeNulls, visited));
      }
      return result;
    }
    if (value instanceof Map) {
      Map<String, Object> result = new LinkedHashMap<String, Object>();
      visited.put(value, result);
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        Object converted = toMapForm(entry.getValue(), includeNulls, visited);
        if (converted != null || includeNulls) {
          result.put(String.valueOf(entry.getKey()), converted);
        }
      }
      return result;
    }
    Map<String, Object> result = new LinkedHashMap<String, Object>();
    visited.put(value, result);
    result.put(CLASS_KEY, value.getClass().getName());
    for (Field field : getFields(value.getClass())) {
      Object converted = toMapForm(readField(value, field), includeNulls, visited);
      if (converted != null || includeNulls) {
        result.put(field.getName(), converted);
      }
    }
    return result;
  }

  private static Object toBean(Map<String, ?> map, Class<?> type, ClassLoader classLoader, boolean strict)
    throws Exception
  {
    Object className = map.get(CLASS_KEY);
    if (className instanceof String) {
      // a class the task type does not know (e.g. data copied from another task type) leaves
      // the declared type in place
      try {
        Class<?> declared = Class.forName((String) className, false, classLoader);
        if (type.isAssignableFrom(declared)) {
          type = declared;
        }
      }
      catch (ClassNotFoundException e) {
        // keep the declared type
      }
    }
    Object bean = type.getDeclaredConstructor().newInstance();
    List<Field> fields = getFields(type);
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      String key = entry.getKey();
      if (key == null || key.startsWith("__")) {
        continue;
      }
      Field field = null;
      for (Field f : fields) {
        if (f.getName().equals(key)) {
          field = f;
          break;
        }
      }
      if (field == null) {
        if (strict) {
          throw new PortalException("Field '" + key + "' does not exist in " + type.getName());
        }
        continue;
      }
      writeField(bean, field, convert(entry.getValue(), field.getType(), field.getGenericType(), classLoader, strict));
    }
    return bean;
  }

  private static Object convert(Object value, Class<?> type, Type genericType, ClassLoader classLoader, boolean strict)
    throws Exception
  {
    if (value == null) {
      return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
    }
    if (type.isPrimitive()) {
      type = boxed(type);
    }
    if (type.isInstance(value) && !(value instanceof Map) && !(value instanceof Collection) && !value.getClass().isArray()) {
      return value;
    }
    if (type.isArray()) {
      List<?> elements = asList(value);
      Object array = Array.newInstance(type.getComponentType(), elements.size());
      for (int i = 0; i < elements.size(); i++) {
        Array.set(array, i, convert(elements.get(i), type.getComponentType(), type.getComponentType(), classLoader, strict));
      }
      return array;
    }
    if (Collection.class.isAssignableFrom(type)) {
      Class<?> elementType = Object.class;
      if (genericType instanceof ParameterizedType) {
        Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
        if (arg instanceof Class) {
          elementType = (Class<?>) arg;
        }
      }
      Collection<Object> result = Set.class.isAssignableFrom(type) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
      for (Object element : asList(value)) {
        result.add(convert(element, elementType, elementType, classLoader, strict));
      }
      return result;
    }
    if (value instanceof Map) {
      if (Map.class.isAssignableFrom(type)) {
        return value;
      }
      if (type == Object.class) {
        // an untyped field holds a bean only when the map names a class of the task type itself,
        // i.e. one its own class loader defines; it is resolved without being initialized
        Object className = ((Map<?, ?>) value).get(CLASS_KEY);
        if (!(className instanceof String)) {
          return value;
        }
        try {
          type = Class.forName((String) className, false, classLoader);
        }
        catch (ClassNotFoundException e) {
          return value;
        }
        if (type.getClassLoader() != classLoader) {
          return value;
        }
      }
      return toBean((Map<String, ?>) value, type, classLoader, strict);
    }
    if (type == String.class) {
      return value.toString();
    }
    if (Number.class.isAssignableFrom(type) || type == Boolean.class || type == Character.class || Date.class.isAssignableFrom(type)) {
      return convertSimple(value, type);
    }
    if (type.isEnum() && value instanceof String) {
      return Enum.valueOf((Class) type, (String) value);
    }
    return value;
  }

  private static Object convertSimple(Object value, Class<?> type)
  {
    if (Date.class.isAssignableFrom(type)) {
      if (value instanceof Number) {
        return new Date(((Number) value).longValue());
      }
      if (value instanceof Date) {
        return value;
      }
      throw new IllegalArgumentException("Cannot convert " + value + " to a date");
    }
    if (type == Boolean.class) {
      return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
    }
    if (type == Character.class) {
      String s = value.toString();
      return s.isEmpty() ? null : Character.valueOf(s.charAt(0));
    }
    BigDecimal number = value instanceof Number ? new BigDecimal(value.toString()) : new BigDecimal(value.toString().trim());
    if (type == Integer.class) return Integer.valueOf(number.intValue());
    if (type == Long.class) return Long.valueOf(number.longValue());
    if (type == Short.class) return Short.valueOf(number.shortValue());
    if (type == Byte.class) return Byte.valueOf(number.byteValue());
    if (type == Double.class) return Double.valueOf(number.doubleValue());
    if (type == Float.class) return Float.valueOf(number.floatValue());
    if (type == BigInteger.class) return number.toBigInteger();
    return number;
  }

  private static Class<?> boxed(Class<?> primitive)
  {
    if (primitive == long.class) return Long.class;
    if (primitive == short.class) return Short.class;
    if (primitive == byte.class) return Byte.class;
    if (primitive == double.class) return Double.class;
    if (primitive == float.class) return Float.class;
    if (primitive == boolean.class) return Boolean.class;
    if (primitive == char.class) return Character.class;
    return Integer.class;
  }

  private static List<?> asList(Object value)
  {
    if (value instanceof List) {
      return (List<?>) value;
    }
    if (value instanceof Collection) {
      return new ArrayList<Object>((Collection<?>) value);
    }
    if (value.getClass().isArray()) {
      int length = Array.getLength(value);
      List<Object> list = new ArrayList<Object>(length);
      for (int i = 0; i < length; i++) {
        list.add(Array.get(value, i));
      }
      return list;
    }
    List<Object> single = new ArrayList<Object>(1);
    single.add(value);
    return single;
  }

  private static boolean isSimple(Class<?> type)
  {
    return type.isPrimitive() || type.isEnum() || type == String.class || Number.class.isAssignableFrom(type)
        || type == Boolean.class || type == Character.class || Date.class.isAssignableFrom(type);
  }

  /** Non-static, non-transient fields, superclass fields first, each class in declaration order. */
  private static List<Field> getFields(Class<?> type)
  {
    List<Field> fields = new ArrayList<Field>();
    List<Class<?>> hierarchy = new ArrayList<Class<?>>();
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      hierarchy.add(0, c);
    }
    for (Class<?> c : hierarchy) {
      for (Field field : c.getDeclaredFields()) {
        int modifiers = field.getModifiers();
        if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
          fields.add(field);
        }
      }
    }
    return fields;
  }

  private static Object readField(Object bean, Field field)
    throws Exception
  {
    field.setAccessible(true);
    return field.get(bean);
  }

  private static void writeField(Object bean, Field field, Object value)
    throws Exception
  {
    if (Modifier.isFinal(field.getModifiers())) {
      return;
    }
    field.setAccessible(true);
    field.set(bean, value);
  }

  // ---------------------------------------------------------------- properties and differences

  private static Object getProperty(Object object, String name)
    throws PortalException
  {
    if (object == null || name.isEmpty()) {
      return null;
    }
    if (object instanceof Map) {
      return ((Map<?, ?>) object).get(name);
    }
    String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (String prefix : new String[] { "get", "is" }) {
      try {
        Method getter = object.getClass().getMethod(prefix + suffix);
        getter.setAccessible(true);
        return getter.invoke(object);
      }
      catch (NoSuchMethodException e) {
        // try the next prefix, then the field
      }
      catch (Exception e) {
        throw new PortalException(e);
      }
    }
    for (Field field : getFields(object.getClass())) {
      if (field.getName().equals(name)) {
        try {
          return readField(object, field);
        }
        catch (Exception e) {
          throw new PortalException(e);
        }
      }
    }
    return null;
  }

  private static Object getPath(Object object, String path)
    throws PortalException
  {
    Object current = object;
    for (String part : path.split("\\.")) {
      if (current == null) {
        return null;
      }
      current = getProperty(current, part);
    }
    return current;
  }

  private static void addDifferences(DifferenceMap diffMap, String name, Object oldValue, Object newValue)
    throws Exception
  {
    Object oldForm = toMapForm(oldValue, true, new IdentityHashMap<Object, Object>());
    Object newForm = toMapForm(newValue, true, new IdentityHashMap<Object, Object>());
    compareForms(diffMap, name, oldForm, newForm);
  }

  private static void compareForms(DifferenceMap diffMap, String name, Object oldForm, Object newForm)
  {
    if (oldForm instanceof Map && newForm instanceof Map) {
      Map<?, ?> oldMap = (Map<?, ?>) oldForm;
      Map<?, ?> newMap = (Map<?, ?>) newForm;
      Set<Object> keys = new LinkedHashSet<Object>(oldMap.keySet());
      keys.addAll(newMap.keySet());
      for (Object key : keys) {
        if (String.valueOf(key).startsWith(CLASS_KEY)) {
          continue;
        }
        compareForms(diffMap, name + "." + key, oldMap.get(key), newMap.get(key));
      }
    }
    else if (!deepEquals(oldForm, newForm)) {
      diffMap.put(name, oldForm, newForm);
    }
  }

  private static boolean deepEquals(Object a, Object b)
  {
    if (a instanceof Object[] && b instanceof Object[]) {
      return java.util.Arrays.deepEquals((Object[]) a, (Object[]) b);
    }
    return Objects.deepEquals(a, b);
  }

  private static void cleanValue(Object value)
  {
    if (value instanceof Map) {
      cleanObjectMap((Map<String, Object>) value);
    }
    else if (value instanceof Collection) {
      for (Object element : (Collection<?>) value) {
        cleanValue(element);
      }
    }
    else if (value instanceof Object[]) {
      for (Object element : (Object[]) value) {
        cleanValue(element);
      }
    }
  }

  private static void orderValue(Object value)
  {
    if (value instanceof Map) {
      addMapOrder((Map<String, Object>) value);
    }
    else if (value instanceof Collection) {
      for (Object element : (Collection<?>) value) {
        orderValue(element);
      }
    }
    else if (value instanceof Object[]) {
      for (Object element : (Object[]) value) {
        orderValue(element);
      }
    }
  }

  // ---------------------------------------------------------------- pipelines

  private static Object toIDataValue(Object value)
  {
    if (value instanceof Map) {
      return mapToIData((Map<String, Object>) value);
    }
    if (value instanceof IURI) {
      return value.toString();
    }
    if (value instanceof Collection || value instanceof Object[]) {
      List<?> elements = asList(value);
      boolean allMaps = !elements.isEmpty();
      boolean allStrings = !elements.isEmpty();
      for (Object element : elements) {
        allMaps &= element instanceof Map;
        allStrings &= element instanceof String || element instanceof IURI;
      }
      Object[] array = allMaps ? new IData[elements.size()] : allStrings ? new String[elements.size()] : new Object[elements.size()];
      for (int i = 0; i < array.length; i++) {
        array[i] = toIDataValue(elements.get(i));
      }
      return array;
    }
    return value;
  }

  private static Object fromIDataValue(Object value)
  {
    if (value instanceof IData) {
      return iDataToMap((IData) value);
    }
    if (value instanceof IData[]) {
      IData[] array = (IData[]) value;
      Map<?, ?>[] maps = new Map<?, ?>[array.length];
      for (int i = 0; i < array.length; i++) {
        maps[i] = iDataToMap(array[i]);
      }
      return maps;
    }
    return value;
  }

  /** Resolves classes through the given loader first. */
  private static class LoaderObjectInputStream extends ObjectInputStream
  {
    private final ClassLoader loader;

    LoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException
    {
      super(in);
      this.loader = loader;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    {
      if (loader != null) {
        try {
          return Class.forName(desc.getName(), false, loader);
        }
        catch (ClassNotFoundException e) {
          // fall back to the default resolution below
        }
      }
      return super.resolveClass(desc);
    }
  }
}
