package com.talrero.portal.schema.portalform;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Layout attributes are boxed so an absent value stays absent on output, while getters supply
 * defaults.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableType", propOrder = {
    "cell"
})
public class TableType {

    protected List<CellType> cell;
    // No default here: it returns null when absent, unlike the other numeric getters.
    @XmlAttribute
    protected Integer columns;
    @XmlAttribute
    protected String width;
    @XmlAttribute
    protected String cssClass;
    @XmlAttribute
    protected Integer cellpadding;
    @XmlAttribute
    protected Integer cellspacing;
    @XmlAttribute
    protected Integer border;

    /**
     * Gets the value of the cell property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cell property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCell().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CellType }
     * 
     * 
     */
    public List<CellType> getCell() {
        if (cell == null) {
            cell = new ArrayList<CellType>();
        }
        return this.cell;
    }

    /**
     * Gets the value of the columns property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getColumns() {
        return columns;
    }

    /**
     * Sets the value of the columns property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setColumns(Integer value) {
        this.columns = value;
    }

    /**
     * Gets the value of the width property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWidth() {
        // Absent width reads as 100%; that default is never stored in the field.
        if (width == null) {
            return "100%";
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
        // Absent class reads as an empty string.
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
     * Gets the value of the cellpadding property.
     * 
     */
    public int getCellpadding() {
        // Returns int: absent reads as 0. Setting null removes the attribute but still reads as 0.
        if (cellpadding == null) {
            return  0;
        } else {
            return cellpadding;
        }
    }

    /**
     * Sets the value of the cellpadding property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setCellpadding(Integer value) {
        this.cellpadding = value;
    }

    /**
     * Gets the value of the cellspacing property.
     * 
     */
    public int getCellspacing() {
        // Absent reads as 0, just like cellpadding.
        if (cellspacing == null) {
            return  0;
        } else {
            return cellspacing;
        }
    }

    /**
     * Sets the value of the cellspacing property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setCellspacing(Integer value) {
        this.cellspacing = value;
    }

    /**
     * Gets the value of the border property.
     * 
     */
    public int getBorder() {
        // Absent reads as 0, so a table with no border attribute and one with border 0 look the
        // same to callers.
        if (border == null) {
            return  0;
        } else {
            return border;
        }
    }

    /**
     * Sets the value of the border property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setBorder(Integer value) {
        this.border = value;
    }

}
