package com.talrero.portal.schema.web2_4;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Java class for filter-mappingType complex type: a filter bound to a URL pattern or a servlet name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "filter-mappingType", propOrder = {
    "filterName",
    "urlPattern",
    "servletName",
    "dispatcher"
})
public class FilterMappingType {

    // propOrder writes filter-name, url-pattern, servlet-name, then the dispatcher elements.
    // Renaming a field means updating propOrder too.
    @XmlElement(name = "filter-name", required = true)
    protected FilterNameType filterName;
    // url-pattern and servlet-name each hold at most one value, and both are optional. Nothing
    // here requires either of them to be set.
    @XmlElement(name = "url-pattern")
    protected UrlPatternType urlPattern;
    @XmlElement(name = "servlet-name")
    protected ServletNameType servletName;
    // With no @XmlElement, each entry is written as a dispatcher element, named after the field.
    protected List<DispatcherType> dispatcher;
    // Whitespace is collapsed on read and write. As an XML ID, the value must be unique across the
    // document.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    /**
     * Gets the value of the filterName property.
     */
    public FilterNameType getFilterName() {
        return filterName;
    }

    /**
     * Sets the value of the filterName property.
     */
    public void setFilterName(FilterNameType value) {
        this.filterName = value;
    }

    /**
     * Gets the value of the urlPattern property.
     */
    public UrlPatternType getUrlPattern() {
        return urlPattern;
    }

    /**
     * Sets the value of the urlPattern property.
     */
    public void setUrlPattern(UrlPatternType value) {
        this.urlPattern = value;
    }

    /**
     * Gets the value of the servletName property.
     */
    public ServletNameType getServletName() {
        return servletName;
    }

    /**
     * Sets the value of the servletName property.
     */
    public void setServletName(ServletNameType value) {
        this.servletName = value;
    }

    /**
     * Gets the value of the dispatcher property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<DispatcherType> getDispatcher() {
        // The list is created on the first call and is not synchronized. There is no setter, so
        // callers change this list directly.
        if (dispatcher == null) {
            dispatcher = new ArrayList<DispatcherType>();
        }
        return this.dispatcher;
    }

    /**
     * Gets the value of the id property.
     */
    public java.lang.String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(java.lang.String value) {
        this.id = value;
    }

}
