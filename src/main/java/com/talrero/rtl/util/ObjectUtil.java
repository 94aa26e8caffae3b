package com.talrero.rtl.util;

import com.talrero.caf.common.CommonException;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.rtl.RtlException;

import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Object creation, bean property access, conversion and serialization for the runtime library.
 * Class loading and conversion are shared with com.talrero.caf.common.ObjectUtil; failures
 * surface as RtlException.
 */
public class ObjectUtil {

    public static ClassLoader getClassLoader() {
        return com.talrero.caf.common.ObjectUtil.getClassLoader();
    }

    /**
     * With <code>preferContext</code> the current thread's context class loader is returned when
     * the thread has one; otherwise the object creation loader.
     */
    public static ClassLoader getClassLoader(boolean preferContext) {
        // Falls back to the object creation loader when the thread has no context loader.
        ClassLoader ctx = preferContext ? Thread.currentThread().getContextClassLoader() : null;
        return ctx != null ? ctx : getClassLoader();
    }

    public static void setClassLoader(ClassLoader classLoader) {
        com.talrero.caf.common.ObjectUtil.setClassLoader(classLoader);
    }

    public static void flushPropertyDescriptorCache() {
        com.talrero.caf.common.ObjectUtil.flushPropertyDescriptorCache();
    }

    @SuppressWarnings("rawtypes")
    public static Class getClass(String className) throws ClassNotFoundException {
        return com.talrero.caf.common.ObjectUtil.getClass(className);
    }

    /**
     * Creates an instance of the class through its no-argument constructor.
     *
     * @throws PortalRuntimeException when the class cannot be loaded or instantiated
     */
    public static Object createObject(String className) {
        try {
            // A null className also ends up as a PortalRuntimeException, because the
            // NullPointerException is caught as an Exception.
            return newInstance(getClass(className.trim()));
        } catch (Exception e) {
            throw new PortalRuntimeException("Cannot create an object of class " + className, e);
        }
    }

    /**
     * Creates a component for a provider; the class is looked up through the provider's class
     * loader first, then through the object creation loader.
     */
    public static IComponent createComponent(Object provider, String className) throws PortalException {
        // This trim runs outside the try, so a null className throws NullPointerException rather
        // than PortalException.
        String name = className.trim();
        Class<?> cls = null;
        if (provider != null) {
            try {
                // A provider whose class came from the bootstrap loader has no loader here and
                // goes straight to the shared one.
                ClassLoader cl = provider.getClass().getClassLoader();
                if (cl != null)
                    cls = Class.forName(name, true, cl);
            } catch (ClassNotFoundException | LinkageError e) {
                // fall back to the shared loader
            }
        }
        try {
            if (cls == null)
                cls = getClass(name);
            Object o = newInstance(cls);
            if (!(o instanceof IComponent))
                throw new PortalException("Class " + name + " is not a component");
            return (IComponent) o;
        } catch (PortalException e) {
            throw e;
        } catch (Exception e) {
            throw new PortalException("Cannot create component of class " + name, e);
        }
    }

    private static Object newInstance(Class<?> cls) throws Exception {
        try {
            // A non-public no-argument constructor is found but then fails with
            // IllegalAccessException.
            return cls.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            // The constructor's own exception is thrown unwrapped. An Error thrown by it stays
            // wrapped in the InvocationTargetException.
            Throwable t = e.getTargetException();
            throw t instanceof Exception ? (Exception) t : e;
        }
    }

    public static boolean equal(Object a, Object b) {
        return com.talrero.caf.common.ObjectUtil.equal(a, b);
    }

