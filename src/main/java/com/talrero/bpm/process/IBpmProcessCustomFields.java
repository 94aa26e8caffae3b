/*
 * Business data fields of a process or step, each addressed by a document name and field name
 * pair; createField fixes the field's FIELD_TYPE, which has no setter, while the value is held as
 * a plain Object.
 */
package com.talrero.bpm.process;

/**
 * Custom (business data) fields kept with a process or a process step.
 */
public interface IBpmProcessCustomFields
{
	public enum FIELD_TYPE { STRING, NUMBER, DATE }

	public interface IBpmProcessCustomField
	{
		public String getDocumentName();

		public String getFieldName();

		public FIELD_TYPE getFieldType();

		public Object getValue();

		public void setValue(Object value);
	}

	public IBpmProcessCustomField createField(String documentName, String fieldName, FIELD_TYPE fieldType) throws Exception;

	public IBpmProcessCustomField getField(String documentName, String fieldName) throws Exception;

	public void removeField(String documentName, String fieldName) throws Exception;
}
