/*
 * Immutable description of one display field, exposed only through getters and mapped to and from
 * a displayField XML element by JAXB, which reads and writes the private fields directly. The
 * public constructor rejects an empty field name, display name, binding expression or business
 * data type, and fills in a default size for VARCHAR columns. The private no-argument constructor
 * lets JAXB build instances whose fields come only from the XML. Equality and hashing cover all
 * six mapped fields, so instances with the same values count as the same entry in lists and
 * hash-based collections.
 */
package com.talrero.portal.service.meta2.dbo;

import com.talrero.caf.common.StringTools;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType()
@XmlRootElement(name = "displayField")
@XmlAccessorType(XmlAccessType.FIELD)
public class DisplayField 
{
	private static final long serialVersionUID = -1311656811316690229L;

	private static final int DEFAULT_SIZE = 100;	

	@XmlElement
	private String fieldName;

	@XmlElement
	private int dbType;

	@XmlElement
	private int size;

	@XmlElement
	private String bizDataType;

	@XmlElement
	private String displayFieldName;

	@XmlElement	
	private String bindingExpression;

	/**
	 * Default constructor for JAXB only
	 */
	@SuppressWarnings("unused")
	private DisplayField ()
	{
	}

	/**
	 * Checks run in the order field name, display name, binding expression, business data type, so
	 * the first empty one decides the exception message; nothing is assigned until all four pass.
	 */
	public DisplayField(String fieldName, int dbType, int size,
			String bizDataType, String displayFieldName, 
			String bindingExpression)
	{
		if(StringTools.isEmpty(fieldName))
		{
			throw new IllegalArgumentException("field name can not be null or empty.");				
		}
		if(StringTools.isEmpty(displayFieldName))
		{
			throw new IllegalArgumentException("field display name can not be null or empty.");				
		}
		if(StringTools.isEmpty(bindingExpression))
		{
			throw new IllegalArgumentException("binding expresion can not be null or empty.");				
		}
		if(StringTools.isEmpty(bizDataType))
		{
			throw new IllegalArgumentException(
				"business data type class name can not be null or empty.");				
		}

		this.fieldName = fieldName;
		this.dbType = dbType;

		// Use default 100 size if dbType is VARCHAR (12) and no length is set.
		if(java.sql.Types.VARCHAR == dbType && size <= 0)
		{
			this.size = DEFAULT_SIZE;
		}
		else
		{
			// Non-VARCHAR types keep the given size unchanged, even 0 or a negative value, and so
			// does a VARCHAR with a positive size such as 255.
			this.size = size;
		}
		this.bizDataType = bizDataType;
		this.displayFieldName = displayFieldName;
		this.bindingExpression = bindingExpression;
	}

	/**
	 * Get field name.
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Get display name.
	 */
	public String getDisplayFieldName()
	{
		return displayFieldName;
	}

	public String getBindingExpression() {
		return bindingExpression;
	}

	public int getDbType() {
		return dbType;
	}

	public int getSize() {
		return size;
	}
	
	public String getBizDataType() {
		return bizDataType;
	}

	/**
	 * Combines the same six fields that equals compares, each step multiplying by 31 and adding
	 * the field's hash, or 0 for a null string, so equal instances always hash alike.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((bindingExpression == null) ? 0 : bindingExpression
						.hashCode());
		result = prime * result + dbType;
		result = prime
				* result
				+ ((displayFieldName == null) ? 0 : displayFieldName.hashCode());
		result = prime * result
				+ ((fieldName == null) ? 0 : fieldName.hashCode());
		result = prime * result + size;
		result = prime
				* result
				+ ((bizDataType == null) ? 0 : bizDataType.hashCode());		
		return result;
	}

	/**
	 * Requires the exact same class, then compares every mapped field; a null string matches only
	 * null, which can occur in instances JAXB built from XML that lacks an element.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DisplayField other = (DisplayField) obj;
		if (bindingExpression == null)
		{
			if (other.bindingExpression != null)
				return false;
		}
		else if (!bindingExpression.equals(other.bindingExpression))
			return false;
		if (dbType != other.dbType)
			return false;
		if (displayFieldName == null)
		{
			if (other.displayFieldName != null)
				return false;
		}
		else if (!displayFieldName.equals(other.displayFieldName))
			return false;
		if (fieldName == null)
		{
			if (other.fieldName != null)
				return false;
		}
		else if (!fieldName.equals(other.fieldName))
			return false;
		if (size != other.size)
			return false;
		if (bizDataType == null)
		{
			if (other.bizDataType != null)
				return false;
		}
		else if (!bizDataType.equals(other.bizDataType))
			return false;	
		return true;
	}	
}
