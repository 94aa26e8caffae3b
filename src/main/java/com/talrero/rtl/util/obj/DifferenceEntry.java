package com.talrero.rtl.util.obj;

import java.io.Serializable;

/**
 * One changed property: its name with the value before and after the change.
 */
public class DifferenceEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String m_name;
    private Object m_oldValue;
    private Object m_newValue;
    /**
     * This is null for a property that is not localized.
     */
    private String m_language;

    public DifferenceEntry(String name, Object oldValue, Object newValue) {
        this(name, oldValue, newValue, null);
    }

    /**
     * A change of a localized property in the given language.
     */
    public DifferenceEntry(String name, Object oldValue, Object newValue, String language) {
        m_name = name;
        m_oldValue = oldValue;
        m_newValue = newValue;
        m_language = language;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Renaming an entry already held by a DifferenceMap does not change the key it is stored
     * under.
     */
    public void setName(String name) {
        m_name = name;
    }

    public Object getOldValue() {
        return m_oldValue;
    }

    public void setOldValue(Object oldValue) {
        m_oldValue = oldValue;
    }

    public Object getNewValue() {
        return m_newValue;
    }

    public void setNewValue(Object newValue) {
        m_newValue = newValue;
    }

    /**
     * The language of a localized property change, else null.
     */
    public String getLanguage() {
        return m_language;
    }

    @Override
    public String toString() {
        // Example: "title(de): A -> B". A null value prints as "null".
        return m_name + (m_language != null ? "(" + m_language + ")" : "") + ": " + m_oldValue + " -> " + m_newValue;
    }
}
