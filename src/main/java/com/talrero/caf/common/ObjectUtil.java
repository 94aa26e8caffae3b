/*
 * Reflection and conversion helpers built on two pieces of static state: a replaceable class
 * loader used by getClass and a per-class cache of property descriptors. Property reads and writes
 * find descriptors through the cache and call accessors through invoke, which turns each failure
 * into a CommonException. setProperty passes values through convertToType, which picks a case by
 * target type, recurses for arrays and one-element values and leans on toNumber, toTime and
 * toLocale.
 */
package com.talrero.caf.common;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection helpers: class loading through a settable class loader, bean property access with
 * a cached descriptor table, static field access and value conversion between common types.
 */
public class ObjectUtil {

    /**
     * volatile so a loader set on one thread is seen by the next getClassLoader call on any
     * thread.
     */
    private static volatile ClassLoader s_classLoader;

    /**
     * Filled lazily by getPropertyDescriptors and emptied only by flushPropertyDescriptorCache;
     * its keys keep those classes reachable until then.
     */
    private static final Map<Class<?>, PropertyDescriptor[]> s_descriptors = new ConcurrentHashMap<>();

    /**
     * Tried in order with strict English parsing; longer patterns come first because parse accepts
     * text that only begins with a match, so a shorter pattern would drop the time part.
     */
    private static final String[] DATE_PATTERNS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
        "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    /**
     * The class loader used to create objects: the one set with {@link #setClassLoader}, else
     * the loader of this class.
     */
    public static ClassLoader getClassLoader() {
        // Read once so the null check and the return see the same value.
        ClassLoader cl = s_classLoader;
        return cl != null ? cl : ObjectUtil.class.getClassLoader();
    }

    /**
     * Sets the class loader for object creation; null returns to the default loader.
     */
    public static void setClassLoader(ClassLoader classLoader) {
        s_classLoader = classLoader;
    }

    /**
     * Loads a class through the object creation loader, then the thread context loader. The
     * raw return type lets callers assign it to a bounded class type.
     */
    @SuppressWarnings("rawtypes")
    public static Class getClass(String className) throws ClassNotFoundException {
        // initialize=true runs static initialisers. The context loader is tried only if it exists
        // and differs from the first loader; otherwise the first exception is rethrown.
        try {
            return Class.forName(className, true, getClassLoader());
        } catch (ClassNotFoundException e) {
            ClassLoader ctx = Thread.currentThread().getContextClassLoader();
            if (ctx == null || ctx == getClassLoader())
                throw e;
            return Class.forName(className, true, ctx);
        }
    }

    /**
     * Arrays compare element by element and recursively; Array.get boxes primitives, so int[]{1,2}
     * equals Integer[]{1,2} and nested arrays compare by content.
     */
    public static boolean equal(Object a, Object b) {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        if (a.getClass().isArray() && b.getClass().isArray()) {
            int len = Array.getLength(a);
            if (len != Array.getLength(b))
                return false;
            for (int i = 0; i < len; i++) {
                if (!equal(Array.get(a, i), Array.get(b, i)))
                    return false;
            }
            return true;
        }
        return a.equals(b);
    }

    public static void flushPropertyDescriptorCache() {
        s_descriptors.clear();
    }

    /**
     * Concurrent first calls for one class may both introspect; the last put wins and both results
     * describe the same class. A failure is not cached, so the next call tries again.
     */
    public static PropertyDescriptor[] getPropertyDescriptors(Class<?> cls) throws CommonException {
        PropertyDescriptor[] pds = s_descriptors.get(cls);
        if (pds == null) {
            try {
                if (cls.isInterface()) {
                    List<PropertyDescriptor> all = new ArrayList<>();
                    collectInterfaceDescriptors(cls, all);
                    pds = all.toArray(new PropertyDescriptor[all.size()]);
                } else {
                    pds = Introspector.getBeanInfo(cls).getPropertyDescriptors();
                }
            } catch (IntrospectionException e) {
                throw new CommonException("Cannot introspect " + cls.getName(), e);
            }
            s_descriptors.put(cls, pds);
        }
        return pds;
    }

    /**
     * Super-interfaces are walked depth first, keeping the first descriptor per name, so a
     * property redeclared in a sub-interface keeps the sub-interface's accessors.
     */
    private static void collectInterfaceDescriptors(Class<?> cls, List<PropertyDescriptor> all)
            throws IntrospectionException {
        for (PropertyDescriptor pd : Introspector.getBeanInfo(cls).getPropertyDescriptors()) {
            if (findPropertyDescriptor(all.toArray(new PropertyDescriptor[all.size()]), pd.getName()) == null)
                all.add(pd);
        }
        for (Class<?> sup : cls.getInterfaces())
            collectInterfaceDescriptors(sup, all);
    }

    public static PropertyDescriptor findPropertyDescriptor(PropertyDescriptor[] pds, String name) {
        if (pds == null || name == null)
            return null;
        for (PropertyDescriptor pd : pds) {
            if (name.equals(pd.getName()))
                return pd;
        }
        return null;
    }

    public static PropertyDescriptor getPropertyDescriptor(Class<?> cls, String name) throws CommonException {
        return findPropertyDescriptor(getPropertyDescriptors(cls), name);
    }

    /**
     * Reads a bean property (a map key for maps).
     */
    public static Object getPropertyValue(Object bean, String name) throws CommonException {
        // A map gives whatever get returns, null for a missing key, without error; a missing or
        // write-only bean property raises CommonException.
        if (bean == null)
            throw new CommonException("No object to read property " + name + " from");
        if (bean instanceof Map)
            return ((Map<?, ?>) bean).get(name);
        PropertyDescriptor pd = getPropertyDescriptor(bean.getClass(), name);
        Method read = pd == null ? null : pd.getReadMethod();
        if (read == null)
            throw new CommonException("No readable property " + name + " on " + bean.getClass().getName());
        return invoke(read, bean);
    }

    /**
     * Writes a bean property (a map key for maps), converting the value to the property type.
     */
    @SuppressWarnings("unchecked")
    public static void setProperty(Object bean, String name, Object value) throws CommonException {
        if (bean == null)
            throw new CommonException("No object to set property " + name + " on");
        if (bean instanceof Map) {
            ((Map<String, Object>) bean).put(name, value);
            return;
        }
        PropertyDescriptor pd = getPropertyDescriptor(bean.getClass(), name);
        Method write = pd == null ? null : pd.getWriteMethod();
        if (write == null)
            throw new CommonException("No writable property " + name + " on " + bean.getClass().getName());
        // With an int setter, "42" arrives as 42 and null arrives as 0.
        invoke(write, bean, convertToType(value, write.getParameterTypes()[0]));
    }

    /**
     * Static methods are checked with a null target, as canAccess requires; the target exception
     * is unwrapped so the CommonException carries the method's own failure as cause.
     */
    static Object invoke(Method m, Object target, Object... args) throws CommonException {
        try {
            if (!m.canAccess(Modifier.isStatic(m.getModifiers()) ? null : target))
                m.setAccessible(true);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw new CommonException(m.getName() + " failed: " + e.getTargetException(), e.getTargetException());
        } catch (IllegalAccessException | IllegalArgumentException | SecurityException e) {
            throw new CommonException("Cannot call " + m.getName() + ": " + e, e);
        }
    }

    /**
     * The value of a static field (of any visibility) declared on the class or a superclass.
     */
    public static Object getStaticProperty(Class<?> cls, String name) throws CommonException {
        Field f = findField(cls, name);
        if (f == null || !Modifier.isStatic(f.getModifiers()))
            throw new CommonException("No static field " + name + " on " + cls.getName());
        return readField(f, null);
    }

    /**
     * Declared fields of any visibility are searched up the superclass chain, then public fields
     * of the interfaces cls itself implements, where getField also covers their super-interfaces.
     */
    static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        for (Class<?> i : cls.getInterfaces()) {
            try {
                return i.getField(name);
            } catch (NoSuchFieldException e) {
                // next interface
            }
        }
        return null;
    }

