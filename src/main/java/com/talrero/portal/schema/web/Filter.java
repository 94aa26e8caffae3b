package com.talrero.portal.schema.web;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The filter element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "icon",
    "filterName",
    "displayName",
    "description",
    "filterClass",
    "initParam"
})
@XmlRootElement(name = "filter")
public class Filter {

    // propOrder, not field order, fixes the marshalled order: icon, filter-name, display-name,
    // description, filter-class, then each init-param.
    protected Icon icon;
    // Required only in the schema sense. Without a schema set, a missing element unmarshals to
    // null.
    @XmlElement(name = "filter-name", required = true)
    protected FilterName filterName;
    @XmlElement(name = "display-name")
    protected DisplayName displayName;
    protected Description description;
    @XmlElement(name = "filter-class", required = true)
    protected FilterClass filterClass;
    // A repeated element: one list entry per init-param, in document order. No setter exists, so
    // the list is filled only through getInitParam or by unmarshalling.
    @XmlElement(name = "init-param")
    protected List<InitParam> initParam;
    // Must be unique in the document as an XML ID. It is trimmed and inner whitespace is collapsed
    // on unmarshal.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the icon property.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Sets the value of the icon property.
     */
    public void setIcon(Icon value) {
        this.icon = value;
    }

    /**
     * Gets the value of the filterName property.
     */
    public FilterName getFilterName() {
        return filterName;
    }

    /**
     * Sets the value of the filterName property.
     */
    public void setFilterName(FilterName value) {
        this.filterName = value;
    }

    /**
     * Gets the value of the displayName property.
     */
    public DisplayName getDisplayName() {
        return displayName;
    }

    /**
     * Sets the value of the displayName property.
     */
    public void setDisplayName(DisplayName value) {
        this.displayName = value;
    }

    /**
     * Gets the value of the description property.
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     */
    public void setDescription(Description value) {
        this.description = value;
    }

    /**
     * Gets the value of the filterClass property.
     */
    public FilterClass getFilterClass() {
        return filterClass;
    }

    /**
     * Sets the value of the filterClass property.
     */
    public void setFilterClass(FilterClass value) {
        this.filterClass = value;
    }

    /**
     * Gets the value of the initParam property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<InitParam> getInitParam() {
        // Null until first requested or filled by unmarshalling. The first call creates an empty
        // list, and an empty list marshals to no init-param elements.
        if (initParam == null) {
            initParam = new ArrayList<InitParam>();
        }
        return this.initParam;
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }

}
