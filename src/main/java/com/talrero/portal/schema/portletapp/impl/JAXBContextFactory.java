package com.talrero.portal.schema.portletapp.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * The JAXB context factory that jaxb.properties of the portletapp package names. The portletapp
 * package holds only interfaces and an ObjectFactory that JAXB cannot bind itself, so a context
 * asked for that package, or for its ObjectFactory, is built on the ObjectFactory of the impl
 * package instead, whose classes carry the bindings.
 */
public class JAXBContextFactory {

    private final static String DOT_OBJECT_FACTORY = ".ObjectFactory";
    private final static String IMPL_DOT_OBJECT_FACTORY = ".impl.ObjectFactory";

    /**
     * Called by JAXBContext.newInstance(Class...) through jaxb.properties. Each interface package
     * ObjectFactory in the list is replaced by the impl package ObjectFactory; other classes pass
     * through unchanged.
     */
    public static JAXBContext createContext(Class<?>[] classes, Map<String, ?> properties) throws JAXBException {
        Class<?>[] contextClasses = new Class<?>[classes.length];
        for (int i = 0; i < classes.length; i++) {
            String name = classes[i].getName();
            // The impl check stops an impl ObjectFactory being rewritten to
            // ".impl.impl.ObjectFactory".
            if (name.endsWith(DOT_OBJECT_FACTORY) && !name.endsWith(IMPL_DOT_OBJECT_FACTORY)) {
                // For example, "a.b.ObjectFactory" becomes "a.b.impl.ObjectFactory".
                String implName = name.substring(0, name.length() - DOT_OBJECT_FACTORY.length()) + IMPL_DOT_OBJECT_FACTORY;
                // Loaded through the loader of the class it replaces, so both come from the same
                // place.
                contextClasses[i] = loadClass(implName, classes[i].getClassLoader());
            } else {
                contextClasses[i] = classes[i];
            }
        }
        return JAXBContext.newInstance(contextClasses, properties);
    }

    /**
     * Called by JAXBContext.newInstance(String, ClassLoader) through jaxb.properties: every
     * package of the colon separated context path is bound through its impl package ObjectFactory.
     */
    public static JAXBContext createContext(String contextPath, ClassLoader classLoader, Map<String, ?> properties)
            throws JAXBException {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        StringTokenizer tokens = new StringTokenizer(contextPath, ":");
        while (tokens.hasMoreTokens()) {
            // StringTokenizer skips empty segments, so "a::b" yields two packages.
            classes.add(loadClass(tokens.nextToken() + IMPL_DOT_OBJECT_FACTORY, classLoader));
        }
        return JAXBContext.newInstance(classes.toArray(new Class<?>[classes.size()]), properties);
    }

    private static Class<?> loadClass(String className, ClassLoader classLoader) throws JAXBException {
        try {
            // A null loader falls back to Class.forName, which uses this class's loader.
            return classLoader == null ? Class.forName(className) : classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            // Wrapped so callers see only JAXBException.
            throw new JAXBException(e);
        }
    }

}
