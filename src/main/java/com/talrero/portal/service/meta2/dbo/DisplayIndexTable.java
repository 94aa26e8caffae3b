package com.talrero.portal.service.meta2.dbo;

import com.talrero.caf.common.StringTools;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB-bound index table: a required table name, a display name and its display fields.
 */
@XmlType()
@XmlRootElement(name = "displayIndexTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class DisplayIndexTable 
{
	/**
	 * The class does not implement Serializable, so this field has no effect.
	 */
	private static final long 	serialVersionUID 	= -3674352162325273416L;

	// table name.
	@XmlElement
	private String 				tableName;
	
	//display name of table.
	@XmlElement
	private String 				displayTableName;
	
	// pre-defined display fields.
	@XmlElement
	private DisplayFieldsType 	displayFields;

	/**
	 * Returns an array of classes for JAXB
	 * @return an array of classes
	 */
	public static Class[] getJaxbClasses()
	{
		// Every class reachable from the root must be listed here for the JAXB context to bind it.
		return(new Class[] { 
			DisplayIndexTable.class, 
			DisplayFieldsType.class,			
			DisplayField.class});
	}

	/**
	 * Default constructor for JAXB only
	 */
	@SuppressWarnings("unused")
	private DisplayIndexTable ()
	{
	}

	/**
	 * Constructor. 
	 * @param indexTableName index table name
	 * @param indexTableDisplayName display name of index table
	 */
	public DisplayIndexTable(String indexTableName, String indexTableDisplayName)
	{
		if(StringTools.isEmpty(indexTableName))
		{
			throw new IllegalArgumentException("table name can not be null or empty");				
		}		
		this.tableName = indexTableName;
		// The display name is not checked and may be null or empty.
		this.displayTableName = indexTableDisplayName;
	}

	/**
	 * Add display field to index table. Field name and display field name must be unique.
	 * 
	 * @param obj  display field to add
	 */
	public void addDisplayField(DisplayField obj)
	{
		if(null == obj)
		{
			throw new IllegalArgumentException("field can't be null.");
		}

		// Uniqueness is checked case-sensitively here, while lookup and delete ignore case, so
		// "Name" and "name" can both be added but only the first is ever found.
		for(DisplayField f: this.getFields())
		{
			if(f.getFieldName().equals(obj.getFieldName()))
			{
				throw new IllegalArgumentException("field name must be unique");
			}

			if(f.getDisplayFieldName().equals(obj.getDisplayFieldName()))
			{
				throw new IllegalArgumentException("Display field name must be unique");
			}
		}

		// Adds to the backing list because getFields returns a read-only view.
		this.getDisplayFieldsInternal().add(obj);
	}

	/**
	 * Remove display field from index table.
	 * 
	 * @param fieldName  field name, compared ignoring case
	 */
	public void deleteDisplayField(String fieldName)
	{
		DisplayField sk = null;
		for(DisplayField s: this.getFields())
		{
			// A null fieldName never matches, so the call does nothing.
			if(s.getFieldName().equalsIgnoreCase(fieldName))
			{
				sk = s;
				// Only the first case-insensitive match is removed.
				break;
			}
		}
		if(sk != null)
		{
			this.getDisplayFieldsInternal().remove(sk);
		}
	}

	/**
	 * Get display field with the given field name, ignoring case.
	 * @return display field, or null if none matches
	 */
	public DisplayField getDisplayField(String fieldName)
	{
		if(StringTools.isEmpty(fieldName))
		{
			throw new IllegalArgumentException("field name can't be null or empty.");
		}
		
		for(DisplayField field: this.getFields())
		{
			if(fieldName.equalsIgnoreCase(field.getFieldName()))
			{
				return field;
			}
		}
		return null;		
	}

	/**
	 * Get display field whose display field name matches the index name, ignoring case.
	 * @return display field, or null if none matches
	 */
	public DisplayField getDisplayFieldForIndex(String indexName)
	{
		if(StringTools.isEmpty(indexName))
		{
			throw new IllegalArgumentException("index name can't be null or empty.");
		}
		
		for(DisplayField field: this.getFields())
		{
			// Matches on the display field name, not the field name.
			if(indexName.equalsIgnoreCase(field.getDisplayFieldName()))
			{
				return field;
			}
		}
		return null;		
	}

	/**
	 * Get table name.
	 * @return table name.
	 */
	public String getTableName() 
	{
		return tableName;
	}

	/**
	 * Set table name.
	 * @param tableName table name.
	 */
	public void setTableName(String tableName) 
	{
		this.tableName = tableName;
	}

	/**
	 * Get display table name.
	 * @return display table name.
	 */
	public String getDisplayTableName() 
	{
		return displayTableName;
	}

	/**
	 * Get index fields.
	 * @return an unmodifiable list of index fields
	 */
	public List<DisplayField> getFields()
	{
		// A read-only view over the live list: later adds and deletes show through it.
		return Collections.unmodifiableList(getDisplayFieldsInternal());
	}

	/**
	 * Get all index fields.
	 * @return a list of index fields
	 */
	private List<DisplayField> getDisplayFieldsInternal()
	{
		// The displayFields element may be absent after unmarshalling, so the wrapper is created
		// on first access.
		if(null == displayFields)
		{
			displayFields = new DisplayFieldsType();
		}
		return displayFields.getDisplayFields();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((displayTableName == null) ? 0 : displayTableName.hashCode());
		// DisplayFieldsType does not override hashCode or equals, so this term and the equals
		// check compare wrapper identity, not field contents.
		result = prime * result
				+ ((displayFields == null) ? 0 : displayFields.hashCode());
		result = prime * result
				+ ((tableName == null) ? 0 : tableName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DisplayIndexTable other = (DisplayIndexTable) obj;
		if (displayTableName == null)
		{
			if (other.displayTableName != null)
				return false;
		}
		else if (!displayTableName.equals(other.displayTableName))
			return false;
		if (displayFields == null)
		{
			if (other.displayFields != null)
				return false;
		}
		else if (!displayFields.equals(other.displayFields))
			return false;
		if (tableName == null)
		{
			if (other.tableName != null)
				return false;
		}
		else if (!tableName.equals(other.tableName))
			return false;		
		return true;
	}
}
