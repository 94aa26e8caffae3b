package com.talrero.portal.schema.dbqueries;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder writes every dbquery element before any listdetails element, whatever order they were
 * added in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dbquery",
    "listdetails"
})
@XmlRootElement(name = "dbqueries")
public class Dbqueries {

    // Element name defaults to the field name dbquery; created lazily, so it may be null until the
    // getter is called.
    protected List<DbqueryType> dbquery;
    protected List<ListdetailsType> listdetails;
    // Optional; null when the attribute is absent.
    @XmlAttribute
    protected String version;

    /**
     * Gets the value of the dbquery property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dbquery property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDbquery().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DbqueryType }
     * 
     * 
     */
    public List<DbqueryType> getDbquery() {
        // Creates the list on first access, so callers never get null and an empty list writes no
        // elements.
        if (dbquery == null) {
            dbquery = new ArrayList<DbqueryType>();
        }
        return this.dbquery;
    }

    /**
     * Gets the value of the listdetails property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the listdetails property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getListdetails().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ListdetailsType }
     * 
     * 
     */
    public List<ListdetailsType> getListdetails() {
        // Same lazy creation as getDbquery; a new list is empty until something is added.
        if (listdetails == null) {
            listdetails = new ArrayList<ListdetailsType>();
        }
        return this.listdetails;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