    /**
     * Any access failure, including one from setAccessible, is wrapped.
     */
    static Object readField(Field f, Object target) throws CommonException {
        try {
            f.setAccessible(true);
            return f.get(target);
        } catch (IllegalAccessException | RuntimeException e) {
            throw new CommonException("Cannot read field " + f.getName() + ": " + e, e);
        }
    }

    /**
     * Converts a value to the given type: numbers, booleans, characters, strings, dates,
     * calendars, locales, enums, classes and arrays or lists of these. Null stays null (or the
     * zero value for primitive types).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> T convertToType(Object value, Class<T> type) throws CommonException {
        if (type == null)
            return (T) value;
        Class<?> target = type.isPrimitive() ? wrapper(type) : type;
        // Null becomes 0 for int or false for boolean, and stays null for object types.
        if (value == null)
            return type.isPrimitive() ? (T) zero(target) : null;
        // A value already of the target type is returned as the same object.
        if (target.isInstance(value))
            return (T) value;
        try {
            // Handled before array unwrapping: a Date gives its millisecond count, and an array is
            // joined by StringTools with "," as separator.
            if (target == String.class) {
                if (value instanceof Date)
                    return (T) String.valueOf(((Date) value).getTime());
                if (value.getClass().isArray()) {
                    List<Object> l = new ArrayList<>();
                    for (int i = 0; i < Array.getLength(value); i++)
                        l.add(Array.get(value, i));
                    return (T) StringTools.toString(l, ",");
                }
                return (T) value.toString();
            }
            // A one-element array converts as its element, so String[]{"5"} to int gives 5.
            if (value.getClass().isArray() && !target.isArray() && Array.getLength(value) == 1)
                return convertToType(Array.get(value, 0), type);
            // Each element is converted recursively; a collection or array is copied, a string is
            // split by StringTools.getArrayFromCsvString and any other value becomes one element,
            // so Integer 7 to String[] gives {"7"}.
            if (target.isArray()) {
                Class<?> comp = target.getComponentType();
                Object[] src;
                if (value instanceof Collection)
                    src = ((Collection<?>) value).toArray();
                else if (value.getClass().isArray()) {
                    src = new Object[Array.getLength(value)];
                    for (int i = 0; i < src.length; i++)
                        src[i] = Array.get(value, i);
                } else if (value instanceof String)
                    src = StringTools.getArrayFromCsvString((String) value);
                else
                    src = new Object[] { value };
                Object arr = Array.newInstance(comp, src.length);
                for (int i = 0; i < src.length; i++)
                    Array.set(arr, i, convertToType(src[i], comp));
                return (T) arr;
            }
            if (List.class.isAssignableFrom(target) || target == Collection.class) {
                if (value.getClass().isArray()) {
                    List<Object> l = new ArrayList<>();
                    for (int i = 0; i < Array.getLength(value); i++)
                        l.add(Array.get(value, i));
                    return (T) l;
                }
                if (value instanceof Collection)
                    return (T) new ArrayList<Object>((Collection<?>) value);
                if (value instanceof String)
                    return (T) StringTools.getListFromCsv((String) value);
                return (T) new ArrayList<Object>(Arrays.asList(value));
            }
            // Numbers are true when their int value is non-zero, so 2 gives true but 0.5 gives
            // false; other values go through StringTools.toBoolean on their text.
            if (target == Boolean.class) {
                if (value instanceof Number)
                    return (T) Boolean.valueOf(((Number) value).intValue() != 0);
                return (T) Boolean.valueOf(StringTools.toBoolean(value.toString()));
            }
            // "yes" gives 'y'; empty text gives '\0' for char and null for Character.
            if (target == Character.class) {
                String s = value.toString();
                if (s.length() == 0)
                    return type.isPrimitive() ? (T) zero(target) : null;
                return (T) Character.valueOf(s.charAt(0));
            }
            if (Number.class.isAssignableFrom(target))
                return (T) toNumber(value, target);
            // Date subclasses are built through a public (long) constructor; one without it fails
            // in getConstructor and is wrapped below.
            if (Date.class.isAssignableFrom(target)) {
                long time = toTime(value);
                if (target == Date.class)
                    return (T) new Date(time);
                return (T) target.getConstructor(long.class).newInstance(time);
            }
            if (target == Calendar.class) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(toTime(value));
                return (T) c;
            }
            if (target == Locale.class)
                return (T) toLocale(value.toString());
            // The trimmed text must match a constant name exactly; an unknown name throws
            // IllegalArgumentException, wrapped below.
            if (target.isEnum())
                return (T) Enum.valueOf((Class) target, value.toString().trim());
            if (target == Class.class)
                return (T) getClass(value.toString().trim());
            // Last resort for strings: a public String constructor, else a public static
            // valueOf(String) whose return type fits; a missing valueOf is wrapped below, and
            // non-string values with no case reach the final throw.
            if (value instanceof String) {
                try {
                    return (T) target.getConstructor(String.class).newInstance(value);
                } catch (NoSuchMethodException e) {
                    Method valueOf = target.getMethod("valueOf", String.class);
                    if (Modifier.isStatic(valueOf.getModifiers()) && target.isAssignableFrom(valueOf.getReturnType()))
                        return (T) valueOf.invoke(null, value);
                }
            }
        } catch (CommonException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw new CommonException("Cannot convert \"" + value + "\" to " + type.getName(), e.getTargetException());
        } catch (Exception e) {
            throw new CommonException("Cannot convert \"" + value + "\" to " + type.getName(), e);
        }
        throw new CommonException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
    }

    /**
     * The field structure of a Java bean class.
     */
    public static com.talrero.caf.common.model.IDocumentStructureProvider getJavaClassStructure(Class<?> cls)
            throws CommonException {
        try {
            return new com.talrero.caf.common.model.JavaDocumentStructureBuilder(cls);
        } catch (IntrospectionException e) {
            throw new CommonException("Cannot introspect " + cls.getName(), e);
        }
    }

