/*
 * Holds one table to synchronize: its name, its column list and its rows as object arrays. The
 * rows are attached later through setTableData. Equality and hash depend on the name alone, and
 * toString leaves out the rows.
 */
package com.talrero.portal.system.init.dbsync.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/*
 * Class represents a table that should be synchronized.
 */
public class SynchronizableTable implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	// table's columns
	private List<SynchronizableColumn> columns;	
	
	// table name
	private String name;
	
	// contains table records
	private List<Object[]> tableData;
	
	/**
	 * Stores the given column list reference as passed; table data stays null until setTableData
	 * is called.
	 */
	public SynchronizableTable(String name, List<SynchronizableColumn> columns) {
		this.name = name;
		this.columns = columns;
	}
	
	@Override
	public boolean equals(Object obj) {
		SynchronizableTable another = (SynchronizableTable) obj;
		return Objects.equals(this.name, another.name);
	}
	
	public List<SynchronizableColumn> getColumns() {
		return columns;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Object[]> getTableData() {
		return tableData;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(name);
	}

	public void setTableData(List<Object[]> tableData) {
		this.tableData = tableData;
	}
	
	@Override
	public String toString() {
		return String.format("SynchronizableTable [name=%s, columns=%s]", name, columns);
	}

}
