/*
 * Introspects a bean class once, in the constructor, and hands out copies of the resulting field
 * list through getDocumentInfo. Each property becomes a FieldInfo that records its name, whether
 * it has a setter, and its class. For arrays and collections that class is the element class
 * instead of the property type. isComplexType then sorts that class into simple values and
 * everything else.
 */
package com.talrero.caf.common.model;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The structure of a Java bean class: one field per bean property (except "class").
 */
public class JavaDocumentStructureBuilder implements IDocumentStructureProvider {

    /**
     * A field of a Java class; for arrays and collections the class is the element class.
     */
    public interface IJavaTypeFieldInfo extends IFieldInfo {

        public Class<?> getFieldClass();
    }

    private final IFieldInfo[] m_fields;

    public JavaDocumentStructureBuilder(Class<?> cls) throws IntrospectionException {
        List<IFieldInfo> fields = new ArrayList<>();
        for (PropertyDescriptor pd : Introspector.getBeanInfo(cls).getPropertyDescriptors()) {
            // Skips the class property that comes from Object.getClass, and properties with no
            // plain type, which the introspector reports for indexed properties lacking
            // non-indexed accessors.
            if ("class".equals(pd.getName()) || pd.getPropertyType() == null)
                continue;
            fields.add(new FieldInfo(pd));
        }
        m_fields = fields.toArray(new IFieldInfo[fields.size()]);
    }

    @Override
    public IDocumentInfo getDocumentInfo() {
        return new IDocumentInfo() {
            @Override
            public IFieldInfo[] getFields() {
                // Each caller gets its own array, so reordering or replacing entries cannot change
                // the stored list; the FieldInfo objects inside are shared.
                return m_fields.clone();
            }
        };
    }

    private static final class FieldInfo implements IJavaTypeFieldInfo {

        private final String m_name;
        private final Class<?> m_class;
        private final boolean m_array;
        private final boolean m_readOnly;

        FieldInfo(PropertyDescriptor pd) {
            m_name = pd.getName();
            // A property counts as read-only exactly when the introspector found no setter for it.
            m_readOnly = pd.getWriteMethod() == null;
            Class<?> type = pd.getPropertyType();
            if (type.isArray()) {
                m_array = true;
                m_class = type.getComponentType();
            } else if (Collection.class.isAssignableFrom(type)) {
                m_array = true;
                m_class = elementClass(pd);
            } else {
                m_array = false;
                m_class = type;
            }
        }

        private static Class<?> elementClass(PropertyDescriptor pd) {
            Method read = pd.getReadMethod();
            Type t = read != null ? read.getGenericReturnType() : null;
            if (t instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) t).getActualTypeArguments();
                // Only a single type argument that is a concrete class is used; e.g. List<String>
                // gives String, while List<T>, List<? extends Foo> or a collection property
                // without a getter fall back to Object.
                if (args.length == 1 && args[0] instanceof Class)
                    return (Class<?>) args[0];
            }
            return Object.class;
        }

        @Override
        public String getFieldName() {
            return m_name;
        }

        @Override
        public Class<?> getFieldClass() {
            return m_class;
        }

        @Override
        public boolean isArray() {
            return m_array;
        }

        @Override
        public boolean isComplexType() {
            Class<?> c = m_class;
            // Boxed numbers and BigDecimal count as simple through the Number check; e.g. int,
            // String, Long, Boolean and any enum are simple, while Date or an Object element class
            // is complex.
            return !(c.isPrimitive() || c == String.class || Number.class.isAssignableFrom(c)
                    || c == Boolean.class || c == Character.class || c.isEnum());
        }

        @Override
        public boolean isReadOnly() {
            return m_readOnly;
        }
    }
}
