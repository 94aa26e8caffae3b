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
 * The web-resource-collection element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "webResourceName",
    "description",
    "urlPattern",
    "httpMethod"
})
@XmlRootElement(name = "web-resource-collection")
public class WebResourceCollection {

    // Anonymous type bound as its own root element, so an instance can be marshalled directly.
    // Fields are bound directly, so setters are bypassed on unmarshal. Without schema validation,
    // a missing web-resource-name leaves this null.
    @XmlElement(name = "web-resource-name", required = true)
    protected WebResourceName webResourceName;
    // With no @XmlElement, the element name comes from the field name, description.
    protected Description description;
    @XmlElement(name = "url-pattern")
    protected List<UrlPattern> urlPattern;
    @XmlElement(name = "http-method")
    protected List<HttpMethod> httpMethod;
    // Whitespace is collapsed on read and write, so "  a   b " becomes "a b". As an XML ID, the
    // value must be unique within the document.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the webResourceName property.
     */
    public WebResourceName getWebResourceName() {
        return webResourceName;
    }

    /**
     * Sets the value of the webResourceName property.
     */
    public void setWebResourceName(WebResourceName value) {
        this.webResourceName = value;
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
     * Gets the value of the urlPattern property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<UrlPattern> getUrlPattern() {
        // The list stays null until the first call. There is no setter, so callers change this
        // list in place.
        if (urlPattern == null) {
            urlPattern = new ArrayList<UrlPattern>();
        }
        return this.urlPattern;
    }

    /**
     * Gets the value of the httpMethod property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<HttpMethod> getHttpMethod() {
        if (httpMethod == null) {
            httpMethod = new ArrayList<HttpMethod>();
        }
        return this.httpMethod;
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
