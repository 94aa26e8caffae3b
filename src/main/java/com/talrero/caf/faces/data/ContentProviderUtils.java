/*
 * Gives table content providers one way to read a row's columns whether the row is a Map or a
 * JavaBean. Each public method branches: maps answer from their keys and values, and any other
 * object is handled by its class. The class's property descriptors come from the JavaBeans
 * Introspector and are searched by name in find. Null rows or keys yield empty or null results,
 * and a class that cannot be introspected behaves as having no properties.
 */
package com.talrero.caf.faces.data;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.el.ELException;

/**
 * Reads the properties of row objects for table providers: map entries for maps, bean
 * properties otherwise.
 */
public class ContentProviderUtils
{
    public static Object[] getPropertyKeys(Object row)
    {
        if (row == null)
            return new Object[0];
        if (row instanceof Map)
            return ((Map<?, ?>)row).keySet().toArray();
        return getPropertyKeys(row.getClass());
    }

    public static Object[] getPropertyKeys(Class<?> type)
    {
        List<String> keys = new ArrayList<String>();
        for (PropertyDescriptor pd : getDescriptors(type))
        {
            // Only readable properties count, and the "class" property every object gets from
            // getClass is left out; a bean with getName and a lone setAge yields ["name"].
            if (pd.getReadMethod() != null && !"class".equals(pd.getName()))
                keys.add(pd.getName());
        }
        return keys.toArray();
    }

    public static boolean hasProperty(Object row, Object propertyKey)
    {
        if (row == null || propertyKey == null)
            return false;
        if (row instanceof Map)
            return ((Map<?, ?>)row).containsKey(propertyKey);
        return hasProperty(row.getClass(), propertyKey);
    }

    public static boolean hasProperty(Class<?> type, Object propertyKey)
    {
        // Unlike getPropertyKeys, this accepts any descriptor, so a write-only property or "class"
        // still counts.
        return type != null && propertyKey != null && find(type, propertyKey.toString()) != null;
    }

    public static Class<?> getType(Object row, Object propertyKey)
    {
        if (row == null || propertyKey == null)
            return null;
        if (row instanceof Map)
        {
            Object value = ((Map<?, ?>)row).get(propertyKey);
            // For a map the type is the runtime class of the stored value, so it can differ from
            // row to row; a missing or null value gives Object.class.
            return value != null ? value.getClass() : Object.class;
        }
        return getType(row.getClass(), propertyKey);
    }

    public static Class<?> getType(Class<?> type, Object propertyKey)
    {
        PropertyDescriptor pd = type != null && propertyKey != null ? find(type, propertyKey.toString()) : null;
        return pd != null ? pd.getPropertyType() : null;
    }

    public static Object getValue(Object row, Object propertyKey) throws ELException
    {
        if (row == null || propertyKey == null)
            return null;
        if (row instanceof Map)
            return ((Map<?, ?>)row).get(propertyKey);
        // Keys are matched by their toString, so a non-string key works when it renders as the
        // property name.
        PropertyDescriptor pd = find(row.getClass(), propertyKey.toString());
        if (pd == null || pd.getReadMethod() == null)
            return null;
        try
        {
            return pd.getReadMethod().invoke(row);
        }
        catch (Exception e)
        {
            // Failures of the getter, including InvocationTargetException wrapping its own
            // exception, are rethrown as ELException for expression evaluation.
            throw new ELException(e);
        }
    }

    private static PropertyDescriptor find(Class<?> type, String name)
    {
        for (PropertyDescriptor pd : getDescriptors(type))
        {
            // Case-sensitive match; Introspector names are decapitalized, so getFirstName is found
            // only as "firstName".
            if (pd.getName().equals(name))
                return pd;
        }
        return null;
    }

    private static PropertyDescriptor[] getDescriptors(Class<?> type)
    {
        try
        {
            BeanInfo info = Introspector.getBeanInfo(type);
            return info.getPropertyDescriptors();
        }
        catch (IntrospectionException e)
        {
            return new PropertyDescriptor[0];
        }
    }
}