    /**
     * Callers use this in static initializers and unchecked contexts, so an introspection failure
     * (a broken bean class) is reported unchecked.
     */
    public static PropertyDescriptor[] getPropertyDescriptors(Class<?> cls) {
        try {
            return com.talrero.caf.common.ObjectUtil.getPropertyDescriptors(cls);
        } catch (CommonException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The descriptor of the named property of the object's class, or null.
     */
    public static PropertyDescriptor getPropertyDescriptor(Object bean, String name) throws RtlException {
        if (bean == null)
            return null;
        // Passing a Class describes the properties of that class, not those of java.lang.Class.
        Class<?> cls = bean instanceof Class ? (Class<?>) bean : bean.getClass();
        return com.talrero.caf.common.ObjectUtil.findPropertyDescriptor(getPropertyDescriptors(cls), name);
    }

    public static Object getProperty(Object bean, String name) throws RtlException {
        // A bean without such a readable property reads as null (DirSystem.isEnabled relies on it).
        if (bean != null && !(bean instanceof java.util.Map)) {
            PropertyDescriptor pd = getPropertyDescriptor(bean, name);
            if (pd == null || pd.getReadMethod() == null)
                return null;
        }
        try {
            return com.talrero.caf.common.ObjectUtil.getPropertyValue(bean, name);
        } catch (CommonException e) {
            throw new RtlException(e);
        }
    }

    public static void setProperty(Object bean, String name, Object value) throws RtlException {
        // A bean without such a writable property is left as it is, as getProperty reads it as null
        // (command beans are given the whole request bag, context attributes like skin.current too).
        if (bean != null && !(bean instanceof java.util.Map)) {
            PropertyDescriptor pd = getPropertyDescriptor(bean, name);
            if (pd == null || pd.getWriteMethod() == null)
                return;
        }
        try {
            com.talrero.caf.common.ObjectUtil.setProperty(bean, name, value);
        } catch (CommonException e) {
            throw new RtlException(e);
        }
    }

    /**
     * Sets a property from its string form; false when the bean has no such writable property.
     */
    public static boolean setPropertyByString(Object bean, String name, String value) throws RtlException {
        // A null bean has no descriptor, so this returns false.
        PropertyDescriptor pd = getPropertyDescriptor(bean, name);
        if (pd == null || pd.getWriteMethod() == null)
            return false;
        setProperty(bean, name, value);
        return true;
    }

    /**
     * Sets every entry of the map whose key names a writable property; other keys are skipped.
     */
    public static void setPropertiesBatch(Object bean, Map<?, ?> properties) throws RtlException {
        if (properties == null)
            return;
        for (Map.Entry<?, ?> e : properties.entrySet()) {
            // Null keys are skipped; any other key is matched through its toString().
            if (e.getKey() == null)
                continue;
            String name = e.getKey().toString();
            PropertyDescriptor pd = getPropertyDescriptor(bean, name);
            if (pd != null && pd.getWriteMethod() != null)
                setProperty(bean, name, e.getValue());
        }
    }

    /**
     * All readable properties of the bean (except "class") by name.
     */
    public static Map<String, Object> getProperties(Object bean) throws RtlException {
        Map<String, Object> props = new LinkedHashMap<>();
        if (bean == null)
            return props;
        for (PropertyDescriptor pd : getPropertyDescriptors(bean.getClass())) {
            // "class" is excluded because every object has getClass().
            if (pd.getReadMethod() == null || "class".equals(pd.getName()))
                continue;
            props.put(pd.getName(), getProperty(bean, pd.getName()));
        }
        return props;
    }

    /**
     * A readable property, else a field (of any visibility) of that name.
     */
    public static Object getPropertyOrFieldValue(Object target, String name) throws RtlException {
        // A null target finds no descriptor, and getFieldValue then throws NullPointerException.
        PropertyDescriptor pd = getPropertyDescriptor(target, name);
        if (pd != null && pd.getReadMethod() != null)
            return getProperty(target, name);
        return getFieldValue(target, name);
    }

    private static Object getFieldValue(Object target, String name) throws RtlException {
        // Fields are searched from the object's class upward, so a field in a subclass hides one
        // of the same name further up.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // setAccessible can throw a RuntimeException, such as one for a class in a module
                // that is not open; it is wrapped as RtlException below.
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException | RuntimeException e) {
                throw new RtlException(e);
            }
        }
        throw new RtlException(new NoSuchFieldException(target.getClass().getName() + "." + name));
    }

