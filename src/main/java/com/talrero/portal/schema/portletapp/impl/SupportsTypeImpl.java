package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.MimeTypeType;
import com.talrero.portal.schema.portletapp.PortletModeType;
import com.talrero.portal.schema.portletapp.SupportsType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Because the accessors are field based, the names in propOrder must match the field names
 * mimeType and portletModes, or the JAXB context fails to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "supportsType", propOrder = {
    "mimeType",
    "portletModes"
})
public class SupportsTypeImpl
    implements SupportsType
{
    // The field is typed as the concrete class, so JAXB binds it directly. The interface appears
    // only in the getter and setter signatures.
    @XmlElement(name = "mime-type", required = true, type = MimeTypeTypeImpl.class)
    protected MimeTypeTypeImpl mimeType;
    @XmlElement(name = "portlet-mode", type = PortletModeTypeImpl.class)
    protected List<PortletModeType> portletModes;
    @XmlAttribute
    protected String id;

    /**
     * Gets the value of the mimeType property.
     * 
     * @return
     *     possible object is
     *     {@link MimeTypeTypeImpl }
     *     
     */
    public MimeTypeType getMimeType() {
        return mimeType;
    }

    /**
     * Sets the value of the mimeType property.
     * 
     * @param value
     *     allowed object is
     *     {@link MimeTypeTypeImpl }
     *     
     */
    public void setMimeType(MimeTypeType value) {
        // Only MimeTypeTypeImpl or null can be stored. Another implementation of MimeTypeType
        // throws ClassCastException.
        this.mimeType = ((MimeTypeTypeImpl) value);
    }

    /**
     * Gets the value of the portletModes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the portletModes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPortletModes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PortletModeTypeImpl }
     * 
     */
    public java.util.List<PortletModeType> getPortletModes() {
        // A missing list is created lazily, so a supports element with no portlet-mode still
        // yields an empty list rather than null.
        if (portletModes == null) {
            portletModes = new ArrayList<PortletModeType>();
        }
        return this.portletModes;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

}
