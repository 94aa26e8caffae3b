package com.talrero.portal.schema.dbqueries;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Every property is a required attribute, but none is validated here, so each getter may return
 * null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dbqueryType")
public class DbqueryType {

    @XmlAttribute(required = true)
    protected String logicalName;
    @XmlAttribute(required = true)
    protected String implClass;
    /**
     * The SQL text is held as an attribute value; any special characters are escaped by the XML
     * writer.
     */
    @XmlAttribute(required = true)
    protected String sqlQuery;
    @XmlAttribute(required = true)
    protected String dataSource;

    /**
     * Gets the value of the logicalName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLogicalName() {
        return logicalName;
    }

    /**
     * Sets the value of the logicalName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setLogicalName(String value) {
        this.logicalName = value;
    }

    /**
     * Gets the value of the implClass property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getImplClass() {
        return implClass;
    }

    /**
     * Sets the value of the implClass property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setImplClass(String value) {
        this.implClass = value;
    }

    /**
     * Gets the value of the sqlQuery property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSqlQuery() {
        return sqlQuery;
    }

    /**
     * Sets the value of the sqlQuery property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSqlQuery(String value) {
        this.sqlQuery = value;
    }

    /**
     * Gets the value of the dataSource property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDataSource() {
        return dataSource;
    }

    /**
     * Sets the value of the dataSource property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDataSource(String value) {
        this.dataSource = value;
    }

}