    /**
     * The value of a field of the object that may be private, for example the bundle wrapped by
     * a resource bundle; null when the object's class has no field of that name.
     */
    public static Object getPrivilegedProperty(Object target, String name) throws IllegalAccessException {
        Field f = findDeclaredField(target.getClass(), name);
        if (f == null)
            return null;
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * The value of a static field that may be private; null when the class has no static field of
     * that name.
     */
    public static Object getPrivilegedStaticProperty(Class<?> cls, String name) throws IllegalAccessException {
        Field f = findDeclaredField(cls, name);
        // The nearest declared field of that name decides the result. A non-static field in a
        // subclass hides a static one in a superclass, and the call returns null.
        if (f == null || !Modifier.isStatic(f.getModifiers()))
            return null;
        f.setAccessible(true);
        return f.get(null);
    }

    private static Field findDeclaredField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        return null;
    }

    /**
     * The int value of the static constant with that name (names are matched without case), or
     * -1 when the class has none.
     */
    public static int getNamedValue(Class<?> cls, String name) {
        // Only public fields are seen, including inherited ones and interface constants. Among
        // names that differ only in case, the first in getFields order wins.
        for (Field f : cls.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getName().equalsIgnoreCase(name)
                    && (f.getType() == int.class || f.getType() == Integer.class)) {
                try {
                    return ((Number) f.get(null)).intValue();
                } catch (IllegalAccessException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    public static <T> T convertToType(Object value, Class<T> type) throws RtlException {
        try {
            return com.talrero.caf.common.ObjectUtil.convertToType(value, type);
        } catch (CommonException e) {
            throw new RtlException(e);
        }
    }

    /**
     * Converts through the converter when one is given, else as {@link #convertToType(Object, Class)}.
     */
    public static Object convertToType(Object value, Class<?> type, IObjectConverter converter) throws RtlException {
        if (converter != null)
            return converter.convertToType(value, type);
        return convertToType(value, type);
    }

    /**
     * As {@link #convertToType(Object, Class, IObjectConverter)}; the converter gets the base URI
     * for relative values.
     */
    public static Object convertToType(String defaultURI, Object value, Class<?> type, IObjectConverter converter)
            throws RtlException {
        if (converter != null)
            return converter.convertToType(defaultURI, value, type);
        return convertToType(value, type);
    }

    /**
     * Converts each argument to the parameter type at the same position.
     */
    public static Object[] convertListTypes(Class<?>[] types, Object[] values) throws RtlException {
        Object[] out = new Object[values.length];
        for (int i = 0; i < values.length; i++)
            out[i] = i < types.length ? convertToType(values[i], types[i]) : values[i];
        return out;
    }

    /**
     * The public method of that name whose parameter count equals the argument count and whose
     * parameters accept the arguments as given or after conversion; exact type matches win.
     */
    public static Method getMatchingMethod(Class<?> cls, String name, List<Object> args) throws RtlException {
        Method convertible = null;
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size())
                continue;
            Class<?>[] types = m.getParameterTypes();
            boolean exact = true;
            boolean possible = true;
            for (int i = 0; i < types.length; i++) {
                Object a = args.get(i);
                Class<?> t = types[i];
                // A null argument matches any reference parameter. For a primitive parameter it
                // needs conversion, which is tried below.
                if (a == null ? !t.isPrimitive() : isAssignable(t, a))
                    continue;
                exact = false;
                try {
                    // The conversion runs only as a test and its result is discarded.
                    convertToType(a, t);
                } catch (RtlException e) {
                    possible = false;
                    break;
                }
            }
            // The first exact match wins at once. Otherwise the first convertible method in
            // getMethods order is used, an order the JDK does not fix.
            if (exact)
                return m;
            if (possible && convertible == null)
                convertible = m;
        }
        if (convertible == null)
            throw new RtlException(new NoSuchMethodException(cls.getName() + "." + name + " with " + args.size() + " arguments"));
        return convertible;
    }

    private static boolean isAssignable(Class<?> t, Object a) {
        if (t.isInstance(a))
            return true;
        if (!t.isPrimitive())
            return false;
        try {
            // Wrapper classes expose TYPE (Integer.TYPE is int.class), so an Integer argument is
            // an exact match for an int parameter.
            return t == a.getClass().getField("TYPE").get(null);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * Sorts the array in place by the named property; values that are not Comparable are
     * compared by their string form, nulls first.
     */
    public static void sortObjectArray(Object[] array, final String property, final boolean ascending) {
        if (array == null || array.length < 2)
            return;
        Comparator<Object> cmp = new Comparator<Object>() {
            @Override
            @SuppressWarnings({ "unchecked", "rawtypes" })
            public int compare(Object o1, Object o2) {
                Object v1 = valueOf(o1);
                Object v2 = valueOf(o2);
                int r;
                // Nulls sort first when ascending and last when descending. A property that cannot
                // be read counts as null.
                if (v1 == null || v2 == null)
                    r = v1 == v2 ? 0 : (v1 == null ? -1 : 1);
                else if (v1 instanceof Comparable && v1.getClass().isInstance(v2))
                    r = ((Comparable) v1).compareTo(v2);
                else
                    r = v1.toString().compareTo(v2.toString());
                return ascending ? r : -r;
            }

            private Object valueOf(Object o) {
                try {
                    return o == null ? null : getProperty(o, property);
                } catch (RtlException e) {
                    return null;
                }
            }
        };
        // Arrays.sort on objects is stable, so elements with equal values keep their order.
        Arrays.sort(array, cmp);
    }

    /**
     * A copy of the object: through its public clone() when it is Cloneable, else through
     * serialization.
     */
    public static Object clone(Object o) throws CloneNotSupportedException {
        if (o == null)
            return null;
        if (o instanceof Cloneable) {
            try {
                // Only a public clone() is found. Object.clone is protected, so a Cloneable class
                // that does not make it public, or whose clone() throws, is copied through
                // serialization instead.
                Method m = o.getClass().getMethod("clone");
                return m.invoke(o);
            } catch (ReflectiveOperationException e) {
                // fall through to serialization
            }
        }
        if (o instanceof Serializable)
            return load(save(o));
        throw new CloneNotSupportedException(o.getClass().getName());
    }

    /**
     * Serializes the object.
     */
    public static byte[] save(Object o) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, so all buffered data is flushed into the bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        } catch (IOException e) {
            throw new PortalRuntimeException("Cannot serialize " + (o == null ? null : o.getClass().getName()), e);
        }
        return bytes.toByteArray();
    }

    /**
     * Deserializes an object, resolving classes through the object creation loader.
     */
    public static Object load(byte[] bytes) {
        return load(bytes, true);
    }

    /**
     * Deserializes an object; with <code>useObjectLoader</code> classes are resolved through the
     * object creation loader, else by the default stream lookup.
     */
    public static Object load(byte[] bytes, boolean useObjectLoader) {
        if (bytes == null)
            return null;
        // Passing null leaves class resolution entirely to the default lookup.
        return load(new ByteArrayInputStream(bytes), useObjectLoader ? getClassLoader() : null);
    }

    /**
     * Deserializes an object, resolving classes through the given loader first.
     */
    public static Object load(InputStream in, final ClassLoader classLoader) {
        try (ObjectInputStream oin = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (classLoader != null) {
                    try {
                        // Classes are resolved without running their static initializers.
                        return Class.forName(desc.getName(), false, classLoader);
                    } catch (ClassNotFoundException e) {
                        // use the default lookup
                    }
                }
                return super.resolveClass(desc);
            }
        }) {
            // A stream that holds a serialized null also returns null, just like a failure.
            return oin.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // not a serialized object (an HTML error page, say): callers test for null
            return null;
        }
    }

    public static void saveObjectToLocation(Object o, String location) throws IOException {
        try (OutputStream out = FileUtil.getPersistentStream(location)) {
            out.write(save(o));
        }
    }

    public static Object loadObjectFromLocation(String location) throws IOException {
        try (InputStream in = FileUtil.getInputStream(location)) {
            // Content that cannot be deserialized gives null; only opening or closing the location
            // throws IOException.
            return load(in, getClassLoader());
        }
    }
}
