package com.talrero.common.search.form;

import java.util.Map;

/**
 * Represents a IDisplayFieldInfo in addition to optional information regarding
 * customized rendering/form display processing.  Primarily used for refining
 * searches.  For limited use may be turned into filtering fields and applied
 * to refine fields.
 * 
 */
public interface IRefineableFieldInfo extends IDisplayFieldInfo {
	/**
	 * Return class name of intended properties editor/form controller/renderer for field.
	 * @return non-null class name
	 */
	public String getPropertyEditor();
	
	/**
	 * Return parameter list/configuration settings for intended properties editor/form controller/renderer for field.
	 * @return non-null parameter map
	 */
	public Map<String,String> getPropertyEditorParameters();
	
	/**
	 * Return -1 or row number to present field on search in form.
	 * This can be used as an absolute position for a value in a column where columnNumber is being reference
	 * or the row used for rendering fields.  Typically, -1 or undefined entries will used by algorithms
	 * auto-placing field (e.g. probable use of columnNumber=0).
	 *
	 * @return -1 for undefined position in column or row
	 */
	public int getRowNumber();
	
	/**
	 * Return -1 or column number to present field on search in form.
	 * This can be used as an absolute position for a value in a row where rowNumber is being reference
	 * or the column used for rendering fields.  Typically, -1 or undefined entries will used by algorithms
	 * auto-placing field (e.g. probable use of rowNumber=0).
	 *
	 * @return -1 for undefined position in column or row
	 */
	public int getColumnNumber();
	
	/**
	 * Return defined or undefined column span to leave between this value and the next in a row, where column space
	 * between rows is uniform, unless start and end number can be used to cover more horizontal space.
	 *
	 * @return -1 for undefined position in column or row
	 */
	public int getColumnSpan();


	/**
	 * Specify defined, -1 or undefined, or row number to present field on search in form for this field.
	 * This can be used as an absolute position for a value in a column where columnNumber is being reference
	 * or the row used for rendering fields.  Typically, -1 or undefined entries will used by algorithms
	 * auto-placing field (e.g. probable use of columnNumber=0).
	 *
	 * @param pRowNumber -1 for undefined position in column or row
	 */
	public void setRowNumber(int pRowNumber);

	/**
	 * Specify defined, -1 or undefined, or column number to present field on search in form for this field.
	 * This can be used as an absolute position for a value in a row where rowNumber is being reference
	 * or the column used for rendering fields.  Typically, -1 or undefined entries will used by algorithms
	 * auto-placing field (e.g. probable use of rowNumber=0).
	 *
	 * @param pColumnNumber -1 for undefined position in column or row
	 */
	public void setColumnNumber(int pColumnNumber);

	/**
	 * Specify defined or undefined column span with -1 to leave between this value and the next in a row, where column
	 * space between rows is uniform, unless start and end number can be used to cover more horizontal space.
	 *
	 * @param pColumnSpan -1 for undefined position in column or row
	 */
	public void setColumnSpan(int pColumnSpan);
}
