package com.talrero.portal.framework.portlet.beans.dataquery;

import com.talrero.portal.service.view.IView;

import java.util.ArrayList;
import java.util.Map;

/**
 * <code>DataListView</code> is a list of views such as returned by the
 * <code>BaseQueryBean.execute()</code> method.  This extension allows <code>BaseQueryBean</code>
 * derived classes to attach their own column information to the result.
 */

public class DataListView extends ArrayList<IView> {
	private static final long serialVersionUID = 949371740907093337L;
	
	/**
	 * Stays null until a query bean calls setColumnsInfo. Callers must allow for a missing value.
	 */
	private Map<String,ColumnInfo> columnsInfo = null;
	
	
	public Map<String,ColumnInfo> getColumnsInfo() {
		return columnsInfo;
	}
	
	/**
	 * The map is stored by reference, not copied.
	 */
	public void setColumnsInfo(Map<String,ColumnInfo> columnsInfo) {
		this.columnsInfo = columnsInfo;
	}
}
