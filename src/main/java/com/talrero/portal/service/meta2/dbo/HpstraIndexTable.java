/*
 * Holds a list of index field definitions and converts it to and from XML through JAXB. The static
 * parse and toXml methods both build a JAXBUtil for the classes from getJaxbClasses, restore the
 * caller's thread context class loader afterwards, and return null instead of throwing when the
 * JAXB call fails. Fields are managed with addDisplayField, deleteDisplayField and
 * getDisplayField, which all work on one list held in the nested DisplayFieldsType and created on
 * first use. The nested DisplayField and DisplayFieldsType shadow the package's classes of the
 * same names throughout this file.
 */
package com.talrero.portal.service.meta2.dbo;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.parse.xml.JAXBUtil;
import com.talrero.portal.PortalException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlType()
@XmlRootElement(name = "hpstraIndexTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class HpstraIndexTable 
{
	private static Logger 		logger 	= LoggerFactory.getLogger(HpstraIndexTable.class);
	
	/**
	 * These are the field kinds stored in the nested DisplayField's dbType; its constructor keeps
	 * a type of 2 or less and replaces larger values with FIELD_TYPE_ANALYZED.
	 */
	public static final int     FIELD_TYPE_ANALYZED = 0;
	public static final int		FIELD_TYPE_NOT_ANALYZED = 1;
	public static final int		FIELD_TYPE_STORED = 2;

	// pre-defined display fields.
	@XmlElement
	private DisplayFieldsType 	displayFields;

	/**
	 * Default constructor for JAXB only
	 */
	@SuppressWarnings("unused")
	private HpstraIndexTable ()
	{
	}
	
	/**
	 * Marshals a table whose displayFields is still null, so the XML carries no field entries;
	 * returns null if marshalling fails.
	 */
	public static String getEmptyDisplayTable()
	{
		return toXml(new HpstraIndexTable());
	}
	
	/**
	 * Returns an array of classes for JAXB
	 * @return an array of classes
	 */
	public static Class[] getJaxbClasses()
	{
		// These names resolve to the nested types of this class, so the JAXB context maps the
		// nested displayFields and displayField shapes, not the package-level DisplayField with
		// its size and display name.
		return(new Class[] { 
			HpstraIndexTable.class, 
			DisplayFieldsType.class,			
			DisplayField.class});
	}
	
	public static HpstraIndexTable parse(String tableDefinition) throws PortalException
	{
		// Null or empty input yields null without touching JAXB, the same result as a parse
		// failure, so callers cannot tell the two cases apart.
		if (StringTools.isEmpty(tableDefinition))
			return null;
		
	    JAXBUtil 	jaxb = JAXBUtil.getInstance(getJaxbClasses());
	    // The context class loader is captured before unmarshalling and put back in the finally
	    // block, so the thread ends up with it on both success and failure.
	    ClassLoader cl   = Thread.currentThread().getContextClassLoader();
	    try
	    {
	    	return (HpstraIndexTable) jaxb.unmarshal(tableDefinition);
	    }
	    catch (JAXBException e)
	    {
	    	logger.error("Failed to parse indexTable: " + tableDefinition);
	    	logger.error(e.getMessage());
	    	return null;
	    }
	    finally
	    {
	    	Thread.currentThread().setContextClassLoader(cl);
	    }	    
	}
	
	public static String toXml(HpstraIndexTable table)
	{
	    JAXBUtil 	jaxb = JAXBUtil.getInstance(getJaxbClasses());
	    ClassLoader cl   = Thread.currentThread().getContextClassLoader();
	    try
	    {
	    	return jaxb.marshal(table);
	    }
	    catch (JAXBException e)
	    {
	    	// Marshalling failures are logged without the exception detail and turn into a null
	    	// result.
	    	logger.error("Failed to parse indexTable.");
	    	return null;
	    }
	    finally
	    {
	    	Thread.currentThread().setContextClassLoader(cl);
	    }
	}

	/**
	 * Add display field to index table. Field name must be unique.
	 * 
	 * @param obj  display field to add
	 */
	public void addDisplayField(DisplayField obj)
	{
		if(null == obj)
		{
			throw new IllegalArgumentException("field can't be null.");
		}

		// Uniqueness is checked here with case-sensitive equals, while lookups ignore case: after
		// adding "Title", adding "title" succeeds, and getDisplayField("TITLE") returns the
		// earlier field.
		for(DisplayField f: this.getFields())
		{
			if(f.getFieldName().equals(obj.getFieldName()))
			{
				throw new IllegalArgumentException("field name must be unique");
			}
		}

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
			// Only the first case-insensitive match is removed; a null or unmatched name leaves
			// the list unchanged.
			if(s.getFieldName().equalsIgnoreCase(fieldName))
			{
				sk = s;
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
	 * Get index fields.
	 * @return an unmodifiable list of index fields
	 */
	public List<DisplayField> getFields()
	{
		// Read-only view over the live list: callers see later additions, but must change the list
		// through addDisplayField and deleteDisplayField.
		return Collections.unmodifiableList(getDisplayFieldsInternal());
	}

	/**
	 * Get all index fields.
	 * @return a list of index fields
	 */
	private List<DisplayField> getDisplayFieldsInternal()
	{
		// displayFields is null after the private constructor or after unmarshalling XML with no
		// displayFields element, so it is created here on first access.
		if(null == displayFields)
		{
			displayFields = new DisplayFieldsType();
		}
		return displayFields.getDisplayFields();
	}

	@XmlType()
	@XmlRootElement(name = "displayFields")
	@XmlAccessorType(XmlAccessType.FIELD)	
	public static class DisplayFieldsType 
	{
		@XmlElement(name = "displayField")
		private List<DisplayField> displayFields;

		public DisplayFieldsType()
		{
			displayFields = new ArrayList<DisplayField>();
		}

	    public List<DisplayField> getDisplayFields()
	    {
	        return displayFields;
	    }
	    
	    public void add(DisplayField obj)
	    {
	    	this.displayFields.add(obj);
	    }
	    
	    public void remove(DisplayField obj)
	    {
	    	this.displayFields.remove(obj);
	    }
	}
	
	@XmlType()
	@XmlRootElement(name = "displayField")
	@XmlAccessorType(XmlAccessType.FIELD)	
	public static class DisplayField 
	{
		@XmlElement
		private String fieldName;
		
		@XmlElement
		private int dbType;

		@XmlElement
		private String bindingExpression;
		
		/**
		 * Default Constructor
		 */
		private DisplayField() 
		{
			
		}

		/**
		 * fieldName is left null here and is set only through setFieldName or by JAXB.
		 */
		public DisplayField(int type, String bindingExpression)
		{
			if(StringTools.isEmpty(bindingExpression))
			{
				throw new IllegalArgumentException("binding expresion can not be null or empty.");				
			}
			
			// unknown types fall back to analyzed
			this.dbType = (type <= 2)?type:FIELD_TYPE_ANALYZED;
			this.bindingExpression = bindingExpression;
		}

		/**
		 * @return the fieldName
		 */
		public String getFieldName() 
		{
			return fieldName;
		}

		/**
		 * @param fieldName the fieldName to set
		 */
		public void setFieldName(String fieldName)
		{
			this.fieldName = fieldName;
		}

		/**
		 * @return the bindingExpression
		 */
		public String getBindingExpression()
		{
			return bindingExpression;
		}

		/**
		 * @param bindingExpression the bindingExpression to set
		 */
		public void setBindingExpression(String bindingExpression) 
		{
			this.bindingExpression = bindingExpression;
		}

		/**
		 * @return the type
		 */
		public int getDbType()
		{
			return dbType;
		}

		/**
		 * @param dbType the type to set
		 */
		public void setDbType(int dbType) 
		{
			// The setter stores any value without the fallback the constructor applies, so a type
			// above 2 set here stays as given.
			this.dbType = dbType;
		}
		
		/**
		 * Hashes the same three fields that equals compares, so equal fields hash alike; equality
		 * is what DisplayFieldsType.remove uses to find the entry.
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
			result = prime * result
					+ ((fieldName == null) ? 0 : fieldName.hashCode());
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
			if (fieldName == null) 
			{
				if (other.fieldName != null)
					return false;
			} 
			else if (!fieldName.equals(other.fieldName))
				return false;
			return true;
		}	
	}
}
