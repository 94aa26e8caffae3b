package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.DisplayNameType;
import com.talrero.portal.schema.portletapp.PortletCollectionType;
import com.talrero.portal.schema.portletapp.SecurityConstraintType;
import com.talrero.portal.schema.portletapp.UserDataConstraintType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound field by field, so JAXB reads and writes the fields directly and never calls these
 * accessors. The propOrder fixes the order of child elements on output and must name the Java
 * fields, not the XML names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-constraintType", propOrder = {
    "displayNames",
    "portletCollection",
    "userDataConstraint"
})
public class SecurityConstraintTypeImpl
    implements SecurityConstraintType
{

    // The list is declared with the interface type, so the type attribute tells JAXB which
    // concrete class to build for each display-name element.
    @XmlElement(name = "display-name", type = DisplayNameTypeImpl.class)
    protected List<DisplayNameType> displayNames;
    // The element is required by the schema, but nothing here checks it, so the field stays null
    // when the element is absent.
    @XmlElement(name = "portlet-collection", required = true, type = PortletCollectionTypeImpl.class)
    protected PortletCollectionTypeImpl portletCollection;
    @XmlElement(name = "user-data-constraint", required = true, type = UserDataConstraintTypeImpl.class)
    protected UserDataConstraintTypeImpl userDataConstraint;
    @XmlAttribute
    protected String id;

    /**
     * Gets the value of the displayNames property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the displayNames property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDisplayNames().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DisplayNameTypeImpl }
     * 
     */
    public java.util.List<DisplayNameType> getDisplayNames() {
        // The list is created on first access, so callers always get a list and never null, even
        // when no display-name element was read.
        if (displayNames == null) {
            displayNames = new ArrayList<DisplayNameType>();
        }
        return this.displayNames;
    }

    /**
     * Gets the value of the portletCollection property.
     * 
     * @return
     *     possible object is
     *     {@link PortletCollectionTypeImpl }
     *     
     */
    public PortletCollectionType getPortletCollection() {
        return portletCollection;
    }

    /**
     * Sets the value of the portletCollection property.
     * 
     * @param value
     *     allowed object is
     *     {@link PortletCollectionTypeImpl }
     *     
     */
    public void setPortletCollection(PortletCollectionType value) {
        // The cast means any PortletCollectionType other than PortletCollectionTypeImpl throws
        // ClassCastException. A null value passes and clears the field.
        this.portletCollection = ((PortletCollectionTypeImpl) value);
    }

    /**
     * Gets the value of the userDataConstraint property.
     * 
     * @return
     *     possible object is
     *     {@link UserDataConstraintTypeImpl }
     *     
     */
    public UserDataConstraintType getUserDataConstraint() {
        return userDataConstraint;
    }

    /**
     * Sets the value of the userDataConstraint property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserDataConstraintTypeImpl }
     *     
     */
    public void setUserDataConstraint(UserDataConstraintType value) {
        // The same rule applies here: only UserDataConstraintTypeImpl or null is accepted, and any
        // other implementation fails the cast.
        this.userDataConstraint = ((UserDataConstraintTypeImpl) value);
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
