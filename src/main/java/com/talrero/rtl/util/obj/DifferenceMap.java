package com.talrero.rtl.util.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The property changes made by one update, by property name (and language, for a localized
 * property) in the order they were made, with an optional reference to the object that changed.
 * get(name) finds only changes made without a language.
 */
public class DifferenceMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, DifferenceEntry> m_entries = new LinkedHashMap<>();
    private Object m_reference;

    public DifferenceMap() {
    }

    /**
     * Records a change; a later change of the same property in the same language replaces the
     * earlier one.
     */
    public void put(String name, Object oldValue, Object newValue) {
        put(new DifferenceEntry(name, oldValue, newValue));
    }

    public void put(DifferenceEntry entry) {
        m_entries.put(key(entry), entry);
    }

    private static String key(DifferenceEntry entry) {
        return entry.getLanguage() == null ? entry.getName() : entry.getName() + '\0' + entry.getLanguage();
    }

    /**
     * Adds all entries of the other map (and takes its reference when this map has none).
     */
    public void putAll(DifferenceMap map) {
        if (map == null)
            return;
        for (DifferenceEntry e : map.m_entries.values())
            m_entries.put(key(e), e);
        if (m_reference == null)
            m_reference = map.m_reference;
    }

    public DifferenceEntry get(String name) {
        return m_entries.get(name);
    }

    /**
     * Iterates over a snapshot of the entries.
     */
    public Iterator<DifferenceEntry> iterator() {
        return new ArrayList<>(m_entries.values()).iterator();
    }

    public int size() {
        return m_entries.size();
    }

    public boolean isEmpty() {
        return m_entries.isEmpty();
    }

    public void clear() {
        m_entries.clear();
    }

    public Object getReference() {
        return m_reference;
    }

    public void setReference(Object reference) {
        m_reference = reference;
    }

    @Override
    public String toString() {
        return m_entries.values().toString();
    }
}
