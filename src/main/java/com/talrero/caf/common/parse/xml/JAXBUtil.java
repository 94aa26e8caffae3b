/*
 * Converts between XML text and objects of JAXB-bound classes. getInstance caches one instance per
 * distinct set of classes in a static concurrent map, always adding MapElement to the set, so each
 * JAXB context is built once. marshal writes a Map as a MapElement tree, converting nested map
 * values recursively. After unmarshal, handleNestedMap turns such trees, and any JAXBElement
 * wrappers, back into maps, lists and arrays.
 */
package com.talrero.caf.common.parse.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import com.talrero.caf.common.XMLUtil;

/**
 * Marshals JAXB-bound objects to and from XML text, with one cached context per set of classes.
 * Maps are written as <code>&lt;map&gt;&lt;entry&gt;&lt;key/&gt;&lt;value/&gt;&lt;/entry&gt;...</code>
 * ({@link MapElement}), which {@link #handleNestedMap(Object)} turns back into maps.
 */
public class JAXBUtil {

    private static final Map<Set<Class<?>>, JAXBUtil> s_instances = new ConcurrentHashMap<>();

    private final JAXBContext m_context;

    @XmlRootElement(name = "map")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class MapElement {
        @XmlElement(name = "entry")
        public List<EntryElement> entries = new ArrayList<>();
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class EntryElement {
        public Object key;
        public Object value;
    }

    private JAXBUtil(Set<Class<?>> classes) throws JAXBException {
        m_context = JAXBContext.newInstance(classes.toArray(new Class<?>[classes.size()]));
    }

    /**
     * The marshaller for the given classes (and the map classes).
     *
     * @throws IllegalStateException when the classes cannot be bound
     */
    public static JAXBUtil getInstance(Class<?>... classes) {
        // Because the key is a set, repeated classes collapse and order does not affect equality,
        // so getInstance(A, B) and getInstance(B, A) share one instance.
        Set<Class<?>> key = new LinkedHashSet<>(Arrays.asList(classes));
        key.add(MapElement.class);
        // computeIfAbsent creates the context at most once per key; when binding fails the
        // exception escapes, nothing is cached, and the next call tries again.
        return s_instances.computeIfAbsent(key, k -> {
            try {
                return new JAXBUtil(k);
            } catch (JAXBException e) {
                throw new IllegalStateException("Cannot bind " + k, e);
            }
        });
    }

    public Object unmarshal(String xml) throws JAXBException {
        // A new unmarshaller is made per call because the JAXB context may be shared between
        // threads while unmarshallers may not.
        return m_context.createUnmarshaller().unmarshal(XMLUtil.getSAXSource(new StringReader(xml)));
    }

    public String marshal(Object o) throws JAXBException {
        Marshaller m = m_context.createMarshaller();
        // Fragment mode leaves out the XML declaration, so the text can be embedded in other XML.
        m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        StringWriter out = new StringWriter();
        m.marshal(o instanceof Map ? toElement((Map<?, ?>) o) : o, out);
        return out.toString();
    }

    private static MapElement toElement(Map<?, ?> map) {
        MapElement e = new MapElement();
        for (Map.Entry<?, ?> en : map.entrySet()) {
            EntryElement ee = new EntryElement();
            ee.key = en.getKey();
            // Only values that are maps are converted; map keys are passed through as they are.
            ee.value = en.getValue() instanceof Map ? toElement((Map<?, ?>) en.getValue()) : en.getValue();
            e.entries.add(ee);
        }
        return e;
    }

    /**
     * Replaces map elements, at any depth (also inside lists and arrays), by LinkedHashMaps.
     */
    public static Object handleNestedMap(Object o) {
        // Unwrapping happens at each level of the recursion, so wrapped values inside entries and
        // lists are unwrapped too.
        if (o instanceof javax.xml.bind.JAXBElement)
            o = ((javax.xml.bind.JAXBElement<?>) o).getValue();
        if (o instanceof MapElement) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (EntryElement e : ((MapElement) o).entries)
                map.put(handleNestedMap(e.key), handleNestedMap(e.value));
            return map;
        }
        // Any collection, a set included, comes back as an ArrayList holding the converted
        // elements.
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object x : (Collection<?>) o)
                list.add(handleNestedMap(x));
            return list;
        }
        if (o instanceof Object[]) {
            // The array is copied so the caller's array is left unchanged.
            Object[] a = ((Object[]) o).clone();
            for (int i = 0; i < a.length; i++)
                a[i] = handleNestedMap(a[i]);
            return a;
        }
        return o;
    }
}
