/*
 * Immutable record of one result column's id, name, label, linkable, wireable, visible and
 * sortable flags and width; there are no setters. BaseQueryBean.getWirableParams reads isWireable
 * and getColumnName from each entry to build a selection-value parameter whose value is the
 * placeholder "{name}".
 */
package com.talrero.portal.framework.portlet.beans.dataquery;

public class ColumnInfo {
	private int 	m_columnId = 0;
	private String 	m_columnName = null;
	private String 	m_columnLabel = null;
	private boolean m_isLinkable = false;
	private boolean m_isWireable = false;
	private boolean m_isVisible = false;
	private boolean m_isSortable = false;

	private int 	m_nWidth = 0;


	/**
	 * Every field is assigned here, so the initializers above are always overwritten; values are
	 * stored as given, with no null or range checks.
	 */
	public ColumnInfo(int columnId,
			          String columnName,
			          String columnLabel,
			          boolean isLinkable,
			          boolean isWireable,
			          boolean isVisible,
			          boolean isSortable,
			          int nWidth) {
		m_columnId = columnId;
		m_columnName = columnName;
		m_columnLabel = columnLabel;
		m_isLinkable = isLinkable;
		m_isWireable = isWireable;
		m_isVisible = isVisible;
		m_isSortable = isSortable;
		m_nWidth = nWidth;
	}

	public int getColumnId() {
		return m_columnId;
	}

	public String getColumnName() {
		return m_columnName;
	}

	public String getColumnLabel() {
		return m_columnLabel;
	}

	public boolean isLinkable() {
		return m_isLinkable;
	}
	public boolean isWireable() {
		return m_isWireable;
	}
	public boolean isVisible() {
		return m_isVisible;
	}
	public boolean isSortable() {
		return m_isSortable;
	}
	public int getWidth() {
		return m_nWidth;
	}
}
