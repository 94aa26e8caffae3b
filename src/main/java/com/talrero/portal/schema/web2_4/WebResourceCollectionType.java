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
 * Java class for web-resource-collectionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-resource-collectionType", propOrder = {
    "webResourceName",
    "description",
    "urlPattern",
    "httpMethod"
})
public class WebResourceCollectionType {

    // This String is the package's own type, not java.lang.String, so the name carries its own id
    // and its value is collapsed on read.
    @XmlElement(name = "web-resource-name", required = true)
    protected String webResourceName;
    protected List<DescriptionType> description;
    // Marked required, but an empty list is accepted here and simply writes no url-pattern
    // elements.
    @XmlElement(name = "url-pattern", required = true)
    protected List<UrlPatternType> urlPattern;
    // An empty or never-touched list writes no http-method elements.
    @XmlElement(name = "http-method")
    protected List<HttpMethodType> httpMethod;
    // The id must be unique among all XML IDs in the document.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    /**
     * Gets the value of the webResourceName property.
     */
    public String getWebResourceName() {
        return webResourceName;
    }

    /**
     * Sets the value of the webResourceName property.
     */
    public void setWebResourceName(String value) {
        this.webResourceName = value;
    }

    /**
     * Gets the value of the description property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return this.description;
    }

    /**
     * Gets the value of the urlPattern property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<UrlPatternType> getUrlPattern() {
        // The list is created on first access so callers can add patterns to it. There is no
        // setter.
        if (urlPattern == null) {
            urlPattern = new ArrayList<UrlPatternType>();
        }
        return this.urlPattern;
    }

    /**
     * Gets the value of the httpMethod property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<HttpMethodType> getHttpMethod() {
        if (httpMethod == null) {
            httpMethod = new ArrayList<HttpMethodType>();
        }
        return this.httpMethod;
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
