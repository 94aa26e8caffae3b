package com.talrero.portal.schema.web2_5;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Java class for web-appType complex type: the root of a 2.5 web.xml. The children that are read
 * here (descriptions, names, icons, context parameters, security roles and environment references)
 * are kept in document order as JAXBElement values; every other child is kept as a DOM element, so
 * a descriptor written back keeps its servlets, filters and the rest.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-appType", propOrder = {
    "descriptionAndDisplayNameAndIcon",
    "any"
})
public class WebAppType {

    // Each name listed here is unmarshalled into a JAXBElement whose name tells which child it
    // was. All of them share one list, so their document order is kept. Each name needs a matching
    // @XmlElementDecl scoped to WebAppType in this package's ObjectFactory, or creating the
    // JAXBContext fails.
    @XmlElementRefs({
        @XmlElementRef(name = "description", namespace = "http://java.sun.com/xml/ns/javaee", type = JAXBElement.class),
        @XmlElementRef(name = "display-name", namespace = "http://java.sun.com/xml/ns/javaee", type = JAXBElement.class),
        @XmlElementRef(name = "icon", namespace = "http://java.sun.com/xml/ns/javaee", type = JAXBElement.class),
        @XmlElementRef(name = "context-param", namespace = "http://java.sun.com/xml/ns/javaee", type = JAXBElement.class),
        @XmlElementRef(name = "security-role", namespace = "http://java.sun.com/xml/ns/javaee", type = JAXBElement.class),
        @XmlElementRef(name = "env-entry", namespace = "http://java.sun.com/xml/ns/javaee", type = JAXBElement.class),
        @XmlElementRef(name = "resource-ref", namespace = "http://java.sun.com/xml/ns/javaee", type = JAXBElement.class),
        @XmlElementRef(name = "resource-env-ref", namespace = "http://java.sun.com/xml/ns/javaee", type = JAXBElement.class)
    })
    protected List<JAXBElement<?>> descriptionAndDisplayNameAndIcon;
    // Catches every child that matches none of the names above, as a DOM element. On marshalling,
    // propOrder writes the whole list above before this one. Known and other children therefore
    // come out grouped, not interleaved as they were read.
    @XmlAnyElement
    protected List<Element> any;
    // required only affects a generated schema. version is null until set or read.
    @XmlAttribute(name = "version", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected java.lang.String version;
    // Collapsed and registered as an XML ID, so it must be unique in the document.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;
    // Boxed so that a missing attribute (null) stays distinct from an explicit false.
    @XmlAttribute(name = "metadata-complete")
    protected Boolean metadataComplete;

    /**
     * Gets the value of the descriptionAndDisplayNameAndIcon property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<JAXBElement<?>> getDescriptionAndDisplayNameAndIcon() {
        // Created lazily, so with no matching children this is an empty list, never null.
        if (descriptionAndDisplayNameAndIcon == null) {
            descriptionAndDisplayNameAndIcon = new ArrayList<JAXBElement<?>>();
        }
        return this.descriptionAndDisplayNameAndIcon;
    }

    /**
     * Gets the value of the any property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<Element> getAny() {
        // Same lazy creation. An Element added here becomes a child of web-app on the next
        // marshal.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

    /**
     * Gets the value of the version property.
     */
    public java.lang.String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     */
    public void setVersion(java.lang.String value) {
        this.version = value;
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

    /**
     * Gets the value of the metadataComplete property.
     */
    public Boolean isMetadataComplete() {
        // May be null when the attribute is absent. Unboxing it in a condition then throws
        // NullPointerException.
        return metadataComplete;
    }

    /**
     * Sets the value of the metadataComplete property.
     */
    public void setMetadataComplete(Boolean value) {
        this.metadataComplete = value;
    }

}
