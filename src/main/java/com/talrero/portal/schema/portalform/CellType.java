package com.talrero.portal.schema.portalform;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * A cell holds any mix of nested tables and property editors, kept in document order in one list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cellType", propOrder = {
    "tableOrPropertyEditor"
})
public class CellType {

    // The element name chooses the Java class: table becomes TableType and propertyEditor becomes
    // PropertyEditorType, so list items must be one of these two.
    @XmlElements({
        @XmlElement(name = "table", type = TableType.class),
        @XmlElement(name = "propertyEditor", type = PropertyEditorType.class)
    })
    protected List<Object> tableOrPropertyEditor;
    @XmlAttribute
    protected String width;
    @XmlAttribute
    protected String cssClass;
    @XmlAttribute
    protected String align;
    @XmlAttribute
    protected String valign;

    /**
     * Gets the value of the tableOrPropertyEditor property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tableOrPropertyEditor property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTableOrPropertyEditor().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TableType }
     * {@link PropertyEditorType }
     * 
     * 
     */
    public List<Object> getTableOrPropertyEditor() {
        // Lazily created; it is never null once the getter has been called.
        if (tableOrPropertyEditor == null) {
            tableOrPropertyEditor = new ArrayList<Object>();
        }
        return this.tableOrPropertyEditor;
    }

    /**
     * Gets the value of the width property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWidth() {
        // Absent width reads as an empty string, but the field stays null, so no attribute is
        // written back.
        if (width == null) {
            return "";
        } else {
            return width;
        }
    }

    /**
     * Sets the value of the width property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setWidth(String value) {
        this.width = value;
    }

    /**
     * Gets the value of the cssClass property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCssClass() {
        // Absent class reads as an empty string, so callers can concatenate without null checks.
        if (cssClass == null) {
            return "";
        } else {
            return cssClass;
        }
    }

    /**
     * Sets the value of the cssClass property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCssClass(String value) {
        this.cssClass = value;
    }

    /**
     * Gets the value of the align property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAlign() {
        // Defaults to Left when absent; the default is not stored, so it is not written back out.
        if (align == null) {
            return "Left";
        } else {
            return align;
        }
    }

    /**
     * Sets the value of the align property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAlign(String value) {
        this.align = value;
    }

    /**
     * Gets the value of the valign property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getValign() {
        // Defaults to Middle when absent; setValign(null) restores that default.
        if (valign == null) {
            return "Middle";
        } else {
            return valign;
        }
    }

    /**
     * Sets the value of the valign property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setValign(String value) {
        this.valign = value;
    }

}
