package com.talrero.portal.mech.storage.page;

/**
 * <p>Simple bean to describe where in a typical page multi-frame grid a
 * particular portlet's bean lives.
 *
 */
public class PortletLocation {

	/**
	 * The id is kept as a plain string, and row, column and cell all default to 0 until they are
	 * set.
	 */
	protected String m_id = null;
	protected int m_row = 0;
	protected int m_column = 0;
	protected int m_cell = 0;

	public PortletLocation() { }

	/**
	 * Together, the row and column pick a grid frame, and the cell gives the portlet's position
	 * within that frame.
	 */
	public PortletLocation(String id, int row, int column, int cell) {
		m_id = id;
		m_row = row;
		m_column = column;
		m_cell = cell;
	}

	public String getId() { return m_id; }
	public void setId(String x) { m_id = x; }
	
	public int getRow() { return m_row; }
	public void setRow(int x) { m_row = x; }

	public int getColumn() { return m_column; }
	public void setColumn(int x) { m_column = x; }
	
	public int getCell() { return m_cell; }
	public void setCell(int x) { m_cell = x; }

}
