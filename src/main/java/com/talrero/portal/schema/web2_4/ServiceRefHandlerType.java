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
 * Java class for service-ref_handlerType complex type: a JAX-RPC handler of a service reference.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-ref_handlerType", propOrder = {
    "description",
    "displayName",
    "icon",
    "handlerName",
    "handlerClass",
    "initParam",
    "soapHeader",
    "soapRole",
    "portName"
})
public class ServiceRefHandlerType {

    // Element name "description" comes from the field. All list properties here are written in
    // propOrder order.
    protected List<DescriptionType> description;
    // Zero or more display-name elements, read in document order.
    @XmlElement(name = "display-name")
    protected List<DisplayNameType> displayName;
    // No @XmlElement, so the element name is "icon".
    protected List<IconType> icon;
    // A plain String, unlike the wrapped types used elsewhere. Required only in the schema, so it
    // can be null after unmarshal without validation.
    @XmlElement(name = "handler-name", required = true)
    protected String handlerName;
    // Also required. Renaming the field without changing propOrder makes JAXBContext creation
    // fail.
    @XmlElement(name = "handler-class", required = true)
    protected FullyQualifiedClassType handlerClass;
    // Each init-param is a full ParamValueType with its own optional id.
    @XmlElement(name = "init-param")
    protected List<ParamValueType> initParam;
    // Any number of soap-header elements, kept in document order.
    @XmlElement(name = "soap-header")
    protected List<XsdQNameType> soapHeader;
    // Element values are kept as plain strings, and an empty list writes none.
    @XmlElement(name = "soap-role")
    protected List<String> soapRole;
    // Same rule as soap-role. The field name differs from the element name, so the annotation is
    // needed.
    @XmlElement(name = "port-name")
    protected List<String> portName;
    // Incoming whitespace is collapsed, e.g. " h  1 " reads as "h 1". IDs must be unique across
    // the whole document, including those of nested init-params.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    /**
     * Gets the value of the description property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<DescriptionType> getDescription() {
        // Lazy creation means this getter never returns null.
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return this.description;
    }

    /**
     * Gets the value of the displayName property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<DisplayNameType> getDisplayName() {
        if (displayName == null) {
            displayName = new ArrayList<DisplayNameType>();
        }
        return this.displayName;
    }

    /**
     * Gets the value of the icon property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<IconType> getIcon() {
        if (icon == null) {
            icon = new ArrayList<IconType>();
        }
        return this.icon;
    }

    /**
     * Gets the value of the handlerName property.
     */
    public String getHandlerName() {
        return handlerName;
    }

    /**
     * Sets the value of the handlerName property.
     */
    public void setHandlerName(String value) {
        this.handlerName = value;
    }

    /**
     * Gets the value of the handlerClass property.
     */
    public FullyQualifiedClassType getHandlerClass() {
        return handlerClass;
    }

    /**
     * Sets the value of the handlerClass property.
     */
    public void setHandlerClass(FullyQualifiedClassType value) {
        this.handlerClass = value;
    }

    /**
     * Gets the value of the initParam property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<ParamValueType> getInitParam() {
        // The list is built on first use. Handlers' parameters are edited only through this list.
        if (initParam == null) {
            initParam = new ArrayList<ParamValueType>();
        }
        return this.initParam;
    }

    /**
     * Gets the value of the soapHeader property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<XsdQNameType> getSoapHeader() {
        if (soapHeader == null) {
            soapHeader = new ArrayList<XsdQNameType>();
        }
        return this.soapHeader;
    }

    /**
     * Gets the value of the soapRole property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<String> getSoapRole() {
        if (soapRole == null) {
            soapRole = new ArrayList<String>();
        }
        return this.soapRole;
    }

    /**
     * Gets the value of the portName property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<String> getPortName() {
        if (portName == null) {
            portName = new ArrayList<String>();
        }
        return this.portName;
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