    private static Class<?> wrapper(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == double.class) return Double.class;
        if (primitive == float.class) return Float.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        if (primitive == char.class) return Character.class;
        return Void.class;
    }

    /**
     * Number zeros come from toNumber, so Short gives (short) 0.
     */
    private static Object zero(Class<?> wrapper) {
        if (wrapper == Boolean.class) return Boolean.FALSE;
        if (wrapper == Character.class) return Character.valueOf((char) 0);
        if (wrapper == Void.class) return null;
        return toNumber(Integer.valueOf(0), wrapper);
    }

    /**
     * true counts as 1, dates as milliseconds and characters as their code, so 'A' gives 65; text
     * is trimmed and parsed as BigDecimal, so " 3.7 " to Integer gives 3, and non-numeric text
     * throws NumberFormatException.
     */
    private static Number toNumber(Object value, Class<?> target) {
        Number n;
        if (value instanceof Number)
            n = (Number) value;
        else if (value instanceof Boolean)
            n = ((Boolean) value) ? 1 : 0;
        else if (value instanceof Date)
            n = ((Date) value).getTime();
        else if (value instanceof Character)
            n = (int) ((Character) value).charValue();
        else {
            String s = value.toString().trim();
            n = new BigDecimal(s);
        }
        // Narrowing follows Java casts: 300 to Byte gives 44.
        if (target == Integer.class) return n.intValue();
        if (target == Long.class) return n.longValue();
        if (target == Double.class) return n.doubleValue();
        if (target == Float.class) return n.floatValue();
        if (target == Short.class) return n.shortValue();
        if (target == Byte.class) return n.byteValue();
        // BigInteger goes through the decimal text, so 3.7 becomes 3 by truncation; other Number
        // targets get n as it is.
        if (target == BigDecimal.class) return n instanceof BigDecimal ? n : new BigDecimal(n.toString());
        if (target == BigInteger.class) return new BigDecimal(n.toString()).toBigInteger();
        return n;
    }

    /**
     * Dates, calendars, numbers and all-digit text such as "1000" or "-5" give milliseconds
     * directly; other text tries each pattern with a new SimpleDateFormat, and patterns without a
     * zone use the default time zone.
     */
    private static long toTime(Object value) throws CommonException {
        if (value instanceof Date)
            return ((Date) value).getTime();
        if (value instanceof Calendar)
            return ((Calendar) value).getTimeInMillis();
        if (value instanceof Number)
            return ((Number) value).longValue();
        String s = value.toString().trim();
        if (s.matches("-?\\d+"))
            return Long.parseLong(s);
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
            f.setLenient(false);
            try {
                return f.parse(s).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new CommonException("Cannot convert \"" + s + "\" to a date");
    }

    /**
     * Hyphens become underscores and at most three parts are taken, so en-US gives language en and
     * country US, and a_b_c_d keeps c_d as the variant.
     */
    private static Locale toLocale(String s) {
        s = s.trim().replace('-', '_');
        String[] parts = s.split("_", 3);
        if (parts.length == 1)
            return new Locale(parts[0]);
        if (parts.length == 2)
            return new Locale(parts[0], parts[1]);
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
