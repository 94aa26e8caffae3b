package com.talrero.bpm.process.impl;

import com.talrero.bpm.process.IBpmProcessCustomFields;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.rtl.util.ObjectUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BpmProcessCustomFields implements IBpmProcessCustomFields, Cloneable {
	
	BpmProcess process;
	BpmProcessStep step;
	List<CustomField> fields = null;
	List<CustomField> deletedFields=new ArrayList<CustomField>(1);
	
	/**
	 * Equality covers document, field name, type and value but not the dirty or new flags.
	 */
	public class CustomField implements IBpmProcessCustomFields.IBpmProcessCustomField, Cloneable {
		
		boolean isDirty=false;
		boolean isNew=false;
		
		String documentName;
		String fieldName;
		FIELD_TYPE fieldType= IBpmProcessCustomFields.FIELD_TYPE.STRING;
		Object value;

		public CustomField(String documentName, String fieldName, FIELD_TYPE fieldType, Object value )
		{
			this.documentName=documentName;
			this.fieldName=fieldName;
			this.fieldType=fieldType;
			this.value=value;
		}

		public CustomField(String documentName, String fieldName )
		{
			this.documentName=documentName;
			this.fieldName=fieldName;
		}
		
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		public String getDocumentName() {
			return documentName;
		}

		public String getFieldName() {
			return fieldName;
		}

		public FIELD_TYPE getFieldType() {
			return fieldType;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
			this.isDirty=true;
		}
		
		public boolean isDirty() {
			return isDirty;
		}

		/**
		 * Only a step-owned container passes the change up to the process; a process-owned one
		 * does not mark the process modified here.
		 */
		public void setDirty(boolean dirty) 
		{
			if( step != null && dirty )
				step.process.updateModified();
			
			isDirty = dirty;
		}

		public boolean isNew() {
			return isNew;
		}

		public void setNew(boolean isNew) {
			this.isNew = isNew;
		}

		@Override
		public boolean equals(Object obj) 
		{
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;

			CustomField other = (CustomField) obj;
			if (documentName == null) {
				if (other.documentName != null) return false;
			} else if (!documentName.equals(other.documentName)) return false;
			
			if (fieldName == null) {
				if (other.fieldName != null) return false;
			} else if (!fieldName.equals(other.fieldName)) return false;
			
			if (fieldType == null) {
				if (other.fieldType != null) return false;
			} else if (!fieldType.equals(other.fieldType)) return false;
			
			if (value == null) {
				if (other.value != null) return false;
			} else if (!value.equals(other.value)) return false;

			return true;
		}

	}



	// Creates a BPM Process Custom Fields container for a Process object (not a ProcessStep object).
	public BpmProcessCustomFields(BpmProcess process)
	{
		this.process=process;
	}

	// Create a BPM Process Custom Fields container for a ProcessStep object (not a Process object).
	public BpmProcessCustomFields(BpmProcessStep step)
	{
		this.step=step;
	}
	
	/**
	 * With clear set, the list starts empty, so createField and getField will not go to the
	 * database.
	 */
	public BpmProcessCustomFields(BpmProcessStep step, boolean clear)
	{
		this.step=step;
		
		if( clear )
		{
			clearFields();
		}
	}

	/**
	 * Copies the field list and each field, but the clone still shares deletedFields and the
	 * owning process or step.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		BpmProcessCustomFields customFields = (BpmProcessCustomFields)super.clone();

		if ( fields != null )
		{
			customFields.fields = (List<CustomField>) ((ArrayList<CustomField>)fields).clone();

			for ( int i = 0; i < customFields.fields.size(); i++ )
			{
				CustomField field = (CustomField) customFields.fields.get(i).clone();
				customFields.fields.set(i, field);
			}
		}
		return customFields;
	}

	/**
	 * Loads stored fields first when none are held yet, so a new field is added beside existing
	 * ones instead of hiding them.
	 */
	public IBpmProcessCustomField createField(String documentName, String fieldName, FIELD_TYPE fieldType)  throws Exception
	{
		if( fields == null )
			this.load();
		
		CustomField field = new CustomField( documentName, fieldName, fieldType, null );
		field.isDirty = true;
		field.isNew = true;
		
		fields.add(field);
		
		if( step != null )
			step.process.updateModified();
		else
			this.process.updateModified();
		
		return field;
	}

	/**
	 * Document and field names are matched with null-safe equality; returns null when nothing
	 * matches.
	 */
	public IBpmProcessCustomField getField(String documentName, String fieldName)  throws Exception
	{
		if( fields == null )
			this.load();
		
		for( CustomField field : fields)
		{
			 if( ObjectUtil.equal(documentName, field.getDocumentName()) &&
				 ObjectUtil.equal(fieldName, field.getFieldName()))
			 {
				 return field;
			 }
		}
		return null;
	}

	/**
	 * Removed fields are kept in deletedFields for the next save. Only a step-owned container
	 * marks the process modified here.
	 */
	public void removeField( String documentName, String fieldName )  throws Exception
	{
		CustomField field = (CustomField) this.getField(documentName, fieldName);
		if( field != null )
		{
			fields.remove(field);
			deletedFields.add(field);
			if( step != null )
				step.process.updateModified();
		}
	}

	// The following function is for internal use only, and not part of the IBpmProcessCustomFields interface.
	public void addField( String documentName, String fieldName, String tI_STRING, Number tI_NUMBER, Timestamp tI_DATE )
	{
		FIELD_TYPE fieldType;
		Object value;
		if (tI_DATE != null)
		{
			fieldType = IBpmProcessCustomFields.FIELD_TYPE.DATE;
			value = new Date(tI_DATE.getTime());
		}
		else if (tI_NUMBER != null)
		{
			fieldType =	IBpmProcessCustomFields.FIELD_TYPE.NUMBER;
			value = tI_NUMBER.floatValue();
		}
		else
		{
			fieldType =	IBpmProcessCustomFields.FIELD_TYPE.STRING;
			value = tI_STRING;
		}

		
		CustomField field = new CustomField( documentName, fieldName, fieldType, value);

		fields.add(field);
	}
	
	public void clearFields() {
		fields = new ArrayList<CustomField>(4);
	}
	
	public void clearDeletedFields() {
		deletedFields.clear();
	}

	
	// The following function is for internal use only, and not part of the IBpmProcessCustomFields interface.
	public List<CustomField> getFields()
	{
		return this.fields;
	}

	// The following function is for internal use only, and not part of the IBpmProcessCustomFields interface.
	public List<CustomField> getDeletedFields()
	{
		return this.deletedFields;
	}
	
	// The following function is for internal use only, and not part of the IBpmProcessCustomFields interface.
	public String getStepID()
	{
		return step != null ? step.getStepID() : null;
	}

	// The following function is for internal use only, and not part of the IBpmProcessCustomFields interface.
	public String getRootContextID()
	{
		return step != null ? step.process.getID() : process.getID();
	}

	// The following function is for internal use only, and not part of the IBpmProcessCustomFields interface.
	public String getContextID()
	{
		return step != null ? step.getContextID() : process.getID();
	}

	// The following function is for internal use only, and not part of the IBpmProcessCustomFields interface.
	public String getProcessID()
	{
		return step != null ? step.process.getID() : process.getID(); 
	}

	/**
	 * Equality loads a container from storage only when it holds no fields yet; any load failure
	 * counts as not equal.
	 */
	public boolean equals(Object obj) 
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;

		BpmProcessCustomFields other = (BpmProcessCustomFields) obj;
		
		//load the fields of a container that has none yet
		try
		{
			if( fields == null )
				this.load();
			if( other.fields == null )
				other.load();
			
			if (fields == null) {
				if (other.fields != null) return false;
			} 
			else
			{
				if (!fields.equals(other.fields)) return false;
			}
		}
		catch( Exception e ) { return false; }
		return true;
	}

	/**
	 * The container is passed to the stored procedure, which is expected to fill it through
	 * addField.
	 */
	protected synchronized void load() throws Exception 
	{
		String dataSource = step != null ? step.process.processManager.getDatasource() : process.processManager.getDatasource();
		try ( ISqlWorker worker = DataManager.createWorker(dataSource)) 
		{
			worker.executeQueryProcOut("spLoadProcessCustomFields", new Object[] { this }, new int[0]);
		}
	}

	// The following function is for internal use only, and not part of the IBpmProcessCustomFields interface.
	protected synchronized void save() throws Exception 
	{
		String dataSource = step != null ? step.process.processManager.getDatasource() : process.processManager.getDatasource();
		try ( ISqlWorker worker = DataManager.createWorker(dataSource))
		{
			worker.executeUpdateProc("spSaveProcessCustomFields", new Object[] { this });
		}
	}

}
