/*
 * Writes one step's custom-field values to PRA_STEP_LOGGED_FIELD in its own transaction on the
 * given worker, keyed by the process ID and step ID held in the fields object. Removed fields are
 * deleted first, then each dirty field is inserted or updated, depending on its new flag. The type
 * decides both the value column and the flag stored with it. Pending deletions and each field's
 * dirty and new flags are reset as each write is issued, and the transaction is committed at the
 * end.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.bpm.process.IBpmProcessCustomFields;
import com.talrero.bpm.process.impl.BpmProcessCustomFields;
import com.talrero.bpm.process.impl.BpmProcessManager;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class SaveProcessCustomFields extends BaseStoredProcedure
{
	public String getName()
	{
		return "spSaveProcessCustomFields";
	}
	
	public int executeUpdate(ISqlWorker sqlWorker, Object [] params) throws SQLException, ServerBusyException, DeadlockException
	{
		sqlWorker.beginTran();
		
		BpmProcessCustomFields customFields = (BpmProcessCustomFields)params[0];
		String procInstanceID = customFields.getProcessID();
		String stepID = customFields.getStepID();
		
		// A null list skips deletions entirely. Rows are matched by instance, step, document name
		// and field name.
		List deletedFields = customFields.getDeletedFields();
		
		if (deletedFields != null)
		{
			for (int i = 0; i < deletedFields.size(); i++)
			{
				IBpmProcessCustomFields.IBpmProcessCustomField field = (IBpmProcessCustomFields.IBpmProcessCustomField)deletedFields.get(i);
				sqlWorker.executeUpdate("DELETE FROM PRA_STEP_LOGGED_FIELD WHERE INSTANCEID = ? AND STEPID = ? AND DOCUMENTNAME = ? AND FIELDNAME = ?", 
                                 new Object[] { procInstanceID, stepID, field.getDocumentName(), field.getFieldName() }, null);
            }
			// The pending deletions are emptied right after their DELETE statements, before the
			// commit.
			customFields.clearDeletedFields();
		}
		
		List fields = customFields.getFields();
		
		if (fields != null)
		{
			for (int i = 0; i < fields.size(); i++)
			{
				BpmProcessCustomFields.CustomField field = (BpmProcessCustomFields.CustomField)fields.get(i);
				
				if (field.isDirty())
				{
					// Value column chosen by field type; substituted for {0} in the statements below
					String fieldSQLName = null;
					
					// FIELDVALUEFLAG is set to 2 for a date, 1 for a number and 0 for a string,
					// matching the value column chosen.
					short fieldTypeFlag = 0;
					
					Object fieldSQLValue = null;
					
					if (IBpmProcessCustomFields.FIELD_TYPE.DATE.equals(field.getFieldType()))
					{
						fieldSQLName = "DATEVALUE";
            		    fieldTypeFlag = 2;
            		    // The value must be a non-null java.util.Date. Otherwise the cast or
            		    // getTime throws.
            		    fieldSQLValue = new Timestamp(((Date)field.getValue()).getTime());
					}
					else if (IBpmProcessCustomFields.FIELD_TYPE.NUMBER.equals(field.getFieldType()))
					{
            		    fieldSQLName = "NUMBERVALUE";
            		    fieldTypeFlag = (short)1;
            		    // Numbers are narrowed to float. Example: a value of 16777217 is stored as
            		    // 16777216.
            		    fieldSQLValue = Float.valueOf(((Number)field.getValue()).floatValue());
					}
					else
					{
            		    // Any other field type, including a null one, is stored as a string, and
            		    // the value is passed on unchanged.
            		    fieldSQLName = "STRINGVALUE";
            		    fieldTypeFlag = (short)0;
						fieldSQLValue = field.getValue();
					}
            		
					if (field.isNew())
					{
						// FIELDALIAS is written with the field name. The two new Date() calls are
						// separate and may differ by a millisecond.
						sqlWorker.executeUpdate("INSERT INTO PRA_STEP_LOGGED_FIELD (STEPID, INSTANCEID, INSTANCEITERATION, STEPITERATION, AUDITTIMESTAMP, INSERTTIMESTAMP, SERVERID, DOCUMENTNAME, FIELDNAME, FIELDALIAS, FIELDVALUEFLAG, {0}) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", 
								             new Object[] { stepID, procInstanceID, Short.valueOf((short)1), Short.valueOf((short)1), new Date(), new Date(), BpmProcessManager.getCurrentServerID(), field.getDocumentName(), field.getFieldName(), field.getFieldName(), Short.valueOf(fieldTypeFlag), fieldSQLValue }, new Object[] { fieldSQLName });
					}
					else
					{
						// An update also rewrites FIELDVALUEFLAG and AUDITTIMESTAMP, so a field
						// whose type changes moves to the matching flag and column.
						sqlWorker.executeUpdate("UPDATE PRA_STEP_LOGGED_FIELD SET {0} = ?, FIELDVALUEFLAG = ?, AUDITTIMESTAMP = ? WHERE INSTANCEID = ? AND STEPID = ? AND DOCUMENTNAME = ? AND FIELDNAME = ?", 
							                 new Object[] { fieldSQLValue, Short.valueOf(fieldTypeFlag), new Date(), procInstanceID, stepID, field.getDocumentName(), field.getFieldName() }, new Object[] { fieldSQLName });
					}
					
					// Only fields that were written have their dirty and new flags reset, so the
					// next call skips them.
					field.setDirty(false);
					field.setNew(false);
				}
			}
		}
		
		sqlWorker.commitTran();
		
		return 0;
	}
}
