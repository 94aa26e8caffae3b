package com.talrero.rtl.util.obj;

import com.talrero.portal.PortalException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A set of named properties that can be saved to and loaded from text or XML and assigned to a
 * bean.
 */
public interface IPropertyBag {

    public Object getProperty(String name);

    public void setProperty(String name, Object value) throws PortalException;

    public Map<String, Object> getProperties() throws PortalException;

    /**
     * Sets the properties and returns what changed.
     */
    public DifferenceMap setProperties(Map<String, ?> properties) throws PortalException;

    /**
     * load(String) and load(Reader) read the text form that save writes; load(Element) reads the
     * XML form.
     */
    public void load(String storage) throws IOException;

    public void load(Reader storage) throws IOException;

    public void load(Element storage) throws IOException;

    public String save() throws IOException;

    public void save(Writer storage) throws IOException;

    /**
     * Sets the matching bean properties from this bag.
     */
    public void assignProperties(Object bean) throws PortalException;

    public IPropertyBag createCopy();
}
